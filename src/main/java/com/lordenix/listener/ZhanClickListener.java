package com.lordenix.listener;

// SKELETON: to be written from its callers
public class ZhanClickListener {
}
