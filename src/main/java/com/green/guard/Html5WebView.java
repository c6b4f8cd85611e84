/*
 * Plain WebView subclass whose only constructor passes the context to the parent.
 */
package com.green.guard;

import android.content.Context;
import android.webkit.WebView;

public class Html5WebView extends WebView {
	public Html5WebView(Context context) {
		super(context);
	}
}
