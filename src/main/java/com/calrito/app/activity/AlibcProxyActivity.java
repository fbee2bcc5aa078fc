/*
 * Hosts Alibaba trade pages in a progress web view once the trade SDK is ready. onCreate wires the
 * back, close and refresh buttons, then either calls initData at once or polls the SDK state every
 * two seconds through isOkRun. initData builds the show, taoke and extra parameters and picks a
 * show method from the intent's "action" extra. Each show method hands the web view and both
 * clients to AlibcTrade. MyWebViewClient swaps in a bundled error page on timeouts and lookup
 * failures and sets isError and originalUrl, which the buttons and the back key read to choose
 * between closing, going back, reloading or retrying.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.calrito.app.R;
import com.calrito.app.base.BaseActivity;
import com.calrito.app.callback.DemoTradeCallback;
import com.calrito.app.utils.AssetsUtil;
import com.calrito.app.webview.MyWebChromeClient;
import com.calrito.app.webview.ProgressWebView;
import com.youth.banner.WeakHandler;

import java.util.HashMap;
import java.util.Map;

public class AlibcProxyActivity extends BaseActivity {

    @Bind(R.id.baseweb_webview)
    ProgressWebView mWebView;
    @Bind(R.id.search_back)
    View search_back;
    @Bind(R.id.shengqian_title)
    TextView shengqian_title;//标题
    @Bind(R.id.head_close)
    View close;//关闭按钮
    @Bind(R.id.head_refesh)
    View refesh;//刷新按钮
    private String originalUrl;
    private WeakHandler handler = new WeakHandler();
    private int xunhuai = 0;//等待SDK初始化的重试次数

    /**
     * MyWebViewClient sets this on a timeout or host lookup failure, and initData clears it. While
     * it is true, back closes the activity and refresh loads originalUrl.
     */
    private boolean isError = false;
    private MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
    private MyWebViewClient myWebViewClient = new MyWebViewClient();

    protected int getLayout() {
        return R.layout.activity_baseproxy_alibc;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView.setIni(this);

        //返回上一个页面或退出
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the error page the history is not walked back and the activity closes
                // instead.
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

        //关闭界面
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //刷新界面
        refesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isError) {
                    // After an error the web view shows error.html loaded under about:blank, so a
                    // plain reload would only redraw it. Loading originalUrl retries the page that
                    // failed, and reload is used only when no URL was recorded.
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

        // No AlibcTrade call is made until initState.state reads 2; until then loading waits in
        // isOkRun.
        if (AlibcTradeSDK.initState.state != 2) {
            isOkRun();
        } else {
            initData();
        }
    }


    /**
     * Shows the progress bar at 10 and posts a check two seconds later; each check that still
     * finds the SDK not ready calls isOkRun again. xunhuai counts the checks: the first runs at
     * about 2 s with xunhuai 1. The eighth runs at about 16 s with xunhuai 8 and schedules nothing
     * more, so from then on initData is not reached through this path.
     */
    private void isOkRun() {
        if (mWebView.progressbar.getVisibility() != View.VISIBLE) {
            mWebView.progressbar.setVisibility(View.VISIBLE);
        }
        mWebView.progressbar.setProgress(10);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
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

        alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native);
        alibcShowParams.setBackUrl("alisdk://");

        exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        exParams.put("calrito", "咸鱼App");

        //这里是构建的淘客参数
        alibcTaokeParams = new AlibcTaokeParams("", "", "");
        alibcTaokeParams.adzoneid = "YOUR_ADZONE_ID";
        alibcTaokeParams.pid = "YOUR_PID";
        alibcTaokeParams.subPid = "YOUR_PID";
        alibcTaokeParams.extraParams = new HashMap<>();
        alibcTaokeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APPKEY");

        try {
            Intent intent = getIntent();
            //这里是得到动作用来判断是哪个按钮被按了
            String action = intent.getStringExtra("action");
            // A missing "action" extra makes trim throw a NullPointerException, which the catch
            // below turns into the 001 toast, as it does for any exception from the show methods.
            // An unrecognised action only shows the first toast.
            if ("cart".equals(action.trim())) {

                showCart();// 购物车
            } else if ("order".equals(action.trim())) {

                showOrder();//订单
            } else if ("url".equals(action.trim())) {

                String url = intent.getStringExtra("url");
                String title = intent.getStringExtra("title");
                showUrl(url, title);
            } else if ("urlpid".equals(action.trim())) {

                String url = intent.getStringExtra("url");
                String title = intent.getStringExtra("title");
                showUrlWithPID(url, title);
            } else {

                Toast.makeText(this, "亲,我们是有底线的,请返回操作哦.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

            Toast.makeText(this, "亲,出错代码001.联系攻城狮QQ10000", Toast.LENGTH_LONG).show();
        }
    }

    //带淘客参数打开网址
    public void showUrlWithPID(String url, String title) {

        shengqian_title.setText(title);
        originalUrl = url;

        // Opens the URL through AlibcTrade with the taoke and extra parameters from initData, in
        // this activity's web view with its own clients, and reports to a new DemoTradeCallback.
        // originalUrl is kept here so refresh can use it after an error.
        AlibcTrade.openByUrl(this, "", url, mWebView, myWebViewClient, myWebChromeClient, alibcShowParams, alibcTaokeParams, exParams, new DemoTradeCallback());
    }

    //打开网址
    public void showUrl(String url, String title) {
        shengqian_title.setText(title);
        originalUrl = url;
        AlibcTrade.openByUrl(this, "", url, mWebView, myWebViewClient, myWebChromeClient, alibcShowParams, alibcTaokeParams, exParams, new DemoTradeCallback());
    }

    //显示订单
    public void showOrder() {
        shengqian_title.setText("我的订单");
        AlibcBasePage alibcBasePage = new AlibcMyOrdersPage(0, true);
        // Cart and order pages are opened by page object instead of URL and leave originalUrl
        // unset, so after an error refresh retries the failing URL recorded by MyWebViewClient.
        AlibcTrade.openByBizCode(this, alibcBasePage, mWebView, myWebViewClient, myWebChromeClient, "cart", alibcShowParams, alibcTaokeParams,
                exParams, new DemoTradeCallback());
    }

    //显示购物车
    public void showCart() {
        shengqian_title.setText("我的购物车");
        AlibcBasePage alibcBasePage = new AlibcMyCartsPage();
        AlibcTrade.openByBizCode(this, alibcBasePage, mWebView, myWebViewClient, myWebChromeClient, "cart", alibcShowParams, alibcTaokeParams,
                exParams, new DemoTradeCallback());
    }

    /**
     * These are built in initData and passed unchanged to every AlibcTrade call. They stay null
     * until initData has run, so the show methods depend on it running first.
     */
    private AlibcShowParams alibcShowParams;
    private AlibcTaokeParams alibcTaokeParams = null;
    private Map<String, String> exParams;


    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only timeouts and host lookup failures are replaced by error.html, which is read
            // through AssetsUtil. The failing URL is kept so refresh can retry it. All other
            // errors get WebViewClient's default handling.
            if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP) {
                isError = true;
                originalUrl = failingUrl;
                String data = AssetsUtil.getFromAssets(AlibcProxyActivity.this, "error.html");
                view.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * API 23+ form of the same check, for the page itself only. Older devices use the
         * four-argument callback above.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // isForMainFrame keeps a failed image or script from replacing a page that otherwise
            // loaded.
            if (request.isForMainFrame() && (error.getErrorCode() == ERROR_TIMEOUT || error.getErrorCode() == ERROR_HOST_LOOKUP)) {
                isError = true;
                originalUrl = request.getUrl().toString();
                String data = AssetsUtil.getFromAssets(AlibcProxyActivity.this, "error.html");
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

    /**
     * Every activity result is handed to the auth SDK's CallbackContext.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the back button, except that with no history the default back
        // handling runs instead of finish.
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
        // Removes any pending SDK check, so a poll cannot call initData after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
