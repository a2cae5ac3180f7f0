/*
 * Provides the settings screen opened from MeActivity. Both header controls and the back key
 * finish the screen. The rows open account management (passing the stored memberId), password
 * change, notices and about, or start an update check. Logout replaces the shared userInfo with a
 * fresh one, clears all SPUtils preferences, reports through OnlineReportUtils and finishes. The
 * password row is hidden when no usable mobile number is stored, because onCreate reads it before
 * any listener runs.
 */
package com.lordenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.activity.setting.SettingAboutActivity;
import com.lordenix.activity.setting.SettingAccountManageActivity;
import com.lordenix.activity.setting.SettingNoticeActivity;
import com.lordenix.activity.setting.SettingPassWordActivity;
import com.lordenix.activity.setting.SettingUpdateManager;
import com.lordenix.android.R;
import com.lordenix.model.UserInfo;
import com.lordenix.util.OnlineReportUtils;
import com.lordenix.util.SPUtils;
import com.lordenix.util.ToolUtils;
import com.umeng.update.UmengUpdateAgent;

/**
 * 我的中心-->设置
 */
public class SettingActivity extends BaseActivity {
    protected TextView txt_setting_zhgl,txt_setting_xgmm,txt_setting_tz,txt_setting_gy,txt_setting_jcgx,txt_setting_exit;
    protected RelativeLayout Layout_setting_mmxg;
    protected ImageButton btn_dlhead_top;
    protected TextView dl_head;

    protected Context mContext;
    private SettingUpdateManager mUpdateManager;
    private String mobile;
       

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the listeners and update check already have a context.
        mContext=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        findViewById();// 页面元素初使化
        setListener();// 设置监听
        init();
    }

    /**
     * 初使化
     */
    private void findViewById() {
        btn_dlhead_top = (ImageButton) findViewById(R.id.btn_dlhead_top);// 头部返回按钮
        dl_head = (TextView) findViewById(R.id.dl_head);// 头部标题
        txt_setting_zhgl =  (TextView) findViewById(R.id.txt_setting_zhgl);
        txt_setting_xgmm =  (TextView) findViewById(R.id.txt_setting_xgmm);
        txt_setting_tz =  (TextView) findViewById(R.id.txt_setting_tz);
        txt_setting_gy =  (TextView) findViewById(R.id.txt_setting_gy);
        txt_setting_jcgx =  (TextView) findViewById(R.id.txt_setting_jcgx);
        txt_setting_exit =  (TextView) findViewById(R.id.txt_setting_exit);
        Layout_setting_mmxg = (RelativeLayout) findViewById(R.id.Layout_setting_mmxg);
        // The mobile number is read once, in onCreate, so a change made later does not re-show or
        // hide the row until the screen is reopened.
        mobile = (String)SPUtils.get(getApplicationContext(), "mobile", "");
        // 未绑定手机号时隐藏修改密码
        if(ToolUtils.isEmpty(mobile)) Layout_setting_mmxg.setVisibility(View.GONE);
        // The literal text "null" is treated like an empty number, hiding the password row as
        // well.
        if("null".equals(mobile)) Layout_setting_mmxg.setVisibility(View.GONE);
    }

    /**
     * 监听
     */
    private void setListener() {
        dl_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_dlhead_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        txt_setting_zhgl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, SettingAccountManageActivity.class);              
                Bundle bundle = new Bundle();
                // A missing login passes 0 as memberId to account management.
                bundle.putInt("memberId",(Integer)SPUtils.get(getApplicationContext(), "memberId", 0));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        txt_setting_xgmm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, SettingPassWordActivity.class);
                startActivity(intent);
            }
        });
        txt_setting_tz.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, SettingNoticeActivity.class);
                startActivity(intent);
            }
        });
        txt_setting_jcgx.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // 检查软件更新
                UmengUpdateAgent.forceUpdate(mContext);
            }
        });
        txt_setting_gy.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, SettingAboutActivity.class);
                startActivity(intent);
            }
        });
        txt_setting_exit.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View arg0) {
                // A fresh UserInfo drops the cached profile and avatar bitmap held by the
                // application object.
                yxqAapplication.userInfo = new UserInfo();  
                // Clearing every preference removes memberId, sign and signKey. MeActivity's next
                // init then reads memberId as 0 and returns to the home tab, and PublisBtnActivity
                // shows the login dialog.
                SPUtils.clear(getApplicationContext());
                OnlineReportUtils.report(mContext, 0);
                finish();
            }
        });
    }

    private void init() {
        initHead();
        top_head.setText("设置");
    }
        
    

    /**
     * 返回按钮处理事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes this screen and consumes the key; it shows no confirmation, unlike
        // MeActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
       

   
}
