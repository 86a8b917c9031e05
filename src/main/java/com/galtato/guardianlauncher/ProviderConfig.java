/*
 * Holds the authority string naming the launcher's settings content provider.
 */
package com.galtato.guardianlauncher;

public class ProviderConfig {
    public static final String AUTHORITY = "com.galtato.guardianlauncher.settings";
}
