/*
 * Binds MainActivity's annotated fields and its click handler to views found in the given source.
 * bind looks up each required id, stores the pager, cart and search views in the target, and sends
 * four bottom-bar buttons to rbClick. unbind clears the three fields again.
 */
package com.calrito.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calrito.app.R;

public class MainActivity$$ViewBinder<T extends com.calrito.app.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout that
    // lacks any of these ids stops binding here.
    view = finder.findRequiredView(source, R.id.main_view_id, "field 'viewpager'");
    // castView converts the found view to the field's declared type, ViewPagerEx.
    target.viewpager = finder.castView(view, R.id.main_view_id, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.cart, "field 'cart'");
    target.cart = view;
    view = finder.findRequiredView(source, R.id.main_sou, "field 'main_sou'");
    target.main_sou = view;
    view = finder.findRequiredView(source, R.id.rb_home, "method 'rbClick'");
    // The debouncing listener ignores clicks that arrive in quick succession, so a rapid double
    // tap reaches rbClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.rbClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_jiu, "method 'rbClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.rbClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_sou, "method 'rbClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.rbClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_me, "method 'rbClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.rbClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners set in bind stay on their views.
    target.viewpager = null;
    target.cart = null;
    target.main_sou = null;
  }
}
