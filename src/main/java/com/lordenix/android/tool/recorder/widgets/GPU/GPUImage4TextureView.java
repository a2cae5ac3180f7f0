package com.lordenix.android.tool.recorder.widgets.GPU;

// SKELETON: to be written from its callers
public class GPUImage4TextureView {
}
