/*
 * Lets the user name and describe a new circle and submit it through the Retrofit service's
 * addTopic call. onCreate wires the toolbar title and the create button to onClick, and pre-fills
 * the name from the CIRCLE_TITLE extra when that extra is not empty. createCircle checks the
 * trimmed name and the network, then disables the button and re-enables it in both callbacks. A
 * retCode of "100" opens CircleDetailActivity_ with the new topic id under key_topic_id and closes
 * this form; any other code shows the server's message.
 */
package com.lordenix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.models.request.AddTopicRequest;
import com.lordenix.android.models.response.AddTopicResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 创建圈子：搜索不到圈子时打开，名称预先填入搜索词（extra CIRCLE_TITLE），再填简介后提交 /addTopic，成功后打开新圈子。
 */
public class CircleCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that onCreate reads; a caller must use this same string for the name to be
     * pre-filled.
     */
    private static final String CIRCLE_TITLE = "CIRCLE_TITLE";

    private EditText titleEdit;
    private EditText memoEdit;
    private TextView createBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.circle_create_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tapping the toolbar title closes the screen, just like the up arrow handled in
        // onOptionsItemSelected.
        findViewById(R.id.circle_create_toolbarTitle).setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.circle_title_edit);
        memoEdit = (EditText) findViewById(R.id.circle_memo_edit);
        createBtn = (TextView) findViewById(R.id.circle_create_btn);
        createBtn.setOnClickListener(this);

        String title = getIntent().getStringExtra(CIRCLE_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
            // Puts the cursor after the pre-filled text, for example at index 5 for a
            // five-character name, so typing continues it.
            titleEdit.setSelection(title.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_create_toolbarTitle:
                finish();
                break;
            case R.id.circle_create_btn:
                createCircle();
                break;
        }
    }

    /**
     * The name is required. The button stays disabled while the request runs.
     */
    private void createCircle() {
        // Because of the trim, a name made only of spaces counts as empty and is rejected below.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(this, "请输入圈子名称");
            return;
        }
        // This is checked before the request is built, so offline no call is made and the button
        // is never disabled.
        if (!DeviceUtils.CheckNetwork(this)) {
            ToastUtil.show(this, R.string.error_msg);
            return;
        }
        AddTopicRequest request = new AddTopicRequest();
        request.setTitle(title);
        // The description is optional; an empty string is sent when nothing was typed.
        request.setMemo(memoEdit.getText().toString().trim());
        createBtn.setEnabled(false);
        RetrofitFactory.getService(this).addTopic(request, new Callback<AddTopicResponse>() {
            @Override
            public void success(AddTopicResponse addTopicResponse, Response response) {
                // The button is re-enabled before the result is checked, so a rejected name can be
                // corrected and sent again.
                createBtn.setEnabled(true);
                if ("100".equals(addTopicResponse.getRetCode())) {
                    ToastUtil.show(CircleCreateActivity.this, "圈子创建成功");
                    Intent intent = new Intent();
                    intent.putExtra("key_topic_id", addTopicResponse.getResult().getTopicId());
                    GoPageUtil.jumpToActivity(CircleCreateActivity.this, CircleDetailActivity_.class, intent);
                    // Finishing after the jump means going back from the new circle skips this
                    // form.
                    finish();
                } else {
                    ToastUtil.show(CircleCreateActivity.this, addTopicResponse.getRetMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                createBtn.setEnabled(true);
                L.d("addTopic failed: " + error.getMessage());
                ToastUtil.show(CircleCreateActivity.this, R.string.error_msg);
            }
        });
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
