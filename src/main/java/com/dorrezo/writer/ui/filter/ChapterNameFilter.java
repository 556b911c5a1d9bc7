/*
 * Input filter that removes newlines from inserted text so a chapter name stays on one line.
 */
package com.dorrezo.writer.ui.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * @Description: 屏蔽换行输入
 */
public class ChapterNameFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null accepts the insertion as is; otherwise the newline-free text replaces it,
        // so pasting "A\nB" inserts "AB".
        String text = source.subSequence(start, end).toString();
        if (text.indexOf('\n') >= 0) {
            return text.replace("\n", "");
        } else {
            return null;
        }
    }
}
