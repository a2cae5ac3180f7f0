/*
 * Hosts a ChosenFragment_ under a custom toolbar and closes itself from any of three exits:
 * tapping the toolbar title, pressing the up arrow, or pressing the back key. After the
 * annotation-generated subclass binds the views, initData installs the toolbar as the action bar
 * and attaches the fragment once.
 */
package com.lordenix.android.activities;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.ChosenFragment;
import com.lordenix.android.activities.fragments.ChosenFragment_;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hot_chosen)
public class HotChosenActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.hot_chosen_toolbar)
    Toolbar hot_chosen_toolbar;
    @ViewById(R.id.hot_chosen_toolbarTitle)
    TextView hot_chosen_toolbarTitle;

    /**
     * A new instance is built on every initData call, but it is only attached when the container
     * is still empty.
     */
    private ChosenFragment chosenFragment;

    public static final String ACTION_MODE_HOT = "action_mode_hot";

    @AfterViews
    void initData() {
        // The built-in title is blanked so that only hot_chosen_toolbarTitle shows text.
        hot_chosen_toolbar.setTitle("");
        setSupportActionBar(hot_chosen_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        chosenFragment = new ChosenFragment_();
        hot_chosen_toolbarTitle.setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated activity gets its old fragment back from the fragment manager, so this check
        // keeps a second ChosenFragment from stacking on top of it; in that case the freshly built
        // chosenFragment is never attached.
        if (fm.findFragmentById(R.id.hot_chosen_mainContentFr) == null) {
            fm.beginTransaction().add(R.id.hot_chosen_mainContentFr, chosenFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title view doubles as a close button.
            case R.id.hot_chosen_toolbarTitle:
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {

                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling never runs after
        // finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

}
