// Stand-in for the Baichuan trade SDK's entry point: init always succeeds and reports ready.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    /** state: 0 before init, 2 ready. */
    public static class InitState {
        public int state;
    }

    public static final InitState initState = new InitState();

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        initState.state = 2;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Holds nothing to release; initState stays as it is, as trade screens open again later. */
    public static void destory() {
    }
}
