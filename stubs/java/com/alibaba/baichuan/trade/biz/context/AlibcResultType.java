// Stand-in for the Baichuan trade SDK's trade result types.
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART, TYPEPAY
}
