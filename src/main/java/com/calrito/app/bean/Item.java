/*
 * Holds a code and a list of itemBody, exposed through a getter that never returns null.
 */
package com.calrito.app.bean;

import java.util.ArrayList;

public class Item {
    private int code;
    private ArrayList<itemBody> datas;

    /**
     * A null list is replaced by a new empty one and stored, so later calls return that same list.
     */
    public ArrayList<itemBody> getResult() {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        return datas;
    }
}
