// Stand-in for a guide-overlay library (f.a.a.*), the rectangle light shape: the hole cut into the
// overlay over the highlighted view, grown by dx and dy on each side, with rounded corners.
package f.a.a.e;

import android.graphics.Path;
import android.graphics.RectF;

public class b_2 {
    private final float dx, dy, radius;

    public b_2(float dx, float dy, float radius) {
        this.dx = dx;
        this.dy = dy;
        this.radius = radius;
    }

    public void addTo(Path path, RectF target) {
        RectF hole = new RectF(target.left - dx, target.top - dy, target.right + dx, target.bottom + dy);
        path.addRoundRect(hole, radius, radius, Path.Direction.CW);
    }
}
