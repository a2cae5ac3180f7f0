package com.lordenix.android.utils.errorlog;

// SKELETON: to be written from its callers
public class ExceptionHandler {
}
