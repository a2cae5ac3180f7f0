/*
 * Binds received-comment entries into RecyclerView rows, each showing a count of new replies when
 * there are any, the dynamic's author name, its text and a cover thumbnail. The constructor reads
 * a stored first-start timestamp once. initData compares each entry's creation date with that
 * timestamp, and only entries created after it can show the reply count. Row taps go to the
 * listener set through setIClickItem; when no listener is set, taps do nothing.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.ReceivedCommentListsEntity;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.StringUtils;

import java.util.List;

/**
 * 接收到评论list数据适配器
 */
public class ReceivedCommentListAdapter extends RecyclerView.Adapter<ReceivedCommentListAdapter.ViewHolder> {
	private List<ReceivedCommentListsEntity> mReceivedCommentList;
	private Activity mActivity;
	/**
	 * Read once in the constructor, with 0 as the default, so when nothing is stored any entry
	 * with a positive creation date passes the newness check in initData.
	 */
	private long mAppFirstStartTime = 0;
	private IClickItem mIClickItem;

	public ReceivedCommentListAdapter(Activity activity, List<ReceivedCommentListsEntity> receivedCommentList) {
		mActivity = activity;
		mReceivedCommentList = receivedCommentList;
		mAppFirstStartTime = (long) SPUtils.get(mActivity, "app_first_start", 0L);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView comment_title; // 某某回复了你7条评论
		public TextView comment_content; // 评论内容
		public SimpleDraweeView dynamic_icon; // 动态图标
		public TextView dynamic_user_name; // 动态用户名
		public TextView dynamic_content; // 动态内容

		public ViewHolder(View view) {
			super(view);
			comment_title = (TextView) view.findViewById(R.id.comment_title);
			comment_content = (TextView) view.findViewById(R.id.comment_content);
			dynamic_icon = (SimpleDraweeView) view.findViewById(R.id.dynamic_icon);
			dynamic_user_name = (TextView) view.findViewById(R.id.dynamic_user_name);
			dynamic_content = (TextView) view.findViewById(R.id.dynamic_content);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the inflater does not apply the item root's XML layout
		// attributes.
		View itemView = View.inflate(parent.getContext(), R.layout.received_comment_list, null);
		ViewHolder holder = new ViewHolder(itemView);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		initData(holder, position);
	}

	@Override
	public int getItemCount() {
		return mReceivedCommentList == null ? 0 : mReceivedCommentList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so an id names a slot in the list, not a particular
		// entry.
		return position;
	}

	/**
	 * Of the three callbacks, only onClickWhole is called within this adapter.
	 */
	public interface IClickItem {
		void onClickUser(int dynamicsMemberId, int position);

		void onClickPhoto(int position);

		void onClickWhole(int dynamicsId, int dynamicsType, int replyCount);
	}

	public void setIClickItem(IClickItem iClickItem) {
		this.mIClickItem = iClickItem;
	}

	private void initData(ViewHolder holder, int position) {
		// Out-of-range positions and null entries return early, which leaves a recycled holder
		// showing whatever it was last bound to.
		if (mReceivedCommentList == null || position >= mReceivedCommentList.size()) {
			return;
		}

		final ReceivedCommentListsEntity receivedCommentList = mReceivedCommentList.get(position);
		if (receivedCommentList == null) {
			return;
		}

		// The listener is replaced on every bind, so a recycled row always reports the entry it
		// currently shows.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIClickItem != null) {
					mIClickItem.onClickWhole(receivedCommentList.getDynamicId(), // 动态Id
							receivedCommentList.getDynamicType(), receivedCommentList.getReviewCount());
				}
			}
		});

		// Example: reviewCount 9 and clickCount 2 give 7 new replies, shown only if createDate is
		// after the first-start time; a count of 0 or less hides the title, and INVISIBLE keeps
		// its space in the layout.
		int newCommentCount = receivedCommentList.getReviewCount() - receivedCommentList.getClickCount();
		if (newCommentCount > 0 && receivedCommentList.getCreateDate() > mAppFirstStartTime) {
			holder.comment_title.setText(mActivity.getString(R.string.reply_you_multiple, newCommentCount));
			holder.comment_title.setVisibility(View.VISIBLE);
		} else {
			holder.comment_title.setVisibility(View.INVISIBLE);
		}

		holder.dynamic_user_name.setText(receivedCommentList.getDynamicMemberName()); // 动态用户名
		// The summary is preferred and the caption is the fallback; if both are empty the text is
		// cleared, so a recycled row does not keep stale content.
		String content = StringUtils.isEmpty(receivedCommentList.getSummary()) ? receivedCommentList.getCaption() : receivedCommentList.getSummary();
		if (!StringUtils.isEmpty(content)) {
			CharSequence emojiText = StringUtils.emojiCharsequence(content);
			holder.dynamic_content.setText(emojiText); // 动态内容
		} else {
			holder.dynamic_content.setText("");
		}

		// The layout-param size is used as the requested image size for the cover URL and the
		// drawee.
		int iconWidth = holder.dynamic_icon.getLayoutParams().width;
		int iconHeight = holder.dynamic_icon.getLayoutParams().height;

		if (!StringUtils.isEmpty(receivedCommentList.getCoverUrl())) {
			// 如果是视频, 则取第一帧的url地址
			String coverUrl = receivedCommentList.getDynamicType() == 2 ? StringUtils.getVideoFrame(receivedCommentList.getCoverUrl()) : StringUtils.getFormattedPicJPGUrl(receivedCommentList.getCoverUrl(), iconWidth, iconHeight);
			DisplayUtils.setDraweeView(coverUrl, iconWidth, iconHeight, holder.dynamic_icon);
		} else {
			holder.dynamic_icon.setImageURI(StringUtils.getResourceUri(R.mipmap.default_dynamic_icon));
		}

		holder.dynamic_icon.setVisibility(View.VISIBLE);
	}
}
