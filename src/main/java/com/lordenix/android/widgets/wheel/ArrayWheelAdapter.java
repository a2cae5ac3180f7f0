package com.lordenix.android.widgets.wheel;

// SKELETON: to be written from its callers
public class ArrayWheelAdapter {
}
