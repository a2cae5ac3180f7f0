/*
 * Text view tied to a Hotspot that applies the hotspot's font, loaded through
 * FontFileUtils.getFont from the local copy of its font URL.
 */
package com.lordenix.android.tool.zhuangbility.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.lordenix.android.tool.zhuangbility.model.Hotspot;
import com.lordenix.android.tool.zhuangbility.utils.FontFileUtils;
import com.lordenix.android.utils.L;

/**
 * 热区文字视图
 */
public class HotSpotTextView extends TextView {
    Hotspot hotspot ;
    public HotSpotTextView(Context context) {
        super(context);
    }

    public HotSpotTextView(Context context, Hotspot spot) {
        super(context);
        hotspot = spot ;
    }

    public void setHotspot(Hotspot spot) {
        hotspot = spot ;
    }

    /**
     * 导入字体文件
     */
    public void loadTypeFace() {
        // Does nothing without a hotspot or a font URL. When getFont returns null because the font
        // file is not stored locally yet, the current typeface stays and a later call can retry.
        if (hotspot != null) {
            if (!TextUtils.isEmpty(hotspot.getFontUrl())) {
                Typeface typeface = FontFileUtils.getFont(getContext(), hotspot.getFontUrl());
                if (typeface != null) {
                    setTypeface(typeface);
                    L.d("font", "text view loads typeface success:" + hotspot.getFontUrl());
                } else {
                    L.d("font", "text view loads typeface failed:" + hotspot.getFontUrl());
                }
            }
        }
    }
}
