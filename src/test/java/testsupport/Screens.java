package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.dorrezo.reader.utils.ClickUtils;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Taps as a user does (not within ClickUtils' 500 ms double-tap window) and runs the screens an activity starts. */
public final class Screens {
  private Screens() {}

  public static void tap(View view) {
    shadowOf(Looper.getMainLooper()).idle();
    Seen.check(view);
    ReflectionHelpers.setStaticField(ClickUtils.class, "lastDoubleClickTime", 0L);
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Starts the screen the caller last asked for, as Android would. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T next(Activity caller) {
    Intent intent = shadowOf(caller).getNextStartedActivity();
    try {
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Hands the finished screen's result back to the caller that started it for a result. */
  public static void answer(Activity caller, Activity screen) {
    shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }
}
