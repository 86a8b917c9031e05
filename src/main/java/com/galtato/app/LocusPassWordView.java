package com.galtato.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galtato.app.utils.StringUtil;
import com.galtato.guardianlauncher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad. The dots the finger passes (numbered 0 to 8, row by row, with a dot jumped
 * over taken too) make the pattern "i,j,k,...". A pattern of fewer than four dots is refused on
 * the hint TextView; a full one goes to the OnCompleteListener. The stored pattern lives in the
 * preferences "com.galtato.app" under "password".
 */
public class LocusPassWordView extends View {
	private static final int MIN_POINTS = 4;
	private final List<Integer> points = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;
	private TextView textview;
	private boolean moving, error;
	private float moveX, moveY;

	public interface OnCompleteListener {
		void onComplete(String mPassword);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}

	public void SetTextview(TextView textview) {
		this.textview = textview;
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences("com.galtato.app", Context.MODE_PRIVATE);
	}

	public boolean isPasswordEmpty() {
		return StringUtil.isEmpty(getPreferences().getString("password", ""));
	}

	public boolean verifyPassword(String password) {
		return !isPasswordEmpty() && getPreferences().getString("password", "").equals(password);
	}

	public void resetPassWord(String password) {
		getPreferences().edit().putString("password", password).commit();
	}

	public void clearPassword() {
		points.clear();
		error = false;
		moving = false;
		invalidate();
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int i) {
		return (getWidth() - 3 * cell()) / 2 + cell() * (i % 3 + 0.5f);
	}

	private float centerY(int i) {
		return (getHeight() - 3 * cell()) / 2 + cell() * (i / 3 + 0.5f);
	}

	private int dotAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			if (Math.hypot(x - centerX(i), y - centerY(i)) < cell() * 0.35f) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPassword();
		case MotionEvent.ACTION_MOVE:
			int i = dotAt(event.getX(), event.getY());
			if (i >= 0 && !points.contains(i)) {
				if (!points.isEmpty()) {
					// A dot lying halfway between the last one and this one is passed over.
					int last = points.get(points.size() - 1);
					if ((last % 3 + i % 3) % 2 == 0 && (last / 3 + i / 3) % 2 == 0
							&& !points.contains((last + i) / 2)) {
						points.add((last + i) / 2);
					}
				}
				points.add(i);
			}
			moving = true;
			moveX = event.getX();
			moveY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			moving = false;
			if (points.size() >= MIN_POINTS) {
				StringBuilder password = new StringBuilder();
				for (int p : points) {
					password.append(password.length() == 0 ? "" : ",").append(p);
				}
				if (mCompleteListener != null) {
					mCompleteListener.onComplete(password.toString());
				}
			} else if (!points.isEmpty()) {
				error = true;
				if (textview != null) {
					textview.setText(R.string.loginpasswordduan);
					textview.setTextColor(Color.RED);
				}
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = error ? Color.RED : Color.rgb(0x33, 0x99, 0xFF);
		paint.setColor(color);
		for (int i = 1; i < points.size(); i++) {
			canvas.drawLine(centerX(points.get(i - 1)), centerY(points.get(i - 1)),
					centerX(points.get(i)), centerY(points.get(i)), paint);
		}
		if (moving && !points.isEmpty()) {
			int last = points.get(points.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), moveX, moveY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = points.contains(i);
			paint.setColor(on ? color : Color.LTGRAY);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(centerX(i), centerY(i), cell() * 0.2f, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}
}
