/*
 * Shows the screen-recording settings. The screen has a grid of permission icons with labels, a
 * row that opens the app's system detail settings, an about row, and a switch stored in
 * preferences under "float_view_data" (default true). While YXQApplication holds a float activity,
 * the switch listener lets the switch move, then after 500 ms shows a toast and flips it back.
 * Otherwise the listener shows a custom toast, saves the new value and logs an analytics event.
 * Row clicks are dispatched in onClick by view id.
 */
package com.lordenix.android.tool.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.tool.recorder.utils.Utils;
import com.lordenix.android.widgets.ShSwitchView;
import com.lordenix.android.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener
{
    private RelativeLayout permissionLayout, floatWindowsLayout,aboutOursLayout;
    private GridView gridView;
    private ShSwitchView shSwitchView;
    private ArrayList<HashMap<String, Object>> imageList;
    /**
     * Paired by index with strArray; the grid loop runs over this array's length and reads the
     * label at the same index.
     */
    private int[] imageArray = {R.mipmap.maikefeng, R.mipmap.wangluo, R.mipmap.xuanfu, R.mipmap.cuncu};
    private String[] strArray = {"麦克风", "网络通讯", "悬浮窗", "存储"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView()
    {
        setContentView(R.layout.tool_recorder_activity_setting);
        setAppBarView();
        setupView();
    }

    /**
     * 设置顶部返回点击事件
     */
    private void setAppBarView()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolBar);
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.main_toolbarTitle);
        tv_title.setText("录屏设置");
        tv_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void setupView()
    {
        gridView = (GridView) findViewById(R.id.setting_permiss_gridview);
        imageList = new ArrayList<HashMap<String, Object>>();
        for (int x = 0; x < imageArray.length; x++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // These keys must match the from array given to SimpleAdapter, which maps them to
            // grid_icon and grid_name.
            map.put("ItemImage", imageArray[x]);
            map.put("ItemText", strArray[x]);
            imageList.add(map);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, imageList,
                R.layout.tool_recorder_grid_item_setting,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.grid_icon, R.id.grid_name});
        gridView.setAdapter(simpleAdapter);
        permissionLayout = (RelativeLayout) findViewById(R.id.setting_per_layout);
        floatWindowsLayout = (RelativeLayout) findViewById(R.id.setting_floatwindow_layout);
        aboutOursLayout = (RelativeLayout) findViewById(R.id.setting_about_layout);
        permissionLayout.setOnClickListener(this);
        floatWindowsLayout.setOnClickListener(this);
        aboutOursLayout.setOnClickListener(this);

        shSwitchView = (ShSwitchView) findViewById(R.id.switchRight);
        // Defaults to true when nothing is stored; the cast relies on the stored value being a
        // Boolean.
        boolean isOpen = (Boolean) SPUtils.get(this, "float_view_data", Boolean.valueOf(true));
        if (isOpen)
            shSwitchView.setOn(true);
        else
            shSwitchView.setOn(false);

        // The listener is attached after the initial setOn, so loading the stored state does not
        // fire it.
        shSwitchView.setOnSwitchStateChangeListener(onNotifyFloatWindows);
    }



    /**
     * 开关监听
     */
    ShSwitchView.OnSwitchStateChangeListener onNotifyFloatWindows = new ShSwitchView.OnSwitchStateChangeListener()
    {

        @Override
        public void onSwitchStateChange(final boolean isOn)
        {
            // While the application holds a float activity, any change is reverted and nothing is
            // saved.
            if (YXQApplication.getInstance().getFloatActivity() != null)
            {
                shSwitchView.setOn(isOn, true);
                // The Handler posts to the thread that created it, here the UI thread. For
                // example, turning the switch off shows it off briefly; after 500 ms the toast
                // appears and the switch returns to on.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showToast(SettingActivity.this, "请在录屏前设置");
                        shSwitchView.setOn(!isOn, true);
                    }
                }, 500);//延迟时间，以毫秒为单位
            } else
            {
                // The toast icon depends on the new state, while the text is the same for both.
                if (isOn)
                    ToastUtil.showConsumerToast(SettingActivity.this, intToastCustomeView(R.mipmap.setting_moren, "已切换至"));
                else
                    ToastUtil.showConsumerToast(SettingActivity.this, intToastCustomeView(R.mipmap.setting_record, "已切换至"));
                // The value is saved only in this branch, so reverted changes never reach
                // preferences.
                SPUtils.put(SettingActivity.this, "float_view_data", Boolean.valueOf(isOn));
                MobclickAgent.onEvent(SettingActivity.this, "lpsz-qzsxt");

            }
        }
    };


    /**
     * 自定义Toast form资源ID
     */
    private View intToastCustomeView(int imageRes, String text)
    {
        // 加载自定义的布局文件
        View layout = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
        // The layout is inflated with no parent and its root is returned for use as a toast view.
        ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
        image.setImageResource(imageRes);
        TextView textV = (TextView) layout.findViewById(R.id.toast_text);
        textV.setText(text);

        return layout;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            //权限设置
            case R.id.setting_per_layout:
                // Opens the system settings page built by Utils and records an analytics event.
                startActivity(Utils.IntentgetAppDetailSettingIntent(this));
                MobclickAgent.onEvent(this, "lpsz-xtsz");
                break;
            //关于
            case R.id.setting_about_layout:
                // Opens AboutActivity through an explicit intent.
                Intent it=new Intent();
                it.setClass(this, AboutActivity.class);
                startActivity(it);
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in setAppBarView arrives here and finishes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
