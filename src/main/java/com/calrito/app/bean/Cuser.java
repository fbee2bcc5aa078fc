/*
 * Holds a status code and a result with two header sections; each section has an open flag and a
 * list of CommonBean.
 */
package com.calrito.app.bean;

import java.util.ArrayList;

public class Cuser {

    public int code;
    public Header result;

    /**
     * Header and HeaderBody are inner, not static, classes, so an instance needs an enclosing
     * instance.
     */
    public class Header {

        public HeaderBody cate_header_list;
        public HeaderBody cate_header_hengfu;

        public class HeaderBody {
            public boolean isopen;
            public ArrayList<CommonBean> datas;
        }

    }

}
