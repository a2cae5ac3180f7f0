package com.lordenix.android.models;

/**
 * Event posted by the detail list when the post's like button is tapped.
 */
public class DoLike {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
