// Stand-in for the lzy ImagePicker library: the crop frame's shape.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
