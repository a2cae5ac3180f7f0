/*
 * Hands GPUImage a fragment shader that maps each pixel to a single gray level, paired with the
 * library's pass-through vertex shader.
 */
package com.lordenix.android.widgets.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Black and white with deepened shadows and lifted highlights.
 */
public class IFInkwellFilter extends GPUImageFilter {

    /**
     * Luma below 0.05 becomes black and above 0.95 becomes white, with an S-curve between them:
     * 0.5 stays 0.5, while 0.25 drops to about 0.13, which is where the darker shadows come from.
     * Alpha passes through.
     */
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 rgb = color.rgb;\n"
            + "    lowp float gray = dot(rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    highp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n"
            + "    rgb = vec3(smoothstep(0.05, 0.95, gray));\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}";

    public IFInkwellFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
    }
}
