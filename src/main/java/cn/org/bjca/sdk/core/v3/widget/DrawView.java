/*
 * A drawing pad view. Touch events build a smoothed Path from finger down to finger up. On lift,
 * the path is painted into an off-screen ARGB bitmap, which onDraw shows beneath any stroke still
 * in progress. Each recorded point widens a bounding box, padded by the stroke width and clamped
 * to the bitmap, and getResizeBitmap crops the result to that box. The bitmap and its canvas exist
 * only after onSizeChanged, so touches, drawing and expandDirtyRect all depend on the view having
 * been laid out first.
 */
package cn.org.bjca.sdk.core.v3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private int paintWidth = 6;
    private int paintColor = Color.BLACK;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private boolean hasContent = false;
    private float lastX;
    private float lastY;

    /**
     * Bounding box of the drawn points in view pixels, where -1 marks an unset bound. Once set, a
     * bound is clamped to at least 0, so it cannot return to -1 except through clearCanvas.
     */
    float minX = -1, minY = -1, maxX = -1, maxY = -1;

    private Touch touchListener;

    public DrawView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(paintColor);
        paint.setStrokeWidth(paintWidth);
    }

    private void handleMove(MotionEvent event) {
        final float x = event.getX(), y = event.getY();
        // The previous raw point becomes the control point and the midpoint becomes the end point,
        // which smooths the line. A move under 3 px on both axes is skipped and lastX/lastY stay
        // put, so small moves add up until one crosses the threshold. Example: last (10,10) and
        // event (16,12) give dx 6, so quadTo ends at (13,11) and last becomes (16,12).
        float lX = lastX, lY = lastY;
        final float dx = Math.abs(x - lX);
        final float dy = Math.abs(y - lY);
        if (dx >= 3 || dy >= 3) {
            lX = (x + lX) / 2;
            lY = (y + lY) / 2;
            path.quadTo(lastX, lastY, lX, lY);
            lastX = x;
            lastY = y;
        }
        //更新落点
        expandDirtyRect(lastX, lastY);
    }

    public Bitmap getBitmap() {
        // Returns null until a stroke has been finished since the last size change or clear.
        // Otherwise it returns the view's own backing bitmap, which later strokes and clearCanvas
        // keep changing.
        if (!hasContent) {
            return null;
        }
        setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        this.setDrawingCacheEnabled(false);
        this.destroyDrawingCache();
        return bitmap;
    }

    public Bitmap getResizeBitmap() {

        Bitmap src_bitmap = getBitmap();
        if (null == src_bitmap) return null;

        Log.e("TAG", String.format("minX= %s\tminY= %s\tmaxX= %s\tmaxY= %s\t", minX, minY, maxX, maxY));

        // Float bounds are truncated: minX 12.7 and maxX 100.2 give left 12 and width 88.
        int leftMin = (int) minX;
        int topMin = (int) minY;
        int width = (int) maxX - leftMin;
        int height = (int) maxY - topMin;

        return Bitmap.createBitmap(src_bitmap, leftMin, topMin, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.bitmap, 0, 0, paint);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        this.bitmap.setHasAlpha(true);
        this.bitmapCanvas = new Canvas(this.bitmap);
        hasContent = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != touchListener)
            touchListener.OnTouch(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != touchListener)
                    touchListener.OnTouch(false);
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
                hasContent = true;
                // Commits the stroke to the bitmap and resets the path so onDraw does not draw it
                // twice. The point makes a tap without movement leave a round dot.
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                bitmapCanvas.drawPoint(event.getX(), event.getY(), paint);
                expandDirtyRect(event.getX(), event.getY());
                break;
            default:
                break;
        }
        this.invalidate();
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public void setBackgroundImage(int drawable_id) {
        super.setBackgroundResource(drawable_id);
    }

    public void setCanvasColor(int color) {
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        paint.setColor(paintColor);
    }

    public void setPaintWidth(int paintWidth) {
        this.paintWidth = paintWidth;
        paint.setStrokeWidth(this.paintWidth);
    }

    private void touchDown(MotionEvent e) {
        path.reset();
        final float x = e.getX(), y = e.getY();
        lastX = x;
        lastY = y;
        path.moveTo(x, y);
    }

    public void expandDirtyRect(float x, float y) {
        int width = this.bitmapCanvas.getWidth();
        int height = this.bitmapCanvas.getHeight();

        // Each axis is checked on its own, so a point off the canvas on one axis can still widen
        // the other. Example: with width 200 and paintWidth 6, x 198 gives maxX 204, clamped to
        // 200.
        if (x >= 0 && x <= width) {
            if (x - paintWidth < minX || minX == -1) {
                minX = x - paintWidth;
                if (minX < 0) minX = 0;
            }
            if (x + paintWidth > maxX || maxX == -1) {
                maxX = x + paintWidth;
                if (maxX > width) maxX = width;
            }
        }
        if (y >= 0 && y <= height) {
            if (y - paintWidth < minY || minY == -1) {
                minY = y - paintWidth;
                if (minY < 0) minY = 0;
            }
            if (y + paintWidth > maxY || maxY == -1) {
                maxY = y + paintWidth;
                if (maxY > height) maxY = height;
            }
        }
    }

    public void clearCanvas() {
        if (null == bitmapCanvas) return;
        hasContent = false;
        // The CLEAR mode below wipes the bitmap to transparent pixels. The box and flag are reset
        // so getBitmap returns null again.
        minX = minY = maxX = maxY = -1;
        paint.setColor(paintColor);
        paint.setStrokeWidth(paintWidth);
        bitmapCanvas.drawColor(Color.parseColor("#00000000"), PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * OnTouch receives true at the start of every event and, for moves, false right after.
     */
    public interface Touch {
        void OnTouch(boolean isfirst);
    }

}
