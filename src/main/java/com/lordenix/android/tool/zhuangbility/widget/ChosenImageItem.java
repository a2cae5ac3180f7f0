/*
 * A row with a title and an image button that lets the user pick an image for a Hotspot.
 * setItemImage shows the picked bitmap on the button and marks the row as changed for
 * isUserChanged. It also mirrors the bitmap into an optional outside ImageView, rotated by the
 * hotspot's rotation. setHotspot and setImageChangeListener must be called before setItemImage for
 * the mirror and the rotation to apply.
 */
package com.lordenix.android.tool.zhuangbility.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.tool.zhuangbility.model.Hotspot;

public class ChosenImageItem extends RelativeLayout {
    TextView itemTitle ;
    ImageView chosenImageButton ;
    boolean userChanged = false ;
    ImageView imageChangeListener ;
    Hotspot mHotspot ;
    public ChosenImageItem(Context context) {
        super(context);
        initView(context);
    }

    public void setHotspot(Hotspot hotspot) {
        mHotspot = hotspot ;
    }
    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.zhuang_chosen_image_item, this, true);
        itemTitle = (TextView)v.findViewById(R.id.item_title) ;
        chosenImageButton = (ImageView) v.findViewById(R.id.chose_image_button) ;
        // Placeholder listener that setButtonClick replaces with the caller's handler.
        chosenImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setItemTitle(String title) {
        itemTitle.setText(title);
    }

    public void setButtonClick(OnClickListener listener) {
        chosenImageButton.setOnClickListener(listener);
    }

    public void setItemImage(Bitmap bitmap) {
        userChanged = true ;
        chosenImageButton.setImageDrawable(new BitmapDrawable(bitmap));
        if (imageChangeListener != null) {
            imageChangeListener.setImageDrawable(new BitmapDrawable(bitmap));
            // Only the mirrored view is rotated; the button keeps the unrotated bitmap.
            if (mHotspot != null && mHotspot.getRotation() != 0) {
                rotateImage(imageChangeListener, mHotspot.getRotation()) ;
            }
        }
    }

    public boolean isUserChanged() {
        return userChanged ;
    }

    public void setImageChangeListener(ImageView listener) {
        imageChangeListener = listener ;
    }

    private void rotateImage(ImageView imageView, int angle) {
        Matrix matrix = new Matrix();
        // The cast holds because setItemImage has just put a BitmapDrawable on this view.
        Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        matrix.setRotate(angle);
        // The new bitmap takes the rotated bounds, so a 200x100 bitmap turned 90 degrees becomes
        // 100x200; true turns on filtering.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
    }
}
