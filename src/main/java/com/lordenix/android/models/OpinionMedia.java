package com.lordenix.android.models;

/**
 * A media part of an opinion: text with its colour, or a picture with its size.
 */
public class OpinionMedia {

    private int type;
    private String text;
    private String color;
    private String url;
    private int width;
    private int height;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
