/*
 * Binds JiuFragment's two @Bind fields: bind looks up each required view by id in source and casts
 * it to the field's type, and unbind sets both fields back to null.
 */
package com.calrito.app.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calrito.app.R;

public class JiuFragment$$ViewBinder<T extends com.calrito.app.fragment.JiuFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field, so an error about a missing view says which field it
        // was for.
        view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
        target.pullRefreshGrid = finder.castView(view, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
        view = finder.findRequiredView(source, R.id.loading, "field 'prgBarLayout'");
        target.prgBarLayout = finder.castView(view, R.id.loading, "field 'prgBarLayout'");
    }

    @Override public void unbind(T target) {
        target.pullRefreshGrid = null;
        target.prgBarLayout = null;
    }
}
