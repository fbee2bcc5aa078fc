/*
 * Holds a code and a list of tags and turns the tags into a plain list of their names.
 */
package com.calrito.app.bean;

import java.util.ArrayList;
import java.util.List;

public class DaJiaSou {
    private int code;
    private List<Tag> datas;

    /**
     * Builds a new list on each call, copying each tag's name in list order; a tag without a name
     * adds null.
     */
    public ArrayList<String> getResult() {
        ArrayList<String> result = new ArrayList<>();
        for (Tag tag : datas) {
            result.add(tag.name);
        }
        return result;
    }

    class Tag {
        private int id;
        private String name;
    }
}
