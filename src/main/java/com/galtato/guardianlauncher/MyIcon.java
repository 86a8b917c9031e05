/*
 * Compound icon view that, once inflated, sizes its image to the folder icon size from the current
 * device profile. It offsets the image by the folder background offset, centers it horizontally
 * and clears its label.
 */
package com.galtato.guardianlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MyIcon extends LinearLayout{
	private ImageView img;
	private BubbleTextView tv;
	public MyIcon(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		initView();
	}
	private void initView(){
		img = (ImageView)findViewById(R.id.my_icon_img);
		tv = (BubbleTextView)findViewById(R.id.my_icon_name);
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER_HORIZONTAL;
		lp.topMargin = grid.folderBackgroundOffset;
		// Width and height both take folderIconSizePx, so the image is square.
		lp.width = lp.height = grid.folderIconSizePx;
		img.setLayoutParams(lp);
		tv.setText("");
	}
	
}
