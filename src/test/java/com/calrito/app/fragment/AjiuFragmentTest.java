package com.calrito.app.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AjiuFragmentTest {

    @Test
    public void threeSectionsEachLoadTheirPriceBand() throws Exception {
        MainActivity main = CateFragmentTest.startMain();
        main.findViewById(R.id.rb_jiu).performClick();
        Fragment jiu = CateFragmentTest.fragment(main.getSupportFragmentManager(), R.id.main_view_id, 1);
        TabLayout tabs = (TabLayout) jiu.getView().findViewById(R.id.tablayut);
        assertEquals(3, tabs.getTabCount());
        assertEquals("29.9包邮", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        double[] bands = {0, 9.9, 19.9, 29.9};
        for (int s = 0; s < 3; s++) {
            final Fragment section = CateFragmentTest.fragment(jiu.getChildFragmentManager(), R.id.fl_id, s);
            TestSupport.waitFor(() -> CateFragmentTest.itemCount(section) == 20);
            for (int i = 0; i < 20; i++) {
                double price = (double) CateFragmentTest.item(section, i).get("nowprice");
                assertTrue(price > bands[s] && price <= bands[s + 1]);
            }
        }
    }
}
