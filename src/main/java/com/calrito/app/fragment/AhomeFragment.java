/*
 * Shows thirteen category pages in a scrollable tab strip over a ViewPager, plus a popup grid that
 * jumps to any page. init creates the adapter, which fills the shared page list, and wires up the
 * tabs. onPageSelected records the index in pageSlect and calls doInContext on neighbouring pages.
 * ShowPopUp builds the grid once from titles and imageUrls, later only recolours labels from
 * pageSlect, and dims the window until the popup is dismissed.
 */
package com.calrito.app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrito.app.R;
import com.calrito.app.base.BaseFragment;
import com.calrito.app.sys.MyImageView;
import com.calrito.app.sys.mytablayout.MyTabLayout;
import com.calrito.app.utils.TablayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class AhomeFragment extends BaseFragment {

    /**
     * Pages in tab order, filled once by the MyAdaptr constructor; onPageSelected casts the
     * entries to CateFragment.
     */
    private List<BaseFragment> list = new ArrayList<>();
    private ViewPager viewpager;
    private MyTabLayout tabLayout;
    private MyAdaptr adpt;
    /**
     * Pages kept alive on each side of the current one; with 13 pages, 12 keeps every page alive
     * once it has been created.
     */
    private int PageLimit = 12;
    /**
     * Built on the first ShowPopUp call and reused after that.
     */
    private PopupWindow popupWindow;
    /**
     * myTabLayout is the view the popup is placed against; more_list is the view that opens it.
     */
    private View myTabLayout, more_list;
    /**
     * Screen x and y of myTabLayout, read once on the first show, so later shows reuse that
     * position even if the view has moved.
     */
    private int[] location;
    /**
     * One label per title, kept so later shows can recolour the current page without rebuilding
     * the grid.
     */
    private TextView[] pop_title;
    /**
     * titles, imageUrls and the adapter's list are matched by index: entry i is the tab title, the
     * popup label and image, and the page. All three must keep the same length and order.
     */
    private String[] titles = new String[]{"全部", "女装", "男装", "母婴", "鞋包配饰", "美妆",
            "居家", "美食", "数码", "内衣", "电器", "优惠券直播", "其它"};
    private String[] imageUrls = new String[]{
            "https://img.alicdn.com/imgextra/i1/48827871/TB2vX6fi4SYBuNjSspjXXX73VXa_!!48827871.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/mv.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/nan.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/mu.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/bao.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/meizhuang.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/ju.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/meishi.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/shu.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/neiyi.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/dian.jpg",
            "https://img.alicdn.com/imgextra/i2/48827871/TB2uSOti3aTBuNjSszfXXXgfpXa_!!48827871.jpg",
            "https://wap.31zhe.com/Source/static/wap/images/nav/qita.jpg"};

    @Override
    protected int getLayout() {
        return R.layout.fragment_ahome_layout;
    }

    /**
     * Screen width in pixels, read in init; each popup item is a quarter of it wide.
     */
    private int phoneWidth = 0;

    @Override
    protected void init(View view) {
        viewpager = (ViewPager) view.findViewById(R.id.fl_ahome_view);

        more_list = view.findViewById(R.id.more_list);
        more_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopUp();
            }
        });

        // Creating the adapter fills list, so it must come before setAdapter and before any page
        // callback can read list.
        adpt = new MyAdaptr();
        viewpager.setAdapter(adpt);
        viewpager.setOffscreenPageLimit(PageLimit);
        viewpager.setCurrentItem(0, false);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored for ShowPopUp, which highlights the label at this index.
                pageSlect = position;
                // The cast requires every page to be a CateFragment. The bound position < size - 1
                // keeps position + 1 in range. With 13 pages, selecting 5 calls doInContext on 4
                // and 6.
                if (position > 0 && position < list.size() - 1) {
                    CateFragment frg = (CateFragment) list.get(position + 1);
                    CateFragment frg_b = (CateFragment) list.get(position - 1);
                    if (!frg.isFirstShow && frg.doincontext != null) {
                        frg.doincontext.doInContext(100L);
                    }
                    if (!frg_b.isFirstShow && frg_b.doincontext != null) {
                        frg_b.doincontext.doInContext(100L);
                    }
                }
                // On the first page, only the next page can be a neighbour.
                if (position == 0 && list.size() > 1) {
                    CateFragment frg = (CateFragment) list.get(1);
                    if (!frg.isFirstShow && frg.doincontext != null) {
                        frg.doincontext.doInContext(100L);
                    }
                }
                // On the last page only the previous page is refreshed; with 13 pages, selecting
                // 12 calls doInContext on page 11.
                if (position == list.size() - 1) {
                    CateFragment frg = (CateFragment) list.get(position - 1);
                    if (!frg.isFirstShow && frg.doincontext != null) {
                        frg.doincontext.doInContext(100L);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = (MyTabLayout) view.findViewById(R.id.tablayut);
        // Read here so ShowPopUp usually already has the width; ShowPopUp reads it again if it is
        // still 0.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        phoneWidth = dm.widthPixels;
        tabLayout.setTabMode(MyTabLayout.MODE_SCROLLABLE);
        // Tab labels come from the adapter's getPageTitle, that is, from titles by index.
        tabLayout.setupWithViewPager(viewpager);
        TablayoutUtil.reflex(tabLayout);


    }

    /**
     * Index of the last selected page, 0 until onPageSelected first runs.
     */
    private int pageSlect = 0;
    /**
     * The popup grid; its items are added once, in titles order.
     */
    private GridLayout pop_cate_list;

    /**
     * Serves pages from the fragment's list through the child fragment manager, so the pages are
     * nested in this fragment; getItem hands back the same instances each time.
     */
    class MyAdaptr extends FragmentPagerAdapter {

        /**
         * Pages are appended to the fragment's shared list, so a second adapter instance would
         * double it and break its index match with titles.
         */
        public MyAdaptr() {
            super(getChildFragmentManager());
            Bundle bundle = new Bundle();
            bundle.putString("cate", "nvzhuang");
            bundle.putString("sort", "hot");
            // Only the first two pages pass true as a second argument; the second page gets a
            // Bundle with cate and sort instead of a single name.
            list.add(CateFragment.newInstance("all", true));
            list.add(CateFragment.newInstance(bundle, true));
            list.add(CateFragment.newInstance("nanzhuang"));
            list.add(CateFragment.newInstance("muying"));
            list.add(CateFragment.newInstance("xiangbao"));
            list.add(CateFragment.newInstance("meizhuang"));
            list.add(CateFragment.newInstance("jujia"));
            list.add(CateFragment.newInstance("meishi"));
            list.add(CateFragment.newInstance("shuma"));
            list.add(CateFragment.newInstance("neiyi"));
            list.add(CateFragment.newInstance("dianqi"));
            list.add(CateFragment.newInstance("tbquan"));
            list.add(CateFragment.newInstance("qita"));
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
            // Indexes titles directly, so the list must never grow longer than titles.
            return titles[position];
        }
    }

    private void ShowPopUp() {
        // On the first call, the whole popup is built; later calls only refresh label colours and
        // show it again.
        if (popupWindow == null) {
            if (phoneWidth == 0) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                phoneWidth = dm.widthPixels;
            }
            View view = View.inflate(getActivity(), R.layout.pop_cates_layout, null);
            View close_pop = view.findViewById(R.id.close_pop);
            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popupWindow is assigned further down, before the popup is first shown, so it
                    // is set by the time this can run.
                    popupWindow.dismiss();
                }
            });

            pop_cate_list = (GridLayout) view.findViewById(R.id.pop_cate_list);
            //添加子view
            pop_title = new TextView[titles.length];
            for (int i = 0; i < titles.length; i++) {
                View pop_cate_item = View.inflate(getActivity(), R.layout.pop_cate_item, null);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each item is a quarter of the screen width, e.g. 270 px on a 1080 px screen.
                params.width = phoneWidth / 4;
                pop_cate_item.setLayoutParams(params);
                pop_title[i] = (TextView) pop_cate_item.findViewById(R.id.pop_title);
                pop_title[i].setText(titles[i]);
                // On this first build only the selected label is coloured; the others keep the
                // layout's default colour.
                if (i == pageSlect) {
                    pop_title[i].setTextColor(getResources().getColor(R.color.tab_text_select));
                }

                MyImageView pop_img = (MyImageView) pop_cate_item.findViewById(R.id.pop_img);
                Glide.with(this).load(imageUrls[i]).into(pop_img);
                // A copy of i for the listener, since the anonymous class can only capture an
                // unchanging value.
                final int finalI = i;
                pop_cate_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the index differs from the current page, the ViewPager fires
                        // onPageSelected, which updates pageSlect for the next show.
                        viewpager.setCurrentItem(finalI, false);
                        popupWindow.dismiss();
                    }
                });
                pop_cate_list.addView(pop_cate_item);
            }


            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every dismissal, whether by the close button, an item click or a touch outside,
            // restores full opacity and undoes backgroundAlpha(0.6f).
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });

            // Focusable and outside-touchable together let a touch outside the popup dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            location = new int[2];
            // mRootView comes from BaseFragment; the popup opens at this view's top-left corner on
            // screen.
            myTabLayout = mRootView.findViewById(R.id.myTabLayout);
            myTabLayout.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
            popupWindow.showAtLocation(myTabLayout, Gravity.NO_GRAVITY, location[0], location[1]);
            backgroundAlpha(0.6f);

        } else {
            // Unlike the first build, every label is recoloured here, so the previous selection
            // loses its highlight.
            for (int i = 0; i < titles.length; i++) {
                if (i == pageSlect) {
                    pop_title[i].setTextColor(getResources().getColor(R.color.tab_text_select));
                } else {
                    pop_title[i].setTextColor(getResources().getColor(R.color.colorNormal));
                }
            }


            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(myTabLayout, Gravity.NO_GRAVITY, location[0], location[1]);
            backgroundAlpha(0.6f);
        }

    }

    /**
     * Sets the alpha of the activity's window, dimming everything in it; the popup is a separate
     * window and stays opaque. Called with 0.6f on show and 1f on dismiss.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }


}
