/*
 * Writes a 900 by 600 PNG into the public Pictures directory, opens the cover screen, picks the
 * first picture in the picker's grid and returns it. The screen's result must be RESULT_OK with a
 * file path whose image measures 300 by 400.
 */
package com.dorrezo.writer.ui.write;

import static org.junit.Assert.assertEquals;
import static testsupport.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import com.dorrezo.writer.R;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditBookCoverSplashActivityTest {
  @Test public void returnsThePickedPictureAt300By400() throws Exception {
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    pictures.mkdirs();
    // ImageIO writes a real PNG on the host JVM; 900 by 600 differs from 300 by 400 in size and
    // shape, so the size checks show the image was not passed through unchanged.
    ImageIO.write(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "photo.png"));
    EditBookCoverSplashActivity splash = Robolectric.buildActivity(EditBookCoverSplashActivity.class).setup().get();
    tap(splash.findViewById(R.id.btn_upload_cover));
    Activity picker = next(splash);
    // Reaches the grid by position: the content view's first child, then that child's second
    // child.
    GridView cells = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    // A null view is enough here; position 0 selects the first picture.
    cells.performItemClick(null, 0, 0);
    answer(splash, picker);

    assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    BitmapFactory.Options size = new BitmapFactory.Options();
    // With inJustDecodeBounds set, only the image size is read and no bitmap is built.
    size.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(shadowOf(splash).getResultIntent().getStringExtra("book_cover_path"), size);
    assertEquals(300, size.outWidth);
    assertEquals(400, size.outHeight);
  }
}
