package com.lordenix.android.tool.zhuangbility.model;

import java.io.Serializable;

/**
 * One editable area of a template, in template pixels. Type 20 is a text area (font, colour,
 * alignment, length limits), type 10 a picture area (shape 2 is a circle, fillet the corner
 * radius). It travels in Intents, so it is Serializable.
 */
public class Hotspot implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private int startX;
    private int startY;
    private int width;
    private int height;
    private int rotation;
    private String desc;
    private int lowerLimit;
    private int upperLimit;
    private String fontUrl;
    private int fontSize;
    private String fontColor;
    private boolean bold;
    private String borderColor;
    private int bolderSize;
    private float pellucidity;
    private int align;
    private int shape;
    private int fillet;

    public int getType() {
        return type;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public String getDesc() {
        return desc;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public boolean isBold() {
        return bold;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBolderSize() {
        return bolderSize;
    }

    public float getPellucidity() {
        return pellucidity;
    }

    public int getAlign() {
        return align;
    }

    public int getShape() {
        return shape;
    }

    public int getFillet() {
        return fillet;
    }
}
