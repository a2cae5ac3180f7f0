package com.lordenix;

// SKELETON: to be written from its callers
public class Helper {
}
