package com.lordenix.android.models;

/**
 * A city of the address picker.
 */
public class CityModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
