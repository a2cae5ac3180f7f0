package com.lordenix.android.tool.zhuangbility.model;

import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture template as /widget/synthesis/templateInfo returns it: the sample and blank images,
 * the canvas size and the hotspots. It is cached in Sugar by templateId, the hotspots kept as a
 * JSON string, and handed to AfterSynsActivity in an Intent, so it is Serializable.
 */
public class Template extends SugarRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The column keeps the field's own name, so the "templateId = ?" selections find it. */
    @Column(name = "templateId")
    private int templateId;
    private String name;
    private String title;
    private int width;
    private int height;
    private String sample;
    private String blank;
    @Ignore
    private List<Hotspot> hotspot;
    /** The hotspots as JSON, for the cached row. */
    private String hotspotListJsonString;

    public Template() {
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSample() {
        return sample;
    }

    public String getBlank() {
        return blank;
    }

    public List<Hotspot> getHotspot() {
        return hotspot;
    }

    public void setHotspot(List<Hotspot> hotspot) {
        this.hotspot = hotspot;
    }

    public String getHostspotListJsonString() {
        return hotspotListJsonString;
    }

    public void setHotspotListJsonString(String hotspotListJsonString) {
        this.hotspotListJsonString = hotspotListJsonString;
    }

    /**
     * The font URLs the hotspots use, each once, in hotspot order.
     */
    public ArrayList<String> getFontsNameList() {
        ArrayList<String> fonts = new ArrayList<String>();
        if (hotspot != null) {
            for (Hotspot spot : hotspot) {
                String url = spot.getFontUrl();
                if (!TextUtils.isEmpty(url) && !fonts.contains(url)) {
                    fonts.add(url);
                }
            }
        }
        return fonts;
    }
}
