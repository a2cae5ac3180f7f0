package com.lordenix.android.widgets.autoLinkTextview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;

import com.lordenix.android.R;
import com.lordenix.android.utils.L;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The whole span text, not just the matched part, is opened as the URL.
 */
public class MyLongClickableSpan  extends LongClickableSpan {

	String content;
	Context mContext;

	public MyLongClickableSpan(String content, Context mContext){
		this.content = content;
		this.mContext = mContext;
	}

	@Override
	public void onLongClick(View widget) {
		L.e("onLongClick-->");
	}

	@Override
	public void onClick(View widget) {
		// a non-null tag marks a click that must be swallowed once
		if (widget.getTag() != null) {
			widget.setTag(null);
		} else
		 if (checkIfHasUrl(content)) {
			// Only reached when the text holds at least one web match.
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getHttpUrl(content)));
			mContext.startActivity(intent);
		}
	}
	/**
	 * check if the text content has url
	 * 
	 * @param content
	 * @return
	 */
	private boolean checkIfHasUrl(String content) {
		// Any web match anywhere in the text counts.
		String regex = "(" + Link.web + ")";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
		while(m.find()) {
			int start = m.start();
			int end = m.end();
			map.put(start, end);
		}
		if (map.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * get the real url, adding "http://" when no scheme starting with "http" is present
	 * 
	 * @param url
	 * @return
	 */
	private String getHttpUrl(String url) {
		if (!url.startsWith("http")) {
			return "http://" + url;
		}
		return url;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(true);
		// Resolved on every redraw, so mContext must stay usable while shown.
		ds.setColor(mContext.getResources().getColor(R.color.txt_0199bf));
	}
}
