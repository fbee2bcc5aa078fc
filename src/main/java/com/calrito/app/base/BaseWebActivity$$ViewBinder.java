/*
 * Wires BaseWebActivity's four view fields by id. bind looks up each required view, casting only
 * the web view to its own type, and unbind nulls all four.
 */
package com.calrito.app.base;

import android.view.View;

import butterknife.ButterKnife;

import com.calrito.app.R;
import com.calrito.app.webview.ProgressWebView;

public class BaseWebActivity$$ViewBinder<T extends BaseWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the layout lacks this id.
    view = finder.findRequiredView(source, R.id.baseweb_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.baseweb_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.main_sou, "field 'main_sou'");
    target.main_sou = view;
    view = finder.findRequiredView(source, R.id.head_close, "field 'head_close'");
    target.head_close = view;
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.search_back = null;
    target.main_sou = null;
    target.head_close = null;
  }
}
