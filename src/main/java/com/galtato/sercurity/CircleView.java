/*
 * Draws two ring gauges on one view, one for storage and one for RAM. Each gauge is a 270-degree
 * track arc, a filled arc sized from the same progress value, and a percentage with a label under
 * it. A gauge stays hidden until its setter supplies a non-empty oval together with the center and
 * radius that place its text. The two setters share pathPaint and fillArcPaint, so the stroke
 * width and track alpha from whichever setter ran last apply to both gauges. Each setter and
 * setProgress call invalidate() to request a redraw.
 */
package com.galtato.sercurity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

public class CircleView extends View {
    float numLeftSize;
    float stateLeftSize;
    float textLeftSize;
    float numRightSize;
    float stateRightSize;
    float textRightSize;
    String storage, ram;
    private int progress;
    private Paint fontPaint, pathPaint, fillArcPaint;
    private int startAngle = 135;
    /**
     * The fill sweep is (maxAngle - startAngle) * progress / 100 in integer math, so it can reach
     * 280 degrees from startAngle; progress 50 gives a 140-degree sweep starting at 135.
     */
    private int maxAngle = 415;
    private RectF sdoval,cpuoval;
    private float sdradius,cpuradius;
    private Vector2D sdcenter,cpucenter;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The oval is copied into sdoval with RectF.set rather than kept, so later changes to the
     * caller's RectF do not move the arc.
     */
    public void setSdradius(Vector2D sdcenter,float sdradius, float width,RectF oval) {
        this.sdradius = sdradius;
        this.sdcenter = sdcenter;
        if(pathPaint != null){
            pathPaint.setAlpha(140);
            pathPaint.setStrokeWidth(width);
        }
        if(fillArcPaint != null){
            fillArcPaint.setStrokeWidth(width);
        }
        if(sdoval != null){
            sdoval.set(oval);
        }
        invalidate();
    }

    public void setCpuradius(Vector2D cpucenter,float cpuradius, float width,RectF oval) {
        this.cpuradius = cpuradius;
        this.cpucenter = cpucenter;
        if(pathPaint != null){
            pathPaint.setAlpha(120);
            pathPaint.setStrokeWidth(width);
        }
        if(fillArcPaint != null){
            fillArcPaint.setStrokeWidth(width);
        }
        if(cpuoval != null){
            cpuoval.set(oval);
        }
        invalidate();
    }

    public void init() {
        sdoval = new RectF();
        cpuoval = new RectF();
        pathPaint = new Paint();
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setDither(true);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        fillArcPaint = new Paint();
        fillArcPaint.setColor(Color.WHITE);
        fillArcPaint.setStyle(Paint.Style.STROKE);
        fillArcPaint.setDither(true);
        fillArcPaint.setStrokeCap(Paint.Cap.ROUND);

        fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint.setColor(Color.WHITE);

        // Text sizes scale with Launcher.DENDITY; the left number is twice the size of the right
        // one (50 versus 25 times DENDITY).
        numLeftSize = Launcher.DENDITY * 100f/2;
        stateLeftSize = Launcher.DENDITY * 30f/2;
        textLeftSize = Launcher.DENDITY * 24f/2;
        
        numRightSize = Launcher.DENDITY * 50f/2;
        stateRightSize = Launcher.DENDITY * 30f/2;
        textRightSize = Launcher.DENDITY * 24f/2;
        storage = getResources().getString(R.string.security_storage);
        ram = getResources().getString(R.string.security_ram);
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // An empty oval means setSdradius has not supplied geometry yet, so the gauge is skipped
        // and sdcenter is not read.
        if(sdoval != null && !sdoval.isEmpty()){
            canvas.drawArc(sdoval,startAngle, 270, false, pathPaint);
            canvas.drawArc(sdoval, startAngle, (maxAngle - startAngle) * progress / 100 , false, fillArcPaint);
            fontPaint.setTextSize(numLeftSize);
            
            // width is half the digits' measured width plus a quarter of that half. For digits 80
            // px wide it becomes 50, so the number starts 50 px left of center and the percent
            // sign starts about 33 px right of center.
            float width = getStringWidth(fontPaint, progress+"") / 2;
            width += width/4;
            canvas.drawText(progress+"",sdcenter.x - width, sdcenter.y + sdradius / 2,fontPaint);
            
            fontPaint.setTextSize(stateLeftSize);
            canvas.drawText("%",sdcenter.x + width - width/3, sdcenter.y + sdradius / 2,fontPaint);
            
            fontPaint.setTextSize(textLeftSize);
            float storagewidth = getStringWidth(fontPaint, storage);
            // The label is centered on its own measured width, 50 px below the number's baseline;
            // the RAM label uses 40 px instead.
            canvas.drawText(storage,sdcenter.x - storagewidth/2, 50+ sdcenter.y + sdradius / 2,fontPaint);
        }
        if(cpuoval != null && !cpuoval.isEmpty()){
            canvas.drawArc(cpuoval,startAngle, 270, false, pathPaint);
            canvas.drawArc(cpuoval, startAngle, (maxAngle - startAngle) * progress / 100 , false, fillArcPaint);
            fontPaint.setTextSize(numRightSize);
            
            float width = getStringWidth(fontPaint, progress+"") / 2;
            width += width/4;
            canvas.drawText(progress+"",cpucenter.x - width, cpucenter.y + cpuradius / 2,fontPaint);
            
            fontPaint.setTextSize(stateRightSize);
            canvas.drawText("%",cpucenter.x + width - width/3, cpucenter.y + cpuradius / 2,fontPaint);
            
            fontPaint.setTextSize(textRightSize);
            float ramwidth = getStringWidth(fontPaint, ram);
            canvas.drawText(ram,cpucenter.x - ramwidth/2, 40+cpucenter.y + cpuradius / 2,fontPaint);
        }
        
    }
    
    private float getStringWidth(Paint paint,String str){
    	return paint.measureText(str);
    }

    /**
     * Values of 100 or more are ignored and the previous value stays. Anything lower, including
     * negatives, is stored and used by both gauges.
     */
    public void setProgress(int progress) {
        if (progress < 100) {
            this.progress = progress;
            invalidate();
        }
    }
    
}
