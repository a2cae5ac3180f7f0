package com.lordenix.util;

// SKELETON: to be written from its callers
public class ToolUtils {
}
