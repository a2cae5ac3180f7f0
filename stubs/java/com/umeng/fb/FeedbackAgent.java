package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.lordenix.activity.setting.FeedbackActivity;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (not the library). Umeng's feedback service
 * and its conversation screen are not rebuilt: the feedback screen opened is the app's own form,
 * which sends the text to the app's server.
 */
public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
