/*
 * An activity where the user picks circles from a recommended list. Items the server marks
 * isDefault == 1 are preselected. Grid item clicks and checkbox clicks toggle selections, updating
 * mIdSet and checkedNum. A finish button, inflated from a ViewStub on the first selection, is
 * enabled only at three or more. Tapping it joins the comma-joined topic ids; on success the
 * chosen circles are saved locally in the background, login events are posted and MainActivity_ is
 * opened.
 */
package com.lordenix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.ChooseCircleAdapter;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.models.CircleEntity;
import com.lordenix.android.models.CircleListEntity;
import com.lordenix.android.models.HomeCircleEntity;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.UserUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择圈子界面
 * 
 */
@EActivity(R.layout.activity_choose_circle)
public class ChooseCircleActivity extends BaseActivity{
	
	private GridView mGridView;
	/**
	 * Inflated lazily the first time at least one circle is selected.
	 */
	private ViewStub mStub; // 稍后安装显示
	
	private TextView mFinish;
	
	private List<CircleEntity> mList;
	private RetrofitService mBasicRetrofitService;

	/**
	 * Topic ids as strings. A list, so remove drops only the first matching entry.
	 */
	private ArrayList<String> mIdSet;

	/**
	 * Refilled by getTopicIds from each item's isDefault flag, then read by saveJoinedCircle.
	 */
	private ArrayList<CircleEntity> checkedCircles = new ArrayList<>();

	/**
	 * Selection count kept separately from mIdSet; it drives the finish button's visibility and
	 * enabled state.
	 */
	private int checkedNum = 0;
	private boolean isFirstInflate = true;
	
	/**
	 * Optional extra that sendData re-posts on EventBus after joining.
	 */
	private String message = "";
	
