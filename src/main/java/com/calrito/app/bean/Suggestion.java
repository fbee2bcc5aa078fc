package com.calrito.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions for a typed word.
 */
public class Suggestion {
    private int code;
    private List<String> datas;

    /**
     * Never null: a missing datas reads as an empty list.
     */
    public List<String> getResult() {
        return datas == null ? new ArrayList<String>() : datas;
    }
}
