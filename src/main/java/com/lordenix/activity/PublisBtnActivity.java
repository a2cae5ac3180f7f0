/*
 * Shows an overlay of the bottom tab bar with a publish menu. The bar slides in from the bottom,
 * and the photo and video entries open their publish screens only when a non-empty "sign" is
 * stored; otherwise they show the login dialog. The add button, the four tab buttons and both
 * containers all share one listener that simply finishes the overlay. A static context holds the
 * live instance for the listeners and the dialog, and onDestroy clears it.
 */
package com.lordenix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenix.activity.publish.PublishPhotoActivity;
import com.lordenix.activity.publish.PublishVedioActivity;
import com.lordenix.android.R;
import com.lordenix.dailog.LoginDailog;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;

/**
 * 底部tab菜单，发布中心
 */
public class PublisBtnActivity extends BaseCommonActivity {
    private Button main_btn_index;
    private Button main_btn_mine;
    private Button main_tab_friend;
    private Button main_btn_message;
    private LinearLayout ll_tabhost;
    private TextView main_tab_new_photo;
    private TextView main_tab_new_vedio;
    public static Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait orientation is requested before super.onCreate and content setup, so the screen
        // is laid out portrait from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publish_btn);
        // Kept static so the anonymous listeners and LoginDailog can use it; onDestroy releases
        // it.
        context =PublisBtnActivity.this;
        ImageButton main_tab_add = (ImageButton) findViewById(R.id.main_tab_add);
        ll_tabhost = (LinearLayout) findViewById(R.id.ll_tabhost);
        
        // Only the tab bar container is animated, sliding in with push_bottom_in.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        ll_tabhost.startAnimation(animation);
        main_tab_add.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        
        main_tab_new_photo = (TextView) findViewById(R.id.main_tab_new_photo);
        main_tab_new_vedio = (TextView) findViewById(R.id.main_tab_new_vedio);
        LinearLayout fl_tabhost = (LinearLayout) findViewById(R.id.main_tab_group);
        main_tab_new_photo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	
            	// Concatenating with "" turns whatever SPUtils returns into a String, so a missing
            	// key with the "" default tests empty and shows the login dialog.
            	String sign = "" + SPUtils.get(context, "sign","");
		       	   if(StringUtils.isEmpty(sign))
		       	   {
		       		   LoginDailog.dailog(context);
		       	   }else
		       	   {
	       			Intent intent = new Intent(context,PublishPhotoActivity.class);
	       			startActivity(intent);
	       			// Finishing after the start removes the overlay, so going back from the
	       			// publish screen does not return to the menu.
	       			finish();
		       	   }
            }
            
        });
        main_tab_new_vedio.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	
            	// The same login check as the photo entry, leading to PublishVedioActivity
            	// instead.
            	String sign = "" + SPUtils.get(context, "sign","");
		       	   if(StringUtils.isEmpty(sign))
		       	   {
		       		   LoginDailog.dailog(context);
		       	   }else
		       	   {
		       		Intent intent = new Intent(context,PublishVedioActivity.class);
		       		startActivity(intent);
       				finish();
		       	   }
            }
            
        });
        // The four tab buttons only dismiss the overlay; any tab switch is left to the screen
        // underneath.
        main_btn_index = (Button) findViewById(R.id.main_tab_index);
        main_tab_friend = (Button) findViewById(R.id.main_tab_friend);
        main_btn_message = (Button) findViewById(R.id.main_tab_message);
        main_btn_mine = (Button) findViewById(R.id.main_tab_settings);
        main_btn_index.setOnClickListener(close);
        main_tab_friend.setOnClickListener(close);
        main_btn_message.setOnClickListener(close);
        main_btn_mine.setOnClickListener(close);
        
        // Taps on the bar or the group background outside the entries also close the menu.
        ll_tabhost.setOnClickListener(close);
        fl_tabhost.setOnClickListener(close);
        
      
        
    }
    
    @Override
    protected void onDestroy() {
        // The context is cleared only if it still holds this instance, so a newer
        // PublisBtnActivity that has already replaced it keeps its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Shared by every closing control, so a change here affects all of them at once.
     */
    View.OnClickListener close = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
           finish();
        }
    };
}
