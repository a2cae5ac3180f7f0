package com.umeng.socialize.sso;

/** Stand-in for the old Umeng social SDK's Weibo sign-in handler (not the library). */
public class SinaSsoHandler extends UMSsoHandler {
}
