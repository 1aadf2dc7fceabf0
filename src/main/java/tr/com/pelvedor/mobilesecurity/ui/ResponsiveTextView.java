/*
 * Draws one line of text centered in the padded view area, at the largest size that fits.
 * Attributes set the color, text, size limits, fit constraint and ellipsizing. onSizeChanged
 * stores the bounds and calls updateTextSize, which searches for a size with findFitTextSize and
 * measureFit, clamps it and keeps it in textPaint. The text and constraint setters redo that
 * sizing. draw only positions the text, and can shorten it, at the size already chosen.
 */
package tr.com.pelvedor.mobilesecurity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import tr.com.pelvedor.mobilesecurity.R;

import app.core.TextAndTimeUtils;

public class ResponsiveTextView extends View {
    public TextPaint textPaint;
    public RectF bounds;
    public int color;
    public int constraint;
    public float maxTextSize;
    public float minTextSize;
    public String text;
    public boolean ellipsize;
    public Rect textBounds;

    /**
     * Applies the trial size to textPaint and compares the measured text box with bounds: -1
     * smaller, 0 equal, 1 larger. Constraint 1 checks width, 2 checks height, and 3 checks both,
     * where going over in either dimension counts as too big. Any other constraint, or null
     * bounds, returns 0, which ends the search.
     */
    public final int measureFit(float textSize, Rect outRect) {
        textPaint.setTextSize(textSize);

        textPaint.getTextBounds(text, 0, text.length(), outRect);

        if((outRect == null) || (bounds == null)) {
            return 0;
        }

        switch (constraint) {
            case 1:
                return compareSizes(outRect.width(), bounds.width());
            case 2:
                return compareSizes(outRect.height(), bounds.height());
            case 3:
                int a = compareSizes(outRect.width(), bounds.width());
                int b = compareSizes(outRect.height(), bounds.height());

                if(a == 0 && b == 0) return 0;

                if(a <= 0 && b <= 0) return -1;

                return 1;
        }

        return 0;
    }

    public final int compareSizes(float a, float b) {
        if(a > b) return 1;
        if(a < b) return -1;
        return 0;
    }

    /**
     * Binary search over 0 to 500 px. A size that fits raises low to mid + 1, an oversized one
     * lowers high to mid - 1, and an exact match stops the search. Before layout bounds is null,
     * so the first trial of 250 returns 0 and 250 is the result.
     */
    public final float findFitTextSize()
    {
        float low = 0;
        float high =500;
        float textSize  = 1;
        Rect textBounds = new Rect();
        while (high - low > 0.1f){
            textSize = (low + high) / 2;
            int r = measureFit(textSize, textBounds);
            if(r < 0)
            {
                float next = textSize + 1;
                textSize = low;
                low = next;
                continue;
            }

            if(r ==0) {
                break;
            }

            textSize -= 1;
            high = textSize;
        }
        return textSize;
    }

    /**
     * Styleable indices are 0 color (default opaque black), 1 text (default empty), 2 constraint
     * (default 1, width), 3 ellipsize, and 4 and 5 the max and min size in pixels (default 0). The
     * TypedArray is recycled in finally even if reading fails.
     */
    public final void readAttributes(AttributeSet attrs)
    {
        TypedArray a = null;
        if(attrs != null) {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.ResponsiveTextView);
        }
        try {
            constraint = a != null ? a.getInt(2, 1) : 1;
            color = a != null ? a.getColor(0, 0xFF000000) : 0xFF000000;
            text = a != null && a.getString(1) != null ? a.getString(1) : "";
            maxTextSize = a != null ? a.getDimensionPixelSize(4, 0) : 0;
            minTextSize = a != null ? a.getDimensionPixelSize(5, 0) : 0;
            ellipsize = a != null && a.getBoolean(3, false);
            textBounds = new Rect();
            textPaint = new TextPaint();
            textPaint.setColor(color);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        finally {
            if(a != null) {
                a.recycle();
            }
        }
    }

    public ResponsiveTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Centers the glyph box vertically around the middle of bounds. Ascent is negative, so
        // with ascent -30 and descent 8 the baseline lands 11 px below the middle.
        float yPos = -(textPaint.descent() + textPaint.ascent()) /2 ;

        CharSequence s = text;

        if(ellipsize) {
            // Leaves 10 px of slack and removes characters from the middle when the text is too
            // wide.
            s = TextUtils.ellipsize(s, textPaint, bounds.width() - 10, TextUtils.TruncateAt.MIDDLE);
        }

        String t = s.toString();

        canvas.drawText(t, bounds.centerX(), yPos + bounds.top + bounds.height() / 2, textPaint);
    }

    public final void updateTextSize()
    {
        float textSize = findFitTextSize();

        // The max clamp runs last, so when maxTextSize is below minTextSize, as when both keep
        // their default of 0, maxTextSize wins.
        if(textSize < minTextSize) {
            textSize = minTextSize;
        }

        if(textSize > maxTextSize) {
            textSize = maxTextSize;
        }

        textPaint.setTextSize(textSize);

        textPaint.getTextBounds(text, 0, text.length(), textBounds);
    }

    public int getColor() {
        return color;
    }
    public int getConstraint() { return constraint; }
    public String getText() {
        return text;
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        updateTextSize();
    }

    /**
     * Color has no effect on size, so only a repaint is requested.
     */
    public void setColor(int value) {
        if(color != value) {
            color = value;
            textPaint.setColor(color);
            invalidate();
        }
    }
    public void setConstraint(int value) {
        if(constraint != value) {
            constraint = value;
            updateTextSize();
            invalidate();
        }
    }
    public void setText(String value) {
        if(!TextAndTimeUtils.equalsNullable(text, value)) {
            text = value;
            updateTextSize();
            invalidate();
        }
    }
}
