package com.lordenix.android.models;

/**
 * Reply of /topicFreshDynamicList.htm.
 */
public class MyLiuEntity {
}
