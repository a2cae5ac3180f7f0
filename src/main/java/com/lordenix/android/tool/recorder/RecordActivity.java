/*
 * Hosts the recorder's home fragment under a toolbar titled 录屏. The exit icon, the home arrow and
 * the Back key each end the activity. The fragment is added only when its container is empty, so a
 * restored instance is not duplicated.
 */
package com.lordenix.android.tool.recorder;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.tool.recorder.fragment.RecordHomeFragment;
import com.lordenix.android.utils.errorlog.ExceptionHandler;

public class RecordActivity extends AppCompatActivity {
    private ImageView toolbar_exit;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler.register(this);
        initView();
    }

    /**
     * The content view must be set before setAppBarView and the findViewById calls, or the lookups
     * return null.
     */
    private void initView() {
        setContentView(R.layout.tool_recorder_activity_main);
        setAppBarView();
        toolbar_exit = (ImageView) findViewById(R.id.toolbar_exit);
        toolbar_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecordHomeFragment recordHomeFragment = new RecordHomeFragment();
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added into record_mainContentFr unless one is already restored there.
        if (fm.findFragmentById(R.id.record_mainContentFr) == null) {
            fm.beginTransaction()
                    .add(R.id.record_mainContentFr, recordHomeFragment)
                    .commit();
        }
    }

    private void setAppBarView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolBar);
        toolbar.setTitle("");
        tv_title = (TextView) findViewById(R.id.main_toolbarTitle);
        tv_title.setText("录屏");
        setSupportActionBar(toolbar);
        // Enabling the home arrow routes its tap to onOptionsItemSelected with android.R.id.home,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                RecordActivity.this.finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        // The default Back handling already finishes the activity before the explicit finish call.
        super.onBackPressed();
        finish();
    }
}
