package com.lordenix.activity.attention;

/**
 * The shared Chinese-to-pinyin helper of the member lists. The server sends each member's
 * first letter (firstLetter), so the lists only hold the instance and convert nothing.
 */
public class CharacterParser {

	private static final CharacterParser INSTANCE = new CharacterParser();

	private CharacterParser() {
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}
}
