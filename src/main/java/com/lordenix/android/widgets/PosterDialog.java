/*
 * Promotion dialog that shows a poster image loaded by Glide, with a close button. setupPromotion
 * must be called after construction to load the image and wire both clicks; until then neither
 * view reacts. Tapping the poster opens HtmlActivity with the promotion's URL, title and the
 * promotion object itself. Both the poster tap and the close button end through a dismiss delayed
 * by 200 ms.
 */
package com.lordenix.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.models.Promotion;

public class PosterDialog extends Dialog {

    ImageView poster;
    ImageView closeButton;

    Context mContext;

    public PosterDialog(Context context) {
        super(context, R.style.customDialogPromotion);

        mContext = context;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_poster, null);
        poster = (ImageView) view.findViewById(R.id.poster);
        closeButton = (ImageView) view.findViewById(R.id.doClose);
        setContentView(view);
    }

    /**
     * The poster click casts mContext to Activity, so the dialog has to be built with an Activity
     * context for that tap to work.
     */
    public void setupPromotion(final Promotion promotion){
        Uri uri = Uri.parse(promotion.getImageUrl());
        Glide.with(mContext).load(uri).into(poster);
        poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPromotionHtmlPage((Activity) mContext, promotion);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    private void startPromotionHtmlPage(Activity activity, Promotion promotion) {
        Intent intent = new Intent(activity, HtmlActivity.class);
        intent.putExtra("hybrid_url", promotion.getUrl());
        intent.putExtra("hybrid_title", promotion.getTitle());
        intent.putExtra("hybrid_promotion", promotion);
        activity.startActivity(intent);
        dismissDialog();
    }

    /**
     * 延迟200ms关闭
     */
    private void dismissDialog() {
        // A Handler made with no arguments uses the calling thread's looper. Here that is the
        // thread running the click listeners, so the dismiss is posted back to that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PosterDialog.this.dismiss();
            }
        }, 200);
    }
}
