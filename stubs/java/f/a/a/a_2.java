// Stand-in for a guide-overlay library (no registry serves it; the app imports it obfuscated as
// f.a.a.*), the highlight overlay: darkens the screen except around the target view, shows the
// guide layout where the position callback puts it, and reports taps. Keeps the names the app
// calls: a(remove on tap), b(swallow touches), a(callback), a(target, layout, position, shape),
// e() show, c() remove.
package f.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a_2 {
    private final Activity activity;
    private boolean removeOnTap = true;
    private boolean swallowTouches = true;
    private f.a.a.c.a_2.a_3 clickCallback;
    private View target;
    private int layoutId;
    private f.a.a.d.b_2 position;
    private f.a.a.e.b_2 shape;
    private Overlay overlay;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public a_2 a(boolean removeOnTap) {
        this.removeOnTap = removeOnTap;
        return this;
    }

    public a_2 b(boolean swallowTouches) {
        this.swallowTouches = swallowTouches;
        return this;
    }

    public a_2 a(f.a.a.c.a_2.a_3 clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    public a_2 a(View target, int layoutId, f.a.a.d.b_2 position, f.a.a.e.b_2 shape) {
        this.target = target;
        this.layoutId = layoutId;
        this.position = position;
        this.shape = shape;
        return this;
    }

    public View getOverlay() {
        return overlay;
    }

    public a_2 e() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (overlay != null && overlay.getParent() != null) return this;
        int[] origin = new int[2], at = new int[2];
        content.getLocationInWindow(origin);
        target.getLocationInWindow(at);
        RectF rect = new RectF(at[0] - origin[0], at[1] - origin[1],
                at[0] - origin[0] + target.getWidth(), at[1] - origin[1] + target.getHeight());
        overlay = new Overlay(activity, rect);
        View guide = LayoutInflater.from(activity).inflate(layoutId, overlay, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        position.place(rect, params);
        overlay.addView(guide, params);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public a_2 c() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        return this;
    }

    private class Overlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect;

        Overlay(Context context, RectF rect) {
            super(context);
            this.rect = rect;
            paint.setColor(0xCC000000);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            shape.addTo(path, rect);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || (!swallowTouches && action == MotionEvent.ACTION_DOWN)) {
                if (clickCallback != null) clickCallback.a();
                if (removeOnTap) c();
            }
            return swallowTouches;
        }
    }
}
