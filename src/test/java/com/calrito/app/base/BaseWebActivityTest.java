/*
 * Exercises BaseWebActivity, a WebView screen opened with a url extra, through Robolectric's
 * ShadowWebView. It covers which urls load, how non-http schemes leave the app, the progress bar,
 * the error page, and the back walk through history. open builds a fresh activity on every call
 * and stores it and its ProgressWebView in web and view. back and the assertions use those fields,
 * so each open replaces the screen the previous call made. History is faked by pushing entries
 * onto the shadow.
 */
package com.calrito.app.base;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrito.app.R;
import com.calrito.app.activity.SearchActivity;
import com.calrito.app.utils.AssetsUtil;
import com.calrito.app.webview.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    private BaseWebActivity web;
    private ProgressWebView view;

    /** Opens the browser as the app does, with a url extra, and pushes the pages visited. */
    private ShadowWebView open(String url, String... visited) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class).putExtra("url", url);
        web = Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
        view = (ProgressWebView) web.findViewById(R.id.baseweb_webview);
        ShadowWebView shadow = shadowOf((WebView) view);
        // Entries are pushed in argument order.
        for (String page : visited) {
            shadow.pushEntryToHistory(page);
        }
        return shadow;
    }

    private void back() {
        web.findViewById(R.id.search_back).performClick();
    }

    @Test
    public void loadsWithProgressOpensSearchAndShowsTheErrorPageOnHostLookupFailure() {
        // A scheme-relative address gets https before it is loaded.
        ShadowWebView shadow = open("//m.calrito.invalid/a");
        assertEquals("https://m.calrito.invalid/a", shadow.getLastLoadedUrl());
        // Progress below 100 shows the bar at that value; 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, view.progressbar.getVisibility());
        assertEquals(40, view.progressbar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, view.progressbar.getVisibility());
        web.findViewById(R.id.main_sou).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // A host lookup failure on the current page replaces the page with the error.html asset,
        // loaded as data.
        shadow.pushEntryToHistory("https://m.calrito.invalid/a");
        shadow.pushEntryToHistory("https://m.calrito.invalid/b");
        shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "", "https://m.calrito.invalid/b");
        assertEquals(AssetsUtil.getFromAssets(web, "error.html"), shadow.getLastLoadDataWithBaseURL().data);
        // Back from the error page finishes the screen.
        back();
        assertTrue(web.isFinishing());
    }

    @Test
    public void onlyHttpUrlsLoadAndOtherSchemesGoToAnOutsideApp() {
        // An http url loads as given, while a url in another scheme is never loaded at all.
        assertEquals("http://m.calrito.invalid/a", open("http://m.calrito.invalid/a").getLastLoadedUrl());
        assertNull(open("tbopen://item?id=1").getLastLoadedUrl());

        WebViewClient client = open("https://m.calrito.invalid/a").getWebViewClient();
        // shouldOverrideUrlLoading returns true for another scheme and hands the url to a VIEW
        // intent. For a scheme-relative web address it returns false, leaving the load to the
        // WebView, and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "tbopen://item?id=1"));
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("tbopen://item?id=1", outside.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, "//m.calrito.invalid/b"));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void backSkipsLoginPagesAndRepeatsOrClosesAndCloseCloses() {
        ShadowWebView shadow = open("https://m.calrito.invalid/home", "https://m.calrito.invalid/home",
                "https://m.calrito.invalid/a", "https://login.m.taobao.com/login.htm", "https://m.calrito.invalid/b");
        // Back passes over the login page and lands on index 1.
        back();
        assertEquals(1, view.copyBackForwardList().getCurrentIndex());

        // The same page again, once encoded: both are skipped.
        open("https://m.calrito.invalid/home", "https://m.calrito.invalid/home",
                "https://m.calrito.invalid/s?q=%E5%A5%B3", "https://m.calrito.invalid/s?q=女");
        // Entries that are equal after percent-decoding count as the same page, so back reaches
        // index 0 and the screen stays open.
        back();
        assertEquals(0, view.copyBackForwardList().getCurrentIndex());
        assertFalse(web.isFinishing());

        // When every entry is the same page there is nowhere else to go, so back finishes.
        open("https://m.calrito.invalid/b", "https://m.calrito.invalid/b", "https://m.calrito.invalid/b");
        back();
        assertTrue(web.isFinishing());

        // A single page also makes back finish.
        open("https://m.calrito.invalid/b");
        back();
        assertTrue(web.isFinishing());

        open("https://m.calrito.invalid/a", "https://m.calrito.invalid/a", "https://m.calrito.invalid/b");
        // The close button finishes the screen even with history left.
        web.findViewById(R.id.head_close).performClick();
        assertTrue(web.isFinishing());

        // A walk that ends on the first page leaves no count behind for the next walk.
        shadow = open("https://m.calrito.invalid/a", "https://login.m.taobao.com/login.htm", "https://m.calrito.invalid/a");
        back();
        assertEquals(0, view.copyBackForwardList().getCurrentIndex());
        shadow.pushEntryToHistory("https://m.calrito.invalid/b");
        shadow.pushEntryToHistory("https://m.calrito.invalid/c");
        back();
        assertEquals(1, view.copyBackForwardList().getCurrentIndex());

        // A stray '%' in an address does not crash the walk.
        open("https://m.calrito.invalid/a", "https://m.calrito.invalid/a", "https://m.calrito.invalid/s?q=100%");
        // Back from the entry with the stray '%' leaves the screen open.
        back();
        assertFalse(web.isFinishing());
    }

    @Test
    public void timeOutShowsTheErrorPageOtherErrorsKeepHistory() {
        ShadowWebView shadow = open("https://m.calrito.invalid/a", "https://m.calrito.invalid/a", "https://m.calrito.invalid/b");
        // A connect error keeps the page: nothing is loaded as data, and system back steps to
        // index 0 instead of finishing.
        shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "", "https://m.calrito.invalid/b");
        assertNull(shadow.getLastLoadDataWithBaseURL());
        web.onBackPressed();
        assertEquals(0, view.copyBackForwardList().getCurrentIndex());
        assertFalse(web.isFinishing());

        // A timeout loads the error page with base url about:blank, and back then finishes.
        shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "", "https://m.calrito.invalid/a");
        assertEquals("about:blank", shadow.getLastLoadDataWithBaseURL().baseUrl);
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // From API 23 on: an image that fails to load keeps the page; the page failing does not.
        shadow = open("https://m.calrito.invalid/a", "https://m.calrito.invalid/a", "https://m.calrito.invalid/b");
        // The request-based callback swaps in the error page only when the failing request is for
        // the main frame.
        shadow.getWebViewClient().onReceivedError(view, request(false), hostLookupError());
        assertNull(shadow.getLastLoadDataWithBaseURL());
        shadow.getWebViewClient().onReceivedError(view, request(true), hostLookupError());
        assertEquals("about:blank", shadow.getLastLoadDataWithBaseURL().baseUrl);
    }

    /**
     * A dynamic proxy implements WebResourceRequest: isForMainFrame returns the flag, and every
     * other method returns the same Uri, so only methods that return a Uri or a boolean can be
     * called on it.
     */
    private static WebResourceRequest request(boolean page) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> "isForMainFrame".equals(method.getName()) ? page : Uri.parse("https://m.calrito.invalid/b"));
    }

    /**
     * Supplies only the host lookup code and an empty description, which is all the error callback
     * reads.
     */
    private static WebResourceError hostLookupError() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "";
            }
        };
    }
}
