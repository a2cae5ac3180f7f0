package com.umeng.socialize.controller.listener;

// SKELETON: to be written from its callers
public class SocializeListeners {
    public static class UMAuthListener {}
    public static class UMDataListener {}
}
