package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

/** Taps as a user does: over half a second apart, so the app's double-tap guard (ClickUtils, 500 ms of wall time) lets each through. */
public final class Ui {
  private static long last;

  private Ui() {}

  public static void click(View view) {
    long wait = last + 510 - System.currentTimeMillis();
    if (wait > 0) {
      try { Thread.sleep(wait); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
    shadowOf(Looper.getMainLooper()).idle();
    last = System.currentTimeMillis();
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
