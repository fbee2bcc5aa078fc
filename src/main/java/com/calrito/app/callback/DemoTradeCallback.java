/*
 * Handles trade results from the Alibc trade flow. For cart and pay results, and for failures, it
 * builds a JSONObject holding a code and a message. Other success types fall through and do
 * nothing.
 */
package com.calrito.app.callback;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易回调示例
 */

public class DemoTradeCallback implements AlibcTradeCallback {
    private Activity modContext = null;

    public DemoTradeCallback() {
    }

    public DemoTradeCallback(Activity activity) {
        this.modContext = activity;
    }

    @Override
    public void onTradeSuccess(AlibcTradeResult tradeResult) {
        // Cart and pay results are told apart by resultType, and payResult is read only in the pay
        // branch.
        if (tradeResult.resultType.equals(AlibcResultType.TYPECART)) {

            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 1);
                obj.put("msg", "加购成功");
            } catch (JSONException e) {
                // The exception is printed and not rethrown, so the callback still returns
                // normally.
                e.printStackTrace();
            }

        } else if (tradeResult.resultType.equals(AlibcResultType.TYPEPAY)) {
            //支付结果成功
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 1);
                // The pay result's paySuccessOrders is stored under orderid, next to code 1.
                obj.put("orderid", tradeResult.payResult.paySuccessOrders);
                obj.put("msg", "支付成功!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onFailure(int errCode, String errMsg) {
        //errMsg中为失败信息/或取消支付
        JSONObject obj = new JSONObject();
        // Every failure gives code 0, with errCode and errMsg added to the end of the message
        // text.
        try {
            obj.put("code", 0);
            obj.put("msg", "App出错了,请火速联系攻城狮QQ：12345678[错误码=" + errCode + " / 错误消息=" + errMsg + "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
