/*
 * Groups six lists of CommonBean, one for each header section, behind getters and setters;
 * toString prints all six for logging.
 */
package com.calrito.app.bean;

import java.util.List;

public class CateHeaderBean {

    /**
     * Each list starts null, and its getter returns null until the matching setter runs, so
     * callers must check for null before iterating.
     */
    public List<CommonBean> cate_header_banner = null;
    public List<CommonBean> cate_header_circle = null;
    public List<CommonBean> cate_header_unrule = null;
    public List<CommonBean> cate_header_hengfu = null;
    public List<CommonBean> cate_header_list = null;
    public List<CommonBean> cate_header_sort = null;

    public List<CommonBean> getCate_header_banner() {
        return cate_header_banner;
    }

    /**
     * Stores the passed reference itself, so later changes the caller makes to that list show
     * through the getter.
     */
    public void setCate_header_banner(List<CommonBean> cate_header_banner) {
        this.cate_header_banner = cate_header_banner;
    }

    public List<CommonBean> getCate_header_circle() {
        return cate_header_circle;
    }

    public void setCate_header_circle(List<CommonBean> cate_header_circle) {
        this.cate_header_circle = cate_header_circle;
    }

    public List<CommonBean> getCate_header_unrule() {
        return cate_header_unrule;
    }

    public void setCate_header_unrule(List<CommonBean> cate_header_unrule) {
        this.cate_header_unrule = cate_header_unrule;
    }

    public List<CommonBean> getCate_header_hengfu() {
        return cate_header_hengfu;
    }

    public void setCate_header_hengfu(List<CommonBean> cate_header_hengfu) {
        this.cate_header_hengfu = cate_header_hengfu;
    }

    public List<CommonBean> getCate_header_list() {
        return cate_header_list;
    }

    public void setCate_header_list(List<CommonBean> cate_header_list) {
        this.cate_header_list = cate_header_list;
    }

    public List<CommonBean> getCate_header_sort() {
        return cate_header_sort;
    }

    public void setCate_header_sort(List<CommonBean> cate_header_sort) {
        this.cate_header_sort = cate_header_sort;
    }

    /**
     * Prints each list through its own toString; an unset list appears as the text null.
     */
    @Override
    public String toString() {
        return "CateHeaderBean{" +
                "cate_header_banner=" + cate_header_banner +
                ", cate_header_circle=" + cate_header_circle +
                ", cate_header_unrule=" + cate_header_unrule +
                ", cate_header_hengfu=" + cate_header_hengfu +
                ", cate_header_list=" + cate_header_list +
                ", cate_header_sort=" + cate_header_sort +
                '}';
    }
}
