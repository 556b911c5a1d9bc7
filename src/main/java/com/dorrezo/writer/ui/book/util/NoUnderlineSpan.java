/*
 * A span that keeps the underline span type but turns underlining off whenever its text is drawn.
 */
package com.dorrezo.writer.ui.book.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineSpan extends UnderlineSpan {
	public NoUnderlineSpan() {
		super();
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
