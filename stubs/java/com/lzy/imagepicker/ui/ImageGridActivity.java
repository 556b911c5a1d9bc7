// Stand-in for the lzy ImagePicker library: lists the images in the device's picture folder (newest
// first), lets the user choose up to the picker's limit, crops a single choice to the frame's shape
// and output size, and returns the choice as result 1004 with "extra_result_items".
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageGridActivity extends Activity {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private final ImagePicker picker = ImagePicker.getInstance();
    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scans only the files under the public Pictures folder on disk. The library instead
        // queries the device's media store for its images.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        images.sort((a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> finishWith(selected));
        doneButton.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        updateDone();
        root.addView(doneButton);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new Cells());
        grid.setOnItemClickListener(this::onImageClick);
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) collect(f);
            else if (name.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) images.add(f.getPath());
        }
    }

    private void onImageClick(AdapterView<?> parent, View view, int position, long id) {
        String path = images.get(position);
        if (!picker.isMultiMode()) {
            // Crops a single choice at once from the centre and returns it. The library opens a
            // crop screen where the user moves the frame. The crop frame's style and focus width
            // and height are never read here.
            if (picker.isCrop()) path = crop(path);
            finishWith(new ArrayList<>(Arrays.asList(path)));
        } else if (selected.remove(path)) {
            view.setAlpha(1f);
            updateDone();
        } else if (selected.size() >= picker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
            view.setAlpha(0.5f);
            updateDone();
        }
    }

    private void updateDone() {
        doneButton.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
    }

    /** Cuts the centre of the image to the frame's aspect ratio and scales it to the output size. */
    private String crop(String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        int outW = picker.getOutPutX(), outH = picker.getOutPutY();
        if (source == null || outW <= 0 || outH <= 0) return path;
        int w = source.getWidth(), h = source.getHeight();
        int cropW = w, cropH = (int) ((long) w * outH / outW);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * outW / outH);
        }
        Bitmap cut = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        Bitmap out = Bitmap.createScaledBitmap(cut, outW, outH, true);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            return path;
        }
        return file.getPath();
    }

    private void finishWith(List<String> paths) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String p : paths) {
            ImageItem item = new ImageItem();
            item.path = p;
            items.add(item);
        }
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        finish();
    }

    private class Cells extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            ImageView view = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = images.get(position);
            view.setAlpha(selected.contains(path) ? 0.5f : 1f);
            picker.getImageLoader().displayImage(ImageGridActivity.this, path, view, size, size);
            return view;
        }
    }
}
