/*
 * Binds a list of comment entries to RecyclerView rows. Each row shows an avatar and name, a like
 * count, a send time, the comment text with an optional coloured @target prefix, a source line for
 * the commented post, and up to three thumbnails. onBindViewHolder hands each row to initData,
 * which fills the holder and builds the thumbnail strip through setPhotoGrid, the
 * addFirst/Second/ThirdImage methods and setDisplay. Clicks on a row and on a thumbnail go to the
 * IClickItem given to setIClickItem. If no listener is set, those clicks do nothing. Thumbnail
 * sizes are read once in the constructor and shared by all rows.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.MyCommentsEntity;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.UserUtil;

import java.util.List;

public class MyCommentDetailsAdapter extends RecyclerView.Adapter<MyCommentDetailsAdapter.ViewHolder> {


	/**
	 * Used as the Context for new thumbnail views and to read colours and strings while binding.
	 */
	private Activity mActivity;
	private List<MyCommentsEntity> mMyCommentList;



	/**
	 * Receives row and thumbnail clicks. It may be null, and each click handler checks for that
	 * before calling it.
	 */
	private IClickItem mIClickItem;

	/**
	 * Thumbnail spacing and size in pixels, filled by initDimension. getDimension returns a float,
	 * so the int cast drops any fraction.
	 */
	int margin = 0;
	int photoWidth = 0;
	int photoHeight = 0;
	/**
	 * View ids for the first, second and third thumbnail, in that order. Each later thumbnail is
	 * laid out RIGHT_OF the previous id, so the three ids must differ.
	 */
	int[] photoIds;

	/**
	 * The list is stored as given, not copied. Later edits to it appear once the adapter is
	 * notified.
	 */
	public MyCommentDetailsAdapter(Activity mActivity, List<MyCommentsEntity> journeyList) {
		this.mActivity = mActivity;
		this.mMyCommentList = journeyList;
		initDimension();
	}

	private void initDimension(){
		margin = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.review_photo_margin);
		photoWidth = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.review_photo_width);
		photoHeight = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.review_photo_height);
		photoIds = new int[]{R.id.review_grid_photo1,R.id.review_grid_photo2,R.id.review_grid_photo3};

	}





	/**
	 * With a null root, the inflated row's own layout_ attributes from XML are not applied, and
	 * RecyclerView gives it default layout params.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(parent.getContext(),R.layout.my_comment_details,null);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		initData(holder,position);
	}

	/**
	 * A null list counts as an empty list.
	 */
	@Override
	public int getItemCount() {
		return mMyCommentList == null ? 0 : mMyCommentList.size();
	}

    /**
     * The id is just the position, so it follows the slot and not the entry in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private void initData(ViewHolder holder, int position) {
		// The range check keeps a stale position from reading past the end of the list.
		if (mMyCommentList != null && position < mMyCommentList.size()) {
			final MyCommentsEntity myComment = mMyCommentList.get(position);
			// A null entry binds nothing, so the recycled holder keeps whatever it showed before.
			if(myComment!=null){
				// The listener is set again on every bind so that the captured entry belongs to
				// the current position. The click passes that entry's dynamic id and type.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mIClickItem != null) {
							mIClickItem.onClickWhole(myComment.getDynamicId(),myComment.getDynamicType());
						}
					}
				});

				// The avatar and name come from UserUtil, not from the entry, so every row shows
				// the same ones. An empty header URL falls back to the default_avatar resource.
				if(!StringUtils.isEmpty(UserUtil.getHeaderUrl())){
					String avatarUrl = StringUtils.getPicHttpUrl(UserUtil.getHeaderUrl());
					holder.user_logo.setImageURI(Uri.parse(avatarUrl));
				}else{
					holder.user_logo.setImageURI(StringUtils.getResourceUri(R.mipmap.default_avatar));
				}
				holder.user_name.setText(UserUtil.getMemberName());
				holder.good_num.setText(String.valueOf(myComment.getGoodNum()));
				String time = TimeUtils.convert_before(myComment.getCreateDate());
				holder.send_time.setText(time);
				if(!StringUtils.isEmpty(myComment.getContent())){
					holder.comment_content.setVisibility(View.VISIBLE);
					// Newlines are replaced with spaces so the comment reads as one run of text,
					// and emoji conversion is then applied to the result.
					String content = myComment.getContent().replaceAll("\\n"," ");
					CharSequence spannableString = StringUtils.emojiCharsequence(content);

					if(!StringUtils.isEmpty(myComment.getTargetMemberName())){
						SpannableStringBuilder ss = new SpannableStringBuilder("@"+myComment.getTargetMemberName());
						// The span covers the "@" plus the name. For the name "Ann" the text
						// "@Ann" is coloured over 0..4. Its end is exclusive, so the space and
						// content appended after it stay uncoloured.
						ss.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.comment_detail_target_color)), 0, myComment.getTargetMemberName().length() + 1,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						ss.append(" ");
						ss.append(spannableString);
						holder.comment_content.setText(ss);
					}else{
						holder.comment_content.setText(spannableString);
					}
				}else{
					holder.comment_content.setVisibility(View.GONE);
				}
				holder.dynamic_user_name.setText(myComment.getDynamicMemberName());

				String caption;
				// A non-empty summary is preferred, and the caption is used only when the summary
				// is empty.
				if(StringUtils.isEmpty(myComment.getSummary())){
					caption = myComment.getCaption();
				}else{
					caption = myComment.getSummary();
				}
				if(!StringUtils.isEmpty(caption)){
					CharSequence spannableCaption = StringUtils.emojiCharsequence(caption);
					SpannableStringBuilder ss = new SpannableStringBuilder(mActivity.getString(R.string.comment_list_source));
					ss.append(": ");
					ss.append(spannableCaption);
					holder.dynamic_content.setText(ss);
				}else{
					// With no caption text, dynamic types 1 and 4 show the image label and type 2
					// shows the video label. Any other type leaves dynamic_content as it was.
					if(myComment.getDynamicType() == 1 || myComment.getDynamicType() == 4){
						holder.dynamic_content.setText(mActivity.getString(R.string.comment_list_source)+"："+mActivity.getString(R.string.comment_list_source_image));
					}else if(myComment.getDynamicType() == 2){
						holder.dynamic_content.setText(mActivity.getString(R.string.comment_list_source)+"："+mActivity.getString(R.string.comment_list_source_video));
					}
				}
				List<MediaItem> mediaList = myComment.getMediaList();
				// Rows without media hide the strip. Otherwise any thumbnails from a recycled row
				// are removed before new ones are built.
				if(mediaList!=null && !mediaList.isEmpty()){
					holder.comment_icon_layout.removeAllViews();
					holder.comment_icon_layout.setVisibility(View.VISIBLE);
					setPhotoGrid(holder.comment_icon_layout,mediaList);
				}else{
					holder.comment_icon_layout.setVisibility(View.GONE);
				}

			}
		}
	}

	private void setPhotoGrid(RelativeLayout grid,List<MediaItem> mediaItems){
		grid.removeAllViews();
		// At most three thumbnails are shown. For example, five items give num 3, and an empty
		// list gives 0, which adds nothing.
		int num = Math.min(3, mediaItems.size());

		if(num==1){
			addFirstImage(grid,mediaItems);
		}else if(num==2){
			addFirstImage(grid,mediaItems);
			addSecondImage(grid,mediaItems);
		}else if(num ==3){
			addFirstImage(grid,mediaItems);
			addSecondImage(grid,mediaItems);
			addThirdImage(grid,mediaItems);
		}
	}


	private void addFirstImage(RelativeLayout grid,List<MediaItem> mediaItems){
		int position = 0;
		MediaItem mediaItem  = mediaItems.get(position);
		// An item with an empty URL gets no view. Each call reads a fixed index, so callers must
		// pass a list at least that long.
		if(!TextUtils.isEmpty(mediaItem.getUrl())) {
			SimpleDraweeView imageView = new SimpleDraweeView(mActivity);
			RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
			// Only a right margin is set, which leaves a gap before the next thumbnail.
			l2.setMargins(0, 0, margin, 0);
			imageView.setLayoutParams(l2);
			PhotoGrid.setRoundCorner(imageView);
			imageView.setId(photoIds[position]);
			setDisplay(grid,imageView,position,photoIds[position],mediaItems);
			grid.addView(imageView);
			// Type 4 items get an overlay icon aligned to this thumbnail's id. It is added after
			// the thumbnail so that it draws on top.
			if(mediaItem.getType() == 4){
				grid.addView(PhotoGrid.createReviewGifIcon(mActivity,photoIds[position]));
			}
		}
	}

	private void addSecondImage(RelativeLayout grid,List<MediaItem> mediaItems){
		int position = 1;
		MediaItem mediaItem  = mediaItems.get(position);
		if(!TextUtils.isEmpty(mediaItem.getUrl())) {
			SimpleDraweeView imageView = new SimpleDraweeView(mActivity);
			RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
			l2.setMargins(0, 0, margin, 0);
			imageView.setLayoutParams(l2);
			PhotoGrid.setRoundCorner(imageView);
			// This thumbnail is placed to the right of the first one by id, so it relies on the
			// first thumbnail having been added with photoIds[0].
			imageView.setId(photoIds[position]);
			((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, photoIds[0]);
			setDisplay(grid, imageView, position, photoIds[position],mediaItems);
			grid.addView(imageView);
			if(mediaItem.getType() == 4){
				grid.addView(PhotoGrid.createReviewGifIcon(mActivity,photoIds[position]));
			}
		}
	}

	private void addThirdImage(RelativeLayout grid,List<MediaItem> mediaItems){
		int position = 2;
		MediaItem mediaItem  = mediaItems.get(position);
		if(!TextUtils.isEmpty(mediaItem.getUrl())) {
			SimpleDraweeView imageView = new SimpleDraweeView(mActivity);
			RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
			l2.setMargins(0, 0, margin, 0);
			imageView.setLayoutParams(l2);
			PhotoGrid.setRoundCorner(imageView);
			// This thumbnail is anchored to the right of the second thumbnail's id.
			imageView.setId(photoIds[position]);
			((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, photoIds[1]);
			setDisplay(grid,imageView,position,photoIds[position],mediaItems);
			grid.addView(imageView);
			if(mediaItem.getType() == 4){
				grid.addView(PhotoGrid.createReviewGifIcon(mActivity,photoIds[position]));
			}
		}
	}

	/**
	 * Loads the formatted URL at the view's layout size and sets the thumbnail's click listener.
	 * The layout params must already be set before this runs.
	 */
	private void setDisplay(RelativeLayout grid,final SimpleDraweeView imageView,final int position,int rid,final List<MediaItem> mediaItems){
		final MediaItem mediaItem = mediaItems.get(position);
		String mediaUrl = PhotoGrid.getFormattedImageUrl(mediaItem,imageView.getLayoutParams());
		DisplayUtils.setDraweeView(mediaUrl, imageView.getLayoutParams().width, imageView.getLayoutParams().height, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIClickItem != null) {
					// Reports the tapped index, that item's type and the whole media list.
					mIClickItem.onClickPhoto(position, mediaItem.getType(), mediaItems);
				}
			}
		});
	}

	public void setIClickItem(IClickItem IClickItem) {
		this.mIClickItem = IClickItem;
	}


	/**
	 * Caches the row's child views once per inflated row. good_num is looked up under the
	 * comment_praise id.
	 */
	public static class ViewHolder  extends RecyclerView.ViewHolder {
		public SimpleDraweeView user_logo;
		public TextView user_name;
		public TextView send_time;
		public SimpleDraweeView dynamic_icon;
		public TextView comment_content;
		public TextView dynamic_user_name;
		public TextView dynamic_content;
		public RelativeLayout comment_icon_layout;
		public TextView good_num;


		public ViewHolder(View itemView) {
			super(itemView);
			user_logo = (SimpleDraweeView)itemView.findViewById(R.id.user_logo);
			user_name = (TextView)itemView.findViewById(R.id.user_name);
			send_time = (TextView)itemView.findViewById(R.id.send_time);
			dynamic_icon = (SimpleDraweeView)itemView.findViewById(R.id.dynamic_icon);
			comment_content = (TextView)itemView.findViewById(R.id.comment_content);
			dynamic_user_name = (TextView)itemView.findViewById(R.id.dynamic_user_name);
			dynamic_content = (TextView)itemView.findViewById(R.id.dynamic_content);
			comment_icon_layout = (RelativeLayout) itemView.findViewById(R.id.comment_icon_layout);
			good_num = (TextView) itemView.findViewById(R.id.comment_praise);

		}
	}

	/**
	 * Callbacks that the host sets through setIClickItem.
	 */
	public interface IClickItem {
		void onClickPhoto(int position, int mediaType, List<MediaItem> mediaItems);

		void onClickUser(int position, int comment_position);
		void onClickWhole(int dynamicId,int dynamicType);

	}

}
