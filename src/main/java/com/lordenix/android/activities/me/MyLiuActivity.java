/*
 * Hosts MyLiuFragment_ in the my_liu_fragment container under a title bar, and closes when the
 * back button or the title is tapped.
 */
package com.lordenix.android.activities.me;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.MyLiuFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_liu)
public class MyLiuActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.common_head_back)
    ImageButton titleBack;

    @ViewById(R.id.common_head_title)
    TextView titleTextView;

    MyLiuFragment_ mMyLiuFragment;

    @AfterViews
    void initView() {
        setImmerseLayout();
        this.titleBack.setOnClickListener(this);
        this.titleTextView.setOnClickListener(this);
        this.titleTextView.setText(this.getResources().getString(R.string.my_liu));

        mMyLiuFragment = new MyLiuFragment_();

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // replace puts the fragment into the container instead of adding it on top of whatever is
        // already there.
        fragmentManager.beginTransaction().replace(R.id.my_liu_fragment, mMyLiuFragment).commit();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_head_back) {
            this.finish();
        }
        if (v.getId() == R.id.common_head_title) {
            this.finish();
        }
    }
}
