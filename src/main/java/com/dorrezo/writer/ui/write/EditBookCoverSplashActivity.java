/*
 * Lets the user pick a cover image in the image picker's grid screen, resizes it to 300 by 400
 * pixels when its width is not 300, and returns its file path to the caller. onCreate sets the
 * layout, wires the notice text and the three tappable views, and configures the shared
 * ImagePicker instance before any pick can start. Tapping upload opens ImageGridActivity with
 * request code 2001. onActivityResult handles that code, may rewrite the picked file in place, and
 * finishWithCover sends the path back as book_cover_path with RESULT_OK.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideImageLoader;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

import app.editor.TextHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 修改书籍封面
 */
public class EditBookCoverSplashActivity extends ZWBaseActivity implements View.OnClickListener {

    // 配置图片选择器：裁剪框尺寸与输出尺寸
    private void initImagePicker() {
        // ImagePicker.getInstance() returns a shared instance, so these settings must be applied
        // before onClick opens the grid screen.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.c(false);
        imagePicker.b(true);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // DIP values scale with screen density: at a density of 2.0, 300 by 400 dp becomes 600 by
        // 800 pixels.
        int numberWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        int numberHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());

        imagePicker.c(numberWidth);
        imagePicker.b(numberHeight);
        // With COMPLEX_UNIT_PX the value comes back unchanged, so these are 300 and 400 pixels on
        // every screen.
        int numberWidth2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 300, getResources().getDisplayMetrics());
        int numberHeight2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 400, getResources().getDisplayMetrics());
        imagePicker.d(numberWidth2);
        imagePicker.e(numberHeight2);
        imagePicker.f(9);
        imagePicker.e(true);
        imagePicker.a(true);
        imagePicker.d(true);
    }

    protected void initToolBar() {
        topBar.setCenterTitle("修改封面");
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        TextView textView = findViewById(R.id.tv_edit_cover_notice);
        textView.setText(Html.fromHtml(getString(R.string.eidt_book_cover_notice)));
        findViewById(R.id.tv_cover_stand).setOnClickListener(this);
        findViewById(R.id.tv_cover_psd).setOnClickListener(this);
        findViewById(R.id.btn_upload_cover).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 with non-null data is handled; any other result, such as a plain
        // cancel, leaves the screen open without a toast.
        if (resultCode == 1004 && data != null) {
            switch (requestCode) {
                case 2001:
                    // The picker returns its chosen items under extra_result_items, and only the
                    // first item's path is used.
                    ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (list == null || list.isEmpty()) {
                        showToast("未选择图片");
                        return;
                    }
                    String s = list.get(0).path;
                    File file = new File(s);
                    if (!file.exists()) {
                        showToast("未选择图片");
                        return;
                    }
                    //如果图片大小不对，压缩一部分
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the image size without loading pixels; the same
                    // options object is then reused with this flag off to load the full bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(s, options);
                    // Only the width is checked. A 300 by 500 image is kept as it is, while a 600
                    // by 800 image is decoded in full, scaled to 300 by 400 and written over the
                    // original file.
                    if (options.outWidth != 300) {
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = null;
                        bitmap = BitmapFactory.decodeFile(s, options);
                        Bitmap newBitmap = TextHelper.scaleBitmap(bitmap, 300, 400);
                        try {
                            File file1 = new File(s);
                            // This overwrites the picked file in place as JPEG at quality 100. An
                            // IOException is logged and no path is returned.
                            FileOutputStream fos = new FileOutputStream(file1);
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // After a write failure the screen stays open, so the user can pick
                            // another image.
                            showToast("图片处理失败");
                            return;
                        }
                    }
                    // The path is the same whether or not the file was rewritten, so the caller
                    // always reads the same location.
                    finishWithCover(s);
                    break;
                default:
                    showToast("未选择图片");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.btn_top_bar_back) {
            finish();
        } else if (viewId == R.id.tv_cover_stand) {
            // These two taps open fixed pages in the browser and do not affect the pick flow.
            AppUtil.openUrlInBrowser(this, "http://static.covers.example/images/cover_standard.jpg");
        } else if (viewId == R.id.tv_cover_psd) {
            AppUtil.openUrlInBrowser(this, "https://docs.covers.example/docs/covertemp.html");
        } else if (viewId == R.id.btn_upload_cover) {
            Intent intent = new Intent(this, ImageGridActivity.class);
            // 2001 is the only request code that onActivityResult handles; any other code falls to
            // the default toast.
            startActivityForResult(intent, 2001);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_edit_book_conver_splash);
        pageName = "/coverspalsh";
        initView();
        initToolBar();
        // initImagePicker is called last in onCreate, which is still before the user can tap
        // upload.
        initImagePicker();
    }

    /**
     * Returns only the local file path under book_cover_path with RESULT_OK, not the image data
     * itself.
     */
    private void finishWithCover(String path) {
        Intent intent = new Intent();
        intent.putExtra("book_cover_path",path);
        setResult(RESULT_OK,intent);
        finish();
    }
}
