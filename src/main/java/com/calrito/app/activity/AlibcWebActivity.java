/*
 * Loads a coupon page into a progress web view after a server lookup. onCreate wires the header
 * buttons and polls AlibcTradeSDK every two seconds until it is ready, for at most eight checks.
 * initData extracts an id from the "url" extra and calls high. Its Rx subscriber parses the JSON
 * reply with Gson, stores the coupon link in originalUrl, and only then attaches the web clients
 * and loads the link. MyWebViewClient, the buttons and the back key share isError and originalUrl,
 * and onDestroy cancels both the pending poll and the request.
 */
package com.calrito.app.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Bind;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.google.gson.Gson;
import com.calrito.app.R;
import com.calrito.app.base.BaseActivity;
import com.calrito.app.bean.High;
import com.calrito.app.utils.AssetsUtil;
import com.calrito.app.utils.HttpMethods;
import com.calrito.app.webview.MyWebChromeClient;
import com.calrito.app.webview.ProgressWebView;
import com.youth.banner.WeakHandler;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Waits for the SDK like AlibcProxyActivity. It then reads the "url" and "tid" extras, passes an
 * activity id to high() and shows the coupon link in its own web view. Share only shows a toast.
 */
public class AlibcWebActivity extends BaseActivity {

    @Bind(R.id.baseweb_webview)
    ProgressWebView mWebView;
    @Bind(R.id.search_back)
    View search_back;
    @Bind(R.id.head_close)
    View close;//关闭按钮
    @Bind(R.id.head_refesh)
    View refesh;//刷新按钮
    @Bind(R.id.head_share)
    View share;//分享按钮
    private String originalUrl;
    private WeakHandler handler = new WeakHandler();
    private int xunhuai = 0;//等待SDK初始化的重试次数
    /**
     * It starts as an empty subscription, so onDestroy can unsubscribe even when high never ran.
     */
    private Subscription highRequest = Subscriptions.empty();

    private boolean isError = false;
    private Gson gson = new Gson();
    private MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
    private MyWebViewClient myWebViewClient = new MyWebViewClient();

