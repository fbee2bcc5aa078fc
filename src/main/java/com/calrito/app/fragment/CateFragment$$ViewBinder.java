/*
 * Connects CateFragment to its layout. bind finds the pull-to-refresh grid and the loading layout
 * by id, casts each one and stores it in the target's fields. unbind sets both fields back to
 * null.
 */
package com.calrito.app.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.calrito.app.R;

public class CateFragment$$ViewBinder<T extends CateFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
        target.pullRefreshGrid = finder.castView(view, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
        view = finder.findRequiredView(source, R.id.loading, "field 'prgBarLayout'");
        target.prgBarLayout = finder.castView(view, R.id.loading, "field 'prgBarLayout'");
    }

    @Override
    public void unbind(T target) {
        // The fragment's fields stop pointing at the old views once unbind runs.
        target.pullRefreshGrid = null;
        target.prgBarLayout = null;
    }
}
