/*
 * Receives the minute tick and the custom update-time action registered by
 * SimpleDigitalClock_widget, and refreshes the clock text. One receiver object is shared through
 * the static instance, so the widget registers and unregisters the same object.
 */
package com.galtato.guardianlauncher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtato.guardianlauncher.LogUtil;

public class SimpleDigitalClock_widget_broadcast extends BroadcastReceiver{
    public static SimpleDigitalClock_widget_broadcast instance;

    public SimpleDigitalClock_widget_broadcast(){};

    public static SimpleDigitalClock_widget_broadcast getInstance(){
        if(instance==null){
        	instance=new SimpleDigitalClock_widget_broadcast();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtato.simpleclock.updatetime")
        		|| intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
        	// Ticks that arrive after clear() find no widget and are ignored.
        	SimpleDigitalClock_widget clock=SimpleDigitalClock_widget.getInstance();
	        if(clock!=null){
	        	clock.updateTime();
	        	LogUtil.i("--->=update time");
	        }
        }
    }
}
