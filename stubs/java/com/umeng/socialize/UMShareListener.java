package com.umeng.socialize;

// SKELETON: to be written from its callers
public class UMShareListener {
}
