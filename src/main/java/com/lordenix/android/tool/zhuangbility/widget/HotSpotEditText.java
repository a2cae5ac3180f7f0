/*
 * Text field that measures its input against a Hotspot's lower and upper length limits; both
 * checks read mHotspot, so the Hotspot constructor is needed.
 */
package com.lordenix.android.tool.zhuangbility.widget;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.lordenix.android.tool.zhuangbility.model.Hotspot;
import com.lordenix.android.utils.StringUtils;

public class HotSpotEditText extends EditText {
    Hotspot mHotspot ;
    public HotSpotEditText(Context context) {
        super(context);
    }

    public HotSpotEditText(Context context, Hotspot hotspot) {
        super(context);
        mHotspot = hotspot ;
    }

    /**
     * A positive result means the text is that many units short, e.g. limit 5 and total 3 gives 2.
     */
    public int checkLowerInput() {
        return mHotspot.getLowerLimit() - getTotalLen() ;
    }

    /**
     * A positive result means the text is over the upper limit by that many units.
     */
    public int checkUpperInput() {
        return getTotalLen() - mHotspot.getUpperLimit() ;
    }

    public Hotspot getHotspot() {
        return mHotspot ;
    }

    private int getTotalLen() {
        Editable editable = getText();
        int len = StringUtils.countChinese(editable.toString()) ;
        int totalLen = editable.length() + len ; //计算文字的总个数,中文字符加倍
        return totalLen ;
    }
}
