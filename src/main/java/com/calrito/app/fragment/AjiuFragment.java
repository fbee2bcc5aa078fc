/*
 * Shows three price-band pages in a TabLayout over a ViewPager, with vertical dividers between the
 * tabs. The adapter creates the three JiuFragment pages, and the tab titles come from titles by
 * index.
 */
package com.calrito.app.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.calrito.app.R;
import com.calrito.app.base.BaseFragment;
import com.calrito.app.utils.TablayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class AjiuFragment extends BaseFragment {

    /**
     * Matched by index with the adapter's list; both hold three entries.
     */
    private String[] titles = new String[]{"9.9包邮", "19.9包邮", "29.9包邮"};
    private ViewPager viewpager;
    private TabLayout tabLayout;


    @Override
    protected int getLayout() {
        return R.layout.fragment_ajiu_layout;
    }

    @Override
    protected void init(View view) {
        viewpager = (ViewPager) view.findViewById(R.id.fl_id);
        viewpager.setAdapter(new MyAdaptr());
        // With three pages, a limit of 3 keeps every page alive once it has been created.
        viewpager.setOffscreenPageLimit(3);
        viewpager.setCurrentItem(0, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayut);
        tabLayout.setupWithViewPager(viewpager);
        // The cast relies on the TabLayout's first child being its tab strip, and on that strip
        // being a LinearLayout.
        LinearLayout linearLayout = ((LinearLayout) tabLayout.getChildAt(0));
        // Dividers go only between tabs, not at the ends. The 15f padding goes through
        // TablayoutUtil.dip2px first, because setDividerPadding takes pixels.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.layout_divider_vertical));
        linearLayout.setDividerPadding(TablayoutUtil.dip2px(getActivity(), 15f));

    }


    class MyAdaptr extends FragmentPagerAdapter {

        /**
         * Each adapter owns its list, so a new adapter builds its own three pages rather than
         * adding to shared state.
         */
        List<BaseFragment> list = new ArrayList<>();

        public MyAdaptr() {
            super(getChildFragmentManager());
            // Only the first two pages pass true; the second page is set up by a Bundle with
            // section instead of a single name.
            list.add(JiuFragment.newInstance("jiu", true));
            Bundle bundle = new Bundle();
            bundle.putString("section", "shijiu");
            list.add(JiuFragment.newInstance(bundle, true));
            list.add(JiuFragment.newInstance("erjiu"));
        }

        @Override
        public BaseFragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
