package com.lordenix.activity;

/** Base of the settings and publish screens; the same as {@link BaseCommonActivity}. */
public class BaseActivity extends BaseCommonActivity {
}
