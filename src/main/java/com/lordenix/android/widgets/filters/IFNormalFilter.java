package com.lordenix.android.widgets.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The "original" entry of the filter strip: shows the photo unchanged.
 */
public class IFNormalFilter extends GPUImageFilter {

    public IFNormalFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
