// Stand-in for the BGABanner library (no registry serves it). The app only implements its two
// callback interfaces (MsgModeFragment) and creates no banner, so only they stand here, under
// the names the app implements: the adapter (b_2) fills an item's view from its model, and the
// delegate (d_2) hears item clicks.
package cn.bingoogolapple.bgabanner;

import android.view.View;

public class BGABanner {

    /** Fills the view of the item at position from its model. */
    public interface b_2<V extends View, M> {
        void b(BGABanner banner, V itemView, M model, int position);
    }

    /** Told when the item at position is clicked. */
    public interface d_2<V extends View, M> {
        void a(BGABanner banner, V itemView, M model, int position);
    }
}
