/*
 * Drives AlibcProxyActivity under Robolectric through its intent extras and checks what its web
 * view loads, which title it shows and which toast it raises. Each test builds a fresh activity
 * with open, which stores it in the proxy field, so title and the view lookups always read the
 * latest one. The trade SDK's static init state is set within a test and put back to 2 after each
 * one, because a static value outlives the test that changed it in the same run.
 */
package com.calrito.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.calrito.app.R;
import com.calrito.app.utils.AssetsUtil;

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
public class AlibcProxyActivityTest {

    /**
     * The activity last built by open; title and every click act on it, so a second open in one
     * test redirects all later lookups to the new activity.
     */
    private AlibcProxyActivity proxy;

    @After
    public void tearDown() {
        // Puts the shared static state back to 2, the value under which the orders test expects
        // the page to load, so a test that left it at 0 cannot hold back the next.
        AlibcTradeSDK.initState.state = 2;
    }

    /** Opens the trade page as the app's routing does: action, and for urls the url and title. */
    private ShadowWebView open(String action, String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlibcProxyActivity.class);
        // Without an action no extras are put at all; the last case in
        // eachActionOpensItsPageWithItsTitle uses this to reach the error toast.
        if (action != null) {
            intent.putExtra("action", action).putExtra("url", url).putExtra("title", title);
        }
        // setup runs create, start and resume, so whatever the activity loads while starting has
        // already been requested when the shadow is returned.
        proxy = Robolectric.buildActivity(AlibcProxyActivity.class, intent).setup().get();
        return shadowOf((WebView) proxy.findViewById(R.id.baseweb_webview));
    }

    private String title() {
        return ((TextView) proxy.findViewById(R.id.shengqian_title)).getText().toString();
    }

    @Test
    public void ordersOpenInItsOwnWebViewOnceTheTradeSdkIsReady() {
        // With state 0 nothing may load yet; after it turns to 2, idling the main looper for 2 s
        // lets the activity's pending check find the SDK ready and load the orders page.
        AlibcTradeSDK.initState.state = 0;
        ShadowWebView web = open("order", null, null);
        assertNull(web.getLastLoadedUrl());
        AlibcTradeSDK.initState.state = 2;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("stub-trade://orders?type=0&all=true", web.getLastLoadedUrl());
        assertEquals("我的订单", title());
    }

    @Test
    public void eachActionOpensItsPageWithItsTitle() {
        assertEquals("stub-trade://cart", open("cart", null, null).getLastLoadedUrl());
        assertEquals("我的购物车", title());
        assertEquals("https://shop.calrito.invalid/a", open("url", "https://shop.calrito.invalid/a", "店铺").getLastLoadedUrl());
        assertEquals("店铺", title());
        assertEquals("https://shop.calrito.invalid/b", open("urlpid", "https://shop.calrito.invalid/b", "好店").getLastLoadedUrl());
        assertEquals("好店", title());

        // The share action has no page: the test expects no load and a toast instead.
        assertNull(open("share", null, null).getLastLoadedUrl());
        assertEquals("亲,我们是有底线的,请返回操作哦.", ShadowToast.getTextOfLatestToast());
        assertNull(open(null, null, null).getLastLoadedUrl());
        assertEquals("亲,出错代码001.联系攻城狮QQ10000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshBackAndTheErrorPage() {
        ShadowWebView web = open("url", "https://shop.calrito.invalid/a", "店铺");
        // The shadow does not build history from loads, so entries are pushed by hand; two entries
        // let the first back click go back instead of finishing.
        web.pushEntryToHistory("https://shop.calrito.invalid/a");
        web.pushEntryToHistory("https://shop.calrito.invalid/b");
        proxy.findViewById(R.id.head_refesh).performClick();
        assertEquals(1, web.getReloadInvocations());
        proxy.findViewById(R.id.search_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(proxy.isFinishing());

        // After an error the view shows the assets' error.html loaded as data; refresh must then
        // load the failed url again rather than reload, so the reload count stays at 1.
        web.getWebViewClient().onReceivedError((WebView) proxy.findViewById(R.id.baseweb_webview),
                WebViewClient.ERROR_HOST_LOOKUP, "", "https://shop.calrito.invalid/a");
        assertEquals(AssetsUtil.getFromAssets(proxy, "error.html"), web.getLastLoadDataWithBaseURL().data);
        // Refresh loads the page again instead of reloading the error page.
        proxy.findViewById(R.id.head_refesh).performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals("https://shop.calrito.invalid/a", web.getLastLoadedUrl());
        web.pushEntryToHistory("https://shop.calrito.invalid/c");
        // After the error page, back is expected to close the activity even though history still
        // holds entries.
        proxy.findViewById(R.id.search_back).performClick();
        assertTrue(proxy.isFinishing());

        // The cart, whose url the SDK makes, loads again the same way.
        web = open("cart", null, null);
        // A fresh cart page: after a timeout, refresh is expected to load the cart url again with
        // no reload at all on this new view.
        web.getWebViewClient().onReceivedError((WebView) proxy.findViewById(R.id.baseweb_webview),
                WebViewClient.ERROR_TIMEOUT, "", "stub-trade://cart");
        proxy.findViewById(R.id.head_refesh).performClick();
        assertEquals(0, web.getReloadInvocations());
        assertEquals("stub-trade://cart", web.getLastLoadedUrl());
    }
}
