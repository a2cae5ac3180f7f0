/*
 * Hands GPUImage a fragment shader that recolours each pixel with arithmetic alone, paired with
 * the library's pass-through vertex shader.
 */
package com.lordenix.android.widgets.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Warm orange cast with a bright centre and burnt edges.
 */
public class IFToasterFilter extends GPUImageFilter {

    /**
     * Applies gains (1.1, 0.95, 0.8) and offsets (0.08, 0.02, 0) that lift red and cut blue. It
     * then scales by 1.15 - 0.9·d: 1.15 at the centre and about 0.51 in a corner (d ≈ 0.707),
     * clamped to 0..1.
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
            + "    rgb = rgb * vec3(1.1, 0.95, 0.8) + vec3(0.08, 0.02, 0.0);\n"
            + "    rgb *= 1.15 - d * 0.9;\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}";

    public IFToasterFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
    }
}
