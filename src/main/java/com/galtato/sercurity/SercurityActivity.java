/*
 * Shows two ring gauges, one for external storage use and one for RAM use, and opens the cleaning,
 * scanning and application screens from six clickable layouts. onCreate sizes both CircleViews
 * from Launcher's WIDTH, HEIGHT and DENDITY. Each onResume starts two threads. Each thread gets a
 * used/total percentage from a pair of size helpers, then steps its gauge from 1 up to that
 * percentage on the UI thread. The helpers run on those threads, so any toast they raise is posted
 * back to the UI thread.
 */
package com.galtato.sercurity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

import java.io.File;

public class SercurityActivity extends Activity implements View.OnClickListener{

	
	private CircleView sdcircleview,cpucircleview;
	private int cpuProgress;
	private int sdProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sercurity);
		findViewById(R.id.fastscanlayout).setOnClickListener(this);
		findViewById(R.id.allscanlayout).setOnClickListener(this);
		findViewById(R.id.speedlayout).setOnClickListener(this);
		findViewById(R.id.cleanlayout2).setOnClickListener(this);
		findViewById(R.id.speedlayout2).setOnClickListener(this);
		findViewById(R.id.applicationlayout).setOnClickListener(this);
		sdcircleview=(CircleView) findViewById(R.id.sdcircleview);
		cpucircleview=(CircleView) findViewById(R.id.cpucircleview);
		
		// Storage gauge box: two fifths of HEIGHT tall and three fifths of WIDTH wide; the circle
		// fits 80 % of the width and 60 % of the height, centred in the box. With HEIGHT 1000 and
		// WIDTH 500 the box is 300×400, min(240, 240)/2 gives radius 120, centre (150, 200) and
		// bounds (30, 80, 270, 320).
		float cpuheight=Launcher.HEIGHT*2f/5f;
		float cpuwidth=Launcher.WIDTH*3f/5f;
		float cpuheight_tmp=cpuheight*0.6f;
		float cpuwidth_tmp=cpuwidth*0.8f;
		float sdradius=Math.min(cpuheight_tmp, cpuwidth_tmp)/2;
		sdcircleview.setSdradius(new Vector2D(cpuwidth/2, cpuheight/2), sdradius, 14f*Launcher.DENDITY/2, 
				new RectF(cpuwidth/2-sdradius, cpuheight/2-sdradius, cpuwidth/2+sdradius, cpuheight/2+sdradius));
		
		// The RAM gauge keeps the same box height and cpuheight_tmp and only narrows the width to
		// two fifths: with WIDTH 500 the width is 200, 80 % of it is 160, so the radius is
		// min(240, 160)/2 = 80. Its third argument is 5 × DENDITY, against 7 × DENDITY for the
		// storage gauge.
		cpuwidth=Launcher.WIDTH*2f/5f;
		cpuwidth_tmp=cpuwidth*0.8f;
		float radius=Math.min(cpuheight_tmp, cpuwidth_tmp)/2;
		cpucircleview.setCpuradius(new Vector2D(cpuwidth/2,cpuheight/2), radius, 
				10f*Launcher.DENDITY/2,new RectF(cpuwidth/2-radius, cpuheight/2-radius, cpuwidth/2+radius, cpuheight/2+radius));
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the gauge fills again from 1 each time the screen returns.
		new Thread(){
			public void run() {
				// Both sizes come from the same branch of the SDK check, so their units match and
				// only the ratio matters; the result is truncated to a whole percent. With no
				// mounted card both helpers return 0, 0*100/0 is NaN in float, the int cast turns
				// it into 0, and the loop does not run.
				sdProgress = (int) (getSDUsedSize()*100/getSDTotalSize());
				for (int i = 1; i <= sdProgress; i++) {
					// i changes on each pass, so the Runnable captures a final copy of the current
					// step.
					final int tmpprogress=i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sdcircleview.setProgress(tmpprogress);
						}
					});
					try {
						// The pause grows with the step, slowing the fill toward its end: reaching
						// 50 % takes 2+4+…+100 = 2550 ms in total.
						Thread.sleep(i*2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		
		new Thread(){
			public void run() {
				// Used RAM as a whole percent, e.g. 3 GB used of 4 GB gives 75.
				cpuProgress = (int) (getUsedMemory()*100/getTotalMemory());
				for (int i = 1; i <= cpuProgress; i++) {
					final int tmpprogress=i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cpucircleview.setProgress(tmpprogress);
						}
					});
					try {
						// Sleeps i ms per step, half the storage gauge's pacing: reaching 75 %
						// takes 1+2+…+75 = 2850 ms.
						Thread.sleep(i);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		
	}
	@Override
	public void onClick(View v) {
		// Both speed layouts and cleanlayout2 open the same SpeedActivity.
		switch(v.getId()){
		case R.id.speedlayout:
			startActivity(new Intent(this, SpeedActivity.class));
			break;
		case R.id.speedlayout2:
			startActivity(new Intent(this, SpeedActivity.class));
			break;
		case R.id.cleanlayout2:
			startActivity(new Intent(this, SpeedActivity.class));
			break;
		case R.id.fastscanlayout:
			startActivity(new Intent(this, FastScanActivity.class));
			break;
		case R.id.allscanlayout:
			startActivity(new Intent(this,AllScanActivity.class));
			break;
		case R.id.applicationlayout:
			startActivity(new Intent(this,ApplicationActivity.class));
			break;
		}
	}
	
	/**
	 * Used RAM in bytes, as totalMem minus availMem from one MemoryInfo snapshot; 0 when no
	 * ActivityManager is returned.
	 */
	private float getUsedMemory() {
        float result = 0L;
        ActivityManager am = null;
        ActivityManager.MemoryInfo mi = null;
        am =((ActivityManager) SercurityActivity.this.getSystemService(Context.ACTIVITY_SERVICE));
        mi =new ActivityManager.MemoryInfo();
        if(am != null && mi!= null){
            am.getMemoryInfo(mi);
            result = mi.totalMem - mi.availMem;
        }
       return result;
	}
	/**
	 * Total RAM in bytes from a separate snapshot, the divisor for getUsedMemory; when both return
	 * 0 the percentage in onResume comes out as 0.
	 */
	private float getTotalMemory() {
        float result = 0L;
        ActivityManager am = null;
        ActivityManager.MemoryInfo mi = null;
        am =((ActivityManager) SercurityActivity.this.getSystemService(Context.ACTIVITY_SERVICE));
        mi = new ActivityManager.MemoryInfo();
        if(am != null && mi!= null){
            am.getMemoryInfo(mi);
             result = mi.totalMem;
        }
       return result;
	}
	
	 // Bytes on older APIs, GB otherwise; callers only use the used/total ratio.
	 private float getSDTotalSize() {
			// Stays 0 when storage is not mounted, which the percentage in onResume relies on; on
			// older APIs the block product is computed in long before the float conversion.
			float sd_total_size = 0;
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	            File path = Environment.getExternalStorageDirectory();
	            StatFs stat = new StatFs(path.getPath());
	            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	                long blockSize = stat.getBlockSize();
	                long totalBlocks = stat.getBlockCount();
	                sd_total_size = totalBlocks * blockSize;
	            }else {
	                long totalBytes = stat.getTotalBytes();
	                sd_total_size = ((float)(totalBytes )/1073741824);
	            }
	        }
	        else{
	            // Called from the gauge thread, so the toast is shown on the UI thread.
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    Toast.makeText(SercurityActivity.this, "SD Card not found", Toast.LENGTH_SHORT).show();
	                }
	            });
	        }
	        return sd_total_size;
	    }
	 
	 /**
	  * Used size as total minus available, in the same unit as getSDTotalSize for the same SDK
	  * branch: bytes from block counts up to JELLY_BEAN_MR2, GB from byte counts after it.
	  */
	 private float getSDUsedSize() {
	        float sd_used_size = 0;
	        //若SD卡已加载
	        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
	            //获取SDCARD根目录
	            File path = Environment.getExternalStorageDirectory();
	            StatFs stat = new StatFs(path.getPath());
	            //获取disk信息
	            if (Build.VERSION.SDK_INT <=Build.VERSION_CODES.JELLY_BEAN_MR2) {
	                long blockSize = stat.getBlockSize();//以byte为单位
	                long totalBlocks = stat.getBlockCount();//区块的总个数
	                long freeBlocks = stat.getAvailableBlocks();
	                sd_used_size = blockSize * (totalBlocks - freeBlocks);
	            }else {
	                sd_used_size = (float)(stat.getTotalBytes()-stat.getAvailableBytes())/1073741824;
	            }
	        }
	        else{
	            // Called from the gauge thread, so the toast is shown on the UI thread.
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    Toast.makeText(SercurityActivity.this, "SD Card Not Found.", Toast.LENGTH_SHORT).show();
	                }
	            });
	        }
	        return sd_used_size;
	    }
	
}
