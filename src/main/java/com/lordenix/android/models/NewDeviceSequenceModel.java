package com.lordenix.android.models;

/**
 * The sequence number of this device among all devices, and their total.
 */
public class NewDeviceSequenceModel {

    private long sequence;
    private long total;

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

}
