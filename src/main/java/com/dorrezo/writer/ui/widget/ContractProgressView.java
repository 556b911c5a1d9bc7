/*
 * Draws a horizontal stepper: a row of nodeCount ring circles joined by line segments, where nodes
 * up to the progress value use the active paint and the rest use the inactive one. The
 * constructors read colors, count, progress and sizes from styled attributes and build two stroke
 * paints. onDraw lays out the row from the canvas width and caches that geometry in fields.
 * onMeasure sizes the height to fit one circle, and setProgress changes how many nodes are active
 * and redraws.
 */
package com.dorrezo.writer.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorrezo.writer.R;

public class ContractProgressView extends View {
    /**
     * Defaults for a view built without attributes; the attribute constructor replaces them.
     */
    int nodeCount = 4;
    int progress = 0;
    int inactiveColor;
    int activeColor;
    int textSize;
    int radius;
    int strokeWidth;
    Paint inactivePaint;
    Paint activePaint;
    int trackWidth;
    int gapWidth;
    int itemSpacing;
    int centerY;
    int startOffset;
    int currentX;
    int lineEndX;

    public ContractProgressView(Context context) {
        super(context);
        initPaints();
    }

    public ContractProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContractProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContractProgressView, defStyle, 0);
        this.inactiveColor = a.getColor(R.styleable.ContractProgressView_cpv_inactiveColor, Color.GRAY);
        this.activeColor = a.getColor(R.styleable.ContractProgressView_cpv_activeColor, Color.BLUE);
        this.nodeCount = a.getInt(R.styleable.ContractProgressView_cpv_nodeCount, 4);
        this.progress = a.getInt(R.styleable.ContractProgressView_cpv_progress, 0);
        this.textSize = a.getDimensionPixelSize(R.styleable.ContractProgressView_cpv_textSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getResources().getDisplayMetrics()));
        this.radius = a.getDimensionPixelSize(R.styleable.ContractProgressView_cpv_radius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5.0f, getResources().getDisplayMetrics()));
        // Fixed stroke width in pixels, not read from attributes; layout and measuring also add it
        // to the circle's reach.
        this.strokeWidth = 5;
        a.recycle();
        initPaints();
    }


    /**
     * Both paints share style, text size and stroke and differ only in color, so each shape picks
     * its look just by choosing a paint.
     */
    private void initPaints() {
        this.inactivePaint = new Paint();
        this.inactivePaint.setStyle(Paint.Style.STROKE);
        this.inactivePaint.setColor(this.inactiveColor);
        this.inactivePaint.setTextSize(this.textSize);
        this.inactivePaint.setAntiAlias(true);
        this.inactivePaint.setStrokeWidth(this.strokeWidth);
        this.activePaint = new Paint();
        this.activePaint.setStyle(Paint.Style.STROKE);
        this.activePaint.setAntiAlias(true);
        this.activePaint.setColor(this.activeColor);
        this.activePaint.setTextSize(this.textSize);
        this.activePaint.setStrokeWidth(this.strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout runs only while trackWidth is still zero, so the values below are computed on the
        // first draw and reused on later draws.
        if (this.trackWidth == 0) {
            this.trackWidth = canvas.getWidth();
            this.gapWidth = this.radius * 2;
            this.trackWidth = (this.trackWidth * 4) / 5;
            // Spreads the leftover room evenly over the nodeCount-1 segments: with a 500px canvas,
            // radius 10, stroke 5, four nodes and no padding, trackWidth is 400, strokes and
            // diameters take 90, and each segment gets 310/3 = 103.
            this.itemSpacing = (((this.trackWidth - getPaddingLeft()) - getPaddingRight()) - ((this.strokeWidth * 2) + (this.gapWidth * this.nodeCount))) / (this.nodeCount - 1);
            this.centerY = (this.radius + this.strokeWidth) + getPaddingTop();
            this.startOffset = this.trackWidth / 10;
        }
        // The first circle is centred one radius plus stroke past startOffset (40 + 10 + 5 = 55 in
        // the example above) and is active for any progress of zero or more.
        this.currentX = (this.startOffset + this.radius) + this.strokeWidth;
        if (this.progress >= 0) {
            canvas.drawCircle(this.currentX, this.centerY, this.radius, this.activePaint);
        } else {
            canvas.drawCircle(this.currentX, this.centerY, this.radius, this.inactivePaint);
        }
        // Segments start at the first circle's right edge (65 in the example).
        this.currentX = (this.startOffset + this.gapWidth) + this.strokeWidth;
        // The second test stops the loop after nodeCount-1 passes, each drawing one segment and
        // the circle after it.
        for (int i = 0; i < this.nodeCount && i != this.nodeCount - 1; i++) {
            this.lineEndX = this.currentX + this.itemSpacing;
            // Segment i and the circle after it turn active once progress exceeds i, so progress 2
            // activates the first two links.
            canvas.drawLine(this.currentX, this.centerY, this.lineEndX, this.centerY, this.progress > i ? this.activePaint : this.inactivePaint);
            // The circle centre sits one radius past the segment end, and the next segment starts
            // one diameter past it (168, then 178, then 188 in the example).
            this.currentX = this.lineEndX + this.radius;
            canvas.drawCircle(this.currentX, this.centerY, this.radius, this.progress > i ? this.activePaint : this.inactivePaint);
            this.currentX = this.lineEndX + this.gapWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height is taken as given under EXACTLY; otherwise it is one circle diameter plus stroke
        // on both sides plus vertical padding, e.g. 30px plus padding for radius 10 and stroke 5.
        setMeasuredDimension(widthMeasureSpec, heightMode != MeasureSpec.EXACTLY ? getPaddingTop() + ((this.radius + this.strokeWidth) * 2) + getPaddingBottom() : heightSize);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
