/*
 * Wraps the add-comment reply: the return code, its message and, as result, the comment that was
 * created.
 */
package com.lordenix.android.models;

/**
 * Reply of /add_review: the new comment.
 */
public class PostComment {

    private String retCode;
    private String retMessage;
    private Review result;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public Review getResult() {
        return result;
    }

}
