/*
 * Draws a ring split into one equal arc per configured colour and turns it by 6 degrees per frame.
 * onDraw itself requests the next frame, so the animation keeps running as long as the view is
 * drawn.
 */
package jalrebex.textonphoto.splashdata.fbloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A turning arc, one equal segment in each configured colour.
 */
public class SimpleArcLoader extends View {

    public enum STYLE {
        // The segments together close the circle.
        COMPLETE_ARC
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] colors;
    private float rotation = 0;

    public SimpleArcLoader(Context context, ArcConfiguration configuration) {
        super(context);
        colors = configuration.colors;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 56 dp square, whatever the parent offers.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the view: at mdpi the 6-pixel
        // stroke gives a 3-pixel inset.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Three colours give three 120-degree arcs, starting at rotation, rotation + 120 and
        // rotation + 240.
        float sweep = 360f / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(bounds, rotation + i * sweep, sweep, false, paint);
        }
        // The modulo keeps the start angle between 0 and 354, and 60 frames make a full turn.
        rotation = (rotation + 6) % 360;
        postInvalidateOnAnimation();
    }
}
