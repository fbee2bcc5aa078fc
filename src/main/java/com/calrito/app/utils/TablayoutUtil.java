/*
 * Helpers for the design library's TabLayout. dip2px converts dp to pixels, and reflex reshapes
 * the tabs after layout so each tab's width follows its text.
 */
package com.calrito.app.utils;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

/**
 * TabLayout helpers.
 */
public class TablayoutUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is
        // 27.5, which becomes 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Narrows each tab to its text with 10dp on either side, so the indicator runs under the text.
     */
    public static void reflex(final TabLayout tabLayout) {
        // post defers the work until the tabs exist in the view tree.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // This relies on the tab strip being the TabLayout's first child, a LinearLayout
                // holding one view per tab.
                LinearLayout strip = (LinearLayout) tabLayout.getChildAt(0);
                int margin = dip2px(tabLayout.getContext(), 10);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    tab.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tab.setLayoutParams(params);
                }
            }
        });
    }
}
