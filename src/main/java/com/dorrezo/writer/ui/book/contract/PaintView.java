/*
 * Custom view for freehand drawing into an offscreen bitmap of fixed size. Touch events extend a
 * Path, and onDraw shows that path over the bitmap. When the finger lifts, the path is drawn into
 * the bitmap, which getPaintBitmap hands out for saving. clear empties both the path and the
 * bitmap.
 */
package com.dorrezo.writer.ui.book.contract;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能：绘图控件
 */

public class PaintView extends View {

    private Bitmap bitmap;
    private Paint paint;
    private Canvas canvas;
    private Path path;

    private float lastX, lastY;
    private int viewWidth, viewHeight;


    public PaintView(Context context, int viewWidth, int viewHeight) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        initCanvas();
    }

    /**
     * The pen is a 6px anti-aliased black stroke; the ARGB_8888 bitmap starts transparent, so
     * undrawn areas stay transparent in the saved PNG.
     */
    private void initCanvas() {
        //初始化画笔
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        //实例化路径
        path = new Path();
        //实例化画板
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public void clear() {
        if (canvas != null) {
            path.reset();
            // CLEAR mode sets every pixel to transparent; the path is reset too, so hasContent
            // turns false.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    /**
     * Only the path is checked; it keeps every stroke since the last clear, so strokes still count
     * after they are drawn into the bitmap.
     */
    public boolean hasContent() {
        if (path != null)
            return !path.isEmpty();
        return false;
    }

    public Bitmap getPaintBitmap() {
        return bitmap;
    }

    public Path getPath() {
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first with the path on top, so a stroke shows while it is drawn,
        // before the lift writes it into the bitmap.
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //记录触碰的点
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                path.moveTo(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = x;
                lastY = y;
                path.quadTo(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The path is not reset here, so each lift draws all earlier strokes into the
                // bitmap again along with the new one.
                canvas.drawPath(path, paint);
                break;
        }
        invalidate();

        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }
}
