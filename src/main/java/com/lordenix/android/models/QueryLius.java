package com.lordenix.android.models;

import java.util.List;

/**
 * Reply of /dynamic/getLaudList: who liked a post.
 */
public class QueryLius {

    private String retCode;
    private List<Liu> result;

    public String getRetCode() {
        return retCode;
    }

    public List<Liu> getResult() {
        return result;
    }

}
