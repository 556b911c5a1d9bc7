package lib.view.compat;

import android.view.View;

/**
 * View helpers that the screens share.
 */
public class ViewCompatHelper {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
