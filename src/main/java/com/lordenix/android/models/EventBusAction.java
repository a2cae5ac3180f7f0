/*
 * Carries the changed dynamic's IDs with its new like count and like state; every field is
 * settable, so the poster fills only those its action needs.
 */
package com.lordenix.android.models;

/**
 * Event posted by the detail screen after a like or a delete, so the lists update the dynamic.
 */
public class EventBusAction {

    /**
     * Free text with no constants defined here, so the poster and each receiver must spell the
     * action the same way.
     */
    private String action;
    private int circleId;
    private int dynamicId;
    private int alikeNumber;
    private int laudStatus;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getAlikeNumber() {
        return alikeNumber;
    }

    public void setAlikeNumber(int alikeNumber) {
        this.alikeNumber = alikeNumber;
    }

    public int getLaudStatus() {
        return laudStatus;
    }

    public void setLaudStatus(int laudStatus) {
        this.laudStatus = laudStatus;
    }

}
