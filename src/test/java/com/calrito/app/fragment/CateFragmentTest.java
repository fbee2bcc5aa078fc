/*
 * Robolectric tests that start MainActivity against TestSupport's backend, find the home tab's
 * category pages (CateFragment) through two levels of fragment managers, and drive their grids
 * with selections, item clicks and a simulated pull-down. startMain must come first in each test:
 * it waits until the API object is set and the first page has item cells. The grid helpers skip
 * one row of header cells, numColumns adapter positions, so an item index counts items only.
 * clickItem and click each wait for an activity start and then consume it, so consecutive calls
 * see only their own intent. tearDown restores the backend after every test.
 */
package com.calrito.app.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.activity.AlibcProxyActivity;
import com.calrito.app.activity.AlibcWebActivity;
import com.calrito.app.activity.MainActivity;
import com.calrito.app.activity.SearchActivity;
import com.calrito.app.activity.SearchExActivity;
import com.calrito.app.base.BaseApplication;
import com.calrito.app.base.BaseWebActivity;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's category pages (CateFragment) as MainActivity and AhomeFragment join them.
 */
@RunWith(RobolectricTestRunner.class)
public class CateFragmentTest {

    /**
     * Runs after every test, including the one that puts an empty goods.json into the backend.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.restoreBackend();
    }

    static MainActivity startMain() throws Exception {
        // The backend is set up before the activity is created, so the activity's first requests
        // already go to it.
        TestSupport.backend();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Passes only once the API object exists and page 0 has at least one item cell, so tests
        // can read the grid at once.
        TestSupport.waitFor(() -> BaseApplication.abramApi != null && itemCount(page(main, 0)) > 0);
        return main;
    }

    static Fragment fragment(android.support.v4.app.FragmentManager fm, int pagerId, int position) {
        // Builds the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:<pagerId>:<position>"; it is null for a page the pager has not created
        // yet.
        return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    static CateFragment page(MainActivity main, int position) {
        // Position 0 of the main pager is the home fragment; its child manager holds the category
        // pager, so a page lookup needs both levels.
        Fragment home = fragment(main.getSupportFragmentManager(), R.id.main_view_id, 0);
        return (CateFragment) fragment(home.getChildFragmentManager(), R.id.fl_ahome_view, position);
    }

    static GridView grid(Fragment page) {
        // Needs the page's view to exist; the pull-to-refresh wrapper holds the actual GridView.
        return ((PullToRefreshGridViewEx) page.getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    /** Item cells only: header cells have negative ids. */
    static int itemCount(Fragment page) {
        GridView grid = grid(page);
        // Gives 0 before an adapter is set, so waitFor conditions can poll it before the first
        // load arrives.
        if (grid.getAdapter() == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) >= 0) {
                n++;
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> item(Fragment page, int index) {
        GridView grid = grid(page);
        // Skips the first numColumns adapter positions, the header row; with 2 columns, item 3 is
        // at position 5.
        return (Map<String, Object>) grid.getAdapter().getItem(index + grid.getNumColumns());
    }

    static Intent clickItem(MainActivity main, Fragment page, int index) throws Exception {
        GridView grid = grid(page);
        // Same header offset as item. Only the position reaches the click listener, so a null view
        // and id 0 are enough.
        grid.performItemClick(null, index + grid.getNumColumns(), 0);
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Consumes the recorded start, so the next clickItem waits for a new one.
        return shadowOf(main).getNextStartedActivity();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs everything posted for that span,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pageShowsHeaderSectionsByDataAndLoadsMoreWhenScrolled() throws Exception {
        MainActivity main = startMain();
        CateFragment all = page(main, 0);
        View root = all.getView();
        for (int id : new int[]{R.id.cate_header_banner, R.id.cate_header_circle, R.id.cate_header_unrule,
                R.id.cate_header_hengfu, R.id.cate_header_list, R.id.cate_header_sort}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
        // The loading view is hidden once the first page has arrived.
        assertEquals(View.GONE, root.findViewById(R.id.loading).getVisibility());
        // The first page holds 20 items.
        assertEquals(20, itemCount(all));
        // The women's page has only a banner; its closed hengfu and missing sections stay hidden.
        View nv = page(main, 1).getView();
        assertEquals(View.VISIBLE, nv.findViewById(R.id.cate_header_banner).getVisibility());
        assertEquals(View.GONE, nv.findViewById(R.id.cate_header_hengfu).getVisibility());
        assertEquals(View.GONE, nv.findViewById(R.id.cate_header_circle).getVisibility());

        // Scrolling near the end asks for the next page once, and pins the sort bar to the top.
        grid(all).setSelection(itemCount(all));
        TestSupport.waitFor(() -> itemCount(all) == 40);
        // After a further second the count is still 40, so one scroll to the end loads one page,
        // not two.
        idle(1000);
        assertEquals(40, itemCount(all));
        assertEquals(root.findViewById(R.id.top_header_sort), root.findViewById(R.id.cate_header_sort).getParent());

        // Pull-down reloads the first page.
        grid(all).setSelection(0);
        idle(100);
        pullDown(root.findViewById(R.id.pull_refresh_grid));
        // Back to 20, not 60: a refresh replaces the rows instead of appending to them.
        TestSupport.waitFor(() -> itemCount(all) == 20);
    }

    @Test
    public void sortTabsReloadInTheirOrderAndRecolour() throws Exception {
        MainActivity main = startMain();
        CateFragment all = page(main, 0);
        TextView hot = (TextView) all.getView().findViewById(R.id.tv_xiaoliang);
        hot.performClick();
        // The rows go at once, and the grid is told.
        assertEquals(grid(all).getAdapter().getCount(), grid(all).getCount());
        idle(100);
        TestSupport.waitFor(() -> itemCount(all) == 20);
        // Each adjacent pair is compared, so all 20 items are in non-increasing volume.
        for (int i = 1; i < 20; i++) {
            assertTrue((int) item(all, i - 1).get("volume") >= (int) item(all, i).get("volume"));
        }
        // xuanzhong is the colour of the selected tab; the default tab (tv_moren) must no longer
        // have it.
        int selected = main.getResources().getColor(R.color.xuanzhong);
        assertEquals(selected, hot.getCurrentTextColor());
        assertTrue(selected != ((TextView) all.getView().findViewById(R.id.tv_moren)).getCurrentTextColor());

        // The price tab: lowest price first.
        all.getView().findViewById(R.id.tv_jiage).performClick();
        idle(100);
        // Only the first and the last price are compared, not every pair.
        TestSupport.waitFor(() -> itemCount(all) == 20 && (double) item(all, 0).get("nowprice") <= (double) item(all, 19).get("nowprice"));

        // The women's page is created with sort "hot", starts in that order and lights 销量.
        CateFragment nv = page(main, 1);
        TestSupport.waitFor(() -> itemCount(nv) > 0);
        assertEquals(selected, ((TextView) nv.getView().findViewById(R.id.tv_xiaoliang)).getCurrentTextColor());
        assertTrue(selected != ((TextView) nv.getView().findViewById(R.id.tv_moren)).getCurrentTextColor());
        for (int i = 1; i < itemCount(nv); i++) {
            assertTrue((int) item(nv, i - 1).get("volume") >= (int) item(nv, i).get("volume"));
        }
    }

    @Test
    public void failedFirstPagesEndTheLoadingViewsWithAToast() throws Exception {
        MainActivity main = startMain();
        CateFragment all = page(main, 0);
        PullToRefreshGridViewEx ptr = (PullToRefreshGridViewEx) all.getView().findViewById(R.id.pull_refresh_grid);
        // From here every goods request gets an empty JSON object, so the pull-down reload fails.
        TestSupport.backend().put("goods.json", "{}");
        pullDown(ptr);
        // The rows go with the pull-down, and the grid is told.
        assertEquals(grid(all).getAdapter().getCount(), grid(all).getCount());
        // Waits for the refresh to end before reading the toast.
        TestSupport.waitFor(() -> !ptr.isRefreshing());
        assertEquals("服务器异常，请尝试刷新.", ShadowToast.getTextOfLatestToast());

        Fragment home = fragment(main.getSupportFragmentManager(), R.id.main_view_id, 0);
        ((android.support.v4.view.ViewPager) home.getView().findViewById(R.id.fl_ahome_view)).setCurrentItem(6, false);
        View loading = page(main, 6).getView().findViewById(R.id.loading);
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void itemOpensItsCouponLinkAsGoMyWebSays() throws Exception {
        MainActivity main = startMain();
        CateFragment all = page(main, 0);
        // go_my_web, no Taobao or Alipay app: the in-app browser, with the activity id of the
        // item's activity_id parameter.
        Intent web = clickItem(main, all, 0);
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://coupon.calrito.invalid/get?tid=500038&activityId=20038", web.getStringExtra("url"));
        // couponid=, activityId= and no activity id at all.
        assertTrue(clickItem(main, all, 1).getStringExtra("url").endsWith("tid=500099&activityId=20099"));
        assertTrue(clickItem(main, all, 2).getStringExtra("url").endsWith("tid=500037&activityId=20037"));
        // Item 8 has no activity id, so the link ends at tid with no activityId parameter.
        assertTrue(clickItem(main, all, 8).getStringExtra("url").endsWith("get?tid=500077"));

        // Without go_my_web the trade SDK opens it.
        BaseApplication.abramApi.go_my_web = false;
        // With go_my_web off the link goes to AlibcTrade.openByUrl with no web view, which starts
        // an ACTION_VIEW intent for the url.
        Intent trade = clickItem(main, all, 0);
        assertEquals(Intent.ACTION_VIEW, trade.getAction());
        assertEquals("https://coupon.calrito.invalid/get?tid=500038&activityId=20038", trade.getDataString());
        // Clears the API object so its changed flag is not seen by later tests, whose startMain
        // waits for it to be set again.
        BaseApplication.abramApi = null;
    }

    @Test
    public void itemWithoutClickUrlShowsAToast() throws Exception {
        MainActivity main = startMain();
        Fragment home = fragment(main.getSupportFragmentManager(), R.id.main_view_id, 0);
        ((android.support.v4.view.ViewPager) home.getView().findViewById(R.id.fl_ahome_view)).setCurrentItem(12, false);
        CateFragment qita = page(main, 12);
        TestSupport.waitFor(() -> itemCount(qita) > 0);
        // Position numColumns is the first item after the header row.
        grid(qita).performItemClick(null, grid(qita).getNumColumns(), 0);
        idle(500);
        assertEquals("亲,网络拥堵(错误代码CF504)", ShadowToast.getTextOfLatestToast());
        // The click shows a toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void headerEntriesAreRoutedByTheirUrl() throws Exception {
        MainActivity main = startMain();
        View root = page(main, 0).getView();
        ViewGroup circle = (ViewGroup) root.findViewById(R.id.cate_header_circle);
        ViewGroup list = (ViewGroup) root.findViewById(R.id.cate_header_list);

        Intent ex = click(main, circle.getChildAt(0));
        assertEquals(SearchExActivity.class.getName(), ex.getComponent().getClassName());
        assertEquals("连衣裙", ex.getBundleExtra("ex").getString("keywords"));
        // A header entry on the all page passes "all" as its category; the next line shows a list
        // entry passing "nvzhuang".
        assertEquals("all", ex.getBundleExtra("ex").getString("cate"));
        assertEquals("nvzhuang", click(main, list.getChildAt(0)).getBundleExtra("ex").getString("cate"));

        // This entry starts no activity; it switches the main pager to tab 2.
        circle.getChildAt(1).performClick();
        assertEquals(2, main.viewpager.getCurrentItem());
        assertEquals(SearchActivity.class.getName(), click(main, circle.getChildAt(2)).getComponent().getClassName());
        assertEquals("cart", click(main, circle.getChildAt(3)).getStringExtra("action"));

        // This entry only shows a toast.
        root.findViewById(R.id.unrule_z1).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        Intent proxy = click(main, root.findViewById(R.id.unrule_ys));
        assertEquals(AlibcProxyActivity.class.getName(), proxy.getComponent().getClassName());
        assertEquals("url", proxy.getStringExtra("action"));
        assertEquals("https://trade.calrito.invalid/shop", proxy.getStringExtra("url"));
        assertEquals("urlpid", click(main, root.findViewById(R.id.unrule_yx1)).getStringExtra("action"));
        Intent alibcWeb = click(main, root.findViewById(R.id.unrule_yx2));
        assertEquals(AlibcWebActivity.class.getName(), alibcWeb.getComponent().getClassName());
        assertEquals("https://coupon.calrito.invalid/c?activityId=9001", alibcWeb.getStringExtra("url"));

        // http and // open in the in-app browser; a trailing native_fg marker is dropped and the
        // link goes through alibcShowUrl (here, with go_my_web, to the in-app browser too).
        assertEquals("https://act.calrito.invalid/new", click(main, list.getChildAt(1)).getStringExtra("url"));
        assertEquals("https://act.calrito.invalid/brand", click(main, list.getChildAt(2)).getStringExtra("url"));
        assertEquals("https://act.calrito.invalid/big", click(main, root.findViewById(R.id.hengfu)).getStringExtra("url"));
        // The banner's first child is its pager; the first page of that pager is clicked.
        ViewGroup pager = (ViewGroup) ((ViewGroup) root.findViewById(R.id.cate_header_banner)).getChildAt(0);
        assertEquals("https://act.calrito.invalid/spring", click(main, pager.getChildAt(0)).getStringExtra("url"));

        // This list entry shows a toast and starts nothing.
        list.getChildAt(3).performClick();
        assertEquals("攻城狮正在加速开发中...", ShadowToast.getTextOfLatestToast());
    }

    /** A finger dragging the view down from its top. */
    public static void pullDown(View view) {
        // All events share one down time and later event times, as one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Ten moves from y 150 to 600 in steps of 50, a 500-pixel drag down from y 100.
        for (int y = 150; y <= 600; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The finger lifts at the last move's position, 700 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private static Intent click(MainActivity main, View view) throws Exception {
        view.performClick();
        // Waits for the start, then consumes it, as clickItem does.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }
}
