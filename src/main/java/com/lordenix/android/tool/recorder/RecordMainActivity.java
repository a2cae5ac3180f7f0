/*
 * Hosts the screen-recording home screen. It inflates the layout and wires the toolbar so that
 * tapping the title, the exit icon or the up arrow closes the activity. It then places a
 * RecordHomeFragment into the main content container. The fragment is looked up by container id
 * before one is created, so a fragment restored by the fragment manager is reused rather than
 * stacked. The remaining lifecycle overrides only delegate to the superclass.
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

public class RecordMainActivity extends AppCompatActivity
{

    /**
     * Holds either the fragment the fragment manager restored into the content container or a
     * newly added one.
     */
    private RecordHomeFragment homeFragment;
    private ImageView toolbar_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView()
    {
        // The layout must be set first, because setAppBarView and setupView both look up views and
        // the fragment container by id inside it.
        setContentView(R.layout.activity_record_filemanager);

        setAppBarView();

        setupView();
    }

    /**
     * 设置顶部返回点击事件
     */
    private void setAppBarView()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.record_filemanager_toolbar);
        // The toolbar's own title is blanked so only the custom title TextView shows text.
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.record_filemanager_toolbartitle);
        tv_title.setText("录屏");
        setSupportActionBar(toolbar);
        // Taps on the up arrow arrive in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        toolbar_exit = (ImageView) findViewById(R.id.toolbar_exit);
        toolbar_exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * 加载主view
     */
    private void setupView()
    {
        FragmentManager fm = getSupportFragmentManager();
        homeFragment = (RecordHomeFragment) fm.findFragmentById(R.id.record_filemanager_mainContentFr);
        // This is null only on a fresh start; after recreation the restored fragment is found
        // here, and adding another would put two in the container.
        if (homeFragment == null)
        {
            homeFragment = new RecordHomeFragment();
            fm.beginTransaction().add(R.id.record_filemanager_mainContentFr, homeFragment).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
