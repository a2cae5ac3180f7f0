package com.umeng.socialize.exception;

// SKELETON: to be written from its callers
public class SocializeException {
}
