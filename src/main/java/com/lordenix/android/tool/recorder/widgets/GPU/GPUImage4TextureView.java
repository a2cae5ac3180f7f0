package com.lordenix.android.tool.recorder.widgets.GPU;

/**
 * GPUImage's filter renderer for a GLTextureView. CameraPreview only holds a reference to one and
 * never sets or calls it, so it has no members.
 */
public class GPUImage4TextureView {
}
