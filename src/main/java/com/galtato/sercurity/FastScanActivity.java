/*
 * Runs a quick scan screen. Tapping the scan area starts ScanService.fastScan with this activity's
 * listener, shows a bouncing scan bar and records the start time in RuiyouPre under
 * "fastscan_time". The listener counts each reported item into the danger counter, and on finish
 * it resets the button and the bar through scanFinished. isScaning blocks a second start until
 * that reset runs. The stored time is read only in onCreate, so it appears on the next visit.
 */
package com.galtato.sercurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ad.RuiyouPre;
import com.misarel.util.ProgressManagerListener;
import com.misarel.util.ScanService;
import com.misarel.util.VirusApkItem;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FastScanActivity extends Activity implements View.OnClickListener{

    private TextView scanbtn,scanresult,dangerouscount,lastscantv;
    private boolean isScaning;
    private TextView scananimation;
    private TranslateAnimation animation;
    private int viruscount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_fastscan);
        scananimation = (TextView) findViewById(R.id.scananimation);
        // Moves the scan bar down by five sevenths of Launcher.HEIGHT over one second and then
        // back. 50 repeats in REVERSE mode give 51 passes, about 51 seconds, unless scanFinished
        // clears the animation earlier.
        animation = new TranslateAnimation(0, 0, 0, Launcher.HEIGHT*5f/7);
        animation.setDuration(1000);
        animation.setRepeatCount(50);
        animation.setRepeatMode(Animation.REVERSE);
        dangerouscount = (TextView) findViewById(R.id.dangerouscount);
        findViewById(R.id.dangerouslayout).setOnClickListener(this);
        findViewById(R.id.scanbtnlayout).setOnClickListener(this);
        findViewById(R.id.backimg).setOnClickListener(this);
        lastscantv = (TextView) findViewById(R.id.lastscantv);
        // Falls back to a fixed placeholder text when no scan time has been saved yet.
        lastscantv.setText(RuiyouPre.getInstance(this).getString("fastscan_time", "还未扫描"));
        scanbtn = (TextView) findViewById(R.id.scanbtn);
        scanresult = (TextView) findViewById(R.id.scanresult);
    }
    
    private String getFormatTime(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The fixed Locale.CHINA makes the formatted text independent of the device locale.
        SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return simp.format(calendar.getTime());
    }
    
    private void saveLastScanTime(){
        RuiyouPre pre = RuiyouPre.getInstance(this);
        pre.saveString("fastscan_time", getFormatTime());
    }
    
    private void scanFinished(){
        isScaning = false;
        scanbtn.setText("开始扫描");
        scananimation.setVisibility(View.GONE);
        scananimation.clearAnimation();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.backimg:
            scanFinished();
            finish();
        break;
        case R.id.scanbtnlayout:
            // The counter and result texts are cleared before the scan, so output from an earlier
            // run does not mix with the new one.
            if(!isScaning){
                viruscount = 0;
                dangerouscount.setText("");
                isScaning = true;
                scanbtn.setText("正在扫描...");
                scanresult.setText("");
                scananimation.setVisibility(View.VISIBLE);
                scananimation.startAnimation(animation);
                ScanService.fastScan(this,pmcaller,false,true);
                // The time is saved when the scan starts, not when it finishes.
                saveLastScanTime();
            }
         break;
        }
    }
    
    
    ProgressManagerListener pmcaller = new ProgressManagerListener() {
        @Override
        public void onProgress(int progress) {
        }
        @Override
        public void onFinish(List<VirusApkItem> exsitItems) {
            // A non-empty result leaves scanresult blank, as it was cleared at start; only a null
            // or empty list shows the healthy message.
            if(exsitItems != null && exsitItems.size() > 0){
            }else{
                scanresult.setText("您的手机太健康，赶快分享告诉你的朋友们吧");
            }
            scanFinished();
        }
        @Override
        public void findVirusApp(VirusApkItem item) {
            if(item != null){
                // The pre-increment makes the first reported item display as 1.
                dangerouscount.setText("发现 "+(++viruscount)+" 个危险应用");
            }
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        scanFinished();
    }
}
