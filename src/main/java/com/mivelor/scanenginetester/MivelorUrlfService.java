package com.mivelor.scanenginetester;

import com.mivelor.urlf.UrlfServiceBase;

/**
 * The URL-filter service; a blocked URL opens MivelorUrlfBlockedActivity.
 */
public class MivelorUrlfService extends UrlfServiceBase<MivelorUrlfBlockedActivity> {
}
