package com.calrito.app.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.calrito.app.R;
import com.calrito.app.activity.SearchActivity;
import com.calrito.app.utils.AssetsUtil;
import com.calrito.app.webview.MyWebChromeClient;
import com.calrito.app.webview.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Describe:基于webview的公用活动
 */
public class BaseWebActivity extends BaseActivity {

    @Bind(R.id.search_back)
    View search_back;//后退
    @Bind(R.id.main_sou)
    View main_sou;//搜索框
    @Bind(R.id.baseweb_webview)
    ProgressWebView mWebView;
    @Bind(R.id.head_close)
    View head_close;

    //页面是否加载出错
    private boolean isError = false;
    //历史记录位置
    private int currentIndex = 0;
    /**
     * cursor walks back from currentIndex through the history, and skipCout counts the entries
     * stepped over.
     */
    private int cursor = 0;
    //过滤次数
    private int skipCout = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_baseweb;
    }

    /**
     * 递归查找返回的url
     * 过滤登录url导致返回无效
     *
     * @param webBackForwardList
     */
    private void filterLoginUrl(WebBackForwardList webBackForwardList) {
        // Example: history is [home, A, login, B] and we are at B (index 3). Index 2 is a login
        // page, so skipCout becomes 1. Index 1 is A, which differs from B, so goBackOrForward(-2)
        // lands on A. If cursor is already 0, it jumps back to the first page.
        if (cursor > 0) {

            //current
            WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
            String clikUrl = webHistoryItem.getUrl();

            cursor = cursor - 1;
            //pre
            WebHistoryItem prePos = webBackForwardList.getItemAtIndex(cursor);
            String preUrl = prePos.getUrl();
            if ((preUrl.contains("login.m.taobao.com") || preUrl.contains("passport.taobao.com") || preUrl.contains("reg.taobao.com"))) {
                //继续过滤
                skipCout++;
                filterLoginUrl(webBackForwardList);
            } else {
                try {
                    // Decoded forms are compared, so the same page with a differently encoded
                    // query counts as equal. If decoding fails, as on a stray '%', nothing happens.
                    String preUrl_de = URLDecoder.decode(preUrl, "UTF-8");
                    String clikUrl_de = URLDecoder.decode(clikUrl, "UTF-8");
                    //直接退出webview
                    if (preUrl_de.equals(clikUrl_de) && cursor == 0) {
                        finish();
                    } else if (preUrl_de.equals(clikUrl_de)) {
                        skipCout++;
                        filterLoginUrl(webBackForwardList);
                    } else {
                        //回退处理
                        int index = -1 * (skipCout + 1);
                        mWebView.goBackOrForward(index);
                    }

                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                }
            }
        } else {
            //返回主页
            int index = -1 * currentIndex;
            mWebView.goBackOrForward(index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.setIni(this);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //后退处理
                if (isError) {
                    //关闭处理
                    finish();
                    return;
                }
                // The toolbar back button skips login pages and repeats of the current page. The
                // system back key in onBackPressed only steps one entry.
                if (mWebView.canGoBack()) {
                    //弹出登录页面的处理
                    WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
                    // The recursion reads only this copy of the history, taken once per click.
                    currentIndex = webBackForwardList.getCurrentIndex();
                    cursor = currentIndex;
                    // Each click counts its own skipped entries.
                    skipCout = 0;
                    filterLoginUrl(webBackForwardList);
                } else {
                    //主页
                    //关闭处理
                    finish();
                }
            }
        });
        main_sou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseWebActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        head_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // Reset so an earlier error does not make back close the page.
        isError = false;
        String url = getIntent().getStringExtra("url");
        if (url != null && !"".equals(url.trim())) {

            // Protocol-relative links get https. Only URLs starting with http are loaded, and the
            // WebView clients are set only then. A null or blank url leaves the page empty.
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            if (url.startsWith("http")) {
                mWebView.setWebViewClient(new MyWebViewClient());
                mWebView.setWebChromeClient(new MyWebChromeClient());
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //后退处理
        if (isError) {
            //关闭处理
            finish();
            return;
        }
        if (mWebView.canGoBack()) {
            //后退
            mWebView.goBack();
        } else {
            //主页
           super.onBackPressed();
        }
    }


    /**
     * @Describe WebView使用的WebViewClient
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        // 在结构发生错误时进行页面跳转
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //连接失败 -2
            //连接超时 -8
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
                // Only these two show the local error page. Setting isError makes both back paths
                // close the activity instead of walking history.
                isError = true;
                String data = AssetsUtil.getFromAssets(BaseWebActivity.this, "error.html");
                view.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
                return;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        /**
         * Same rule as the older overload, which is the one used below API 23. Only the page
         * itself counts; a failed image or script leaves the page shown.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            //连接失败 -2
            //连接超时 -8
            if (request.isForMainFrame() && (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_TIMEOUT)) {
                isError = true;
                String data = AssetsUtil.getFromAssets(BaseWebActivity.this, "error.html");
                view.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
                return;
            }
            super.onReceivedError(view, request, error);
        }

        // 非http链接交给外部应用打开
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same protocol-relative handling as initData.
            if (url.startsWith("//")) {
                url = "https:" + url;
            }

            if (!url.startsWith("http")) {
                // Other schemes go to whatever app handles them. If none does, startActivity
                // throws, the exception is dropped, and loading falls through to the WebView.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
