/*
 * Hands GPUImage a fragment shader that recolours each pixel with arithmetic alone, paired with
 * the library's pass-through vertex shader.
 */
package com.lordenix.android.widgets.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Faded, sepia-warm tones with a dark vignette.
 */
public class IFEarlybirdFilter extends GPUImageFilter {

    /**
     * Blends 35% toward the gray value tinted by (1.07, 0.74, 0.43), compresses to 0.1..0.95, then
     * scales by 1.1 - 0.8·d, with d the distance from the centre: 1.1 at the centre, about 0.53 in
     * a corner (d ≈ 0.707). The clamp keeps every channel in 0..1, and alpha passes through.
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
            + "    rgb = mix(rgb, vec3(gray) * vec3(1.07, 0.74, 0.43), 0.35);\n"
            + "    rgb = rgb * 0.85 + 0.1;\n"
            + "    rgb *= 1.1 - d * 0.8;\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}";

    public IFEarlybirdFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
    }
}
