/*
 * Static helpers for dp and pixel conversion, screen and status-bar sizes, and Fresco image
 * loading. Both public loaders share one private builder and differ only in whether animations
 * play on their own. The width and height they take become a Fresco decode size, not the view's
 * layout size.
 */
package com.lordenix.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Screen sizes and unit conversions, and loading pictures into Fresco views at their shown size.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        // Hands the conversion to ToolUtils.dip2px.
        return ToolUtils.dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest integer: 301 px at
        // density 2.0 gives 150.5 + 0.5, which is 151.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dpToPx(Resources res, int dp) {
        // The cast truncates, unlike the rounding in px2dip: 3 dp at density 1.5 gives 4.5, which
        // becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The status bar's height in pixels, 0 when the system does not say. */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, which sends this to the 0
        // fallback.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getColorBg() {
        return ToolUtils.getColorBg();
    }

    /** Loads the picture decoded at the view's size. */
    public static void setDraweeView(String url, int width, int height, SimpleDraweeView view) {
        setDraweeView(url, width, height, view, false);
    }

    /** Loads the picture decoded at the view's size; a GIF plays. */
    public static void setAutoPlayDraweeView(String url, int width, int height, SimpleDraweeView view) {
        setDraweeView(url, width, height, view, true);
    }

    private static void setDraweeView(String url, int width, int height, SimpleDraweeView view, boolean autoPlay) {
        // noNull keeps a null url from reaching Uri.parse.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(StringUtils.noNull(url)));
        // Resize options are set only when both sizes are positive; otherwise the picture decodes
        // at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // on every call.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(autoPlay)
                .build());
    }
}
