package testsupport;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/** What a user can see: a view drawn on screen with a size and a word, a hint or a picture. */
public final class Seen {
  private Seen() {}

  /** Fails unless the view is shown, has a size, lies (after scrolling it into view, as a user would) on its window and carries a word, hint or picture. */
  public static void check(View v) {
    String name = name(v);
    assertTrue(name + " is not shown", v.isShown());
    assertTrue(name + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
    v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
    Rect on = new Rect();
    assertTrue(name + " is off screen", v.getGlobalVisibleRect(on) && on.width() > 0 && on.height() > 0);
    assertTrue(name + " has no word, hint or picture", labelled(v));
  }

  /** Checks every control the screen's code taps and every field that is shown under the root. */
  public static void screen(View root) {
    if (!root.isShown()) return;
    if (root.hasOnClickListeners() || root instanceof EditText) check(root);
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) screen(g.getChildAt(i));
    }
  }

  private static boolean labelled(View v) {
    if (v instanceof TextView) {
      TextView t = (TextView) v;
      if (t.getText().length() > 0 || (t instanceof EditText && t.getHint() != null && t.getHint().length() > 0)) return true;
    }
    if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) return true;
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        if (g.getChildAt(i).isShown() && labelled(g.getChildAt(i))) return true;
      }
    }
    return false;
  }

  private static String name(View v) {
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return v.getClass().getSimpleName();
    }
  }
}
