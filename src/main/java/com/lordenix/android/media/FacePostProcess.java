/*
 * Fresco postprocessor that runs FaceCropper on the decoded bitmap and writes the first crop
 * result into the MediaItem: the start point becomes startX and startY, and the end point's x and
 * y are stored as crop width and height.
 */
package com.lordenix.android.media;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.utils.FaceCropper;
import com.lordenix.android.utils.L;

import java.util.ArrayList;
import java.util.List;

public class FacePostProcess extends BasePostprocessor {
    MediaItem mediaItem;

    public FacePostProcess(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public String getName() {
        return "facePostprocessor";
    }

    @Override
    public void process(Bitmap bitmap) {
        List<Bitmap> mBitmapList = new ArrayList<>();
        mBitmapList.add(bitmap);
        // The cropper is built with 0.1f, minimum face size 0 and debug enabled.
        FaceCropper mFaceCropper = new FaceCropper(0.1f);
        mFaceCropper.setFaceMinSize(0);
        mFaceCropper.setDebug(true);
        // Only the first result is read, matching the single bitmap passed in.
        List<FaceCropper.CropResult> mCropResult = mFaceCropper.getCroppedImage(mBitmapList);
        L.d("video", "crop result: init point x:" + mCropResult.get(0).getInit().x + " y:" + mCropResult.get(0).getInit().y
                + " end point x:" + mCropResult.get(0).getEnd().x + " y:" + mCropResult.get(0).getEnd().y + " media url:" + mediaItem.getUrl());

        mediaItem.setStartX(mCropResult.get(0).getInit().x);
        mediaItem.setStartY(mCropResult.get(0).getInit().y);

        mediaItem.setCropWidth(mCropResult.get(0).getEnd().x);
        mediaItem.setCropHeight(mCropResult.get(0).getEnd().y);
    }
}
