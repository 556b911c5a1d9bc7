package testsupport;

import android.app.Activity;

/** Taps a view of a screen as a person would (see Ui.click). */
public final class Tap {
  private Tap() {}

  public static void on(Activity a, int id) {
    Ui.click(a.findViewById(id));
  }
}
