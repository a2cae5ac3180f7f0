/*
 * Hands GPUImage a fragment shader that recolours each pixel with arithmetic alone, paired with
 * the library's pass-through vertex shader.
 */
package com.lordenix.android.widgets.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Cool, bright and contrasty, with a light vignette.
 */
public class IFHudsonFilter extends GPUImageFilter {

    /**
     * Stretches contrast by 1.15 around 0.5 (0.2 becomes 0.155 and 0.8 becomes 0.845), then
     * applies per-channel gain and offset that favour blue. Finally it scales by 1.05 - 0.4·d:
     * 1.05 at the centre and about 0.77 in a corner.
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
            + "    rgb = (rgb - 0.5) * 1.15 + 0.5;\n"
            + "    rgb = rgb * vec3(0.95, 1.0, 1.12) + vec3(0.0, 0.02, 0.05);\n"
            + "    rgb *= 1.05 - d * 0.4;\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}";

    public IFHudsonFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
    }
}
