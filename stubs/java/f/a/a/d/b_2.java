// Stand-in for a guide-overlay library (f.a.a.*), the bottom position callback: places the guide
// layout right under the highlighted view, offset further down by the given pixels.
package f.a.a.d;

import android.graphics.RectF;
import android.widget.FrameLayout;

public class b_2 {
    private final float offset;

    public b_2(float offset) {
        this.offset = offset;
    }

    public void place(RectF target, FrameLayout.LayoutParams params) {
        params.topMargin = (int) (target.bottom + offset);
    }
}
