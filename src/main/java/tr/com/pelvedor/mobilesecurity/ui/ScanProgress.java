/*
 * Draws a circular scan gauge: a shadowed white disc carrying a grey track and a colored progress
 * arc. While a scan runs, the percentage is written in the middle; otherwise a full ring and an
 * icon are drawn. onMeasure keeps the view square, onSizeChanged stores the padded bounds, and
 * draw scales every radius from them. The setters redraw only when a value changes, and mode picks
 * the ring color.
 */
package tr.com.pelvedor.mobilesecurity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import icons.ScanIcon;

public class ScanProgress extends View {
    /**
     * Indexed by mode, so mode must stay between 0 and 3.
     */
    public static final int[] ringColors = {
            0xFF0080BB,
            0xFF7ED321,
            0xFFF5A623,
            0xFFD0011B
    };
    public int mode = 0;
    public RectF bounds;
    public ScanIcon image;
    public float density;
    public Paint trackPaint;
    public Paint progressPaint;
    public Paint shadowPaint;
    public int progress;
    public int maxProgress;
    public boolean scanInProgress = false;

    /**
     * Fills the band between radii inR and outR, starting at angle sa and sweeping sw degrees (0°
     * points right, positive is clockwise). A full sweep adds two circles in opposite directions
     * so the inner one is cut out. Otherwise the outer arc is traced forward and the inner arc
     * backward to close the band.
     */
    public void drawRingSegment (Canvas canvas, float x, float y, float inR, float outR, float sa, float sw, Paint paint) {
        Path path = new Path();

        path.reset();

        if (sw >= 360.0F) {
            path.addCircle(x, y, outR, Path.Direction.CW);
            path.addCircle(x, y, inR, Path.Direction.CCW);
        } else {
            RectF innerBounds = new RectF(x - inR, y - inR, x + inR, y + inR);
            RectF outerBounds = new RectF(x - outR, y - outR, x + outR, y + outR);
            path.arcTo(outerBounds, sa, sw, false);
            path.arcTo(innerBounds, sa + sw, -sw, false);
        }

        path.close();
        canvas.drawPath(path, paint);
    }

    public final void initPaints() {
        mode = 0;
        progress = 0;
        maxProgress = 100;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0xFFFFFFFF);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(20.0F, 0.0F, 0.0F, 0xFFEEEEEE);
        // Shadow layers on drawn shapes depend on software rendering, hence the software layer
        // type.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(0xFFEEEEEE);
        trackPaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(ringColors[mode]);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    public ScanProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int colorId = ringColors[mode];

        float cx = bounds.centerX();
        float cy = bounds.centerY();

        float r = Math.min(bounds.width(), bounds.height()) / 2f;
        float ir = r * 0.4f;
        // Every radius is derived from an 850-unit design radius scaled by k. With r = 425 px, k =
        // 0.5: the track spans 272.5 to 372.5 px, and the progress band spans 298.5 to 348.5 px,
        // inside the track.
        float k = r / 850f;
        float dx = 850.0F * k;
        float mr = 745.0F * k;
        float ir2 = 545.0F * k;
        float vr = 697.0F * k;
        float ir3 = 597.0F * k;

        progressPaint.setColor(ringColors[mode]);

        // The shadow blur is 64 design units, so 32 px when k = 0.5.
        shadowPaint.setShadowLayer(16 * 4 * k, 0, 0, 0x5C000000);

        canvas.drawCircle(cx, cy, dx, shadowPaint);

        drawRingSegment(canvas, cx, cy, ir2, mr, 0, 360, trackPaint);

        // The inner disc and the outer ring are drawn after the track and border it on both sides,
        // so their shadows fall across its edges.
        canvas.drawCircle(cx, cy, ir2, shadowPaint);

        drawRingSegment(canvas, cx, cy, mr, dx, 0, 360,  shadowPaint);

        float zopa = (float) progress / maxProgress;

        // Rounded up and capped at 100: progress 37 of 200 gives 18.5, shown as 19.
        int perc = (int) Math.min(100, Math.ceil(100f * zopa));


        // The arc starts at the top (-90°) and sweeps clockwise in proportion to progress.
        drawRingSegment(canvas, cx, cy, ir3, vr, -90, 360f * zopa, progressPaint);
        if(scanInProgress) {
            String intText = String.valueOf(perc);

            progressPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            progressPaint.setTextSize(ir2 * 0.9f);
            progressPaint.setTextAlign(Paint.Align.CENTER);//Center the text
            // This local Rect hides the bounds field, so the % position below uses the number's
            // text box.
            Rect bounds = new Rect();
            progressPaint.getTextBounds(intText, 0, intText.length(), bounds);//Gather information about the text size
            // The number is shifted left by a tenth of its width to leave room for the smaller %
            // drawn just to its right.
            canvas.drawText(intText, cx - bounds.width() * 0.1f, cy + bounds.height() / 2, progressPaint);
            progressPaint.setTextSize(ir2 * 0.45f);
            Rect boundspercentage = new Rect();
            progressPaint.setTextAlign(Paint.Align.LEFT);
            progressPaint.getTextBounds("%", 0, 1, boundspercentage);
            canvas.drawText("%", cx + bounds.width()/2 - boundspercentage.width() * 0.25f, cy + boundspercentage.height()/2, progressPaint);
        }
        else {
            // With no scan running, the whole ring is filled in the mode color, and the icon is
            // drawn in a square of half-side 0.4 r.
            drawRingSegment(canvas, cx, cy, ir3, vr, -90, 360, progressPaint);
            if (image != null) {
                RectF src = new RectF(cx - ir, cy -  ir, cx + ir, cy + ir);
                image.draw(canvas, src);
            }
        }
    }
    public int getMaxProgress() { return maxProgress; }
    public int getMode() { return mode; }
    public int getProgress() { return progress; }
    @Override

    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int s = w;
        if(w > h) { s = h; }
        setMeasuredDimension(s, s);
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }
    public void setImageResource(int resId) {
        image = new ScanIcon(getContext(), resId);
        invalidate();
    }
    public void setMaxProgress(int value) {
        if(maxProgress != value) {
            maxProgress = value;
            invalidate();
        }
    }
    public void setMode(int value) {
        if(mode != value) {
            mode = value;
            invalidate();
        }
    }
    public void setProgress(int value) {
        if(progress != value) {
            progress = value;
            invalidate();
        }
    }
    /**
     * Stores the flag without invalidating, so the switch appears only on the next redraw.
     */
    public void setScanInProgress(boolean value) { scanInProgress = value; }
}
