package com.calrito.app.bean;

/**
 * One entry of a server section: where it leads, its title and its picture.
 */
public class CommonBean {
    public String url;
    public String title;
    public String picurl;

    public CommonBean(String url, String title, String picurl) {
        this.url = url;
        this.title = title;
        this.picurl = picurl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getPicurl() {
        return picurl;
    }
}
