/*
 * Orders apps by the first character of the head string that PinyingUtil builds from each
 * upper-cased title.
 */
package com.galtato.guardianlauncher;

import android.text.TextUtils;

import java.util.Comparator;
import java.util.Locale;

public class PinyinComparator implements Comparator<AppInfo> {
    public int compare(AppInfo element1, AppInfo element2) {
        String py1 = PinyingUtil.stringArrayToString(PinyingUtil.getHeadByString(element1.title.toString().toUpperCase(Locale.US)));
        String py2 = PinyingUtil.stringArrayToString(PinyingUtil.getHeadByString(element2.title.toString().toUpperCase(Locale.US)));
        // An empty head string sorts after every other title.
        if (TextUtils.isEmpty(py1))
            return TextUtils.isEmpty(py2) ? 0 : 1;
        if (TextUtils.isEmpty(py2))
            return -1;
        // Only the first characters are compared, so two titles whose head strings share a first
        // letter compare as equal and return 0.
        py1 = py1.substring(0, 1);
        py2 = py2.substring(0, 1);
        return py1.compareTo(py2);
    }
}
