/*
 * Handles actions taken on items of a dynamic feed list. It sends a like toggle or a vote to the
 * server through the Retrofit service, and opens the screen that matches an item's type. Every
 * intent, toast and service lookup uses the Activity given to the constructor as its context.
 * Network replies arrive later in callbacks, which either act on a retCode of "100" or show a
 * toast.
 */
package com.lordenix.android.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleVoteDetailActivity_;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.activities.UserSelectActivity;
import com.lordenix.android.activities.funnytools.matchface.MatchFaceActivity;
import com.lordenix.android.media.Sound;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.ThemeEntity;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.UserAction;
import com.lordenix.android.models.Vote;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.tool.recorder.RecordActivity;
import com.lordenix.android.tool.zhuangbility.ZhuangbilityMainActivity_;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DynamicListAction {
	/**
	 * Context for every intent, toast and service lookup, and the activity that starts each new
	 * screen.
	 */
	Activity mActivity;
	/**
	 * Kept from the constructor as given by the owning screen.
	 */
	ActionInterface listener;

	public DynamicListAction(Activity activity, ActionInterface listener) {
		this.mActivity = activity;
		this.listener = listener;
	}

	/**
	 * Returns at once when CheckNetwork reports no connection, so no sound plays and no request is
	 * sent.
	 */
	public void praise(final TopicDynamicEntity dynamicEntity) {
		if (DeviceUtils.CheckNetwork(mActivity)) {
			UserAction userAction = new UserAction();
			userAction.setID(dynamicEntity.getID());
			userAction.setType(UserAction.TYPE_DYNAMIC);
			// A laud status of 1 means the item is already liked, so an unlike is sent. Any other
			// value, such as 0, sends a like.
			if (dynamicEntity.getLaudStatus() == 1) {
				userAction.setLaudStatus(UserAction.STATUS_UNLAUD);
			} else {
				userAction.setLaudStatus(UserAction.STATUS_LAUD);
			}
			// The sound plays before the server answers, so it also plays when the request later
			// fails.
			Sound.getInstance().playlaudSound();
			RetrofitFactory.getService(mActivity).postGoodNum(userAction,
					new Callback<Object>() {

						@Override
						public void failure(RetrofitError error) {
							ToastUtil.show(mActivity, R.string.praise_fail);

						}

						@Override
						public void success(Object object, Response response) {
							// Gson turns an untyped Object body into a LinkedTreeMap, and this
							// cast reads its values as strings.
							LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) object;
							String retCode = map.get("retCode");
							// Any other retCode, including a missing one, shows the server's
							// retMessage as a toast.
							if ("100".equals(retCode)) {
								if (dynamicEntity.getLaudStatus() == 1) {
									
								}
							} else {
								ToastUtil.show(mActivity, map.get("retMessage"));
							}
						}
					});
		}
	}

	

	

	public void startDetailActivity(final TopicDynamicEntity dynamic, String actionMode) {
		// A null item opens nothing, and entity types with no case fall through to the default and
		// do nothing.
		if (dynamic != null) {

			// dispatch on the entity type of the list item
			switch (dynamic.getEntityType()) {
			case 1:
				startDynamicDetailHtmlActivity(dynamic.getID(),dynamic.getTopicId());
				// The analytics event is sent only when the caller passes the "action_mode_hot"
				// mode.
				if ("action_mode_hot".equals(actionMode)) {
					MobclickAgent.onEvent(mActivity, "rmqz-qzzy");
				}
				break;
			case 2:
				Intent circleIntent=new Intent();
				circleIntent.putExtra("key_topic_id", dynamic.getTopicId());
				GoPageUtil.jumpToActivity(mActivity, CircleDetailActivity_.class, circleIntent);
				break;
			case 3:
				this.startUserZoneActivity(dynamic.getMemberId(), dynamic.getID());
				break;
			case 4:
				Intent it = new Intent();
				// For votes, key_topic_id carries the item's own ID, not its topic ID.
				it.putExtra("key_topic_id", dynamic.getID());
				GoPageUtil.jumpToActivity(mActivity, CircleVoteDetailActivity_.class, it);
				break;
			case 5:
				// tool modules are identified by their id
				int toolId = dynamic.getID();
				switch (toolId) {
				case 101:
					startUserSelectActivity();
					break;
				case 102:
					toMatchFace(dynamic.getID());
					break;
				case 103:
					startRecorderActivity();
					break;
				case 104:
					startZhuangbilityActivity(dynamic.getTitle());
					break;
				default:
					break;
				}
				break;
			// Types 8, 9, 10 and 100 all open the item's URL in the HTML page.
			case 8:
			case 9:
			case 10:
			case 100:
				startHtmlPage(dynamic);
				break;
			default:
				break;
			}

		}
	}

	

	private void startUserSelectActivity() {
		Intent intent = new Intent(mActivity, UserSelectActivity.class);
		mActivity.startActivity(intent);

	}

	private void toMatchFace(int toolId) {
		Bundle bundle = new Bundle();
		bundle.putInt("toolId", toolId);
		GoPageUtil.jumpToActivity(mActivity, MatchFaceActivity.class, bundle);

	}

	public void startDynamicDetailHtmlActivity(int dynamicId,int topicId) {
		Intent intent = new Intent(mActivity, DetailHtmlContentActivity.class);
		intent.putExtra("dynamic_id", dynamicId);
		intent.putExtra("topic_id",topicId);
		mActivity.startActivity(intent);
	}

	public void startUserZoneActivity(int memberId, int dynamicId) {
		Intent intent = new Intent();
		intent.putExtra("queryMemberId", memberId);
		intent.setClass(mActivity, UserHomeActivity_.class);
		// The result comes back to mActivity's onActivityResult under request code 112.
		mActivity.startActivityForResult(intent, 112);
	}

	public void startDetailImageActivity(int index, int type, List<MediaItem> mediaItems) {
		Intent intent = new Intent(mActivity, DetailImageActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("index", index);
		// The cast needs a serializable list such as ArrayList, or it throws ClassCastException.
		intent.putExtra("data", (Serializable) mediaItems);
		mActivity.startActivity(intent);
	}

	public void startMediaPlayActivity(MediaItem mediaItem, int seekto) {
		Intent intent = new Intent(mActivity, DetailImageActivity.class);
		// Opens the same activity as the image viewer, which the "video" action marks as playback
		// starting at seekto.
		intent.setAction("video");
		intent.putExtra("media_item", mediaItem);
		intent.putExtra("play_position", seekto);
		mActivity.startActivity(intent);
	}

	public void startHtmlPage(TopicDynamicEntity dynamicEntity) {
		Intent intent = new Intent(mActivity, HtmlActivity.class);
		intent.putExtra("hybrid_url", dynamicEntity.getUrl());
		intent.putExtra("hybrid_title", dynamicEntity.getTitle());
		// Besides the URL and title, the whole entity is passed so the page gets the full item.
		intent.putExtra("hybrid_dynamic", (Serializable) dynamicEntity);
		mActivity.startActivity(intent);

	}

	public void startRecorderActivity() {
		Intent intent = new Intent(mActivity, RecordActivity.class);
		mActivity.startActivity(intent);

	}

	public void startZhuangbilityActivity(String title) {
		Intent intent = new Intent(mActivity, ZhuangbilityMainActivity_.class);
		intent.putExtra("synthesis_title", title);
		mActivity.startActivity(intent);

	}

	/**
	 * Sends the vote for the item's ID and the chosen option with a fresh Vote body. On "100" the
	 * item is saved locally, and other codes change nothing.
	 */
	public void clickVote(final ThemeEntity item, int voteId) {
		Vote vote = new Vote();
		RetrofitFactory.getService(mActivity).voteSupport(item.getID(), voteId, vote,
				new Callback<Object>() {

					@Override
					public void success(Object object, Response response) {
						LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) object;
						String retCode = map.get("retCode");
						if ("100".equals(retCode)) {
							// Rewrites the stored JSON from the current options before save, so
							// the saved string matches them.
							item.setOptionJsonString(JsonUtil.jsonFromObject(item.getOption()));
							item.save();

						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A toast appears only when the error carries a message. Otherwise nothing
						// is shown.
						if (error != null && error.getMessage() != null) {
							L.d(error.getMessage());
							ToastUtil.show(mActivity, error.getMessage());
						}
					}
				});
	}

	/**
	 * Owners implement this one no-argument callback and pass it to the constructor.
	 */
	public interface ActionInterface {

		public void onRefreshList();

	}

}
