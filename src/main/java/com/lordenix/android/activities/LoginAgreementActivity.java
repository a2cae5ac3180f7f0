/*
 * Shows a fixed agreement text from the string resources under a toolbar. initData runs after
 * AndroidAnnotations injects the two views. It makes the toolbar the action bar with an up arrow
 * and fills in the text. Both the up arrow and a tap on the toolbar title close the screen.
 */
package com.lordenix.android.activities;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用户协议：登录框里的协议链接打开这里，显示协议全文。
 */
@EActivity(R.layout.activity_login_agreement)
public class LoginAgreementActivity extends BaseActivity {

    @ViewById(R.id.agreement_toolbar)
    Toolbar agreement_toolbar;

    @ViewById(R.id.agreement_content)
    TextView agreement_content;

    @AfterViews
    void initData() {
        agreement_toolbar.setTitle("");
        setSupportActionBar(agreement_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The text comes from a resource, so no request is made and the screen works offline.
        agreement_content.setText(R.string.login_agreement_content);
    }

    @Click(R.id.agreement_toolbarTitle)
    void onClickTitle(View view) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
