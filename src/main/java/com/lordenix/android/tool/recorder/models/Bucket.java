package com.lordenix.android.tool.recorder.models;

import java.io.Serializable;

/**
 * A folder of recordings, handed to RecorderListActivity as the extra "key_file_object".
 */
public class Bucket implements Serializable {

    public String bucketName;

    public Bucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
