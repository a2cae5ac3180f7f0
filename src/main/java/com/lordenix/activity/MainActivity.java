package com.lordenix.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lordenix.activity.attention.FriendActivity;
import com.lordenix.activity.funs.FunsActivity;
import com.lordenix.activity.index.MineActivity;
import com.lordenix.activity.index.RecommendActivity;
import com.lordenix.activity.message.CommentActivity;
import com.lordenix.activity.message.MyMessageActivity;
import com.lordenix.activity.publish.PublishPhotoActivity;
import com.lordenix.activity.publish.PublishVedioActivity;
import com.lordenix.android.R;
import com.lordenix.config.YXQAapplication;
import com.lordenix.dailog.LoginDailog;
import com.lordenix.util.NowActivity;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends TabActivity {

	private static RadioButton main_btn_index;
	private static RadioButton main_tab_friend;
	private static RadioButton main_btn_message;
	private static RadioButton main_btn_mine;
	public static RadioGroup radioGroup;
	public static TabHost tabHost;
	public static Context context;
	public static YXQAapplication yxq;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		context = this;
		yxq = (YXQAapplication)context.getApplicationContext(); 
		UmengUpdateAgent.update(this);
		main_tab_new_message = (TextView) findViewById(R.id.main_tab_new_message);
		main_btn_index = (RadioButton) findViewById(R.id.main_tab_index);
		main_tab_friend = (RadioButton) findViewById(R.id.main_tab_friend);
		main_btn_message = (RadioButton) findViewById(R.id.main_tab_message);
		main_btn_mine = (RadioButton) findViewById(R.id.main_tab_settings);
		tabHost = getTabHost();
		int tabhostIndex=0;
		tabhostIndex =  getIntent().getIntExtra("tabhostIndex",0);
		TabHost.TabSpec spec;
		Intent intent;
		intent = new Intent().setClass(this,RecommendActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(intent);
		tabHost.addTab(spec);
		// 判断显示的界面
		String secondActivity=intent.getStringExtra("secondActivity");
		if("FunsActivity".equals(secondActivity)){
			intent = new Intent().setClass(this,FriendActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			intent = new Intent().setClass(this,FunsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		spec = tabHost.newTabSpec("好友").setIndicator("好友").setContent(intent);
		tabHost.addTab(spec);
		// 判断显示的界面
		String thirdActivity=intent.getStringExtra("thirdActivity");
		if("CommentActivity".equals(thirdActivity)){
			intent = new Intent().setClass(this,MyMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			intent = new Intent().setClass(this,CommentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		spec = tabHost.newTabSpec("消息").setIndicator("消息").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this,MeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost.newTabSpec("我").setIndicator("我").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MineActivity.class);
		spec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(tabhostIndex);
		setChecked(tabhostIndex);
		// 点击加号按钮时,弹出底部快速选择菜单
		ImageButton main_tab_add = (ImageButton) findViewById(R.id.main_tab_add);
		main_tab_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new PopupWindows(MainActivity.this, v);
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int tg=0;
				if(checkedId == R.id.main_tab_friend){
					tg = 1;
				}else if(checkedId == R.id.main_tab_message){
					tg = 2;
				}else if(checkedId == R.id.main_tab_settings){
					tg = 3;
				}
				// 点击需要详细信息的按钮，若未登陆则提示登陆
				if(tg>0){
					if(StringUtils.isEmpty(""+SPUtils.get(context,"sign", ""))){
						if(tgs!=tg){
							LoginDailog.dailog(context);
							setChecked(tgs);
						}
						return;
					}
					// 判断是否有详细信息
					if(StringUtils.isEmpty(""+SPUtils.get(context,"memberName", ""))){
						if(tgs!=tg){
							LoginDailog.dailogForInfo(context);
							setChecked(tgs);
						}
						return;
					}
				}
				// 变色显示效果
				main_btn_index.setTextColor(getResources().getColor(R.color.buttom_buttom));
				main_tab_friend.setTextColor(getResources().getColor(R.color.buttom_buttom));
				main_btn_message.setTextColor(getResources().getColor(R.color.buttom_buttom));
				main_btn_mine.setTextColor(getResources().getColor(R.color.buttom_buttom));

				if(checkedId == R.id.main_tab_index){
					tabHost.setCurrentTabByTag("首页");
					NowActivity.newInstance().setNowActivity("");
				}else if(checkedId == R.id.main_tab_friend){
					tabHost.setCurrentTabByTag("好友");
					tg = 1;
					NowActivity.newInstance().setNowActivity("");
				}else if(checkedId == R.id.main_tab_message){
					tabHost.setCurrentTabByTag("消息");
					tg = 2;
					NowActivity.newInstance().setNowActivity("MyMessageActivity");
				}else if(checkedId == R.id.main_tab_settings){
					tabHost.setCurrentTabByTag("我");
					tg = 3;
					NowActivity.newInstance().setNowActivity("");
				}else{
					tabHost.setCurrentTabByTag("首页");
					NowActivity.newInstance().setNowActivity("");
				}
				setChecked(tg);
				tgs = tg;
			}
		});
	}
	private int tgs=0;
	/**
	 * 按钮点击显示效果设置
	 * @param tg
	 */
	private void setChecked(int tg){
		switch (tg) {
		case 0:
			main_btn_index.setChecked(true);
			main_btn_index.setTextColor(getResources().getColor(R.color.btn_f9b600));
			break;
		case 1:
			main_tab_friend.setChecked(true);
			main_tab_friend.setTextColor(getResources().getColor(R.color.btn_f9b600));
			break;
		case 2:
			main_btn_message.setChecked(true);
			main_btn_message.setTextColor(getResources().getColor(R.color.btn_f9b600));
			break;
		case 3:
			main_btn_mine.setChecked(true);
			main_btn_mine.setTextColor(getResources().getColor(R.color.btn_f9b600));
			break;
		default:
			main_btn_index.setChecked(true);
			main_btn_index.setTextColor(getResources().getColor(R.color.btn_f9b600));
			break;
		}
	}

	/**
	 * 添加按钮点击弹出图片效果
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.index_add_popupwindows,null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			RelativeLayout lay_index_add = (RelativeLayout) view.findViewById(R.id.lay_index_add);

			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			// 添加图片
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 判断是否登陆
					if(StringUtils.isEmpty(""+SPUtils.get(context,"sign", ""))){
						LoginDailog.dailog(context);
						return;
					}
					// 判断是否有详细信息
					if(StringUtils.isEmpty(""+SPUtils.get(context,"memberName", ""))){
						LoginDailog.dailogForInfo(context);
						return;
					}
					Intent intent = new Intent(context,PublishPhotoActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			// 添加视频
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 判断是否登陆
					if(StringUtils.isEmpty(""+SPUtils.get(context,"sign", ""))){
						LoginDailog.dailog(context);
						return;
					}
					// 判断是否有详细信息
					if(StringUtils.isEmpty(""+SPUtils.get(context,"memberName", ""))){
						LoginDailog.dailogForInfo(context);
						return;
					}
					Intent intent = new Intent(context,PublishVedioActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			// 点击关闭此窗口
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			// 点击空白处，关闭此窗口
			lay_index_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public static TextView main_tab_new_message;
	@SuppressLint("HandlerLeak")
	public static Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int counter = msg.getData().getInt("counter", 0);
				if (counter == 0) {
					main_tab_new_message.setVisibility(View.GONE);
				} else {
					main_tab_new_message.setText(counter + "");
					main_tab_new_message.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	public static void updateNoticeCounter() {
		//  判断是否选中消息界面
		if(main_btn_message!= null && !main_btn_message.isChecked()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(true){
						if(Thread.currentThread().isInterrupted()){  
						    break;  
						}
						Message message = new Message();
						message.what = 0;
						Bundle data = new Bundle();
						data.putInt("counter", yxq.notification_ReceiveNewMessage_Nums);
						message.setData(data);
						messageHandler.sendMessage(message);  
					      try {
					        Thread.sleep(1000);
					      } catch (InterruptedException e) {
					        // We were interrupted while waiting. Bail out.
					        Thread.currentThread().interrupt();  
					      }
					}
				}
			}).start();
		}else{
			if(yxq!=null){
				yxq.notification_ReceiveNewMessage_Nums = 0;
			}
		}
	}


	/**
	 * 点击通知显示的界面
	 * @param tg
	 * @param clazz
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public static void changeTo(int tg, Class clazz,Bundle b){
		NowActivity.newInstance().setNowActivity(clazz.getName());
		tabHost.clearAllTabs();
		Intent mintent;
		TabHost.TabSpec mspec;
		switch (tg) {
		case 0:
			// 首页
			mintent = new Intent().setClass(context,clazz);
			if(b!=null){
				mintent.putExtras(b);
			}
			mspec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(mintent);
			tabHost.addTab(mspec);
			// 好友
			mintent = new Intent().setClass(context,FriendActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("好友").setIndicator("好友").setContent(mintent);
			tabHost.addTab(mspec);
			// 消息
			mintent = new Intent().setClass(context,MyMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("消息").setIndicator("消息").setContent(mintent);
			tabHost.addTab(mspec);
			// 我
			mintent = new Intent().setClass(context, MeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("我").setIndicator("我").setContent(mintent);
			tabHost.addTab(mspec);
			mintent = new Intent().setClass(context, MineActivity.class);
			mspec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(mintent);
			tabHost.addTab(mspec);
			main_btn_index.setChecked(true);
			tabHost.setCurrentTabByTag("首页");
			break;
		case 1:
			// 好友
			mintent = new Intent().setClass(context,clazz).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(b!=null){
				mintent.putExtras(b);
			}
			mspec = tabHost.newTabSpec("好友").setIndicator("好友").setContent(mintent);
			tabHost.addTab(mspec);
			// 首页
			mintent = new Intent().setClass(context,RecommendActivity.class);
			mspec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(mintent);
			tabHost.addTab(mspec);
			// 消息
			mintent = new Intent().setClass(context,MyMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("消息").setIndicator("消息").setContent(mintent);
			tabHost.addTab(mspec);
			// 我
			mintent = new Intent().setClass(context, MeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("我").setIndicator("我").setContent(mintent);
			tabHost.addTab(mspec);
			mintent = new Intent().setClass(context, MineActivity.class);
			mspec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(mintent);
			tabHost.addTab(mspec);
			main_tab_friend.setChecked(true);
			tabHost.setCurrentTabByTag("好友");
			break;
		case 2:
			// 消息
			mintent = new Intent().setClass(context,clazz).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(b!=null){
				mintent.putExtras(b);
			}
			mspec = tabHost.newTabSpec("消息").setIndicator("消息").setContent(mintent);
			tabHost.addTab(mspec);
			// 首页
			mintent = new Intent().setClass(context,RecommendActivity.class);
			mspec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(mintent);
			tabHost.addTab(mspec);
			// 好友
			mintent = new Intent().setClass(context,FriendActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("好友").setIndicator("好友").setContent(mintent);
			tabHost.addTab(mspec);
			// 我
			mintent = new Intent().setClass(context, MeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("我").setIndicator("我").setContent(mintent);
			tabHost.addTab(mspec);
			mintent = new Intent().setClass(context, MineActivity.class);
			mspec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(mintent);
			tabHost.addTab(mspec);
			main_btn_message.setChecked(true);
			tabHost.setCurrentTabByTag("消息");
			break;
		case 3:
			// 我
			mintent = new Intent().setClass(context,clazz).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(b!=null){
				mintent.putExtras(b);
			}
			mspec = tabHost.newTabSpec("我").setIndicator("我").setContent(mintent);
			tabHost.addTab(mspec);
			// 首页
			mintent = new Intent().setClass(context,RecommendActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(mintent);
			tabHost.addTab(mspec);
			// 好友
			mintent = new Intent().setClass(context,FriendActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("好友").setIndicator("好友").setContent(mintent);
			tabHost.addTab(mspec);
			// 消息
			mintent = new Intent().setClass(context,MyMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mspec = tabHost.newTabSpec("消息").setIndicator("消息").setContent(mintent);
			tabHost.addTab(mspec);
			// 我的
			mintent = new Intent().setClass(context, MineActivity.class);
			mspec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(mintent);
			tabHost.addTab(mspec);
			main_btn_mine.setChecked(true);
			tabHost.setCurrentTabByTag("我");
			break;

		default:
			break;
		}
	}

	/**
	 * 点击通知进入对应界面
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle b = intent.getExtras();
		int tg = intent.getIntExtra("tabhostIndex", 0);
		Class clazz;
		String s = intent.getStringExtra("thirdActivity");
		if("CommentActivity".equals(s)){
			clazz = CommentActivity.class;
		}else{
			clazz = RecommendActivity.class;
		}
		changeTo(tg, clazz, b);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
