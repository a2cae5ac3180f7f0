package com.lordenix.activity.attention;

// SKELETON: to be written from its callers
public class CharacterParser {
}
