package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.net.RestSubscriber;
import com.dorrezo.reader.api.exception.RestError;
import rx.Observable;

/** Subscribes the app's RestSubscriber to a call and runs the main looper until it answers. */
public final class Await {
  private Await() {}

  public static class Result<T> extends RestSubscriber<T> {
    public T data;
    public RestError error;
    @Override public void onNext(T t) { super.onNext(t); data = t; }
    @Override public void onRestError(RestError e) { super.onRestError(e); error = e; }
  }

  public static <T> Result<T> call(Observable<T> call) {
    Result<T> result = new Result<>();
    call.subscribe(result);
    idleUntil(() -> result.data != null || result.error != null);
    return result;
  }

  public interface Condition { boolean met(); }

  /** Runs the main looper (the app's HTTP answers arrive on it) until the condition holds, up to 10 s. */
  public static void idleUntil(Condition condition) {
    for (int i = 0; i < 1000 && !condition.met(); i++) {
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
