/*
 * Sets up app-wide services at startup: it keeps itself in a static field, installs the crash
 * handler, checks the Wi-Fi proxy and network state, starts the Alibc trade SDK, turns off Umeng's
 * automatic activity tracking and starts NetWorkStateService. The static abramApi field is shared
 * with BaseFragment, which fetches and sets it when it is needed.
 */
package com.calrito.app.base;

import android.app.Application;
import android.content.Intent;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.umeng.analytics.MobclickAgent;
import com.calrito.app.bean.AbramApi;
import com.calrito.app.sys.exception.MyCrashHandler;
import com.calrito.app.utils.NetWorkStateService;
import com.calrito.app.utils.NetWorkUtils;

/**
 * Describe:基类
 */
public class BaseApplication extends Application {

    //保存当前Application
    public static BaseApplication applic = null;
    //当前会话
    public static Session user;

    public static AbramApi abramApi=null;

    @Override
    public void onCreate() {
        super.onCreate();
        applic = this;
        //程序异常捕获记录
        MyCrashHandler catchHandler = MyCrashHandler.getInstance();
        catchHandler.init(getApplicationContext());
        //wifi检测获取状态
        NetWorkUtils.isWifiProxy(this);
        NetWorkUtils.initNetStatus(this);
        //阿里百川
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });

        //友盟统计 true的话 启动 activity 统计
        MobclickAgent.openActivityDurationTrack(false);

        //启动网络监听服务
        startService(new Intent(this, NetWorkStateService.class));
    }

}
