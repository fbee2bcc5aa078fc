/*
 * Binds the SearchActivity fields to the views of its layout by id, and clears them again. bind
 * looks up each id in source through the Finder and assigns the matching field, casting to the
 * field's type where that type is not a plain View. unbind sets the same nineteen fields to null.
 * bind must therefore run before the views are used, and nothing should read them after unbind.
 */
package com.calrito.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calrito.app.R;

/**
 * Typed on T so it also serves subclasses of SearchActivity; it writes the package-private fields
 * directly, so it must stay in the same package as the activity.
 */
public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id goes through findRequiredView; the quoted text names the field in the error
    // ButterKnife reports when the view is absent from source.
    view = finder.findRequiredView(source, R.id.search_edit, "field 'search_edit'");
    // castView converts to the declared field type, here EditText; fields declared as plain View
    // take the found view as it is, with no cast.
    target.search_edit = finder.castView(view, R.id.search_edit, "field 'search_edit'");
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.words_list, "field 'words_list'");
    target.words_list = finder.castView(view, R.id.words_list, "field 'words_list'");
    view = finder.findRequiredView(source, R.id.sou_tag, "field 'sou_tag'");
    target.sou_tag = view;
    view = finder.findRequiredView(source, R.id.sou_index, "field 'sou_index'");
    target.sou_index = view;
    view = finder.findRequiredView(source, R.id.sou_dajia_tag, "field 'sou_dajia_tag'");
    target.sou_dajia_tag = finder.castView(view, R.id.sou_dajia_tag, "field 'sou_dajia_tag'");
    view = finder.findRequiredView(source, R.id.sou_his_tag, "field 'sou_his_tag'");
    target.sou_his_tag = finder.castView(view, R.id.sou_his_tag, "field 'sou_his_tag'");
    view = finder.findRequiredView(source, R.id.his_sou_layout, "field 'his_sou_layout'");
    target.his_sou_layout = view;
    view = finder.findRequiredView(source, R.id.delete_his_sou, "field 'delete_his_sou'");
    target.delete_his_sou = view;
    // Field names need not match ids: pull_refresh_grid goes to pullRefreshGrid, and loading goes
    // to prgBarLayout.
    view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
    target.pullRefreshGrid = finder.castView(view, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
    view = finder.findRequiredView(source, R.id.sou_click, "field 'sou_click'");
    target.sou_click = finder.castView(view, R.id.sou_click, "field 'sou_click'");
    view = finder.findRequiredView(source, R.id.del_words, "field 'del_words'");
    target.del_words = view;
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
    // Nulls every field that bind assigned, in the same order, so a delayed task that checks a
    // field sees null instead of a stale view; a field added to bind needs a matching line here.
    target.search_edit = null;
    target.search_back = null;
    target.words_list = null;
    target.sou_tag = null;
    target.sou_index = null;
    target.sou_dajia_tag = null;
    target.sou_his_tag = null;
    target.his_sou_layout = null;
    target.delete_his_sou = null;
    target.pullRefreshGrid = null;
    target.sou_click = null;
    target.del_words = null;
    target.prgBarLayout = null;
    target.no_datas = null;
    target.tv_moren = null;
    target.tv_zhekou = null;
    target.tv_xiaoliang = null;
    target.tv_zuixin = null;
    target.tv_jiage = null;
  }
}
