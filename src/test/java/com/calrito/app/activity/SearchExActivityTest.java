package com.calrito.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.base.BaseApplication;
import com.calrito.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchExActivityTest {

    private final BackendServer backend = TestSupport.backend();

    @After
    public void tearDown() throws Exception {
        BaseApplication.abramApi = null;
        backend.put("ali.json", new String(Files.readAllBytes(Paths.get("stubs/resources/backend/ali.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void showsTheBundlesSearchAndAnItemOpensItsCoupon() throws Exception {
        SearchExActivity a = start("连衣裙", "nvzhuang");
        assertEquals("连衣裙", ((TextView) a.findViewById(R.id.search_title)).getText().toString());
        // Six in the category from the first source, then seven from the second.
        TestSupport.waitFor(() -> SearchActivityTest.count(a) == 13);
        assertEquals("https://coupon.calrito.invalid/get?tid=500011&activityId=20011",
                SearchActivityTest.openItem(a, 0).getStringExtra("url"));
    }

    @Test
    public void categoryWithoutKeywordsReloadsOnPullDownAndItsSearchBoxOpensSearch() throws Exception {
        SearchExActivity a = start(null, "muying");
        assertEquals("咸鱼App", ((TextView) a.findViewById(R.id.search_title)).getText().toString());
        // Nine in the category, then the second source's first page of 20.
        TestSupport.waitFor(() -> SearchActivityTest.count(a) == 29);

        backend.put("ali.json", "[]");
        View pull = a.findViewById(R.id.pull_refresh_grid);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        TestSupport.waitFor(() -> SearchActivityTest.count(a) == 9);

        a.findViewById(R.id.sou_click).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static SearchExActivity start(String keywords, String cate) {
        Bundle ex = new Bundle();
        ex.putString("keywords", keywords);
        ex.putString("cate", cate);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchExActivity.class).putExtra("ex", ex);
        return Robolectric.buildActivity(SearchExActivity.class, intent).setup().get();
    }
}
