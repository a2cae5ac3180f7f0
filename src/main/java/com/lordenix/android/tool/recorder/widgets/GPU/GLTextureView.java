package com.lordenix.android.tool.recorder.widgets.GPU;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView the recorder's camera preview draws on. GL rendering into it is a device
 * matter and is not rebuilt here: the preview goes straight to the texture.
 */
public class GLTextureView extends TextureView {

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
