/*
 * UserAction is a request body built by the caller. ID names the dynamic or comment and type says
 * which one it is, using TYPE_DYNAMIC or TYPE_COMMENT. laudStatus and memo are filled as the
 * action needs. ID and memo have setters only, so they are read only when the body is sent.
 */
package com.lordenix.android.models;

/**
 * Body of a like (/etc/laud) or a report (/etc/report) of a dynamic or a comment.
 */
public class UserAction {

    public static final int TYPE_DYNAMIC = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int STATUS_LAUD = 1;
    public static final int STATUS_UNLAUD = 0;

    private int ID;
    private int type;
    /**
     * Defaults to 0, which equals STATUS_UNLAUD, so a body built without setLaudStatus reads as an
     * unlike.
     */
    private int laudStatus;
    private String memo;

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLaudStatus() {
        return laudStatus;
    }

    public void setLaudStatus(int laudStatus) {
        this.laudStatus = laudStatus;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

}
