/*
 * Mirrors WebView load progress onto the attached ProgressWebView's bar, hiding it at 100.
 */
package com.calrito.app.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {
	private ProgressWebView progressWebView;

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Throws ClassCastException if this client serves a view that isn't a ProgressWebView.
		progressWebView = (ProgressWebView) view;
		if (newProgress == 100) {
			progressWebView.progressbar.setVisibility(View.GONE);// 加载完成的时候，隐藏加载进度
		} else {
			// Re-showing lets a new load display the bar after an earlier 100 hid it.
			if (progressWebView.progressbar.getVisibility() == View.GONE)
				progressWebView.progressbar.setVisibility(View.VISIBLE);
			progressWebView.progressbar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
