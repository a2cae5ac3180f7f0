package com.lordenix.android.activities.base;

import android.os.Bundle;

import com.lordenix.android.models.MediaItem;
import com.lordenix.android.tool.zhuangbility.model.Template;
import com.lordenix.android.utils.ScreenManager;

import java.util.ArrayList;

/**
 * A screen of the picture-template tool. Each one is kept on ScreenManager's stack while it lives,
 * so the tool's exit button can close all of them at once.
 */
public class AutoStackBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        ScreenManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }

    /**
     * The "data" list for DetailImageActivity: one picture (type 1) at url, sized as the
     * template's canvas.
     */
    protected ArrayList<MediaItem> createImageMedia(Template template, String url) {
        MediaItem item = new MediaItem();
        item.setType(1);
        item.setUrl(url);
        item.setWidth(template.getWidth());
        item.setHeight(template.getHeight());
        ArrayList<MediaItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
