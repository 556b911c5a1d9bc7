/*
 * Opens the id-card camera for the front side as soon as the activity is created. It also offers
 * handlers that open the camera for the back (3002) or the front (3001). A result with request
 * code 17 and result code 3001 or 3002 has its image decoded from the returned path and shown in
 * previewImage.
 */
package com.dorrezo.writer.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.wildma.idcardcamera.camera.CameraActivity;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.writer.R;

public class TestCameraActivty extends ZWBaseActivity {
    private ImageView previewImage;

    public void backIdCard(View view) {//身份证反面
        CameraActivity.toCameraActivity(this, PathConfig.idCardDir, 3002);
    }

    public void frontIdCard(View view) {//身份证正面
        CameraActivity.toCameraActivity(this, PathConfig.idCardDir, 3001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //处理扫描结果（在界面上显示）
        if (requestCode == 17) {
            if (resultCode == 3001 || resultCode == 3002) {
                String path = CameraActivity.getImagePath(data);
                // A null or empty path skips decoding, so the preview keeps its previous image.
                if (!TextUtils.isEmpty(path)) {
                    previewImage.setImageBitmap(BitmapFactory.decodeFile(path));
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first, because it sets up the contentContainer that this layout
        // is added to.
        addContentLayout(R.layout.activity_test_camera_activty);
        previewImage = findViewById(R.id.iv_image);
        CameraActivity.toCameraActivity(this, PathConfig.idCardDir, 3001);
    }
}
