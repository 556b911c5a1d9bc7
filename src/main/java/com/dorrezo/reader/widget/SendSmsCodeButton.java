/*
 * A TextView that colors all but the last six characters of any text it gets, so only that tail
 * keeps the view's normal text color.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrezo.writer.R;

public class SendSmsCodeButton extends TextView {
    public SendSmsCodeButton(Context context) {
        super(context);
    }

    public SendSmsCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendSmsCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null goes straight to TextView with no span, because building the SpannableString and
        // taking the length need real text.
        if (text == null) {
            super.setText(text, type);
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        // color everything except the last 6 characters
        int end = text.length() - 6;
        // Text of six characters or fewer gives end <= 0 and stays unstyled. For a ten-character
        // text, characters 0 to 3 are colored and the last six stay plain.
        if (end > 0) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_EE4433)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannableString, type);
    }
}
