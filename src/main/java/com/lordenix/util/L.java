package com.lordenix.util;

/** The old screens' logging; it is the main version's {@link com.lordenix.android.utils.L}. */
public class L extends com.lordenix.android.utils.L {
}
