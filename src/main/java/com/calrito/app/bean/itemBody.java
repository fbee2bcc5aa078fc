/*
 * Holds one product entry: ids, image and click URLs, a title, a sales volume and five float price
 * or rate values, all read-only through getters.
 */
package com.calrito.app.bean;

public class itemBody {
    /**
     * No code here assigns these fields, so each reads null, 0 or 0f until something outside this
     * class fills it.
     */
    private String id;
    private String img_url;
    private String pc_click_url;
    private String type;
    private String title;
    private String tid;
    private int volume;
    /**
     * The prices and rate are floats, so sums and comparisons on them carry float rounding.
     */
    private float price;
    private float yprice;
    private float nowprice;
    private float coupon_price;
    private float rate;

    public String getId() {
        return id;
    }

    public float getCoupon_price() {
        return coupon_price;
    }

    public String getImg_url() {
        return img_url;
    }

    public float getNowprice() {
        return nowprice;
    }

    public String getPc_click_url() {
        return pc_click_url;
    }

    public float getPrice() {
        return price;
    }

    public float getRate() {
        return rate;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getVolume() {
        return volume;
    }

    public float getYprice() {
        return yprice;
    }

}
