/*
 * Shows a full-screen cropping view for the image URI in the launching intent and hands the
 * cropped result back to the caller. Confirming clips the bitmap, stores it in the static
 * Bimp.cropBitmap and returns RESULT_OK with an empty intent, so the caller must read the bitmap
 * from there and not from the result data. Cancelling finishes without setting a result.
 */
package com.lordenix.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.widgets.cropimage.CropImageLayout;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private CropImageLayout mCropImageLayout;
    private ImageView mBtnCancel;
    private ImageView mBtnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop_image);
        initView();
        initData();
    }

    private void initView() {
        mCropImageLayout = (CropImageLayout) findViewById(R.id.crop_image_layout);
        mBtnCancel = (ImageView) findViewById(R.id.btn_cancel);
        mBtnOk = (ImageView) findViewById(R.id.btn_ok);

        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
    }

    /**
     * With no URI in the intent, the layout is left without an image.
     */
    private void initData() {
        Uri uri = getIntent().getData();
        if (uri != null){
            mCropImageLayout.setImageUri(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onClickCancel();
                break;
            case R.id.btn_ok:
                onClickOk();
                break;
            default:
                break;
        }
    }

    private void onClickCancel(){
        finish();
    }

    private void onClickOk(){
        Bitmap bitmap = mCropImageLayout.clip();
        Intent intent = new Intent();
        Bimp.cropBitmap = bitmap;
        setResult(RESULT_OK,intent);
        finish();
    }
}
