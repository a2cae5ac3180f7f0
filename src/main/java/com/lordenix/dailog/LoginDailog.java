package com.lordenix.dailog;

// SKELETON: to be written from its callers
public class LoginDailog {
}
