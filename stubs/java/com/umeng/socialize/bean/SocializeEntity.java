package com.umeng.socialize.bean;

// SKELETON: to be written from its callers
public class SocializeEntity {
}
