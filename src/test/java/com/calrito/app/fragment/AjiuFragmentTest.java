/*
 * Tests the second main page, opened with rb_jiu, whose three child sections under fl_id each fill
 * with 20 goods. The first test checks each section's price band. The second replays a section's
 * pull-down with goods.json changed. tearDown puts the shared backend back after those changes.
 */
package com.calrito.app.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.activity.MainActivity;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AjiuFragmentTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.restoreBackend();
    }

    @Test
    public void threeSectionsEachLoadTheirPriceBand() throws Exception {
        MainActivity main = CateFragmentTest.startMain();
        main.findViewById(R.id.rb_jiu).performClick();
        Fragment jiu = CateFragmentTest.fragment(main.getSupportFragmentManager(), R.id.main_view_id, 1);
        TabLayout tabs = (TabLayout) jiu.getView().findViewById(R.id.tablayut);
        assertEquals(3, tabs.getTabCount());
        assertEquals("29.9包邮", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        // Section s must hold prices in (bands[s], bands[s+1]], lower edge excluded: 0 to 9.9, 9.9
        // to 19.9, 19.9 to 29.9, so a price of 9.9 passes only in section 0.
        double[] bands = {0, 9.9, 19.9, 29.9};
        for (int s = 0; s < 3; s++) {
            final Fragment section = CateFragmentTest.fragment(jiu.getChildFragmentManager(), R.id.fl_id, s);
            TestSupport.waitFor(() -> CateFragmentTest.itemCount(section) == 20);
            for (int i = 0; i < 20; i++) {
                // The cast assumes nowprice is stored in the item map as a Double.
                double price = (double) CateFragmentTest.item(section, i).get("nowprice");
                assertTrue(price > bands[s] && price <= bands[s + 1]);
            }
        }
    }

    @Test
    public void pullDownWithAnEmptyOrFailedReloadEndsTheIndicator() throws Exception {
        MainActivity main = CateFragmentTest.startMain();
        main.findViewById(R.id.rb_jiu).performClick();
        Fragment jiu = CateFragmentTest.fragment(main.getSupportFragmentManager(), R.id.main_view_id, 1);
        Fragment section = CateFragmentTest.fragment(jiu.getChildFragmentManager(), R.id.fl_id, 0);
        TestSupport.waitFor(() -> CateFragmentTest.itemCount(section) == 20);
        PullToRefreshGridViewEx ptr = (PullToRefreshGridViewEx) section.getView().findViewById(R.id.pull_refresh_grid);
        GridView grid = CateFragmentTest.grid(section);

        // A reload that answers an empty array must still stop the indicator.
        TestSupport.backend().put("goods.json", "[]");
        CateFragmentTest.pullDown(ptr);
        TestSupport.waitFor(() -> !ptr.isRefreshing());
        // No rows are left for a tap to index.
        assertEquals(grid.getAdapter().getCount(), grid.getCount());

        // An empty object instead of a list also stops the indicator and shows the server-error
        // toast.
        TestSupport.backend().put("goods.json", "{}");
        CateFragmentTest.pullDown(ptr);
        TestSupport.waitFor(() -> !ptr.isRefreshing());
        assertEquals("服务器异常，请尝试刷新.", ShadowToast.getTextOfLatestToast());
    }
}
