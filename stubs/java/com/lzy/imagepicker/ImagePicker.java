// Stand-in for the lzy ImagePicker library (no registry serves it): the shared picker settings
// that ImageGridActivity reads (single or multiple choice, limit, crop frame and output size, the
// loader that draws the images). Obfuscated setters keep the names the app calls them by.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private boolean multiMode = true;
    private boolean crop = true;
    private int selectLimit = 9;
    private int focusWidth, focusHeight, outPutX, outPutY;

    public static ImagePicker getInstance() {
        if (instance == null) instance = new ImagePicker();
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    /** Multiple choice (true) or one image (false). */
    public void c(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** Crop the one chosen image to the frame's shape and the output size. */
    public void b(boolean crop) {
        this.crop = crop;
    }

    /** Width of the crop frame. */
    public void c(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    /** Height of the crop frame. */
    public void b(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    /** Width of the cropped image. */
    public void d(int outPutX) {
        this.outPutX = outPutX;
    }

    /** Height of the cropped image. */
    public void e(int outPutY) {
        this.outPutY = outPutY;
    }

    /** How many images one pick may return. */
    public void f(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    // a(boolean), d(boolean), e(boolean): every caller sets them to true; this stand-in has
    // nothing for them to switch.
    public void a(boolean flag) {
    }

    public void d(boolean flag) {
    }

    public void e(boolean flag) {
    }

    /** Releases what a pick holds; each ImageGridActivity starts empty, so nothing is left. */
    public void a() {
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public boolean isCrop() {
        return crop;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }
}
