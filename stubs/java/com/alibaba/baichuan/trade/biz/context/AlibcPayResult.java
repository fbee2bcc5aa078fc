// Stand-in for the Baichuan trade SDK's pay result: the ids of the orders paid.
package com.alibaba.baichuan.trade.biz.context;

import java.util.List;

public class AlibcPayResult {
    public List<String> paySuccessOrders;
}
