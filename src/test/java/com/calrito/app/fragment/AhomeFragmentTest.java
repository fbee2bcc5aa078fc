/*
 * Checks the first main page. Its tab strip holds 13 categories, and the more button opens a popup
 * grid of the same 13 whose items move the pager and the tabs together. The fragments are reached
 * through CateFragmentTest helpers. The last step waits for the chosen page's items, since they
 * load in the background.
 */
package com.calrito.app.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrito.app.R;
import com.calrito.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AhomeFragmentTest {

    @Test
    public void thirteenCategoryTabsAndTheMoreGridJumpsToTheChosenOne() throws Exception {
        MainActivity main = CateFragmentTest.startMain();
        Fragment home = CateFragmentTest.fragment(main.getSupportFragmentManager(), R.id.main_view_id, 0);
        TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.tablayut);
        assertEquals(13, tabs.getTabCount());
        assertEquals("女装", tabs.getTabAt(1).getText());
        assertEquals("其它", tabs.getTabAt(12).getText());

        // Tapping entry 8, 数码, closes the popup and selects position 8 in both the ViewPager and
        // the TabLayout, keeping them in step.
        home.getView().findViewById(R.id.more_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup grid = (ViewGroup) popup.getContentView().findViewById(R.id.pop_cate_list);
        assertEquals(13, grid.getChildCount());
        assertEquals("数码", ((TextView) grid.getChildAt(8).findViewById(R.id.pop_title)).getText());
        grid.getChildAt(8).performClick();
        assertFalse(popup.isShowing());
        ViewPager pages = (ViewPager) home.getView().findViewById(R.id.fl_ahome_view);
        assertEquals(8, pages.getCurrentItem());
        assertEquals(8, tabs.getSelectedTabPosition());
        // The chosen page loads its category.
        CateFragment shuma = CateFragmentTest.page(main, 8);
        com.calrito.app.TestSupport.waitFor(() -> CateFragmentTest.itemCount(shuma) > 0);
    }
}
