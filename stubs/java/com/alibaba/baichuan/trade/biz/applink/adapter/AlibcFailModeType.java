// Stand-in for the Baichuan trade SDK's fail modes for opening a native app.
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    None, AlibcNativeFailModeJumpH5
}