    protected int getLayout() {
        return R.layout.activity_baseweb_alibc;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isError) {
                    finish();
                } else {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }


            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        refesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isError) {
                    // The error handlers here leave originalUrl alone, so retrying it after an
                    // error loads the coupon link from high instead of redrawing the about:blank
                    // error page.
                    if ("".equals(originalUrl) || originalUrl == null) {
                        mWebView.reload();
                    } else {
                        mWebView.loadUrl(originalUrl);
                    }
                } else {
                    mWebView.reload();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AlibcWebActivity.this, "亲,此功能下个版本不见不散.", Toast.LENGTH_LONG).show();
            }
        });


        // initData and its request wait until initState.state reads 2.
        if (AlibcTradeSDK.initState.state != 2) {
            isOkRun();
        } else {
            initData();
        }
    }


    private void isOkRun() {
        if (this == null) {
            return;
        }
        if (mWebView.progressbar.getVisibility() != View.VISIBLE) {
            mWebView.progressbar.setVisibility(View.VISIBLE);
        }
        mWebView.progressbar.setProgress(10);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the eighth check, at about 16 s, no more checks are posted and the page is
                // never requested.
                xunhuai++;
                if (AlibcTradeSDK.initState.state != 2) {
                    if (xunhuai < 8) {
                        isOkRun();
                    }
                } else {
                    initData();

                }
            }
        }, 2000);
    }

    private void initData() {
        xunhuai = 0;
        isError = false;
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String tid = intent.getStringExtra("tid");


        // Both extras must be present, but only url is trimmed, so a tid made of spaces passes the
        // check. A failed check shows a toast and makes no request.
        if (url == null || "".equals(url.trim()) || tid == null || "".equals(tid)) {
            Toast.makeText(AlibcWebActivity.this, "亲,网络拥堵...请返回重试!", Toast.LENGTH_LONG).show();
        } else if (url.startsWith("couponid=")) {
            // "couponid=" has nine characters, so "couponid=123" yields "123" as the activity id
            // passed to high.
            url = url.substring(9);
            high(tid, url);

        } else {
            // Without the prefix, the query string is searched for activityId and then
            // activity_id. If neither is found, high still runs with an empty id.
            Map<String, String> map_data = URLParamTurnMap(url.trim());
            if (map_data.containsKey("activityId")) {
                high(tid, map_data.get("activityId"));
            } else if (map_data.containsKey("activity_id")) {
                high(tid, map_data.get("activity_id"));
            } else {
                high(tid, "");
            }
        }
    }

    public static Map<String, String> URLParamTurnMap(String URL) {
        Map<String, String> mapRequest = new HashMap<>();
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam != null) {
            String[] arrSplit = strUrlParam.split("[&]");
            for (String strSplit : arrSplit) {
                String[] arrSplitEqual = strSplit.split("[=]");
                //解析出键值
                if (arrSplitEqual.length > 1) {
                    //正确解析
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                } else {
                    if (!"".equals(arrSplitEqual[0])) {
                        //只有参数没有值，值记为空
                        mapRequest.put(arrSplitEqual[0], "");
                    }
                }
            }
        }
        return mapRequest;
    }

    ///
    /// 去掉URL中的路径，留下请求参数部分
    ///
    /// <param name="strURL">URL地址</param>
    /// <returns>请求参数</returns>
    private static String TruncateUrlPage(String strURL) {
        // Returns the text between the first and second '?', or null. "p?a=1" and "?a=1" both give
        // "a=1", since split keeps a leading empty part. "p?" gives null because split drops
        // trailing empty parts, and a one-character string is rejected by the length test.
        String strAllParam = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * Progress is set to 10 before the request.
     */
    private void high(String tid, String activity) {
        mWebView.progressbar.setProgress(10);

        // The subscription is kept in highRequest so onDestroy can cancel a reply that arrives
        // after the activity is gone.
        highRequest = HttpMethods.getInstance().high(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure nothing is loaded and originalUrl stays null, so refresh only reloads
                // the empty web view.
                mWebView.progressbar.setVisibility(View.GONE);
                Toast.makeText(AlibcWebActivity.this, "亲,网络拥堵...请返回重试!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(String resultResponse) {
                // The coupon_click_url from the High reply becomes originalUrl, which refresh
                // retries after an error. The clients are attached just before loading, so
                // timeouts on this load bring up the error page.
                originalUrl = gson.fromJson(resultResponse, High.class).getDatas().getCoupon_click_url();
                mWebView.setWebViewClient(myWebViewClient);
                mWebView.setWebChromeClient(myWebChromeClient);
                mWebView.loadUrl(originalUrl);
            }
        }, tid, activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the back button, except that with no history the default back
        // handling runs.
        if (isError) {
            finish();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        //关闭SDK
        AlibcTradeSDK.destory();
        handler.removeCallbacksAndMessages(null);
        // Cancels the high request as well as the pending SDK check, so neither callback touches
        // views after destroy.
        highRequest.unsubscribe();
        super.onDestroy();
    }


    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // originalUrl is not changed here, so refresh after an error reloads the coupon link
            // from high.
            if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP) {
                isError = true;
                String data = AssetsUtil.getFromAssets(AlibcWebActivity.this, "error.html");
                view.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * API 23+ form of the same check, for the page itself only.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // isForMainFrame keeps failing images or scripts from replacing the page.
            if (request.isForMainFrame() && (error.getErrorCode() == ERROR_TIMEOUT || error.getErrorCode() == ERROR_HOST_LOOKUP)) {
                isError = true;
                String data = AssetsUtil.getFromAssets(AlibcWebActivity.this, "error.html");
                view.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

}
