/*
 * Binds the three annotated view fields of a WelcomeActivity to the views with matching ids in the
 * source. A missing view fails with the quoted field description. unbind sets the same three
 * fields back to null, so the activity stops holding those views.
 */
package com.calrito.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calrito.app.R;
import com.youth.banner.Banner;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button, "field 'btn'");
    target.btn = finder.castView(view, R.id.button, "field 'btn'");
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
    view = finder.findRequiredView(source, R.id.first_view, "field 'first_vew'");
    target.first_vew = finder.castView(view, R.id.first_view, "field 'first_vew'");
  }

  @Override public void unbind(T target) {
    target.btn = null;
    target.banner = null;
    target.first_vew = null;
  }
}
