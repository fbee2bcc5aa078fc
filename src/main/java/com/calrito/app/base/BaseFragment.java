/*
 * Base for fragments that inflate a layout chosen by the subclass, bind its views with ButterKnife
 * and then call init, and that open shopping links. alibcShowUrl goes through afterInitDo, which
 * uses the shared BaseApplication.abramApi or fetches it via initAppDatas. The link then opens in
 * the Taobao app, Alipay, BaseWebActivity or the Alibc SDK, depending on go_my_web and on which
 * apps are installed. fragmentIsNull guards each asynchronous step against a gone activity, and
 * onResume/onPause report page time to Umeng under the class name.
 */
package com.calrito.app.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.calrito.app.bean.initDatas;
import com.calrito.app.callback.CallBack;
import com.calrito.app.callback.DemoTradeCallback;
import com.calrito.app.utils.CommonTool;
import com.calrito.app.utils.HttpMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public abstract class BaseFragment extends Fragment {

    /**
     * Holds the inflated root once onCreateView has run, and stays null until then.
     */
    protected View mRootView = null;
    //友盟统计用
    protected final String MY_TAG = getClass().getSimpleName();

    //------------------------------------初始化---------------------
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This local shadows the field, and the field is assigned only after binding.
        View mRootView = inflater.inflate(getLayout(), container, false);
        // Binding happens before onViewCreated calls init, so subclasses can use bound views
        // inside init.
        ButterKnife.bind(this, mRootView);
        this.mRootView = mRootView;
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init(view);
    }

    protected abstract int getLayout();

    /**
     * 初始化数据
     */
    protected abstract void init(View view);

    //------------------------------------阿里百川-------------------------------------------------------

    /**
     * 阿里百川demo
     * @param url 浏览器地址
     * @param openType 打开方式
     */
    protected void alibcShowUrl(String url, OpenType openType) {
        // The link opens only once abramApi is known, so if that fetch fails, nothing opens.
        afterInitDo(new CallBack() {
            @Override
            public void callback() {
                // This may run after a network reply, by which time the activity may be gone.
                if (fragmentIsNull()) {
                    return;
                }

                // Reached only after afterInitDo found abramApi not empty. With go_my_web set, the
                // order is the Taobao app if installed, else Alipay, else the in-app web page.
                if (BaseApplication.abramApi.go_my_web) {
                    //优先走自己的浏览器
                    if (checkAppInstalled("com.taobao.taobao")){
                        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                        Map<String, String> trackParams =new HashMap<>();
                        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native);//生成参数对象
                        alibcShowParams.setClientType("taobao");
                        alibcShowParams.setBackUrl("alisdk://");
                        AlibcTrade.openByUrl(getActivity(), "", url, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, trackParams, new DemoTradeCallback());

                    }else {
                        //走支付宝
                        Intent intent = checkAliPayInstalled(url);
                        // checkAliPayInstalled returns null when no installed app handles the
                        // alipayqr link.
                        if (intent != null) {
                            // NEW_TASK together with CLEAR_TASK starts the handling app in a fresh
                            // task instead of on top of this one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            // BaseWebActivity reads the url extra and loads it only if it starts
                            // with http or //.
                            Intent intent2 = new Intent(getActivity(), BaseWebActivity.class);
                            intent2.putExtra("url", url);
                            startActivity(intent2);
                        }
                    }
                } else {
                    // Only this branch sets a mode for a failed native open; the go_my_web branch
                    // leaves the SDK default.
                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");//拼装淘客参数
                    Map<String, String> trackParams =new HashMap<>();
                    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native);//生成参数对象
                    alibcShowParams.setClientType("taobao");
                    alibcShowParams.setBackUrl("alisdk://");
                    //唤端失败时以h5形式打开
                    alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                    AlibcTrade.openByUrl(getActivity(), "", url, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, trackParams, new DemoTradeCallback());
                }
            }
        });
    }


    /**
     * If abramApi is present, afterInit runs at once. Otherwise it is fetched once, and afterInit
     * runs only if the reply arrives while the fragment is still attached and abramApi is then
     * known. A failed request never calls afterInit.
     */
    public void afterInitDo(CallBack afterInit) {
        if (CommonTool.isEmpty(BaseApplication.abramApi)) {
            //再主动加载一次
            initAppDatas(new CallBack() {
                @Override
                public void callback() {
                    // Re-checked because the reply comes later and initAppDatas calls back even
                    // when the reply carried no abramapi.
                    if (fragmentIsNull() || CommonTool.isEmpty(BaseApplication.abramApi)) {
                        return;
                    }
                    if (afterInit != null) {
                        afterInit.callback();
                    }
                }
            });
        } else if (afterInit != null) {
            afterInit.callback();
        }
    }

    /**
     * 初始化app参数
     * 异步加载
     */
    public void initAppDatas(final CallBack back) {
        // onError and onCompleted do nothing, so on a failed request back is never called.
        Subscriber subscriber = new Subscriber<String>(){
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onNext(String s) {
                // If the fragment is gone, the whole reply is dropped and abramApi is not stored
                // either.
                if (fragmentIsNull()) {
                    return;
                }
                Gson gson = new Gson();
                initDatas initDatas = gson.fromJson(s, com.calrito.app.bean.initDatas.class);

                // An empty abramapi leaves any earlier value in place instead of clearing it.
                if (CommonTool.isNotEmpty(initDatas.abramapi)) {
                    BaseApplication.abramApi = initDatas.abramapi;
                }

                if (back != null) {
                    back.callback();
                }
            }
        };
        // back runs only from onNext after a reply arrives, never directly from initAppDatas.
        HttpMethods.getInstance().initDatas(subscriber);
    }

    public boolean checkAppInstalled(String pkgName){
        // A null or empty name counts as not installed.
        if (pkgName == null || pkgName.isEmpty()){
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, and the empty
            // catch leaves packageInfo null, which maps to false.
            packageInfo = getActivity().getPackageManager().getPackageInfo(pkgName, 0);
        }catch (PackageManager.NameNotFoundException ex){
        }
        if (packageInfo == null){
            return false;
        }
        return true;
    }

    public Intent checkAliPayInstalled(String url) {
        Intent ret;
        try {
            String alipayqr = "alipayqr://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url, "UTF-8");
            Uri alipayqrUri = Uri.parse(alipayqr);
            ret = new Intent("android.intent.action.VIEW", alipayqrUri);
            // resolveActivity returns null when no activity handles the VIEW intent, which is how
            // a missing Alipay is detected.
            ComponentName componentName = ret.resolveActivity(getActivity().getPackageManager());
            // 未安装支付宝
            if (componentName == null) {
                ret = null;
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding is refused, the url is appended unencoded.
            String alipayqr = "alipayqr://platformapi/startapp?appId=20000067&url=" + url;
            Uri alipayqrUri = Uri.parse(alipayqr);
            ret = new Intent("android.intent.action.VIEW", alipayqrUri);
            ComponentName componentName = ret.resolveActivity(getActivity().getPackageManager());
            // 未安装支付宝
            if (componentName == null) {
                ret = null;
            }
        }

        return ret;
    }

    //判断当前fragment是不是还存在
    public boolean fragmentIsNull() {
        if (this != null) {
            if (getActivity() != null) {
                // isDestroyed exists only from API 17, so older devices use isFinishing instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity().isDestroyed()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (getActivity().isFinishing()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                // No activity means the fragment is detached, which counts as gone.
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the bound view fields before the fragment is destroyed.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    //----------------------------------友盟统计-----------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // MY_TAG, the subclass's simple name, labels the page in Umeng, and start and end pair up
        // through resume and pause.
        MobclickAgent.onPageStart(MY_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MY_TAG);
    }

}
