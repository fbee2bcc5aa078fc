// Stand-in for the Baichuan trade SDK's page base: a page is a url of the stand-in's own.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    public abstract String getUrl();
}
