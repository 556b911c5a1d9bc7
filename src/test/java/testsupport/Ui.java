package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.time.Duration;

/** Taps as a user does: a second apart, so the app's double-tap guard (ClickUtils, 500 ms) lets each one through. */
public final class Ui {
  private Ui() {}

  public static void click(View view) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    view.performClick();
  }
}
