package com.galtato.guardianlauncher;

import android.app.Activity;
import android.content.res.Resources;

public class Launcher extends Activity {
	public static float DENDITY = Resources.getSystem().getDisplayMetrics().density;
	public static int WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
}
