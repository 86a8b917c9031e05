/*
 * Shows a digital clock with date and weather on the launcher workspace, as one shared instance.
 * getInstance(context, item) builds it once: the constructor inflates and wires the view, fills in
 * the time, starts LocationActivity as a service to request weather, and registers the shared
 * SimpleDigitalClock_widget_broadcast. That receiver listens for minute ticks and a custom update
 * action, and calls updateTime() back through getInstance(). Weather text and icons arrive through
 * updateWeather(String) and updateImg(String). setLauncher() must run before construction, because
 * the view setup, the weather request and the receiver registration all use the static launcher;
 * clear() undoes the service and receiver and drops the instance.
 */
package com.galtato.guardianlauncher.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtato.guardianlauncher.AppInfo;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.LauncherAppWidgetInfo;
import com.galtato.guardianlauncher.MyWidget;
import com.galtato.guardianlauncher.R;
import com.galtato.guardianlauncher.location.LocationActivity;

import java.util.ArrayList;
import java.util.TimeZone;

public class SimpleDigitalClock_widget{
	/**
	 * Shared host activity, used for services, receivers, toasts and long-click handling, so it
	 * must be set before any instance is built.
	 */
	public static Launcher launcher;
	/**
	 * The single live widget; it is null until getInstance(context, item) first runs, and null
	 * again after clear().
	 */
	public static SimpleDigitalClock_widget simpleclock_widget;
	private LauncherAppWidgetInfo item;
	Intent weatherIntent;
	/**
	 * Root view of the widget, inflated once by initView(); every update method looks up its
	 * children by id.
	 */
	private MyWidget v;
	public static void setLauncher(Launcher laun){
		launcher=laun;
	}
	public LauncherAppWidgetInfo getItem(){
		return item;
	}
	/**
	 * Returns the current instance, or null, without creating one, so the receiver can skip work
	 * when no widget exists.
	 */
	public static SimpleDigitalClock_widget getInstance(){
        return simpleclock_widget==null?null:simpleclock_widget;
    }
	/**
	 * Stops the weather service started by updateWeather() and unregisters the shared tick
	 * receiver. weatherIntent is nulled so a later call does not stop the service again.
	 */
	public void clear_broadcase(){
		if(weatherIntent!=null){
			launcher.stopService(weatherIntent);
		}
		if(SimpleDigitalClock_widget_broadcast.instance!=null){
			launcher.unregisterReceiver(SimpleDigitalClock_widget_broadcast.instance);
		}
		weatherIntent=null;
	}
	public void clear(){
		this.clear_broadcase();
		// With the reference gone, the receiver's getInstance() returns null and the next
		// getInstance(context, item) builds a new widget.
		simpleclock_widget=null;
	}
	/**
	 * Creates the widget only on the first call; later calls return the existing instance and
	 * ignore their context and item arguments.
	 */
	public static SimpleDigitalClock_widget getInstance(Context context,LauncherAppWidgetInfo item){
		if(simpleclock_widget==null){
			simpleclock_widget=new SimpleDigitalClock_widget(context,item);
		}
        return simpleclock_widget;
    }
	private Context context;
	public SimpleDigitalClock_widget(Context context,LauncherAppWidgetInfo item){
		this.context=context;
		this.item=item;
		this.initView();
		this.updateTime();
		this.updateWeather();
		// The system minute tick and the app's own update action go to the same receiver, which
		// refreshes only the time, not the weather.
		IntentFilter intent_f=new IntentFilter(Intent.ACTION_TIME_TICK);
		intent_f.addAction("com.galtato.simpleclock.updatetime");
        SimpleDigitalClock_widget_broadcast simpleDigitalClock_widget_broadcast=SimpleDigitalClock_widget_broadcast.getInstance();
		// From API 33 a runtime-registered receiver must say whether other apps may reach it; here
		// it is not exported, so other apps cannot send it the custom action.
		if (Build.VERSION.SDK_INT >= 33) {
			launcher.registerReceiver(simpleDigitalClock_widget_broadcast, intent_f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			launcher.registerReceiver(simpleDigitalClock_widget_broadcast, intent_f);
		}
	}
	private void updateWeather(){
		Bundle data=new Bundle();
		// This sends weather_idx 1, while the city dialog sends 0 together with weather_city. The
		// intent is kept in weatherIntent so clear_broadcase() can stop the service.
		data.putInt("weather_idx", 1);
		weatherIntent=new Intent(launcher, LocationActivity.class);
		weatherIntent.putExtras(data);
		launcher.startService(weatherIntent);
	}
	public MyWidget getView(){
		return v;
	}
	/**
	 * Writes the given text to the weather line unchanged.
	 */
	public void updateWeather(String weather){
		TextView tv=(TextView)v.findViewById(R.id.weather);
		tv.setText(weather);
	}
	/**
	 * Maps a numeric code to an icon; ranges of codes share one drawable, e.g. 205 shows
	 * weather200 and 310 shows weather306, while negative or unlisted codes get weather999. A
	 * non-numeric code makes Integer.parseInt throw NumberFormatException.
	 */
	public void updateImg(String code){
		ImageView img=(ImageView)v.findViewById(R.id.weather_img);
		if (Integer.parseInt(code) < 0) {
			img.setImageResource(R.drawable.weather999);
		} else {
			switch (Integer.parseInt(code)) {
			case 100:
				img.setImageResource(R.drawable.weather100);
				break;
			case 101:
				img.setImageResource(R.drawable.weather101);
				break;
			case 102:
				img.setImageResource(R.drawable.weather102);
				break;
			case 103:
				img.setImageResource(R.drawable.weather103);
				break;
			case 104:
				img.setImageResource(R.drawable.weather104);
				break;
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
				img.setImageResource(R.drawable.weather200);
				break;
			case 300:
				img.setImageResource(R.drawable.weather300);
				break;
			case 301:
				img.setImageResource(R.drawable.weather300);
				break;
			case 302:
				img.setImageResource(R.drawable.weather300);
				break;
			case 303:
				img.setImageResource(R.drawable.weather300);
				break;
			case 304:
				img.setImageResource(R.drawable.weather300);
				break;
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
				img.setImageResource(R.drawable.weather306);
				break;
			case 400:
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
				img.setImageResource(R.drawable.weather401);
				break;
			case 500:
				img.setImageResource(R.drawable.weather501);
				break;
			case 501:
				img.setImageResource(R.drawable.weather501);
				break;
			case 502:
				img.setImageResource(R.drawable.weather502);
				break;
			case 503:
			case 504:
			case 505:
			case 506:
			case 507:
			case 508:
				img.setImageResource(R.drawable.weather504);
				break;
			case 900:
				img.setImageResource(R.drawable.weather900);
				break;
			case 901:
				img.setImageResource(R.drawable.weather901);
				break;
			default:
				img.setImageResource(R.drawable.weather999);
				break;
			}
		}
	}
	private void initView() {
		if(v==null){
			v=(MyWidget) LayoutInflater.from(context).inflate(R.layout.simpledigitalclock_layout, null);
		}
        // find the system clock app to open when the clock is tapped
        Intent intent=null;
        ArrayList<AppInfo> apps=launcher.getModel().mBgAllAppsList.data;
        // Takes the first app in the all-apps list whose lower-cased package name contains
        // deskclock or worldclock; if none matches, intent stays null and tapping the clock does
        // nothing.
        for(AppInfo app:apps){
        	if(app.getIntent().getComponent().getPackageName().toLowerCase().contains("deskclock")){
        		intent=app.getIntent();
        		break;
        	}
        	if(app.getIntent().getComponent().getPackageName().toLowerCase().contains("worldclock")){
        		intent=app.getIntent();
        		break;
        	}
        }
        final ImageView updateWeather=(ImageView)v.findViewById(R.id.refresh_weather);//更新天气
        updateWeather.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Clearing first makes each tap restart the rotation from the beginning; each tap
				// also sends a new weather request and replaces weatherIntent.
				updateWeather.clearAnimation();
				updateWeather.startAnimation(AnimationUtils.loadAnimation(context,R.anim.xuanzhuan));
				updateWeather();
				Toast.makeText(launcher, launcher.getResources().getString(R.string.loadingweather), Toast.LENGTH_SHORT).show();
			}
		});

        // Copied to a final local for the listener.
        final Intent i=intent;
        LinearLayout clock_layout=(LinearLayout)v.findViewById(R.id.clock_layout);
        clock_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(i!=null){
					context.startActivity(i);
				}
			}
		});
        clock_layout.setOnLongClickListener(new View.OnLongClickListener() {
        	public boolean onLongClick(View arg0) {
        		// Long presses on the clock or the weather icon pass the widget root view to the
        		// launcher; returning true consumes the event, so no click follows.
        		launcher.onLongClick(getView());
        		return true;
        	}
        });
        ImageView weather_img=(ImageView)v.findViewById(R.id.weather_img);//天气图标及城市设置
        weather_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				LinearLayout view=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.weather_city_select, null);  
				// The dialog is shown with the inflated view, then its content is replaced by the
				// same layout resource, so the fields below are looked up on the dialog, not on
				// view.
				final Dialog d=new AlertDialog.Builder(context).setView(view).show();
				d.setContentView(R.layout.weather_city_select); 
				final EditText ed=(EditText)d.findViewById(R.id.city_edit);
				Button ok=(Button)d.findViewById(R.id.city_submit);
				ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// The typed city is sent as it is, even when empty; the service is started
						// on context, and the dialog closes right after.
						String city=ed.getText().toString();
						Bundle data=new Bundle();
						data.putInt("weather_idx", 0);
						data.putString("weather_city", city);
						Intent i=new Intent(context, LocationActivity.class);
						i.putExtras(data);
						context.startService(i);	
						d.dismiss();
					}
				});
			}
		});
        weather_img.setOnLongClickListener(new View.OnLongClickListener() {
        	public boolean onLongClick(View arg0) {
        		launcher.onLongClick(getView());
        		return true;
        	}
        });

        // The item info goes with the root view as its tag, so code that holds only the view can
        // get it back.
        v.setTag(item);
	}
	/**
	 * Indexed by Time.weekDay, which runs from 0 (Sunday) to 6, in the same order as this array.
	 */
	private int[] weekDays = {R.string.sunday,R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday };
	
	/**
	 * Indexed by month-1, which is Time.month's 0-based value, so January maps to index 0.
	 */
	private int[] months = {R.string.january,R.string.february, R.string.march,
            R.string.april, R.string.may, R.string.june, R.string.july, R.string.august,
            R.string.september, R.string.october, R.string.november, R.string.december };
	
	public void updateTime() {
		TimeZone tz = TimeZone.getDefault();
        Time  time=new Time(tz.getID());
        time.setToNow();
        int month=time.month+1;
        int date=time.monthDay;
        int hour=time.hour;
        int minute=time.minute;
        int dayofweek=time.weekDay;//[0-6]
        
        StringBuffer time_sb=new StringBuffer();
        TextView clock_num=(TextView)v.findViewById(R.id.clock_time);
        // Pads to two digits: hour 7 and minute 5 give 07:05, while 14 and 30 are copied digit by
        // digit to 14:30.
        if(hour>9){
        	time_sb.append(String.valueOf(String.valueOf(hour).charAt(0)));
        	time_sb.append(String.valueOf(String.valueOf(hour).charAt(1)));
        }else{
        	time_sb.append("0");
        	time_sb.append(String.valueOf(hour));
        }
        time_sb.append(":");
        if(minute>9){
        	time_sb.append(String.valueOf(String.valueOf(minute).charAt(0)));
        	time_sb.append(String.valueOf(String.valueOf(minute).charAt(1)));
        }else{
        	time_sb.append("0");
        	time_sb.append(String.valueOf(minute));
        }
        clock_num.setText(time_sb);
        // Empties the buffer so it can be reused for the date line.
        time_sb.delete(0, time_sb.length());
        TextView clock_num1=(TextView)v.findViewById(R.id.clock_date);
        // The date is built as weekday, " , ", day number, the hao string, then month name; e.g.
        // Tuesday the 3rd of March gives tuesday, " , ", 3, hao, march.
        time_sb.append(context.getResources().getString(weekDays[dayofweek]));
        time_sb.append(" , ");
        time_sb.append(String.valueOf(date));
        time_sb.append(context.getResources().getString(R.string.hao));
        time_sb.append(context.getResources().getString(months[month-1]));
        clock_num1.setText(time_sb);
        
	}
}
