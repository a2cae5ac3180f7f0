/*
 * Wraps the comment-list reply: a return code and a list of Review items, both read-only.
 */
package com.lordenix.android.models;

import java.util.List;

/**
 * Reply of /dynamic/getReviewList.
 */
public class QueryReviews {

    private String retCode;
    private List<Review> result;

    public String getRetCode() {
        return retCode;
    }

    public List<Review> getResult() {
        return result;
    }

}
