/*
 * Landscape screen where an author hand-writes a signature for either the real name or the pen
 * name. onCreate reads the type and a display name from the intent, then sets the title and the
 * buttons. When the window gains focus, the drawing board is sized to a 3:1 box inside its
 * container and a PaintView is added. OK saves the board bitmap as a PNG in the image directory
 * and returns its absolute path, with a real-name flag, through the activity result.
 */
package com.dorrezo.writer.ui.book.contract;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能:手写签名
 */
public class HandWritingActivity extends ZWBaseActivity implements View.OnClickListener {

    /**
     * setResult always uses this code, not a standard result code, so callers must compare against
     * it.
     */
    public static final int RESULT_CODE_HANDWRITING = 100001;
    public static final String INTENT_WRITE_TYPE = "type";//签名输入类型，true 为名字 false 为笔名
    /**
     * The result extra for the absolute path of the saved PNG.
     */
    public static final String INTENT_WRITE_PATH = "path";//签名路径

    /**
     * Created in onWindowFocusChanged, so it stays null until the window first gains focus.
     */
    PaintView paintView;
    FrameLayout tabletContainer;
    /**
     * Placeholder sizes, replaced by the measured 3:1 size before the board is built.
     */
    int viewWidth = 220;
    int viewHeight = 140;

    /**
     * Read from the int extra "handwriting_type", default 0; saving sends true as the result flag
     * only when this is 0.
     */
    private int writeType;//签名输入类型，0 为真实姓名，其他为笔名
    private String typeName;//签名输入类型中文名称

    private Button cleanButton;
    private Button okButton;

    /**
     * 回调方法
     */
    private void finishWithResult(String signPath, boolean isTrueName) {
        Intent intent = new Intent();
        // The type goes back as a boolean under "type", true for real name, while the incoming
        // type arrives as an int under another key.
        intent.putExtra(INTENT_WRITE_TYPE, isTrueName);
        intent.putExtra(INTENT_WRITE_PATH, signPath);
        setResult(RESULT_CODE_HANDWRITING, intent);
        finish();
    }

    protected void initToolBar() {
        topBar.setOnClickListener(this);
        // The title joins a fixed prompt, one of two fragments chosen by writeType, and typeName
        // when it is non-empty.
        topBar.setCenterTitle("\u91c7\u96c6\u7535\u5b50\u7b7e\u540d\uff0c\u8bf7\u624b\u5199\u60a8\u7684" + (writeType == 0 ? "\u771f\u5b9e\u59d3\u540d\uff1a" : "\u7b14\u540d\uff1a") + (TextUtils.isEmpty(typeName) ? "" : typeName));
    }

    protected void initView() {
        tabletContainer = findViewById(R.id.tablet_view);
        cleanButton = (Button) findView(R.id.btn_clean);
        cleanButton.setOnClickListener(this);
        okButton = (Button) findView(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.btn_clean:
                paintView.clear();
                break;
            case R.id.btn_ok:
                // hasContent checks the recorded path, so an untouched board shows a toast instead
                // of saving.
                if (paintView.hasContent()) {
                    saveSignature(writeType == 0);
                } else {
                    showToast("\u4f60\u8fd8\u6ca1\u6709\u521b\u5efa\u7b7e\u540d\uff01");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape is requested before the layout is added, which gives the board a wide
        // container to fill.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_contract_handwriting);
        writeType = getIntent().getIntExtra("handwriting_type", 0);
        typeName = getIntent().getStringExtra("TYPE_NAME");
        initToolBar();
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check makes the sizing run only once; focus changes can fire many times, and
        // each pass would otherwise add another board. Waiting for focus means the container has
        // already been laid out and has real sizes.
        if (paintView == null) {
            //使用tabletContainer 填充
            int fillHeight = tabletContainer.getHeight();
            int fillWidth = tabletContainer.getWidth();

            //画板宽高比 固定为3:1

            if (fillWidth >= fillHeight * 3 / 1) {//宽度满足
                viewWidth = fillHeight * 3 / 1;
                viewHeight = fillHeight;
            } else {//高度满足
                viewWidth = fillWidth;
                viewHeight = fillWidth * 1 / 3;
            }

            ViewGroup.LayoutParams params = tabletContainer.getLayoutParams();
            params.height = viewHeight;
            params.width = viewWidth;
            tabletContainer.setLayoutParams(params);
            tabletContainer.requestLayout();

            paintView = new PaintView(this, viewWidth, viewHeight);
            tabletContainer.addView(paintView);
        }
    }

    /**
     * 保存签名
     */
    private void saveSignature(boolean isTrueName) {
        FileOutputStream outputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            byte[] buffer;
            // The file name is the current time in milliseconds plus "_name" or "_pname", which
            // tells real-name and pen-name signatures apart.
            String fullPath = PathConfig.imageDir + System.currentTimeMillis() + (isTrueName ? "_name" : "_pname") + ".png";
            File file = new File(fullPath);
            outputStream = new FileOutputStream(file);

            baos = new ByteArrayOutputStream();
            Bitmap bitmap = paintView.getPaintBitmap();
            // The bitmap is encoded into memory first and then written to the file in one call;
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            buffer = baos.toByteArray();
            if (buffer != null) {
                outputStream.write(buffer);
            }
            // The result is returned only after the write; on IOException the trace is printed and
            // the activity stays open.
            finishWithResult(file.getAbsolutePath(), isTrueName);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether saving succeeded or not; a failure while closing is
            // only printed.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
