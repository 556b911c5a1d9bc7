package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

/** Taps a view as a person would: one drawn with its word (Seen.check), not within the app's double-tap guard (ClickUtils: 500 ms of wall time) of the last tap. */
public final class Tap {
  private static long last;

  private Tap() {}

  public static void on(Activity a, int id) {
    try {
      Thread.sleep(Math.max(0, last + 600 - System.currentTimeMillis()));
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    shadowOf(Looper.getMainLooper()).idle();
    last = System.currentTimeMillis();
    Seen.check(a.findViewById(id));
    a.findViewById(id).performClick();
  }
}
