package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens screens with the extras their caller gives, and taps as a user does. */
public final class Ui {
  private Ui() {}

  public static <T extends Activity> T open(Class<T> type, Intent extras) {
    return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
  }

  /** Taps what is drawn with its word (Seen.check), over half a second after any other tap, so the app's double-tap guard (ClickUtils: 500 ms of wall time) lets it through. */
  public static void click(View view) {
    try { Thread.sleep(510); } catch (InterruptedException e) { throw new RuntimeException(e); }
    shadowOf(Looper.getMainLooper()).idle();
    Seen.check(view);
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Types into a field drawn on screen with its hint (Seen.check), as a user does. */
  public static void type(View field, String text) {
    Seen.check(field);
    ((EditText) field).setText(text);
  }
}
