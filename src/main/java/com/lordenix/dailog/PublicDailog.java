package com.lordenix.dailog;

/**
 * The old name of the loading dialog factory; createLoadingDialog is the main version's
 * {@link com.lordenix.android.widgets.PublicDailog}.
 */
public class PublicDailog extends com.lordenix.android.widgets.PublicDailog {
}
