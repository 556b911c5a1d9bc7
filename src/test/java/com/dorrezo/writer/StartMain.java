/*
 * main starts the server, runs the Screen class through JUnitCore, prints failure traces and exits
 * with 0 or 1. Screen.show finds the launcher through a MAIN/LAUNCHER query, seeds a logged-in
 * writer when start.user is writer, and builds the launcher. If the launcher finishes after
 * starting another activity, that one is built once. The visible texts of its window and of any
 * shown dialog fragments are printed, and all of them are drawn onto one bitmap that is saved as
 * PNG.
 */
package com.dorrezo.writer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import com.dorrezo.reader.utils.CacheUtils;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric as Android would (the manifest's Application, then
 * its launcher activity) against the platform stand-in (stubs/server) on loopback, prints the screen's activity class and visible texts and writes
 * target/screen.png.
 */
public class StartMain {
  public static void main(String[] args) {
    testsupport.TestServer.start();
    // Runs the test class from a plain main, so Robolectric is set up without a build tool's test
    // task.
    Result result = JUnitCore.runClasses(Screen.class);
    for (Failure f : result.getFailures()) System.err.println(f.getTrace());
    // Robolectric's main thread is not a daemon thread: exec:java would wait for it forever
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public static class Screen {
    @Test
    public void show() throws Exception {
      System.out.println("[application] " + RuntimeEnvironment.getApplication().getClass().getName());
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
      // Takes the first match, and fails if no launcher activity resolves.
      String launcher = found.get(0).activityInfo.name;
      Class<? extends Activity> type;
      try {
        // Loads the class by name, so a launcher named in the manifest but missing from the
        // classes ends with a message instead of an exception.
        type = Class.forName(launcher).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        System.out.println("[stop] the launcher " + launcher + " is not in the build yet");
        return;
      }
      // Set with -Dstart.user=writer; with any other value or none, no session or flags are
      // seeded.
      if ("writer".equals(System.getProperty("start.user"))) {
        // a writer who logged in on an earlier start: consent given, permissions granted, session stored
        testsupport.Session.loginWriter();
        CacheUtils.getInstance().putBoolean("first_tips", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      // Passes the MAIN intent so the activity sees the same launch intent Android would deliver.
      Activity shown = Robolectric.buildActivity(type, main).setup().get();
      // Steps the clock 100 ms per round so work the first screen posts with a delay can run.
      settle(shown, Duration.ofMillis(100));
      Intent next = shadowOf(shown).getNextStartedActivity();
      // Follows only one hop: the next screen is built from the intent the first one started, then
      // settled with a zero step that runs only tasks already due.
      if (shown.isFinishing() && next != null) {
        shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle(shown, Duration.ZERO);
      }
      System.out.println("[activity] " + shown.getClass().getName());
      View root = shown.getWindow().getDecorView();
      print(root);
      List<View> dialogs = new java.util.ArrayList<>();
      if (shown instanceof FragmentActivity) {
        for (Fragment f : ((FragmentActivity) shown).getSupportFragmentManager().getFragments()) {
          if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
            System.out.println("[dialog] " + f.getTag());
            dialogs.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
            print(dialogs.get(dialogs.size() - 1));
          }
        }
      }
      // Math.max(1, ...) keeps createBitmap from getting a zero size, which it rejects, when the
      // root was never laid out.
      Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      root.draw(canvas);
      for (View d : dialogs) { // an open dialog's window lies over the activity's, where its window stands
        int[] at = new int[2];
        // getLocationOnScreen gives the dialog window's offset, which translate applies before
        // drawing and restore undoes afterwards.
        d.getLocationOnScreen(at);
        canvas.save();
        canvas.translate(at[0], at[1]);
        d.draw(canvas);
        canvas.restore();
      }
      File png = new File("target/screen.png");
      // FileOutputStream needs the target directory to exist already, and try-with-resources
      // closes the stream even if compress throws.
      try (FileOutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("[png] " + png.getAbsolutePath());
    }

    /** Runs the main looper for HTTP answers (its clock moving by step each time) until the screen moves on or 50 steps pass. */
    private static void settle(Activity a, Duration step) throws InterruptedException {
      // The 20 ms sleep each round lets HTTP answers from other threads arrive; after 50 rounds
      // the loop stops whether or not the activity finished.
      for (int i = 0; i < 50 && !a.isFinishing(); i++) {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(step);
      }
    }

    private static void print(View v) {
      // Hidden views are skipped with their whole subtree, so text inside gone or invisible
      // parents is not printed.
      if (!v.isShown()) return;
      // Walks depth first, so subclasses of TextView such as buttons and edit fields print their
      // text too, in layout order.
      if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
        System.out.println("[text] " + ((TextView) v).getText());
      }
      if (v instanceof ViewGroup) {
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
      }
    }
  }
}
