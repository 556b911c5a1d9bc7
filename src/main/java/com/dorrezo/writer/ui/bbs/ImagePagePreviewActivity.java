/*
 * Shows a swipeable full-screen preview of image URLs passed in the launch intent, starting at a
 * given position. onCreate decodes the URLs into ImageItem objects, builds the pager and adapter
 * around them, and then sets the title. Each page change updates currentIndex and refreshes the
 * position-of-total title.
 */
package com.dorrezo.writer.ui.bbs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.adapter.ImagePageAdapter;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.ViewPagerFixed;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideImageLoader;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ImagePagePreviewActivity extends ZWBaseActivity implements View.OnClickListener{
    protected int currentIndex = 0;
    protected ImagePageAdapter pagerAdapter;
    protected ArrayList<ImageItem> imageItems;
    protected ViewPagerFixed viewPager;

    /**
     * 处理url编码问题
     *
     * @param url
     * @return
     */
    private String decodeUrl(String url) {
        // URLDecoder also turns "+" into a space; if the charset is unsupported, the original
        // string is returned.
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }

    }

    protected void initToolBar() {
        topBar.setRightText2Color(getResources().getColor(R.color.color_508cee));
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        viewPager = findViewById(R.id.view_pages);
        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
        pagerAdapter = new ImagePageAdapter(this, imageItems);
        pagerAdapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float x, float y) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The start position is applied without animation, and currentIndex keeps the 0-based page
        // from here on.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTitleCount();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_image_viewpage);
        currentIndex = getIntent().getIntExtra("selected_image_position", 0);
        String[] urlArray = getIntent().getStringArrayExtra("bbs_img_urls");
        // Items must exist before initView, because the adapter is built from imageItems.
        buildImageItems(urlArray);
        initView();
        initToolBar();
        updateTitleCount();
    }

    /**
     * 传入图片的url
     * @param urlArray
     */
    private void buildImageItems(String[] urlArray) {
        // For a missing or empty array, finish() is called but the method continues. A null array
        // leaves an empty list so that later calls still have one.
        if (urlArray == null || urlArray.length == 0){
            this.finish();
            if (urlArray == null) {
                imageItems = new ArrayList<>();
                return;
            }
        }
        imageItems = new ArrayList<>(urlArray.length);
        for (String url : urlArray) {
            // 把解码后的路径保存到ImageItem里面
            ImageItem imageItem = new ImageItem();
            // For example, "a%20b.jpg " becomes "a b.jpg".
            imageItem.path = decodeUrl(url).trim();
            imageItems.add(imageItem);
        }
    }

    private void updateTitleCount() {
        // The 0-based index is shown as 1-based: index 2 of 5 items shows "3" and "5".
        topBar.setCenterTitle(getString(R.string.preview_image_count, String.valueOf(currentIndex+1), String.valueOf(imageItems.size())));
    }

}
