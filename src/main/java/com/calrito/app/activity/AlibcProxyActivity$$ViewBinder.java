/*
 * Fills AlibcProxyActivity's package-visible view fields from the layout using ButterKnife's
 * Finder. bind looks up each id with findRequiredView, which fails with the quoted field
 * description when the view is missing. It casts only where the field type is narrower than View.
 * unbind sets the same five fields back to null, so the activity no longer holds its views.
 */
package com.calrito.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrito.app.R;
import com.calrito.app.webview.ProgressWebView;

public class AlibcProxyActivity$$ViewBinder<T extends AlibcProxyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.baseweb_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.baseweb_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.shengqian_title, "field 'shengqian_title'");
    target.shengqian_title = finder.castView(view, R.id.shengqian_title, "field 'shengqian_title'");
    view = finder.findRequiredView(source, R.id.head_close, "field 'close'");
    target.close = view;
    view = finder.findRequiredView(source, R.id.head_refesh, "field 'refesh'");
    target.refesh = view;
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.search_back = null;
    target.shengqian_title = null;
    target.close = null;
    target.refesh = null;
  }
}
