/*
 * Opens coupon and shop links for the screens that extend it, once the server settings in
 * BaseApplication.abramApi are known. alibcShowUrl waits on afterInitDo. afterInitDo uses the
 * cached settings at once, or else fetches them with HttpMethods.initDatas and parses the JSON
 * with Gson before it calls back. The go_my_web setting then chooses between launching an app by
 * intent and handing the link to the trade SDK. isInstalled and aliPayIntent ask the package
 * manager which apps the intent route can use.
 */
package com.calrito.app.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.google.gson.Gson;
import com.calrito.app.bean.initDatas;
import com.calrito.app.callback.CallBack;
import com.calrito.app.callback.DemoTradeCallback;
import com.calrito.app.utils.CommonTool;
import com.calrito.app.utils.HttpMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import rx.Subscriber;

/**
 * Base activity that opens coupon links as BaseFragment does.
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    /**
     * With abramApi.go_my_web: the Taobao app if installed, else Alipay if installed, else the
     * in-app BaseWebActivity. Without it: the trade SDK, falling back to H5.
     */
    protected void alibcShowUrl(final String url) {
        // Every path below reads abramApi, so the work waits until afterInitDo has loaded it.
        afterInitDo(new CallBack() {
            @Override
            public void callback() {
                AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
                showParams.setClientType("taobao");
                showParams.setBackUrl("alisdk://");
                // With go_my_web set and the Taobao app installed, this branch falls through to
                // the SDK call below with no H5 fallback mode set.
                if (BaseApplication.abramApi.go_my_web) {
                    if (!isInstalled("com.taobao.taobao")) {
                        Intent intent = aliPayIntent(url);
                        // aliPayIntent returns null when no activity can take the alipayqr link,
                        // so the in-app web page is the last resort.
                        if (intent == null) {
                            intent = new Intent(BaseActivity.this, BaseWebActivity.class);
                            intent.putExtra("url", url);
                        }
                        startActivity(intent);
                        return;
                    }
                } else {
                    // Only in this branch does a failed native open fall back to an H5 page.
                    showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                }
                AlibcTrade.openByUrl(BaseActivity.this, "", url, null, new WebViewClient(), new WebChromeClient(),
                        showParams, new AlibcTaokeParams("", "", ""), new HashMap<String, String>(), new DemoTradeCallback());
            }
        });
    }

    private boolean isInstalled(String pkgName) {
        try {
            // getPackageInfo throws for an unknown package instead of returning null, so the catch
            // is the "not installed" answer.
            return getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Intent aliPayIntent(String url) {
        try {
            // The whole link is URL-encoded so its own ? and & stay inside the url parameter
            // instead of splitting the outer query.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "alipayqr://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url, "UTF-8")));
            // resolveActivity is null when no installed app handles the scheme, so callers get
            // null rather than an intent that would fail to start.
            return intent.resolveActivity(getPackageManager()) == null ? null : intent;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Runs afterInit once abramApi is known, loading it first when needed.
     */
    public void afterInitDo(final CallBack afterInit) {
        // Fast path: settings cached by an earlier load run the callback synchronously, on the
        // caller's thread.
        if (CommonTool.isNotEmpty(BaseApplication.abramApi)) {
            afterInit.callback();
            return;
        }
        HttpMethods.getInstance().initDatas(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                // onNext arrives on the main thread (see HttpMethods.toSubscribe), so the callback
                // may touch views.
                initDatas datas = new Gson().fromJson(s, initDatas.class);
                // An answer with empty abramapi keeps the previous value instead of clearing it.
                if (CommonTool.isNotEmpty(datas.abramapi)) {
                    BaseApplication.abramApi = datas.abramapi;
                }
                // The screen may have closed while the request ran, and then the callback is
                // skipped. If the answer carried no settings, or the request failed (onError does
                // nothing), the callback never runs.
                if (!activityIsNull() && CommonTool.isNotEmpty(BaseApplication.abramApi)) {
                    afterInit.callback();
                }
            }
        });
    }
}
