/*
 * Shows one image full screen from the "mImagePath" intent extra, loaded through Glide; tapping
 * the surrounding layout closes the screen.
 */
package com.lordenix.android.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordenix.android.R;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;

public class PublishPhotoPreviewActivity extends ImageBaseActivity implements View.OnClickListener {

    private ImageView mPreviewImage;
    private LinearLayout mPreviewView;
    private String mImagePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_publish_image_preview);

        mImagePath = getIntent().getStringExtra("mImagePath");
        initView();
        bindData();
    }

    private void bindData() {

        // With an empty path nothing is requested and the image view stays blank.
        if (!StringUtils.isEmpty(mImagePath)) {
            // DiskCacheStrategy.NONE makes Glide read the file each time instead of its disk
            // cache. A failed load shows the default avatar.
            Glide.with(this).load(mImagePath)
                    .crossFade()
                    .error(R.mipmap.default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mPreviewImage);
        }
    }

    private void initView() {
        mPreviewImage = (ImageView) findViewById(R.id.id_publish_preview_image);
        mPreviewView = (LinearLayout)findViewById(R.id.id_publish_preview_view);
        mPreviewView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        L.i("PublishPhotoPreviewActivity","onClick"+v.getClass().getSimpleName());
        switch (v.getId()) {

            // Only the container's id closes the screen; other ids are ignored.
            case R.id.id_publish_preview_view:
                finish();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
