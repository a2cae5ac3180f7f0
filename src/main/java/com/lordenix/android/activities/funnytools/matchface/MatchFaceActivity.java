package com.lordenix.android.activities.funnytools.matchface;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.models.response.AddRecordResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.MatchFaceInfoDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 66英雄脸 (tool 102): the user picks a photo of a face, it is uploaded, and the server's share
 * record for this tool (/addRecord.htm with the photo's key and the extra toolId) answers with the
 * matched hero, the similarity and the page to share. MatchFaceResultActivity then shows them.
 */
public class MatchFaceActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PICK_PHOTO = 1021;
    private static final String MATCH_ERROR = "匹配失败，请稍后重试";

    private int toolId;
    private String secretKey;
    private Button doMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchface);
        setImmerseLayout();

        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("66英雄脸");
        titleTv.setOnClickListener(this);
        ImageButton doBack = (ImageButton) findViewById(R.id.doBack);
        doBack.setOnClickListener(this);
        doMatch = (Button) findViewById(R.id.doMatch);
        doMatch.setOnClickListener(this);

        toolId = getIntent().getIntExtra("toolId", 0);
        new MatchFaceInfoDialog(this).show();
        getQiNiuSecretKey();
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

    private void getQiNiuSecretKey() {
        RetrofitFactory.getService(this).getQiNiuSecretKey(new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) object;
                secretKey = map.get("secretKey");
            }

            @Override
            public void failure(RetrofitError error) {
                L.d("getQiNiuSecretKey failed: " + error.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = getPath(data.getData());
        Bitmap bitmap = path == null ? null : decodeSampled(path, 800);
        if (bitmap == null) {
            ToastUtil.show(this, "无法读取这张照片");
            return;
        }
        if (!DeviceUtils.CheckNetwork(this) || secretKey == null) {
            ToastUtil.show(this, MATCH_ERROR);
            return;
        }
        upload(path, bitmap);
    }

    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Decodes the photo with its longer side at most maxSide px.
     */
    private Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void upload(final String path, Bitmap bitmap) {
        doMatch.setEnabled(false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        new UploadManager().put(baos.toByteArray(), UUID.randomUUID().toString(), secretKey,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.statusCode == 200) {
                            match(path, key);
                        } else {
                            doMatch.setEnabled(true);
                            ToastUtil.show(MatchFaceActivity.this, MATCH_ERROR);
                        }
                    }
                }, null);
    }

    private void match(final String path, String key) {
        String shareJson;
        try {
            shareJson = new JSONObject().put("img", key).toString();
        } catch (JSONException e) {
            shareJson = "{}";
        }
        RetrofitFactory.getService(this).addRecord(shareJson, String.valueOf(toolId), new Callback<AddRecordResponse>() {
            @Override
            public void success(AddRecordResponse addRecordResponse, Response response) {
                doMatch.setEnabled(true);
                AddRecordResponse.Result result = addRecordResponse.getResult();
                if (!"100".equals(addRecordResponse.getRetCode()) || result == null) {
                    ToastUtil.show(MatchFaceActivity.this, MATCH_ERROR);
                    return;
                }
                Intent intent = new Intent(MatchFaceActivity.this, MatchFaceResultActivity.class);
                intent.putExtra("img", path);
                intent.putExtra("heroUrl", result.getHeroUrl());
                intent.putExtra("heroName", result.getHeroName());
                intent.putExtra("similarity", result.getSimilarity());
                intent.putExtra("shareUrl", result.getShareUrl());
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                doMatch.setEnabled(true);
                ToastUtil.show(MatchFaceActivity.this, MATCH_ERROR);
            }
        });
    }
}
