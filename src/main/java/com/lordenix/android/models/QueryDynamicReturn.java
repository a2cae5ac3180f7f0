/*
 * Wraps the post-detail reply: the return code, its message and the post itself as a QueryDynamic,
 * all read-only once bound.
 */
package com.lordenix.android.models;

/**
 * Reply of /dynamic/getDynamicInfo.
 */
public class QueryDynamicReturn {

    private String retCode;
    private String retMessage;
    private QueryDynamic result;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public QueryDynamic getResult() {
        return result;
    }

}
