/*
 * Wraps one HighInfo under a code and exposes it read-only; HighInfo keeps coupon and commission
 * data as strings and integers behind getters.
 */
package com.calrito.app.bean;

public class High {
    private int code;
    private HighInfo datas;

    /**
     * Returns the stored reference, which is null if datas was never set; no code here assigns it.
     */
    public HighInfo getDatas() {

        return datas;
    }

    /**
     * An inner class, so an instance needs an enclosing High.
     */
    public class HighInfo {

        /**
         * Ids, times, the coupon text and the commission rate stay strings; nothing here parses or
         * checks them.
         */
        private String item_id;
        private String coupon_info;
        private String category_id;
        private String coupon_click_url;
        private String coupon_end_time;
        private String coupon_start_time;
        private String max_commission_rate;
        /**
         * Counts and type are ints and read 0 when unset.
         */
        private int coupon_total_count;
        private int coupon_remain_count;
        private int coupon_type;

        public String getItem_id() {
            return item_id;
        }

        public String getCoupon_info() {
            return coupon_info;
        }

        public String getCategory_id() {
            return category_id;
        }

        public String getCoupon_click_url() {
            return coupon_click_url;
        }

        public String getCoupon_end_time() {
            return coupon_end_time;
        }

        public String getCoupon_start_time() {
            return coupon_start_time;
        }

        public String getMax_commission_rate() {
            return max_commission_rate;
        }

        public int getCoupon_total_count() {
            return coupon_total_count;
        }

        public int getCoupon_remain_count() {
            return coupon_remain_count;
        }

        public int getCoupon_type() {
            return coupon_type;
        }
    }

}
