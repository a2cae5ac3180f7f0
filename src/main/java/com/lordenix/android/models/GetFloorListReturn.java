package com.lordenix.android.models;

import java.util.List;

/**
 * Reply of /review/getFloorList: the replies of one comment cluster.
 */
public class GetFloorListReturn {

    private String retCode;
    private List<Review> result;

    public String getRetCode() {
        return retCode;
    }

    public List<Review> getResult() {
        return result;
    }

}
