/*
 * Runs a full-device virus scan through ScanService and shows its progress. A tap on the scan
 * button flips isScaning, starts a looping sweep animation and calls the service. The listener
 * then shows each scanned path, counts each virus file or app found, and on completion resets the
 * button. scanFinished hides the animation and, while isScaning is still true, calls scanAllFiles
 * again; the back paths use this to end a running scan. Each tap stores the current time as the
 * last-scan text shown on the next open.
 */
package com.galtato.sercurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ad.RuiyouPre;
import com.misarel.util.ScanService;
import com.misarel.util.ScanServiceListener;
import com.misarel.util.VirusApkItem;
import com.misarel.util.VirusFileItem;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AllScanActivity extends Activity implements View.OnClickListener {

    /**
     * lastscantv shows the stored last-scan time; scanbtn's text flips between the start and stop
     * labels.
     */
    private TextView lastscantv,scanbtn;
    
    /**
     * True from a start tap until a stop tap or allScanComplete; scanFinished and the completion
     * message both read it.
     */
    private boolean isScaning;
    
    private ScanService mScanService;
    
    private TextView scanfile;
    
    private TextView scananimation;
    
    private TranslateAnimation animation;
    
    private TextView dangerouscount;
    
    /**
     * Files and apps found share this one count, which is reset to zero on every scan-button tap.
     */
    private int viruscount;

    ScanServiceListener mServiceListener = new ScanServiceListener() {

        @Override
        public void updateComplete(String dbVersion) {

        }// 更新完成

        @Override
        public void findVirusFile(VirusFileItem virusFileItem) {

            if (virusFileItem != null) {
                // The pre-increment makes the first find show 1.
                dangerouscount.setText("发现 " + ++viruscount
                        + " 个危险文件");

            }
        }// 扫描病毒文件

        @Override
        public void findVirusApp(VirusApkItem virusApkItem) {

            if (virusApkItem != null) {
                dangerouscount.setText("发现 " + ++viruscount
                        + " 个危险文件");
            }
        }// 扫描到病毒应用

        @Override
        public void allScanComplete(List<VirusFileItem> virusFileItems,
                String virusScanLog) {
            // The healthy-phone message appears only when the scan ran to its end (a stop tap has
            // cleared isScaning) and the final file list is null or empty.
            if(isScaning && (virusFileItems==null || virusFileItems.size() <= 0)){
                scanfile.setText("您的手机太健康，赶快分享告诉你的朋友们吧");
            }
            // The scan is over, so scanFinished() must not send a stop to the finished scan.
            isScaning = false;
            scanbtn.setText("开始扫描");
            scanFinished();
        }// 查杀完成
        
    	@Override
    	public void fileIsScanning(String filepath) {
    		scanfile.setText(filepath);
    	}// 正在扫描文件


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mScanService = new ScanService(this, mServiceListener, true);
        
        setContentView(R.layout.security_allscan);
        scananimation = (TextView)findViewById(R.id.scananimation);
        // The view slides down by five sevenths of Launcher.HEIGHT and back; at 1000 ms per pass
        // with 300 repeats it plays 301 passes, about five minutes, unless cleared first.
        animation = new TranslateAnimation(0, 0, 0, (Launcher.HEIGHT)*5.0f/7.0f);
        animation.setDuration(1000);//设置动画持续时间
        animation.setRepeatCount(300);//设置重复次数
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        dangerouscount = (TextView)findViewById(R.id.dangerouscount);
        findViewById(R.id.dangerouslayout).setOnClickListener(this);
        findViewById(R.id.scanbtnlayout).setOnClickListener(this);
        findViewById(R.id.backimg).setOnClickListener(this);
        lastscantv = (TextView)findViewById(R.id.lastscantv);
        // Falls back to the not-yet-scanned text when no time has been saved.
        lastscantv.setText(RuiyouPre.getInstance(this).getString("allscan_time", "还未扫描"));
        scanbtn = (TextView)findViewById(R.id.scanbtn);
        scanfile = (TextView)findViewById(R.id.scanfile);
        // Stays hidden until the first tap, then shows the current path or the healthy message.
        scanfile.setVisibility(View.GONE);
    }

    private String getFormatTime(){
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(new Date());
        // Gives text in yyyy-MM-dd HH:mm:ss form, with hours on the 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);  
        return sdf.format(calendar.getTime());  
    }
    
    /**
     * Overwrites the single stored value, so only the most recent tap time is kept.
     */
    private void saveLastScanTime(){
        RuiyouPre pre = RuiyouPre.getInstance(this);
        pre.saveString("allscan_time", getFormatTime());
    }
    
    private void scanFinished(){
        scananimation.setVisibility(View.GONE);
        scananimation.clearAnimation();
        // Only a scan still marked as running gets the call; allScanComplete clears the flag
        // first.
        if(isScaning){
            mScanService.scanAllFiles();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backimg:
                scanFinished();
                finish();
                break;

            case R.id.dangerouslayout:

                break;

            case R.id.scanbtnlayout:
                
                isScaning = !isScaning;
                scanbtn.setText(isScaning?"停止扫描":"开始扫描");
                // The count is cleared on stop taps too, but the shown text is cleared only when a
                // scan starts.
                viruscount = 0;
                if (isScaning)
                    dangerouscount.setText("");
                scananimation.setVisibility(View.VISIBLE);
                scananimation.startAnimation(animation);
                scanfile.setVisibility(View.VISIBLE);

                // The same service call follows a start tap and a stop tap alike.
                mScanService.scanAllFiles();
                
                // Saved on every tap, stop taps included.
                saveLastScanTime();
                break;

            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Ends a running scan before the activity leaves.
        scanFinished();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if(mScanService != null)
            mScanService.disConnectService();
        super.onDestroy();
    }

    
    
}
