package com.lordenix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.activities.UserSelectActivity;
import com.lordenix.android.activities.funnytools.matchface.MatchFaceActivity;
import com.lordenix.android.tool.recorder.RecordActivity;
import com.lordenix.android.tool.zhuangbility.ZhuangbilityMainActivity_;

/**
 * Opens a tool of the find tab, the tool list or a banner. Tools of type 101-104 are the app's own
 * tools (FindFragment also knows type 103 as the recorder), as DynamicListAction opens them; any other
 * tool is a web page at its url.
 */
public class ToolJumpHelper {

    public static void jumpToTool(Context context, int type, int id, String title, String url) {
        Intent intent = new Intent();
        switch (type) {
            case 101:
                intent.setClass(context, UserSelectActivity.class);
                break;
            case 102:
                intent.setClass(context, MatchFaceActivity.class);
                intent.putExtra("toolId", id);
                break;
            case 103:
                intent.setClass(context, RecordActivity.class);
                break;
            case 104:
                intent.setClass(context, ZhuangbilityMainActivity_.class);
                intent.putExtra("synthesis_title", title);
                break;
            default:
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                intent.setClass(context, HtmlActivity.class);
                intent.putExtra(HtmlActivity.HYBRID_PAGE_URL, url);
                intent.putExtra(HtmlActivity.HYBRID_TITLE, title);
                break;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
