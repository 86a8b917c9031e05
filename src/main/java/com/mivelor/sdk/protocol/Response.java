package com.mivelor.sdk.protocol;

/**
 * A message read from the lookup server.
 */
public interface Response {
}
