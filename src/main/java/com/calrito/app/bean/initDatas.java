/*
 * Groups the start-up data: a code, a hongbao block of flags with a CommonBean and a URL, and an
 * AbramApi block.
 */
package com.calrito.app.bean;

public class initDatas {

    public int code;
    public everyBean hongbao;
    public AbramApi abramapi;

    /**
     * An inner class, so an instance needs an enclosing initDatas.
     */
    public class everyBean {
        public boolean isopen;
        public boolean ispopevery;
        public boolean secondpic;
        public CommonBean data;
        public String secondurl;
    }
}
