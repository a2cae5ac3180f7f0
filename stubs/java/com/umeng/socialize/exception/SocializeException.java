package com.umeng.socialize.exception;

/** Stand-in for the old Umeng social SDK's error type (not the library). */
public class SocializeException extends RuntimeException {
}
