/*
 * Opens AlibcWebActivity with a click url and a tid, as item lists do, and checks the coupon page
 * it loads after asking the test backend. The coupon url is built from the tid plus an activity id
 * taken from the click url, so several tests compare against COUPON, made from tid 500038 and id
 * 20038. Backend files a test replaces with put are restored after each test, and because answers
 * are handled on the main looper the checks wait through TestSupport.waitFor.
 */
package com.calrito.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.utils.AssetsUtil;
import com.calrito.app.webview.ProgressWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlibcWebActivityTest {

    /**
     * The result always carries the id under activityId, whichever key the click url used.
     */
    private static final String COUPON = "https://coupon.calrito.invalid/get?tid=500038&activityId=20038";

    private AlibcWebActivity page;

    @After
    public void tearDown() throws Exception {
        TestSupport.restoreBackend();
    }

    /** Opens the page as the item lists do, with the item's click url and tid. */
    private ShadowWebView open(String url, String tid) {
        // Starts the backend before the activity so its coupon request has a server to reach.
        TestSupport.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlibcWebActivity.class)
                .putExtra("url", url).putExtra("tid", tid);
        page = Robolectric.buildActivity(AlibcWebActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.baseweb_webview));
    }

    private void showsCoupon(ShadowWebView web, String coupon) throws Exception {
        // The coupon url is loaded only after the backend answer is handled on the main looper, so
        // the load is awaited rather than read at once.
        TestSupport.waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(coupon, web.getLastLoadedUrl());
    }

    @Test
    public void itemsCouponLinkIsShownInItsOwnWebView() throws Exception {
        ShadowWebView web = open("https://coupon.calrito.invalid/c?tid=500038&activity_id=20038", "500038");
        showsCoupon(web, COUPON);
        page.findViewById(R.id.head_share).performClick();
        assertEquals("亲,此功能下个版本不见不散.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activityIdComesFromCouponidOrActivityIdFirst() throws Exception {
        // Three cases: a bare couponid=20038; a url with both activity_id=1 and activityId=20038,
        // where 20038 is the one expected; and a url with neither, which yields the tid alone.
        showsCoupon(open("couponid=20038", "500038"), COUPON);
        showsCoupon(open("https://coupon.calrito.invalid/c?activity_id=1&activityId=20038", "500038"), COUPON);
        showsCoupon(open("https://item.calrito.invalid/i?id=500005", "500005"),
                "https://coupon.calrito.invalid/get?tid=500005");
    }

    @Test
    public void missingUrlOrTidShowsTheToast() {
        // A blank url and a missing tid each stop before any load; the toast record is reset first
        // so each case has to raise its own toast.
        for (String[] extras : new String[][]{{" ", "500038"}, {"couponid=20038", null}}) {
            ShadowToast.reset();
            assertNull(open(extras[0], extras[1]).getLastLoadedUrl());
            assertEquals("亲,网络拥堵...请返回重试!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFailedCouponRequestEndsTheProgressWithAToast() throws Exception {
        // An empty JSON object as goods.json makes the coupon answer unusable; the progress bar
        // must then be hidden, not left running.
        TestSupport.backend().put("goods.json", "{}");
        open("couponid=20038", "500038");
        TestSupport.waitFor(() -> "亲,网络拥堵...请返回重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((ProgressWebView) page.findViewById(R.id.baseweb_webview)).progressbar.isShown());
    }

    @Test
    public void afterAnErrorRefreshLoadsTheCouponAgainAndBackCloses() throws Exception {
        ShadowWebView web = open("couponid=20038", "500038");
        showsCoupon(web, COUPON);
        page.findViewById(R.id.head_refesh).performClick();
        assertEquals(1, web.getReloadInvocations());

        // After the error, refresh is expected to load COUPON again instead of calling reload a
        // second time, and back then closes the page.
        web.getWebViewClient().onReceivedError((WebView) page.findViewById(R.id.baseweb_webview),
                WebViewClient.ERROR_TIMEOUT, "", COUPON);
        assertEquals(AssetsUtil.getFromAssets(page, "error.html"), web.getLastLoadDataWithBaseURL().data);
        web.pushEntryToHistory(COUPON);
        web.pushEntryToHistory("https://coupon.calrito.invalid/next");
        page.findViewById(R.id.head_refesh).performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals(COUPON, web.getLastLoadedUrl());
        page.findViewById(R.id.search_back).performClick();
        assertTrue(page.isFinishing());
    }
}
