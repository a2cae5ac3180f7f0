package com.lordenix.config;

// SKELETON: to be written from its callers
public class YXQAapplication {
}
