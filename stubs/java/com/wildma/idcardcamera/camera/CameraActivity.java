// Stand-in for the IDCardCamera library (no registry serves it; the camera is a device): a plain
// screen whose capture button writes a plain image file into the folder the caller names and
// returns its path, with the card side the caller passed as the result code.
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {
    public static final int REQUEST_CODE = 17;
    private static final String EXTRA_DIR = "dir";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_IMAGE_PATH = "image_path";

    public static void toCameraActivity(Activity activity, String dir, int type) {
        Intent intent = new Intent(activity, CameraActivity.class)
                .putExtra(EXTRA_DIR, dir).putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_IMAGE_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button capture = new Button(this);
        capture.setText("拍照");
        capture.setOnClickListener(v -> capture());
        setContentView(capture);
    }

    private void capture() {
        File dir = new File(getIntent().getStringExtra(EXTRA_DIR));
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Bitmap image = Bitmap.createBitmap(856, 540, Bitmap.Config.RGB_565);
        image.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        setResult(getIntent().getIntExtra(EXTRA_TYPE, 0), new Intent().putExtra(EXTRA_IMAGE_PATH, file.getPath()));
        finish();
    }
}
