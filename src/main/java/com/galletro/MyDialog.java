package com.galletro;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misarel.util.ProgressManagerListener;
import com.misarel.util.VirusApkItem;
import com.mivelor.scanenginetester.MivelorMalwareDetectedReceiver;

import java.util.List;

/**
 * Full-screen translucent progress dialog. It shows scan percentages pushed through
 * ProgressManagerListener and closes itself at 100%.
 */
public class MyDialog extends Dialog {
	private TextView mStatusTextView;
	/**
	 * Alpha 0xc6 over black gives a mostly opaque dark background.
	 */
	private int mBackgroundColor = Color.parseColor("#c6000000");
	private int totalCount = 0;
	int percent = 0;
	ProgressManagerListener caller = new ProgressManagerListener() {

        @Override
        public void onProgress(int progress) {
        	// Values above 100 are dropped, so the percentage shown never goes past 100.
        	if (progress<=100) {
        		// The value goes through mHandler so the text view is updated on the handler's
        		// thread, whatever thread reports progress.
        		Message msg = new Message();
            	Bundle bdl = new Bundle();
            	bdl.putInt("key", progress);
            	msg.setData(bdl);
            	mHandler.sendMessage(msg);
			}
        }

        @Override
        public void onFinish(List<VirusApkItem> apkLst) {

        }

        @Override
        public void findVirusApp(VirusApkItem apkItem) {
        }

    };
    List<ApplicationInfo> allApps;
    
    private MyHandler mHandler;
    /**
     * The no-argument constructor binds to the Looper of the thread creating it. MyDialog builds
     * it in its constructor, so that must run on a Looper thread, normally the main thread.
     */
    class MyHandler extends Handler{
		public MyHandler() {
    		super();
		}
    	public MyHandler(Looper looper) {
    		super(looper);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		int progress = msg.getData().getInt("key");
    		setStatusText("正在扫描支付环境..."+progress+"%");
    		// Dismisses once 100 arrives. The isShowing check keeps a late or repeated 100 from
    		// dismissing twice.
    		if (progress>99&&MyDialog.this.isShowing()) {
    			dismiss();
			}
    	}
    }

	/**
	 * Only this constructor builds the view and handler and registers for progress. The (Context,
	 * int) constructor leaves mHandler and mStatusTextView null.
	 */
	public MyDialog(Context context) {
		super(context, android.R.style.Theme_Panel);
		mHandler = new MyHandler();
		this.setContentView(this.createContentView(context));
		PackageManager pm = context.getPackageManager();
		allApps = pm.getInstalledApplications(0);
		
		// Progress reports start reaching this dialog as soon as it is constructed, even before
		// show() is called.
		MivelorMalwareDetectedReceiver.setProgressListener(caller);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setStatusText(String statusText){
		if(mStatusTextView != null){
			mStatusTextView.setText(statusText);
		}
	}
	
	public void setTotalCount(int pCount){
		this.totalCount = pCount;
	}

	private Drawable getBackgroundDrawable(Context context, int bgcolor,
			int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(bgcolor);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * Builds a 150x120 dp rounded box with a 75 dp spinning icon above a single-line status text.
	 * setStatusText writes into that text view.
	 */
	View createContentView(Context context) {
		int width = ResourceUtils.dp2px(context, 150);
		int height = ResourceUtils.dp2px(context, 120);

		LinearLayout rootLinearLayout = new LinearLayout(context);
		rootLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(width,
				height));
		rootLinearLayout.setMinimumWidth(width);
		rootLinearLayout.setMinimumHeight(height);
		Drawable bgDrawable = getBackgroundDrawable(context, mBackgroundColor,
				ResourceUtils.dp2px(context, 10)); // 设置背景和形状
		rootLinearLayout.setBackgroundDrawable(bgDrawable);
		rootLinearLayout.setOrientation(LinearLayout.VERTICAL);

		int iconSize = ResourceUtils.dp2px(context, 75);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.setMargins(0, ResourceUtils.dp2px(context, 20),
				0, ResourceUtils.dp2px(context, 13));
		RotateBmp bmpIcon = new RotateBmp(context);
		Bitmap bmpScan = ResourceUtils.getBmp(getContext(),
				"dialog_layout_scanning.png");
		bmpIcon.setScanBmp(bmpScan);
		rootLinearLayout.addView(bmpIcon, lp);
		// Rotation is requested here; its thread runs only while the dialog is shown.
		bmpIcon.startRotation();

		TextView statusTextView = new TextView(context);
		statusTextView.setSingleLine();
		statusTextView.setGravity(Gravity.CENTER);
		statusTextView.setText("正在扫描支付环境...");
		statusTextView.setTextColor(Color.WHITE);
		statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
		mStatusTextView = statusTextView;
		rootLinearLayout.addView(statusTextView);

		return rootLinearLayout;
	}
}
