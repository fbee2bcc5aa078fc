/*
 * Copies views from the source into AuserFragment's two bound fields in bind and nulls them in
 * unbind; findRequiredView fails when an id is absent, and user_content is cast to its field type.
 */
package com.calrito.app.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calrito.app.R;

public class AuserFragment$$ViewBinder<T extends AuserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_login, "field 'tb_login'");
    target.tb_login = view;
    view = finder.findRequiredView(source, R.id.user_content, "field 'user_content'");
    target.user_content = finder.castView(view, R.id.user_content, "field 'user_content'");
  }

  @Override
  public void unbind(T target) {
    target.tb_login = null;
    target.user_content = null;
  }
}
