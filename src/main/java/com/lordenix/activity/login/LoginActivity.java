package com.lordenix.activity.login;

// SKELETON: to be written from its callers
public class LoginActivity {
}
