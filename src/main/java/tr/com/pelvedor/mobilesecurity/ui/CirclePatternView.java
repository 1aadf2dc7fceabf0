/*
 * Draws a faint, staggered dot texture over the view's area inside its padding. The constructor
 * reads screen density and prepares a translucent white fill paint. onSizeChanged records the
 * padded rectangle, and draw tiles that rectangle with dots, so bounds must be set before the
 * first draw.
 */
package tr.com.pelvedor.mobilesecurity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CirclePatternView  extends View {
    public Paint paint;
    public RectF bounds;
    public float density;

    /**
     * Converts density-independent units to pixels; at density 2, 14.5 dp becomes 29 px.
     */
    public final float dpToPx(float dpValue)
    {
        return dpValue * density;
    }

    public final void initPaint()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        paint = new Paint();
        paint.setColor(0x16FFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    public CirclePatternView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float circleRadius = dpToPx(1.75f);
        float horizontalStep = dpToPx(14.5f);
        float verticalStep = dpToPx(11.5f);
        float rowOffset = dpToPx(1.75f);
        // Each 14.5 by 11.5 dp cell gets a second dot 9 dp right and 7.5 dp down of the cell
        // corner, so the dots alternate into a staggered grid.
        float rowHalfOffset = dpToPx(9);
        float rowHalfStep = dpToPx(7.5f);
        // The loops run one radius past the right and bottom edges, so dots cut by an edge are
        // still drawn.
        for(float y = bounds.top; y < bounds.bottom + circleRadius; y += verticalStep) {
            for (float x = bounds.left; x < bounds.right + circleRadius; x += horizontalStep) {
                canvas.drawCircle(x + rowOffset, y + rowOffset, circleRadius, paint);
                canvas.drawCircle(x + rowHalfOffset, y + rowHalfStep, circleRadius, paint);
            }
        }
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }
}
