/*
 * Callback interface that receives an Alarm through its single onAlarm method.
 */
package com.galtato.guardianlauncher;

interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
