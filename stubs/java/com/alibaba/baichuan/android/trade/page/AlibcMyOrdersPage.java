// Stand-in for the Baichuan trade SDK's orders page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    private final int type;
    private final boolean allOrders;

    public AlibcMyOrdersPage(int type, boolean allOrders) {
        this.type = type;
        this.allOrders = allOrders;
    }

    @Override
    public String getUrl() {
        return "stub-trade://orders?type=" + type + "&all=" + allOrders;
    }
}
