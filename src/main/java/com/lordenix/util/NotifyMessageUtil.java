/*
 * Interprets push message strings of pipe-separated fields whose first field is a numeric type
 * code. getTickerText builds the notification text from the name fields, getTickerTitle picks a
 * title for the code, and getIntent builds an Intent for the screen that matches the code,
 * carrying the id from the second field. All three split on '|' the same way and share no state,
 * so they can be called in any order. When the code is unknown or fields are missing, the text and
 * title methods return the raw input and getIntent returns null.
 */
package com.lordenix.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordenix.activity.MainActivity;
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.activity.message.ChatActivity;

/**
 * 描述推送消息的意思
 */
public class NotifyMessageUtil {

	/**
	 * The name's position depends on the code: codes 11 and 14 read the fourth field, codes 12,
	 * 13, 21 and 22 read the third, and code 31 joins the third and fourth, so "31|7|A|hi" gives
	 * "A：hi".
	 */
	public static CharSequence getTickerText(String msgString) {
		String[] msgArr = msgString.split("\\|");
		if (msgArr.length >= 2) {
			try {
				// A non-numeric code or a missing field (for example "11|5|x", which has no fourth
				// field) is caught before msgString is reassigned, so the input comes back
				// unchanged, as it does for codes not in the switch.
				switch (Integer.parseInt(msgArr[0])) {
				case 11:
					msgString = msgArr[3] + "评论了你";
					break;
				case 12:
					msgString = msgArr[2] + "给了你一个6";
					break;
				case 13:
					msgString = msgArr[2] + "发布了新动态！";
					break;
				case 14:
					msgString = msgArr[3] + "回复了你！";
					break;
				case 21:
					msgString = msgArr[2] + "关注了你";
					break;
				case 22:
					msgString = msgArr[2] + "取消了对你的关注";
					break;
				case 31:
					msgString = msgArr[2] + "：" + msgArr[3];
					break;
				}
			} catch (NumberFormatException e) {
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
		return msgString;
	}

	public static String getTickerTitle(String msgString) {
		String[] msgArr = msgString.split("\\|");
		if (msgArr.length >= 2) {
			try {
				// Only the first field is read here, so a bad number is the only failure case; it
				// returns the input unchanged.
				switch (Integer.parseInt(msgArr[0])) {
				case 11:
					msgString = "新评论通知";
					break;
				case 12:
					msgString = "6通知";
					break;
				case 13:
					msgString = "新动态通知";
					break;
				case 14:
					msgString = "评论回复通知";
					break;
				case 21:
					msgString = "关注通知";
					break;
				case 22:
					msgString = "取消关注通知";
					break;
				case 31:
					msgString = "聊天消息";
					break;
				}
			} catch (NumberFormatException e) {
			}
		}
		return msgString;
	}

	/**
	 * 返回推送消息对应的响应  此处的msgString为推送过来的消息内容，通过msgString来知道用户需要跳到那个页面
	 * @param context
	 * @param msgString
	 * @return
	 */
	public static Intent getIntent(Context context, String msgString) {
		// Stays null unless the message has at least three fields and a listed code.
		Intent result = null;
		Bundle bundle = new Bundle();
		String[] msgArr = msgString.split("\\|");
		if (msgArr.length > 2) {
			new Intent();
			// These parseInt calls are not wrapped in a try block, so a non-numeric code or id
			// field throws NumberFormatException to the caller.
			switch (Integer.parseInt(msgArr[0])) {
			case 11:
				// Codes 11, 12 and 14 build the same Intent: the main screen on tab index 2, a
				// "thirdActivity" extra naming the next screen, and the dynamic id from the second
				// field.
				result = new Intent(context, MainActivity.class);
				bundle.putInt("dynamicId", Integer.parseInt(msgArr[1]));
				result.putExtra("tabhostIndex", 2);
				result.putExtra("thirdActivity", "CommentActivity");
				result.putExtras(bundle);
				break;
			case 12:
				result = new Intent(context, MainActivity.class);
				bundle.putInt("dynamicId", Integer.parseInt(msgArr[1]));
				result.putExtras(bundle);
				result.putExtra("tabhostIndex", 2);
				result.putExtra("thirdActivity", "CommentActivity");
				break;
			case 13:
				result = new Intent(context, DynamicDetailActivity.class);
				bundle.putInt("dynamicId", Integer.parseInt(msgArr[1]));
				result.putExtras(bundle);
				break;
			case 14:
				result = new Intent(context, MainActivity.class);
				bundle.putInt("dynamicId", Integer.parseInt(msgArr[1]));
				result.putExtra("tabhostIndex", 2);
				result.putExtra("thirdActivity", "CommentActivity");
				result.putExtras(bundle);
				break;
			case 21:
				// Codes 21 and 22 open the user zone for the member id in the second field and
				// pass the endpoint used to fetch that member's data.
				result = new Intent(context, UserZoneActivity.class);
				bundle.putInt("memberId", Integer.parseInt(msgArr[1]));
				bundle.putString("fetchDateUrl", "http://api.example:8075/gateway-web/queryMemberDynamicInfo.htm");
				result.putExtras(bundle);
				break;
			case 22:
				result = new Intent(context, UserZoneActivity.class);
				bundle.putInt("memberId", Integer.parseInt(msgArr[1]));
				bundle.putString("fetchDateUrl", "http://api.example:8075/gateway-web/queryMemberDynamicInfo.htm");
				result.putExtras(bundle);
				break;
			case 31:
				result = new Intent(context, ChatActivity.class);
				// The length check above ensures that the third field, the chat target's name,
				// exists.
				bundle.putInt("targetMemberId",
						Integer.parseInt(msgArr[1]));
				bundle.putString("targetMemberName",
						msgArr[2]);
				result.putExtras(bundle);
				break;
			}

		}
		return result;
	}
}
