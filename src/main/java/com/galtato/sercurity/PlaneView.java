/*
 * Animates a boost screen that redraws itself every frame. onDraw ends with invalidate(), and each
 * pass advances a fading background, a pulsing outer ring, falling stars and a timed rocket
 * sequence. The geometry comes from Launcher.WIDTH and Launcher.HEIGHT at construction, which
 * center an inner circle of radius WIDTH/4 at one third of the height. setMemoryCleanAbleSize
 * feeds the number shown below the circle, and passing finished=true switches the unit to "%".
 * That unit makes the background opaque and lets the rocket launch, and once the rocket clears the
 * circle, isfinished stops the stars and a result image is drawn.
 */
package com.galtato.sercurity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

import java.util.Random;

public class PlaneView extends View {
    private Paint paintOutside, paintMiddle, paintinside, paintPlan, paintFlam,
            paintText1, paintText2, paintText3, paintBg;
    private RectF recfOutsise,recfMiddle;
    private float insidex,insidey,insideradius,WIDTH,HEIGHT;
    /**
     * Ring offsets beyond the inner radius: the outer ring starts 80 px out and pulses inward
     * until it meets the middle ring, which is 30 px out.
     */
    private float outsideRang = 80;
    private float middleRang = 30;
    private String desc,sing;
    private Bitmap[] bitmapStars;
    private Bitmap bitmapPlane,bitmapFlam1,bitmapFlam2,bitmapFlam3,bitmapFlam4,bitmapFlam5,bitmapOK;
    private Vector2D[] vector2ds;
    private float[] y_star;
    /**
     * Each of the six star slots picks a random bitmap and a random start point from vector2ds;
     * y_star holds that slot's downward offset from its point.
     */
    private int[] bitmapStarsIndex, vector2dsIndex;
    private float y_plane, planex, planey;
    private int memoryCleanAbleSize;
    
    public PlaneView(Context context) {
        super(context);
        init();
    }

    public PlaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paintOutside = new Paint();
        paintOutside.setColor(Color.WHITE);
        paintOutside.setAntiAlias(true);
        paintOutside.setStyle(Paint.Style.STROKE);
        paintOutside.setStrokeWidth(1f);
        paintOutside.setDither(true);
        paintOutside.setStrokeCap(Paint.Cap.ROUND);

        paintMiddle = new Paint();
        paintMiddle.setColor(Color.WHITE);
        paintMiddle.setAlpha(200);
        paintMiddle.setAntiAlias(true);
        paintMiddle.setStyle(Paint.Style.STROKE);
        paintMiddle.setStrokeWidth(10f);
        paintMiddle.setDither(true);
        paintMiddle.setStrokeCap(Paint.Cap.ROUND);

        paintinside = new Paint();
        paintinside.setColor(Color.argb(200, 255, 255, 255));
        paintinside.setAntiAlias(true);

        paintPlan = new Paint();
        paintPlan.setAntiAlias(true);

        paintFlam = new Paint();
        paintFlam.setAntiAlias(true);

        paintText1 = new Paint();
        paintText1.setColor(Color.WHITE);
        paintText1.setTextSize(40);
        paintText1.setAntiAlias(true);
        
        paintText2 = new Paint();
        paintText2.setColor(Color.WHITE);
        paintText2.setAlpha(230);
        paintText2.setTextSize(120);
        paintText2.setAntiAlias(true);

        paintText3 = new Paint();
        paintText3.setColor(Color.WHITE);
        paintText3.setTextSize(30);
        paintText3.setAntiAlias(true);
        
        paintBg = new Paint();
        paintBg.setColor(0xff2c5eba);
        paintBg.setAlpha(100);
        Resources res = getContext().getResources();
        bitmapStars = new Bitmap[4];
        bitmapStars[0] = BitmapFactory.decodeResource(res, R.drawable.boost_tag_result_icon_star_0);
        bitmapStars[1] = BitmapFactory.decodeResource(res, R.drawable.boost_tag_result_icon_star_1);
        bitmapStars[2] = BitmapFactory.decodeResource(res, R.drawable.boost_tag_result_icon_star_3);
        bitmapStars[3] = BitmapFactory.decodeResource(res, R.drawable.boost_tag_result_icon_star_4);
        bitmapPlane = BitmapFactory.decodeResource(res, R.drawable.boost_tag_result_rocketx);

        bitmapFlam1 = BitmapFactory.decodeResource(res, R.drawable.boost_tag_result_icon_rocket_cloud);
        bitmapFlam2 = Bitmap.createScaledBitmap(bitmapFlam1,(int) (bitmapFlam1.getWidth() * 1.1),
                (int) (bitmapFlam1.getHeight() * 1.1), true);
        bitmapFlam3 = Bitmap.createScaledBitmap(bitmapFlam1,(int) (bitmapFlam1.getWidth() * 1.25),
                (int) (bitmapFlam1.getHeight() * 1.25), true);
        bitmapFlam4 = Bitmap.createScaledBitmap(bitmapFlam1,(int) (bitmapFlam1.getWidth() * 1.4),
                (int) (bitmapFlam1.getHeight() * 1.4), true);
        bitmapFlam5 = BitmapFactory.decodeResource(res, R.drawable.boost_tag_result_icon_rocket_fire);

