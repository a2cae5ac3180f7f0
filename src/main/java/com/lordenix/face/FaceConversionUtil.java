package com.lordenix.face;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.EmotionManager;

/**
 * Shows the emoji codes in a text as pictures; the codes and pictures are the main version's
 * ({@link EmotionManager}).
 */
public class FaceConversionUtil {

	private static final FaceConversionUtil INSTANCE = new FaceConversionUtil();

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		return INSTANCE;
	}

	/** The text with its emoji codes as pictures; spans already in it, such as links, stay. */
	public SpannableString getExpressionString(Context context, CharSequence str) {
		if (str == null) {
			return new SpannableString("");
		}
		return new SpannableString(EmotionManager.parseCharSequence(new SpannableStringBuilder(str), 0, str.length()));
	}
}
