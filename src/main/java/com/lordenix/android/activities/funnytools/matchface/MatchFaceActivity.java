/*
 * Runs the face match in asynchronous steps. onClick opens the system picker, and onActivityResult
 * turns the picked item into a readable file path and checks the network. match uploads the file,
 * and addRecord saves the result as a share record before it starts the result screen. The Match
 * button is disabled from the upload until success or fail() turns it back on, so no second pick
 * starts while a match is in flight. toolId is read once in onCreate and sent with the record.
 */
package com.lordenix.android.activities.funnytools.matchface;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.models.response.AddRecordResponse;
import com.lordenix.android.models.response.MatchFaceResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.MatchFaceInfoDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The face-match tool (tool 102): the user picks a photo of a face, the face-match service names the hero
 * most like it and the similarity, and the match is added as a share record of this tool
 * (/addRecord.htm with the extra toolId), whose page is the link shared from
 * MatchFaceResultActivity, which then shows the photo and the hero.
 */
public class MatchFaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties the picker's reply to this screen; onActivityResult ignores replies
     * that carry any other code.
     */
    private static final int REQUEST_PICK_PHOTO = 1021;
    private static final String MATCH_ERROR = "匹配失败，请稍后重试";

    private int toolId;
    private Button doMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchface);
        setImmerseLayout();

        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(R.string.matchface_info_title);
        titleTv.setOnClickListener(this);
        ImageButton doBack = (ImageButton) findViewById(R.id.doBack);
        doBack.setOnClickListener(this);
        doMatch = (Button) findViewById(R.id.doMatch);
        doMatch.setOnClickListener(this);

        // Defaults to 0 when the caller passes no toolId; the value is sent with the share record
        // as a string.
        toolId = getIntent().getIntExtra("toolId", 0);
        // The info dialog opens on every onCreate, including when the system recreates the screen.
        new MatchFaceInfoDialog(this).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doMatch:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
                break;
            case R.id.titleTv:
            case R.id.doBack:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and replies without a URI end here silently and
        // leave the button as it was.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = getPath(data.getData());
        // A path that names a directory or a missing file is rejected as well, since the upload
        // needs a readable file.
        if (path == null || !new File(path).isFile()) {
            ToastUtil.show(this, "无法读取这张照片");
            return;
        }
        if (!DeviceUtils.CheckNetwork(this)) {
            ToastUtil.show(this, "网络处于断开状态，请连接");
            return;
        }
        match(path);
    }

    /**
     * Turns a picked URI into a filesystem path. A file URI carries the path directly, and a
     * content URI is queried for the media DATA column. It returns null when the resolver gives no
     * cursor or no row.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and the finally block closes the cursor on every return
            // path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void match(final String path) {
        // Disabled before the request so a second tap cannot start another upload; addRecord's
        // success or fail() turns it back on.
        doMatch.setEnabled(false);
        // On Android, Retrofit delivers both callbacks on the main thread, so they may update
        // views directly.
        RetrofitFactory.getService(this).matchFace(new TypedFile("image/jpeg", new File(path)), new Callback<MatchFaceResponse>() {
            @Override
            public void success(MatchFaceResponse matchFaceResponse, Response response) {
                MatchFaceResponse.Result hero = matchFaceResponse.getResult();
                // Only retCode "100" with a non-null result counts as a match; any other reply is
                // handled like a network failure.
                if (!"100".equals(matchFaceResponse.getRetCode()) || hero == null) {
                    fail();
                    return;
                }
                addRecord(path, hero);
            }

            @Override
            public void failure(RetrofitError error) {
                fail();
            }
        });
    }

    /**
     * Second request: stores the hero name, picture URL and similarity as a JSON string, then
     * passes them with the record's share URL to MatchFaceResultActivity.
     */
    private void addRecord(final String path, final MatchFaceResponse.Result hero) {
        String shareJson;
        try {
            shareJson = new JSONObject().put("heroName", hero.getHeroName()).put("heroUrl", hero.getHeroUrl())
                    .put("similarity", hero.getSimilarity()).toString();
        } catch (JSONException e) {
            // If building the JSON fails, an empty object is sent so the record request still
            // runs.
            shareJson = "{}";
        }
        RetrofitFactory.getService(this).addRecord(shareJson, String.valueOf(toolId), new Callback<AddRecordResponse>() {
            @Override
            public void success(AddRecordResponse addRecordResponse, Response response) {
                AddRecordResponse.Result record = addRecordResponse.getResult();
                if (!"100".equals(addRecordResponse.getRetCode()) || record == null) {
                    fail();
                    return;
                }
                // Turned back on before leaving, so the button works when the user comes back from
                // the result screen.
                doMatch.setEnabled(true);
                Intent intent = new Intent(MatchFaceActivity.this, MatchFaceResultActivity.class);
                intent.putExtra("img", path);
                intent.putExtra("heroUrl", hero.getHeroUrl());
                intent.putExtra("heroName", hero.getHeroName());
                intent.putExtra("similarity", hero.getSimilarity());
                intent.putExtra("shareUrl", record.getShareUrl());
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                fail();
            }
        });
    }

    /**
     * Shared end of every failed step: unlocks the button and shows one generic error toast.
     */
    private void fail() {
        doMatch.setEnabled(true);
        ToastUtil.show(this, MATCH_ERROR);
    }
}
