/*
 * Shows ConfirmDialogFragment over a host activity that implements its listener. It checks the
 * message text and that an empty negative label leaves that button invisible, then clicks the
 * positive button and expects the tag back in the host.
 */
package com.dorrezo.reader.ui.dialogFragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import com.dorrezo.writer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {
  /**
   * Public and static with a no-argument constructor so Robolectric can build it; it records only
   * the tag from the positive callback.
   */
  public static class Host extends FragmentActivity implements ConfirmDialogFragment.ConfirmDialogListener {
    String positive;
    @Override public void confirmDialogNegativeEvent(String userTag) {}
    @Override public void confirmDialogPositiveEvent(String userTag) { positive = userTag; }
  }

  @Test
  public void showsTextsFromItsLayoutAndHandsBackTheTag() {
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    // The fourth argument is empty and "OK" follows it, and the invisible nevBtn checked below
    // ties the empty value to the negative button.
    ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(0, "Title", "Message", "", "OK", true, "tag_x");
    dialog.show(host.getSupportFragmentManager(), "confirm");
    // The fragment's view exists only after the show transaction runs on the main looper.
    ShadowLooper.idleMainLooper();
    View view = dialog.getView();
    assertEquals("Message", ((TextView) view.findViewById(R.id.tv_confirm_content)).getText().toString());
    assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_confirm_nevBtn).getVisibility());
    Ui.click(view.findViewById(R.id.tv_confirm_posBtn));
    assertEquals("tag_x", host.positive);
  }
}
