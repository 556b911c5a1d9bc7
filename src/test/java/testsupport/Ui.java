package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens screens with the extras their caller gives, and taps as a user does. */
public final class Ui {
  private static long last;

  private Ui() {}

  public static <T extends Activity> T open(Class<T> type, Intent extras) {
    return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
  }

  /** Taps over half a second apart, so the app's double-tap guard (ClickUtils: 500 ms of wall time) lets each through. */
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
