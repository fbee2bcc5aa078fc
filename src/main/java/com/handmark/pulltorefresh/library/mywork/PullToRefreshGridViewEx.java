/*
 * Plugs HeaderGridView into the pull-to-refresh base, which calls createRefreshableView to build
 * the inner grid from the same attributes and adds the vertical pull-to-refresh around it. Pages
 * then reach the grid to add headers and set the adapter.
 */
package com.handmark.pulltorefresh.library.mywork;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;

/**
 * Pull-to-refresh grid whose refreshable view is a HeaderGridView, so pages can put full-width
 * header rows above the items.
 */
public class PullToRefreshGridViewEx extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridViewEx(Context context) {
        super(context);
    }

    public PullToRefreshGridViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gv = new HeaderGridView(context, attrs);
        // A fixed id lets the framework save and restore the grid's view state, such as its scroll
        // position, when the screen is recreated.
        gv.setId(R.id.gridview);
        return gv;
    }
}
