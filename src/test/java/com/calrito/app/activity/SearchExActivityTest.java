/*
 * Drives SearchExActivity under Robolectric. The activity reads its keywords and cate from a
 * Bundle extra named "ex" and fills one grid from two sources, one after the other. Each test
 * builds the activity through controller, then polls SearchActivityTest.count with
 * TestSupport.waitFor, because the answers arrive off the main thread. One backend from
 * TestSupport serves the whole class, and tests change its answers with put. tearDown resets it
 * and the static abramApi, so no later test sees either change.
 */
package com.calrito.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.base.BaseApplication;
import com.calrito.app.fragment.CateFragmentTest;
import com.calrito.server.BackendServer;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchExActivityTest {

    private final BackendServer backend = TestSupport.backend();

    @After
    public void tearDown() throws Exception {
        // Static fields outlive a test in the same JVM, so both this field and the backend answers
        // are reset after every test.
        BaseApplication.abramApi = null;
        TestSupport.restoreBackend();
    }

    @Test
    public void showsTheBundlesSearchAndAnItemOpensItsCoupon() throws Exception {
        // With a keyword given, the title shows that keyword.
        SearchExActivity a = start("连衣裙", "nvzhuang");
        assertEquals("连衣裙", ((TextView) a.findViewById(R.id.search_title)).getText().toString());
        // Six in the category from the first source, then seven from the second.
        TestSupport.waitFor(() -> SearchActivityTest.count(a) == 13);
        // The first item, opened through SearchActivityTest.openItem, carries its coupon address
        // in the url extra.
        assertEquals("https://coupon.calrito.invalid/get?tid=500011&activityId=20011",
                SearchActivityTest.openItem(a, 0).getStringExtra("url"));
    }

    @Test
    public void categoryWithoutKeywordsReloadsOnPullDownAndItsSearchBoxOpensSearch() throws Exception {
        // With a null keyword the title falls back to a fixed app name, not to the cate.
        SearchExActivity a = start(null, "muying");
        assertEquals("咸鱼App", ((TextView) a.findViewById(R.id.search_title)).getText().toString());
        // Nine in the category, then the second source's first page of 20.
        TestSupport.waitFor(() -> SearchActivityTest.count(a) == 29);

        // Once ali.json is set to an empty array, the pull-down reload keeps only the 9 category
        // items, so 29 drops to 9: the list is replaced, not appended to.
        backend.put("ali.json", "[]");
        CateFragmentTest.pullDown(a.findViewById(R.id.pull_refresh_grid));
        TestSupport.waitFor(() -> SearchActivityTest.count(a) == 9);

        // The search box routes to SearchActivity.
        a.findViewById(R.id.sou_click).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answersForAListTheUserLeftAreDropped() throws Exception {
        SearchExActivity a = start("连衣裙", "nvzhuang");
        // Two sort headers tapped in a row put two loads in flight at once.
        a.findViewById(R.id.tv_xiaoliang).performClick();
        a.findViewById(R.id.tv_jiage).performClick();
        TestSupport.waitFor(() -> SearchActivityTest.count(a) == 13);
        // The sleep gives late background answers time to arrive, and idle then runs whatever they
        // posted to the main thread; the count must still be 13.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, SearchActivityTest.count(a));

        // A one-slot array lets the lambda record any exception that reaches this thread's
        // uncaught handler.
        Throwable[] crash = new Throwable[1];
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // The activity is destroyed while its price-sort load may still be in flight, and the
            // late answer must not raise anything.
            ActivityController<SearchExActivity> left = controller("连衣裙", "nvzhuang").setup();
            left.get().findViewById(R.id.tv_jiage).performClick();
            left.destroy();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash[0]);
        } finally {
            // The handler is removed again so later tests on this thread are not affected.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void failedPagesEndTheLoadingViewsWithAToast() throws Exception {
        // With ali.json set to an empty object, the empty view becomes visible and the loading
        // view is hidden.
        backend.put("ali.json", "{}");
        SearchExActivity a = start("凉鞋", "all");
        TestSupport.waitFor(() -> a.findViewById(R.id.no_datas).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());

        // Toasts from the first activity are cleared so the assertion below reads only this one's.
        ShadowToast.reset();
        // goods.json set to an empty object as well: loading ends and the server-error toast is
        // shown.
        backend.put("goods.json", "{}");
        SearchExActivity b = start("连衣裙", "nvzhuang");
        TestSupport.waitFor(() -> b.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("服务器异常，请尝试刷新.", ShadowToast.getTextOfLatestToast());
        PullToRefreshGridViewEx ptr = b.findViewById(R.id.pull_refresh_grid);
        // A pull-down still starts the refresh indicator, and the wait below proves it is stopped
        // again rather than left spinning.
        CateFragmentTest.pullDown(ptr);
        assertTrue(ptr.isRefreshing());
        TestSupport.waitFor(() -> !ptr.isRefreshing());
    }

    /**
     * setup runs create through resume, so the layout and its views exist before the test reads
     * them.
     */
    private static SearchExActivity start(String keywords, String cate) {
        return controller(keywords, cate).setup().get();
    }

    /**
     * Packs keywords and cate into the Bundle under "ex", storing a null keyword as null; the
     * controller is returned unstarted so a test can destroy it later.
     */
    private static ActivityController<SearchExActivity> controller(String keywords, String cate) {
        Bundle ex = new Bundle();
        ex.putString("keywords", keywords);
        ex.putString("cate", cate);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchExActivity.class).putExtra("ex", ex);
        return Robolectric.buildActivity(SearchExActivity.class, intent);
    }
}
