package com.umeng.update;

// SKELETON: to be written from its callers
public class UmengUpdateAgent {
}
