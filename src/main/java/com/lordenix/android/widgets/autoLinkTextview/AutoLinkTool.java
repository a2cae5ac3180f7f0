/*
 * Splits a string into plain runs and matches of one pattern that combines Link.web and Link.emo.
 * Each match is passed through EmotionManager and wrapped in a MyLongClickableSpan. One method
 * pair appends the pieces straight to a TextView, and the other pair builds and returns a
 * SpannableStringBuilder in the same order. Both scanners first record the match ranges, then walk
 * them left to right. For each match they emit the gap before it and then the match, and at the
 * end they emit any remaining tail.
 */
package com.lordenix.android.widgets.autoLinkTextview;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.EmotionManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTool {
	/**
	 * @param content 待解析的文本内容
	 */
	public static void addLinkText(Context mContext, TextView mTextContent, String content) {
		
		String regex = "(" + Link.web + ")|(" + Link.emo + ")";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		// The map is keyed by match start, and LinkedHashMap keeps insertion order. Because find()
		// reports non-overlapping matches left to right, iterating the map walks the text in
		// order.
		Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
		while(m.find()) {
			int start = m.start();
			int end = m.end();
			map.put(start, end);
		}
		
		if (map != null) {
			if (map.isEmpty()) {
				addViewData(mContext, mTextContent, false, content);
			} else {
				// index marks the end of the last emitted piece. For example, with a 7-character
				// text and one match over [2,5), the loop appends characters 0-2 as plain text and
				// 2-5 as a link. The tail check then appends 5-7 as plain text.
				int index = 0;
				for (Integer start : map.keySet()) {
					int end = map.get(start);
					
					if (index < start) {
						String noLink = content.substring(index, start);
						addViewData(mContext, mTextContent, false, noLink);
					}
					String link = content.substring(start, end);
					index = end;
					addViewData(mContext, mTextContent, true, link);
				}

				// Emits the text after the last match, and is skipped when a match ends the
				// string.
				if (content.length() > index) {
					String link = content.substring(index);
					addViewData(mContext, mTextContent, false, link);
				}
			}
		} else {
			addViewData(mContext, mTextContent, false, content);
		}
	}
	
	/**
	 * Appends one piece to the TextView, so the order of calls decides the displayed order.
	 */
	public static void addViewData(Context mContext, TextView mTextContent, boolean isLink, String content) {
		
		if (isLink) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			/**
			 * replace text with face（image）
			 */
			CharSequence charSequence = EmotionManager.parseCharSequence(ssb, 0, content.length());
			
			SpannableString s = new SpannableString(charSequence);
			// The span covers the length of the raw match text. On click it swallows the event
			// once if the widget has a tag. Otherwise it opens the text as a URL only when the
			// text contains a Link.web match, so an emotion-only match does nothing when clicked.
			s.setSpan(new MyLongClickableSpan(content, mContext), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			mTextContent.append(s);
			
		} else {
			mTextContent.append(content);
		}
	}
	
	
	/**
	 * @param content 待解析的文本内容
	 */
	public static SpannableStringBuilder getRegularChatContent(Context mContext, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String regex = "(" + Link.web + ")|(" + Link.emo + ")";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
		while(m.find()) {
			int start = m.start();
			int end = m.end();
			map.put(start, end);
		}
		
		if (map != null) {
			if (map.isEmpty()) {
				sb.append(addViewData(mContext, false, content));
			} else {
				// This mirrors the TextView walk above but collects the pieces into sb instead of
				// appending them to a view.
				int index = 0;
				for (Integer start : map.keySet()) {
					int end = map.get(start);
					
					if (index < start) {
						String noLink = content.substring(index, start);
						sb.append(addViewData(mContext, false, noLink));
					}
					String link = content.substring(start, end);
					index = end;
					sb.append(addViewData(mContext, true, link));
				}

				if (content.length() > index) {
					String link = content.substring(index);
					sb.append(addViewData(mContext, false, link));
				}
			}
		} else {
			sb.append(addViewData(mContext, false, content));
		}
		
		return sb;
	}
	
	/**
	 * Same as the TextView variant but returns the piece instead of appending it. Plain text
	 * becomes an unstyled SpannableString.
	 */
	public static SpannableString addViewData(Context mContext, boolean isLink, String content) {
		SpannableString s = null;
		if (isLink) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			/**
			 * replace text with face（image）
			 */
			CharSequence charSequence = EmotionManager.parseCharSequence(ssb, 0, content.length());
			
			s = new SpannableString(charSequence);
			s.setSpan(new MyLongClickableSpan(content, mContext), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
		} else {
			s = new SpannableString(content);
		}
		
		return s;
	}
}
