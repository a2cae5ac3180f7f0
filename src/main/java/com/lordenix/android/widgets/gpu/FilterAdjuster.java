/*
 * Translates one slider value into a single setter call on the wrapped filter, picking the setter
 * by testing the filter's type against a fixed chain of instanceof checks; the first matching
 * branch is taken. Each call sets the value from scratch, so repeated calls do not accumulate.
 */
package com.lordenix.android.widgets.gpu;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Sets the main parameter of a GPUImage filter from a percentage (0-100), each filter type
 * mapping it onto its own range. A filter type that has no such parameter is left as it is.
 */
public class FilterAdjuster {

    /**
     * Fixed at construction; one adjuster serves one filter.
     */
    private final GPUImageFilter filter;

    public FilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Percentages are not clamped, so values outside 0-100 extrapolate: 150 on contrast gives 3.0.
     * At 50 most ranges land on their midpoint, such as contrast 1.0, exposure 0 and temperature
     * 5000. For colour balance, 100 gives midtones (0.5, 0, -0.5).
     */
    public void adjust(int percentage) {
        if (filter instanceof GPUImageSepiaFilter) {
            ((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0f, 2f));
        } else if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 2f));
        } else if (filter instanceof GPUImageGammaFilter) {
            ((GPUImageGammaFilter) filter).setGamma(range(percentage, 0f, 3f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
        } else if (filter instanceof GPUImageExposureFilter) {
            ((GPUImageExposureFilter) filter).setExposure(range(percentage, -1f, 1f));
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000f, 8000f));
        } else if (filter instanceof GPUImageVignetteFilter) {
            ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0f, 1f));
        } else if (filter instanceof GPUImageBulgeDistortionFilter) {
            ((GPUImageBulgeDistortionFilter) filter).setScale(range(percentage, -1f, 1f));
        } else if (filter instanceof GPUImagePixelationFilter) {
            ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1f, 100f));
        } else if (filter instanceof GPUImageColorBalanceFilter) {
            // Warms the midtones: red up, blue down by the same amount.
            float shift = range(percentage, 0f, 0.5f);
            ((GPUImageColorBalanceFilter) filter).setMidtones(new float[]{shift, 0f, -shift});
        }
    }

    /**
     * Linear interpolation in float arithmetic. For example, pixelation at 25 gives 1 + 99 × 25 /
     * 100 = 25.75.
     */
    private static float range(int percentage, float start, float end) {
        return start + (end - start) * percentage / 100.0f;
    }
}
