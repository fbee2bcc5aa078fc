/*
 * Implements AlibcTradeCallback with both methods empty, so success and failure results arrive and
 * nothing happens; the optional Activity is only stored.
 */
package com.calrito.app.callback;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public class TradeCallbackWithActivity implements AlibcTradeCallback {
    private Activity modContext = null;

    public TradeCallbackWithActivity() {
    }

    public TradeCallbackWithActivity(Activity activity) {
        modContext = activity;
    }


    @Override
    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
    }

    @Override
    public void onFailure(int errCode, String errMsg) {

    }
}