        bitmapOK = BitmapFactory.decodeResource(res, R.drawable.boost_tag_result);
        HEIGHT = Launcher.HEIGHT;
        WIDTH = Launcher.WIDTH;
        insidex = WIDTH / 2;
        insidey = HEIGHT * 1f / 3f;
        insideradius = WIDTH * 1f / 4f;
        recfOutsise = new RectF(insidex - insideradius - outsideRang, insidey - insideradius
                - outsideRang, insidex + insideradius + outsideRang, insidey + insideradius
                + outsideRang);
        recfMiddle = new RectF(insidex - insideradius - middleRang, insidey - insideradius
                - middleRang, insidex + insideradius + middleRang, insidey + insideradius
                + middleRang);
        
        // The plane is centered horizontally and stacked so its bottom touches the top of
        // bitmapFlam4, the largest cloud, which sits on the circle's bottom edge.
        planex = insidex - bitmapPlane.getWidth() / 2;
        planey = insidey + insideradius - bitmapFlam4.getHeight() - bitmapPlane.getHeight();
        
        vector2ds = new Vector2D[6];
        for (int i = 0; i < vector2ds.length; i++) {
            // Points are uniform over the square bounding the inner circle, so a star can start
            // outside the circle near a corner.
            vector2ds[i] = new Vector2D((float)(insidex - insideradius + Math.random() * 2 * insideradius), 
                    (float)(insidey - insideradius + Math.random() * 2 * insideradius));
        }
        bitmapStarsIndex = new int[vector2ds.length];
        vector2dsIndex = new int[vector2ds.length];
        for (int i = 0; i < vector2ds.length; i++) {
            bitmapStarsIndex[i] = new Random().nextInt(bitmapStars.length);
            vector2dsIndex[i] = new Random().nextInt(vector2ds.length);
        }
        y_star = new float[vector2ds.length];
        for (int i = 0; i < vector2ds.length; i++) {
            // The offset equals the bottom edge minus the point's y, so each star first draws at
            // the circle's bottom. On the first frame starAnimation resets it to fall from a
            // point.
            y_star[i] = insidey + insideradius - vector2ds[vector2dsIndex[i]].y;
        }
        desc = "可清理";
        sing = "MB";
    }
    
    /**
     * Only stores the values; no invalidate is needed because onDraw keeps re-invalidating itself.
     */
    public void setMemoryCleanAbleSize(int size,boolean finished){
        memoryCleanAbleSize = size;
        if(finished){
            desc = "已加速";
            sing = "%";
        }else{
            desc = "可清理";
            sing = "MB";
        }
    }
    
    public int getBgAlpha(){
        return paintBg.getAlpha();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background alpha starts at 100 and rises by one per frame until the unit becomes
        // "%", then jumps to 255; getBgAlpha lets callers read this fade.
        if(!"%".equals(sing)){
            paintBg.setAlpha(paintBg.getAlpha()+1);
        }else{
            paintBg.setAlpha(255);
        }
        canvas.drawPaint(paintBg);
        
        // The outer ring shrinks 1 px per side and loses 4 alpha per frame. After 50 frames its
        // left edge reaches the middle ring and the direction flips, and 50 frames of growth bring
        // it back. One pulse is 100 frames, with alpha going from 255 to 55 and back.
        if (!isScale) {
            paintOutside.setAlpha(paintOutside.getAlpha() - 4);
            recfOutsise.left += 1;
            recfOutsise.top += 1;
            recfOutsise.right -= 1;
            recfOutsise.bottom -= 1;
        } else {
            paintOutside.setAlpha(paintOutside.getAlpha() + 4);
            recfOutsise.left -= 1;
            recfOutsise.top -= 1;
            recfOutsise.right += 1;
            recfOutsise.bottom += 1;
        }
        if (recfOutsise.left >= recfMiddle.left
                || recfOutsise.left <= insidex - insideradius - outsideRang) {
            isScale = !isScale;
        }

        canvas.drawArc(recfOutsise, 0, 360, false, paintOutside);
        canvas.drawArc(recfMiddle, 0, 360, false, paintMiddle);

        canvas.drawCircle(insidex, insidey, insideradius, paintinside);

        starAnimation(canvas);

        flamAnimation(canvas);

        if (!TextUtils.isEmpty(desc)){
            // Texts are centered on insidex by their measured width. The label sits 80 px and the
            // number 200 px below the outer ring's starting bottom edge.
            canvas.drawText(desc, insidex - getStringWidth(paintText1, desc) / 2, insidey + insideradius + outsideRang + 80, paintText1);
        }
        if (!TextUtils.isEmpty(memoryCleanAbleSize+"")) {
            canvas.drawText(memoryCleanAbleSize+"", insidex - getStringWidth(paintText2, memoryCleanAbleSize+"") / 2, insidey + insideradius + outsideRang + 200 , paintText2);
        }
        if(!TextUtils.isEmpty(sing) && !TextUtils.isEmpty(memoryCleanAbleSize+"")){
            // The unit is drawn 10 px right of the number's right edge, on the same baseline, with
            // the smaller paintText3.
            canvas.drawText(sing, insidex + getStringWidth(paintText2, memoryCleanAbleSize+"") / 2 + 10, insidey + insideradius + outsideRang + 200 , paintText3);
        }
          invalidate();
    }

    /**
     * Direction of the flame alpha fade in drawPlane; true means rising.
     */
    boolean isAlpha = false;
    /**
     * True while the outer ring is growing back outward.
     */
    boolean isScale = false;

    protected void starAnimation(Canvas canvas) {
        if(!isfinished){
            for (int i = 0; i < vector2ds.length; i++) {
                canvas.drawBitmap(bitmapStars[bitmapStarsIndex[i]], vector2ds[vector2dsIndex[i]].x, vector2ds[vector2dsIndex[i]].y + y_star[i],
                        paintPlan);
            }
    
            for (int i = 0; i < vector2ds.length; i++) {
                // A star falls 10 px per frame until it reaches the circle's bottom, then restarts
                // with a new random bitmap and point. A point at y 300 with the bottom at 500
                // takes 20 frames.
                if (vector2ds[vector2dsIndex[i]].y + y_star[i] < insidey + insideradius) {
                    y_star[i] += 10;
                }else{
                    y_star[i] = 0;
                    bitmapStarsIndex[i] = new Random().nextInt(bitmapStars.length);
                    vector2dsIndex[i] = new Random().nextInt(vector2ds.length);
                }
            }
        }
    }

    /**
     * Set once the rocket has risen past the circle, which stops star drawing.
     */
    boolean isfinished = false;
    /**
     * Counts flamAnimation calls, one per onDraw, and times the cloud sequence.
     */
    long frameCount;

    private void flamAnimation(Canvas canvas) {
        // Frames 0-119 show the four cloud sizes for 30 frames each, all
        // bottom-aligned to the inner circle.
        if (frameCount < 30) {
            canvas.drawBitmap(bitmapFlam1, insidex - bitmapFlam1.getWidth() / 2,
                    insidey + insideradius - bitmapFlam1.getHeight(), paintPlan);
        } else if (frameCount < 60) {
            canvas.drawBitmap(bitmapFlam2, insidex - bitmapFlam2.getWidth() / 2,
                    insidey + insideradius - bitmapFlam2.getHeight(), paintPlan);
        } else if (frameCount < 90) {
            canvas.drawBitmap(bitmapFlam3, insidex - bitmapFlam3.getWidth() / 2,
                    insidey + insideradius - bitmapFlam3.getHeight(), paintPlan);
        } else if (frameCount < 120) {
            canvas.drawBitmap(bitmapFlam4, insidex - bitmapFlam4.getWidth() / 2,
                    insidey + insideradius - bitmapFlam4.getHeight(), paintPlan);
        } else if ("%".equals(sing) && y_plane < planey - (insidey - insideradius) + bitmapPlane.getHeight()) {
            y_plane += 7;
            drawPlane(canvas);
        } else if (!"%".equals(sing)) {
            drawPlane(canvas);
        } else{
            isfinished = true;
            canvas.drawBitmap(bitmapOK, insidex - bitmapOK.getWidth() / 2, insidey - bitmapOK.getHeight() / 2, paintPlan);
        }
        frameCount += 1;
    }

    private void drawPlane(Canvas canvas) {
        // The flame alpha steps by 6 from the default 255. It flips at 75 after 30 frames and
        // climbs back to 255 in 30 more, a 60-frame flicker.
        if (!isAlpha) {
            paintFlam.setAlpha(paintFlam.getAlpha() - 6);
        } else {
            paintFlam.setAlpha(paintFlam.getAlpha() + 6);
        }
        if (paintFlam.getAlpha() <= 80 || paintFlam.getAlpha() >= 255) {
            isAlpha = !isAlpha;
        }
        // The flame is drawn directly under the rocket and moves with y_plane.
        canvas.drawBitmap(bitmapFlam5, insidex - bitmapFlam5.getWidth() / 2, planey - y_plane + bitmapPlane.getHeight(),
                paintFlam);
        canvas.drawBitmap(bitmapPlane, planex, planey - y_plane, paintPlan);
    }
    
    private float getStringWidth(Paint paint,String str){
    	return paint.measureText(str);
    }

}
