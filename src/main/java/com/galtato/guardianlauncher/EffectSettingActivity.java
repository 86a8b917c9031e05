/*
 * Shows a screen for picking one of six page-transition effects, with a live preview, and stores
 * the pick as an int in shared preferences under "TransEfftype" (default 6). onCreate derives a
 * preview center from the display size and wires the views through init, which must run first
 * because it opens the preferences that onResume reads. On each resume the preview is rebuilt from
 * the stored value and the matching option is highlighted. A tap on an option changes the running
 * preview's animation and hands an index from 1 to 6 to backinit, which redraws the highlight and
 * saves that index.
 */
package com.galtato.guardianlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtato.guardianlauncher.effect.BitmaputilsfoEffect;
import com.galtato.guardianlauncher.effect.EffectImageView;
import com.galtato.guardianlauncher.effect.EffectView;

public class EffectSettingActivity extends Activity implements View.OnClickListener{
	private ImageView imageView1_back;
	private LinearLayout container, linearLayout_translate, linearLayout_wave,
			linearLayout_fade, linearLayout_windmill, linearLayout_cube,
			linearLayout_flip;
	private static ImageView imageView_translate, imageView_wave,
			imageView_fade, imageView_windmill, imageView_cube, imageView_flip;
	private TextView textView_wave, textView_translate, textView_fade,
			textView_windmill, textView_cube, textView_flip;
	private EffectView mView;
	private SharedPreferences sp;
	private  int number = 6;
	private int mCenterX, mCenterY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effect_setting);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Preview center x is 28% of the screen width, e.g. 1080 px wide gives (int) 302.4 = 302.
		mCenterX = (int) (dm.widthPixels * 0.28);
		// Preview center y is half of 67% of 77.4% of the screen height, e.g. 1920 px gives 1920 *
		// 0.774 * 0.67 / 2 = 497.8, truncated to 497.
		mCenterY = (int) (dm.heightPixels * 0.774 * 0.67 / 2);
		init();
				
	}
	@Override
	protected void onResume() {
		// Runs on every resume: it builds a new preview from the saved number in place of the
		// old one, and mView then points at it.
		number = sp.getInt("TransEfftype", number);
		Bitmapinit(container, number, mCenterX, mCenterY);
		backinit(number);
		super.onResume();
	}

	private void init() {
		sp = getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
				Context.MODE_PRIVATE);
		number = sp.getInt("TransEfftype", 6);
		imageView1_back = (ImageView) findViewById(R.id.imageView1_back);
		container = (LinearLayout) findViewById(R.id.effect_container);
		imageView_translate = (ImageView) findViewById(R.id.imageView_translate);
		imageView_wave = (ImageView) findViewById(R.id.imageView_wave);
		imageView_fade = (ImageView) findViewById(R.id.imageView_fade);
		imageView_windmill = (ImageView) findViewById(R.id.imageView_windmill);
		imageView_cube = (ImageView) findViewById(R.id.imageView_cube);
		imageView_flip = (ImageView) findViewById(R.id.imageView_flip);
		linearLayout_translate = (LinearLayout) findViewById(R.id.linearLayout_translate);
		linearLayout_wave = (LinearLayout) findViewById(R.id.linearLayout_wave);
		linearLayout_fade = (LinearLayout) findViewById(R.id.linearLayout_fade);
		linearLayout_windmill = (LinearLayout) findViewById(R.id.linearLayout_windmill);
		linearLayout_cube = (LinearLayout) findViewById(R.id.linearLayout_cube);
		linearLayout_flip = (LinearLayout) findViewById(R.id.linearLayout_flip);
		textView_wave = (TextView) findViewById(R.id.textView_wave);
		textView_translate = (TextView) findViewById(R.id.textView_translate);
		textView_fade = (TextView) findViewById(R.id.textView_fade);
		textView_windmill = (TextView) findViewById(R.id.textView_windmill);
		textView_cube = (TextView) findViewById(R.id.textView_cube);
		textView_flip = (TextView) findViewById(R.id.textView_flip);
		linearLayout_translate.setOnClickListener(this);
		linearLayout_wave.setOnClickListener(this);
		linearLayout_fade.setOnClickListener(this);
		linearLayout_windmill.setOnClickListener(this);
		linearLayout_cube.setOnClickListener(this);
		linearLayout_flip.setOnClickListener(this);
		imageView1_back.setOnClickListener(this);
		
	}

	/**
	 * Loads the two preview bitmaps, wraps them in a new effect view and swaps it into the
	 * container. The container is emptied first so that repeated resumes leave only one preview,
	 * which is then started flipping at an interval of 1400.
	 */
	private void Bitmapinit(LinearLayout container,  final int number, int centerX,
			int centerY) {
		Bitmap bm0 = BitmaputilsfoEffect.GetFileBitmapforSD("filename0");
		Bitmap bm1 = BitmaputilsfoEffect.GetFileBitmapforSD("filename1");
		mView = fillImages(bm0, bm1, getApplicationContext(), number, centerX,
				centerY);// 获取自定义View实例
		container.removeAllViews();
		container.addView(mView);
		mView.setFlipInterval(1400);// 时间间隔
		mView.start();
	}

	/**
	 * The stored number goes straight to setAnimation as the animation type. The mCenterX/mCenterY
	 * fields are used rather than the centerX/centerY parameters; Bitmapinit, the only caller,
	 * passes those same fields.
	 */
	private EffectView fillImages(Bitmap bm0, Bitmap bm1, Context applicationContext,final int number, int centerX,
			int centerY) {
		// 新建自定义View控件
		EffectImageView eiv = new EffectImageView(applicationContext);
		// 设置动画方向
		eiv.setAnimation(number, mCenterX, mCenterY);
		// 将要翻隙滑动图片设置进自定义View控件
		eiv.setResources(bm0, bm1);
		return eiv;
	}

	@Override
	public void onClick(View view) {
		// Each option sets an EffectView animation constant on the current preview and passes its
		// place in backinit's arrays, counted from 1: translate 1, wave 2, fade 3, windmill 4,
		// cube 5, flip 6.
		switch (view.getId()) {
		case R.id.imageView1_back:
			this.finish();
			break;
		case R.id.linearLayout_translate:
			// 设置动画方向
			mView.setAnimation(EffectView.ANI_UP, mCenterX, mCenterY);
			backinit(1);
			break;
		case R.id.linearLayout_wave:
			// 设置动画方向
			mView.setAnimation(EffectView.ANI_DOWN, mCenterX, mCenterY);
			backinit(2);
			break;
		case R.id.linearLayout_fade:
			// 设置动画方向
			mView.setAnimation(EffectView.ANI_LEFT, mCenterX, mCenterY);
			backinit(3);
			break;
		case R.id.linearLayout_windmill:
			// 设置动画方向
			mView.setAnimation(EffectView.ANI_RIGHT, mCenterX, mCenterY);
			backinit(4);
			break;
		case R.id.linearLayout_cube:
			// 设置动画方向
			mView.setAnimation(EffectView.ANI_ROTATE, mCenterX, mCenterY);
			backinit(5);
			break;
		case R.id.linearLayout_flip:
			// 设置动画方向
			mView.setAnimation(EffectView.ANI_SCALE, mCenterX, mCenterY);
			backinit(6);
			break;

		default:
			break;
		}
	}

	/**
	 * The four arrays are parallel and share the option order used in onClick. Only index number -
	 * 1 gets the selected drawable and black text, and all others get the unselected drawable and
	 * gray. For example, number 3 selects fade (i == 2). The preference is written only when
	 * number is between 1 and 6. Any other value leaves every option gray and saves nothing.
	 */
	private void backinit(int number) {
		ImageView[] ImageList = { imageView_translate, imageView_wave,
				imageView_fade, imageView_windmill, imageView_cube,
				imageView_flip };
		TextView[] TextList = { textView_translate, textView_wave,
				textView_fade, textView_windmill,textView_cube,textView_flip };
		int[] SelectImageList = { R.drawable.jingdian, R.drawable.bolang,
				R.drawable.dangrudangchu, R.drawable.fengche, R.drawable.fangkuai, R.drawable.fanzhuang };
		int[] NotImageList = { R.drawable.jingdian_0, R.drawable.bolang_0,
				R.drawable.dangrudangchu_0, R.drawable.fengche_0, R.drawable.fangkuai_0, R.drawable.fanzhuang_0 };
		for (int i = 0; i < SelectImageList.length; i++) {
			if (i == (number - 1)) {
				ImageList[i].setImageResource(SelectImageList[i]);
				TextList[i].setTextColor(Color.BLACK);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("TransEfftype", number);
				edit.commit();
			} else {
				ImageList[i].setImageResource(NotImageList[i]);
				TextList[i].setTextColor(Color.GRAY);
			}
		}
	}
}