	@AfterViews
	void init() {
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		mGridView = (GridView)findViewById(R.id.chc_gv);
		mStub = (ViewStub)findViewById(R.id.chc_viewstub);
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			message = bundle.getString("message");
		}
		mIdSet = new ArrayList<String>();
		mBasicRetrofitService = RetrofitFactory.getService(this);
		getRecommCircles();
	}
	
	private void getRecommCircles() {
		mBasicRetrofitService.getRecommCircleList(0, new Callback<CircleListEntity>() {

			@Override
			public void success(CircleListEntity circleListEntity, Response response) {
				// A retCode of 100 marks success; any other code shows the server's message.
				if (circleListEntity.getRetCode() == 100) {
					mList = circleListEntity.getTopicList();
					if (mList != null) {
						ChooseCircleAdapter adapter = new ChooseCircleAdapter(ChooseCircleActivity.this, mList);
						mGridView.setAdapter(adapter);
						for (int i = 0; i < mList.size(); i++) {
							// Server defaults count as selected up front, so the finish button may
							// already show on load.
							if (1 == mList.get(i).getIsDefault()) {
								mIdSet.add("" + mList.get(i).getTopicId());
								checkedNum++;
							}
						}
						setFinishRelaVisible();
					} else {
						Toast.makeText(ChooseCircleActivity.this, R.string.sorry_get_circle_info_info_failed, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChooseCircleActivity.this,circleListEntity.getRetMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(ChooseCircleActivity.this, R.string.sorry_get_circle_info_info_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void dealDefaultCircleData(HomeCircleEntity data) {
		if (data != null && data.getResult() != null
				&& data.getResult().size() > 0) {

		}
	}
	
	private void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the checkbox by hand and updates mIdSet and checkedNum. Unlike
				// onCheckboxClicked, it leaves the item's isDefault flag unchanged.
				CheckBox cBox = (CheckBox) view.findViewById(R.id.chc_cb);
				int circleId = mList.get(position).getTopicId();
				if (cBox.isChecked()) {
					cBox.setChecked(false);
					mIdSet.remove("" + circleId);
					// Keeps the count from going negative.
					if (checkedNum > 0)
						checkedNum--;
					L.e("取消 " + checkedNum);
				} else {
					cBox.setChecked(true);
					mIdSet.add("" + circleId);
					checkedNum++;
					L.e("选中 " + checkedNum);
				}
				setFinishRelaVisible();
			}
		});
	}
	
	/** checkbox点击事件 **/
	public void onCheckboxClicked(View view) {
		// Expects the checkbox's tag to be an Integer position in mList.
		int position = (Integer) view.getTag();
		long circleId = mList.get(position).getTopicId();
		boolean checked = ((CheckBox) view).isChecked();
		if (checked) {
			mList.get(position).setIsDefault(1);
			mIdSet.add("" + circleId);
			checkedNum++;
			L.e("选中 " + checkedNum);
		} else {
			mList.get(position).setIsDefault(0);
			mIdSet.remove("" + circleId);
			checkedNum--;
			L.e("取消 " + checkedNum);
		}
		setFinishRelaVisible();
	}

	/** 完成按钮 **/
	private void setFinishRelaVisible() {
		if (checkedNum > 0) {
			if (isFirstInflate) {
				// A ViewStub can be inflated only once, so isFirstInflate guards this block and
				// mFinish is looked up only after inflation.
				mStub.inflate();
				mFinish = (TextView)findViewById(R.id.chc_finish);
				mFinish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count is checked again at click time, so fewer than three selections
						// sends no request.
						if (checkedNum >= 3) {
							RetrofitFactory.getService(ChooseCircleActivity.this).joinTheTopic(getTopicIds(), new Callback<Object>() {
								@Override
								public void success(Object o, Response response) {
									// The untyped body is parsed as a Gson map, and retCode is
									// compared as the string "100".
									String retCode = (String) ((LinkedTreeMap) o).get("retCode");
									if ("100".equals(retCode)) {
										saveJoinedCircle();
									}
								}

								@Override
								public void failure(RetrofitError error) {
									if (error.getMessage() != null) {
										L.d(error.getMessage());
									}
								}
							});
						}
					}
				});
				isFirstInflate = false;
			}

			if (checkedNum >= 3) {
				mFinish.setBackgroundResource(R.drawable.bg_corners_choose_circle_finish_seletor);
				mFinish.setEnabled(true);
			} else {
				mFinish.setBackgroundResource(R.drawable.bg_corners_choose_circle_finish_disable);
				mFinish.setEnabled(false);
			}
			// After inflation, ViewStub applies visibility changes to the inflated view.
			mStub.setVisibility(View.VISIBLE);
		} else {
			mStub.setVisibility(View.GONE);
		}
	}

	@Background
	void saveJoinedCircle() {
		ChannelItem.deleteAll(ChannelItem.class, "loginMemberId = ?", String.valueOf(UserUtil.getMemberId()));
		for (int i = 0; i < checkedCircles.size(); i++) {
			CircleEntity item = checkedCircles.get(i);
			L.e("保存圈子信息："+ JsonUtil.jsonFromObject(item));
			ChannelItem uItem = new ChannelItem();
			uItem.setOrderId(i);
			uItem.setTitle(item.getTitle());
			uItem.setTopicId(item.getTopicId());
			uItem.setLoginMemberId(UserUtil.getMemberId());
			uItem.setType(item.getType());
			uItem.save();
		}
		sendData();
		toMainActivity();
	}
	
	private String getTopicIds() {
		// Also refills checkedCircles, which saveJoinedCircle reads later. mIdSet ["3","7"] yields
		// "3,7", and an empty set yields "".
		String topicIds = "";
		checkedCircles.clear();
		for (CircleEntity item : mList) {
			if (item.getIsDefault() == 1) {
				checkedCircles.add(item);
			}
		}
		if (mIdSet.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String s : mIdSet) {
				sb.append(s);
				sb.append(",");
			}
			topicIds = sb.toString();

			// Drops the trailing comma added after the last id.
			topicIds = topicIds.substring(0, topicIds.length() -1);
		}
		return topicIds;
	}

	@UiThread
	void toMainActivity() {
		EventBus.getDefault().post("attenioned_circle");
		startActivity(new Intent(this, MainActivity_.class));
		finish();
	}

	@UiThread
	void sendData() {
		EventBus.getDefault().post("login_success");
		if (!StringUtils.isEmpty(message)) {
			EventBus.getDefault().post(message);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed, so the screen can only be left by finishing the selection.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
