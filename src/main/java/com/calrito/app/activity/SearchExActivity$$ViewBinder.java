/*
 * Fills the @Bind view fields of a SearchExActivity from a view source and clears them again. bind
 * looks up each id through the Finder and stores the view in the matching field, and unbind sets
 * the same twelve fields to null, so a field added to one method must be added to the other as
 * well.
 */
package com.calrito.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calrito.app.R;

public class SearchExActivity$$ViewBinder <T extends SearchExActivity> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView is used for every id, so a layout that lacks any of them fails at bind
        // time, and the quoted text names the field in that failure. Fields typed as plain View
        // take the found view as it is.
        view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
        target.search_back = view;

        view = finder.findRequiredView(source, R.id.search_title, "field 'search_title'");
        // castView gives the view the field's declared type, here TextView, before it is stored.
        target.search_title = finder.castView(view, R.id.search_title, "field 'search_title'");

        view = finder.findRequiredView(source, R.id.sou_index, "field 'sou_index'");
        target.sou_index = view;

        view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
        target.pullRefreshGrid = finder.castView(view, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");

        view = finder.findRequiredView(source, R.id.sou_click, "field 'sou_click'");
        target.sou_click = view;

        // Here the id and the field name differ: loading fills prgBarLayout, as pull_refresh_grid
        // fills pullRefreshGrid.
        view = finder.findRequiredView(source, R.id.loading, "field 'prgBarLayout'");
        target.prgBarLayout = finder.castView(view, R.id.loading, "field 'prgBarLayout'");

        view = finder.findRequiredView(source, R.id.no_datas, "field 'no_datas'");
        target.no_datas = finder.castView(view, R.id.no_datas, "field 'no_datas'");

        view = finder.findRequiredView(source, R.id.tv_moren, "field 'tv_moren'");
        target.tv_moren = finder.castView(view, R.id.tv_moren, "field 'tv_moren'");

        view = finder.findRequiredView(source, R.id.tv_zhekou, "field 'tv_zhekou'");
        target.tv_zhekou = finder.castView(view, R.id.tv_zhekou, "field 'tv_zhekou'");

        view = finder.findRequiredView(source, R.id.tv_xiaoliang, "field 'tv_xiaoliang'");
        target.tv_xiaoliang = finder.castView(view, R.id.tv_xiaoliang, "field 'tv_xiaoliang'");

        view = finder.findRequiredView(source, R.id.tv_zuixin, "field 'tv_zuixin'");
        target.tv_zuixin = finder.castView(view, R.id.tv_zuixin, "field 'tv_zuixin'");

        view = finder.findRequiredView(source, R.id.tv_jiage, "field 'tv_jiage'");
        target.tv_jiage = finder.castView(view, R.id.tv_jiage, "field 'tv_jiage'");

    }

    @Override
    public void unbind(T target) {
        // After unbind the activity's view fields are null, so activity code that runs later, such
        // as its delayed pull-up task, checks the field first.
        target.search_back = null;
        target.search_title = null;
        target.sou_index = null;
        target.pullRefreshGrid = null;
        target.sou_click = null;
        target.prgBarLayout = null;
        target.no_datas = null;
        target.tv_moren = null;
        target.tv_zhekou = null;
        target.tv_xiaoliang = null;
        target.tv_zuixin = null;
        target.tv_jiage = null;

    }


}
