/*
 * Binds AlibcWebActivity's web view and four header button fields from the layout with
 * ButterKnife. findRequiredView fails when an id is missing, and only the web view is cast to its
 * narrower ProgressWebView type. unbind sets all five fields back to null, so the activity stops
 * holding its views.
 */
package com.calrito.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calrito.app.R;
import com.calrito.app.webview.ProgressWebView;

public class AlibcWebActivity$$ViewBinder<T extends AlibcWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.baseweb_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.baseweb_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.head_close, "field 'close'");
    target.close = view;
    view = finder.findRequiredView(source, R.id.head_share, "field 'share'");
    target.share = view;
    view = finder.findRequiredView(source, R.id.head_refesh, "field 'refesh'");
    target.refesh = view;
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.search_back = null;
    target.close = null;
    target.share = null;
    target.refesh = null;
  }
}
