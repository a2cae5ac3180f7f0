/*
 * Shows a screen with a toolbar titled "关于" (About), an up arrow that closes the screen, and the
 * app's version name below.
 */
package com.lordenix.android.tool.recorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.utils.DeviceUtils;

/**
 * "关于" of the recorder settings: what the recorder is and the app version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_recorder_activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolBar);
        // Blanks the toolbar's own title so that only the TextView main_toolbarTitle shows a
        // title.
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.main_toolbarTitle);
        tv_title.setText("关于");
        // Must run before getSupportActionBar so the up arrow is placed on this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView version = (TextView) findViewById(R.id.about_version);
        // Prefixes "版本" (version) and a space; for example, version name 1.2.0 is shown as "版本
        // 1.2.0".
        version.setText("版本 " + DeviceUtils.getVersionName(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing closes this screen and
        // returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
