/*
 * Shows up to nine images from the "pic" string-list intent extra in fixed slots iv0 to iv8. Every
 * slot is hidden first; then each list index from 0 to 8 reveals its matching slot and sets its
 * image from the parsed URI string. With three entries only iv0 to iv2 become visible, and entries
 * past the ninth have no slot and are skipped.
 */
package com.lordenix.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.lordenix.android.R;

import java.util.List;

public class PublishPicActivity extends AppCompatActivity {

    private ImageView mImageView0;
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;
    private ImageView mImageView4;
    private ImageView mImageView5;
    private ImageView mImageView6;
    private ImageView mImageView7;
    private ImageView mImageView8;

    /**
     * URI strings read from the "pic" extra; index i fills slot i.
     */
    private List<String> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_pic);
        mImageView0 = (ImageView) findViewById(R.id.iv0);
        mImageView1 = (ImageView) findViewById(R.id.iv1);
        mImageView2 = (ImageView) findViewById(R.id.iv2);
        mImageView3 = (ImageView) findViewById(R.id.iv3);
        mImageView4 = (ImageView) findViewById(R.id.iv4);
        mImageView5 = (ImageView) findViewById(R.id.iv5);
        mImageView6 = (ImageView) findViewById(R.id.iv6);
        mImageView7 = (ImageView) findViewById(R.id.iv7);
        mImageView8 = (ImageView) findViewById(R.id.iv8);

        // All slots start hidden so any slot without an entry takes no space.
        mImageView0.setVisibility(View.GONE);
        mImageView1.setVisibility(View.GONE);
        mImageView2.setVisibility(View.GONE);
        mImageView3.setVisibility(View.GONE);
        mImageView4.setVisibility(View.GONE);
        mImageView5.setVisibility(View.GONE);
        mImageView6.setVisibility(View.GONE);
        mImageView7.setVisibility(View.GONE);
        mImageView8.setVisibility(View.GONE);



        // The caller must supply "pic"; if the extra is missing this is null and the loop below
        // throws NullPointerException.
        mList = this.getIntent().getStringArrayListExtra("pic");

        for(int i = 0; i < mList.size(); i++){

            ImageView temp = null;

            // Maps the list index to its slot; index 9 or higher matches no case and leaves temp
            // null.
            switch (i){
                case 0:
                    temp = mImageView0;
                    break;
                case 1:
                    temp = mImageView1;
                    break;
                case 2:
                    temp = mImageView2;
                    break;
                case 3:
                    temp = mImageView3;
                    break;
                case 4:
                    temp = mImageView4;
                    break;
                case 5:
                    temp = mImageView5;
                    break;
                case 6:
                    temp = mImageView6;
                    break;
                case 7:
                    temp = mImageView7;
                    break;
                case 8:
                    temp = mImageView8;
                    break;
            }

            // A null temp means the entry has no slot, so it is dropped.
            if(temp != null) {
                temp.setVisibility(View.VISIBLE);
                // Each string is parsed as a URI and the ImageView loads it itself.
                temp.setImageURI(Uri.parse(mList.get(i)));
            }
        }

    }


}
