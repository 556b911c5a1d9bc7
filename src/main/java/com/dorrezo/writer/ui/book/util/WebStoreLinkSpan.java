/*
 * A clickable text span that holds one URL. A tap opens it through the intent built by the web
 * store URL builder, and only when the URL passes the HTTP check. Any other URL does nothing.
 */
package com.dorrezo.writer.ui.book.util;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import app.web.handler.WebCallback;

import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;

public class WebStoreLinkSpan extends ClickableSpan {

	private String url;
	public WebStoreLinkSpan(String url) {
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		if (WebCallback.isHttpUrl(url)) {
			Intent intent = WebStoreUrlBuilder.getInstance().createIntent(widget.getContext(), this.url, "30");
			widget.getContext().startActivity(intent);
		}
	}
}
