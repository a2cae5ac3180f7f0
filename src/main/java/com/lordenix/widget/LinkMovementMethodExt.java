package com.lordenix.widget;

// SKELETON: to be written from its callers
public class LinkMovementMethodExt {
}
