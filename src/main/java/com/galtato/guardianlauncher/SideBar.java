/*
 * Vertical index bar that draws a list of letters in equal slots and reports the letter under the
 * finger. dispatchTouchEvent turns the touch y into a slot index and notifies the listener when
 * the index changes. setChoose stores the chosen slot and redraws. onDraw then fades the chosen
 * letter and the next three in white, and lifting the finger clears the choice.
 */
package com.galtato.guardianlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * SideBar类
 *
 */
public class SideBar extends View {
	// 触摸事件  
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;  
    // 显示字母  
    private List<String> indexLetter = new ArrayList<String>();

    /**
     * Index of the highlighted letter, or -1 when none is highlighted.
     */
    private int choose = -1;// 选中  
    private Paint paint = new Paint();  
    /**
     * The last value passed to setChoose, which lets it skip redundant redraws. It is separate
     * from the local variable of the same name in dispatchTouchEvent.
     */
    private int oldChoose = -1;
      
    /**
     * Stores the caller's list reference and does not redraw; the new letters appear on the next
     * draw.
     */
    public void setIndexLetter(List<String> indexLetter) {
		this.indexLetter = indexLetter;
	}

	public SideBar(Context context) {  
        super(context);  
    }  
  
    public SideBar(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public SideBar(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  

    @Override
    protected void onFinishInflate() 
    {

    	super.onFinishInflate();
    }
    /** 
     * 重写这个方法 
     */  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        int height = getHeight();// 获取对应高度

        int width = getWidth();// 获取对应宽度 
        int singleHeight = 0;
        // An empty list leaves singleHeight at 0 and avoids dividing by zero. For example, a
        // height of 520 with 26 letters gives 20 pixels per slot.
        if (indexLetter.size() > 0) singleHeight=height / indexLetter.size();// 获取每一个字母的高度
        // Counts how many highlighted letters have been drawn, and so which alpha the next one
        // gets.
        int chooseFlag = 0;

        for (int i = 0; i < indexLetter.size(); i++)
        {
            paint.setColor(getContext().getResources().getColor(R.color.grey));  
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);  
            paint.setTextSize(Launcher.DENDITY *10);

            // 选中字母及其后三个字母逐渐变淡
            if (choose != -1 && i >= choose) {
                // Stops the highlight at the end of the list: choose 24 of 26 gives chooseMax 26,
                // so only slots 24 and 25 are lit.
                int chooseMax = choose + 4 < indexLetter.size() ? choose + 4 : indexLetter.size();
                if (i < chooseMax) {
                    if (chooseFlag == 1)
                        paint.setColor(Color.parseColor("#EFFFFFFF"));
                    else if (chooseFlag == 2)
                        paint.setColor(Color.parseColor("#CFFFFFFF"));
                    else if (chooseFlag == 3)
                        paint.setColor(Color.parseColor("#BFFFFFFF"));
                    else
                        paint.setColor(Color.parseColor("#FFFFFFFF"));
                    paint.setFakeBoldText(true);
                    chooseFlag++;
                }
            }

            // x坐标等于宽度的三分之二-字符串宽度的一半.  
            float xPos = width *2 / 3 - paint.measureText(indexLetter.get(i)) / 2;  
            // The text baseline sits at the bottom of each slot, so slot 0 is drawn at y equal to
            // singleHeight.
            float yPos = singleHeight * i + singleHeight;  
            canvas.drawText(indexLetter.get(i), xPos, yPos, paint);
            paint.reset();//重置画笔  
        }  
  
    }  
  
    @Override  
    public boolean dispatchTouchEvent(MotionEvent event) 
    {  
        final int action = event.getAction();  
        final float y = event.getY();// 点击y坐标  
        final int oldChoose = this.choose;  
        // With height 520 and 26 letters, y=130 gives 6.5, truncated to slot 6. Small negative y
        // also truncates to 0, while y at or past the height gives an index the range check below
        // rejects.
        int c = (int) (y / getHeight() * indexLetter.size());// 点击y坐标所占总高度的比例*indexLetter的长度就等于点击的字母序号.
        switch (action) {  
            // Lifting the finger clears the highlight without notifying the listener.
            case MotionEvent.ACTION_UP:
                setChoose(-1);
                break;  
            default:
                // The listener fires only when the touched slot differs from the current choice,
                // and moves outside the bar keep the previous choice.
                if (oldChoose != c) 
                {  
                    if (c >= 0 && c < indexLetter.size())
                    {  
                        if (onTouchingLetterChangedListener != null) {
                            onTouchingLetterChangedListener.onTouchingLetterChanged(indexLetter.get(c));
                        }  
                        setChoose(c);
                          
                    }  
                }
                break;
        }  
        // super is never called, so the view's normal touch handling does not run, and returning
        // true claims the whole gesture.
        return true;  
    }

    /**
     * 向外公开的方法  
     */
    public void setChoose(int choose) {
        // Compares against the oldChoose field, so repeated calls with the same value cause no
        // redraw.
        if (oldChoose != choose) {
            oldChoose = choose;
            this.choose = choose;
            invalidate();
        }
    }
      
    /** 
     * 接口 
     */  
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);  
    }
    /** 
     * 向外公开的方法 
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {  
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;  
    }  
}
