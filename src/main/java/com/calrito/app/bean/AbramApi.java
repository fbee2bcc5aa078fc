/*
 * Plain holder of public, unvalidated fields: a version string, flags, a share URL and the detail
 * and evaluate URLs, and the detail-image URL, size, pattern and index settings.
 */
package com.calrito.app.bean;

public class AbramApi {
    public boolean go_my_web;
    public String version;
    public boolean is_realtime_high;
    public String share_url;

    public String tb_detail_url;
    public String tb_detail_pics_url;
    public int tb_detail_pics_size_width;
    public int tb_detail_pics_size_height;
    public String tb_detail_pics_pattern;

    public int tb_detail_pics_index;
    public int tb_detail_pics_index_ex;
    public String tb_detail_pics_pattern_ex;
    public String detection_login_flag;
    public String evaluate_url;

}
