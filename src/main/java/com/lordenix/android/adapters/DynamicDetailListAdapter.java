/*
 * Adapter for a single post's detail page that stacks three bands in one RecyclerView: the post's
 * media items first (text, image, video), then one like bar, then either a single empty-comments
 * row or the comment list. getItemViewType decides the band from the position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it, turning a position into a comment
 * index by subtracting dataSource.size() + 1. Comment rows report taps through
 * ReviewItemClickListener. The screen calls stopLoadMoreAnim after handling getMoreCommentClick,
 * which relies on the holder and review saved at that click. Like taps on the bar are posted as
 * DoLike events on the default EventBus.
 */
package com.lordenix.android.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.Download.DownloadThread;
import com.lordenix.android.R;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.activities.fragments.detail.DetailContentManager;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.media.MediaPlayViewNormal;
import com.lordenix.android.media.Sound;
import com.lordenix.android.models.DoLike;
import com.lordenix.android.models.DynamicDetailAlikeEntity;
import com.lordenix.android.models.Liu;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.Review;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.MathUtils;
import com.lordenix.android.utils.NotificationJumpHelper;
import com.lordenix.util.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.ListAlikeView;
import com.lordenix.android.widgets.NoUnderlineSpan;
import com.lordenix.android.widgets.htmltextview.ClickableASpan;
import com.lordenix.android.widgets.htmltextview.HtmlTextView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailListAdapter extends
		RecyclerView.Adapter<DynamicDetailListAdapter.BaseViewHolder> {

	/**
	 * Like state values read by setAlikeBtnStatus. They are final and set to constants, so Java
	 * allows them as case labels even though they are instance fields.
	 */
	public final int STATUS_ALIKE_TO = 0;
	public final int STATUS_ALIKE_HASBEEN = 1;
	/**
	 * Comment-band view types, chosen high enough to sit apart from the media types 1 to 4 that
	 * come straight from MediaItem.getType().
	 */
	public static final int ITEM_TYPE_REPLY = 1011;
	public static final int ITEM_TYPE_TOP = 1010;
	public static final int ITEM_TYPE_TITLE = 1012;
	public static final int ITEM_TYPE_NOREVIEW = 9001;
	public static final int ITEM_TYPE_ALIKE = 9002;

	private DetailContentManager detailContentManager;

	public AlikeViewHolder getAlikeHolder() {
		return alikeHolder;
	}

	public void setAlikeHolder(AlikeViewHolder alikeHolder) {
		this.alikeHolder = alikeHolder;
	}

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Post media, shown at adapter positions 0 to size() - 1; each item's getType() is used
	 * directly as its view type.
	 */
	private List<MediaItem> dataSource = new ArrayList<MediaItem>();
	/**
	 * Comment rows (titles, top comments and replies), shown after the media and the like bar at
	 * adapter position dataSource.size() + 1 + index.
	 */
	private List<Review> reviews = new ArrayList<Review>();
	private ReviewItemClickListener reviewItemClickListener;
	private DynamicDetailAlikeEntity alikeEntity;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Last bound like-bar holder, kept so outside code can update the bar after a like request
	 * without rebinding.
	 */
	private AlikeViewHolder alikeHolder;

	public void setAlikeEntity(DynamicDetailAlikeEntity alikeEntity) {
		this.alikeEntity = alikeEntity;
	}

	public DynamicDetailAlikeEntity getAlikeEntity() {
		return alikeEntity;
	}

	/**
	 * Count added into getTopItemsSize and used to find the first row after the hot comments
	 * (getAllReviewFirstItem, isAllReviewFirstItem).
	 */
	private int hotReviewsSize = 0;

	public void setNoReviews(boolean noReviews) {
		this.noReviews = noReviews;
	}

	/**
	 * When true, the comment band becomes a single ITEM_TYPE_NOREVIEW row whatever the reviews
	 * list holds.
	 */
	private boolean noReviews;

	public interface ReviewItemClickListener {
		public void replyToItemClick(View view, Review review);

		public void commentLongClick(int position, Review review);

		public void getMoreCommentClick(int position, Review review);

		public void userAvterClick(int memberId);

		public void commentAlikeClick(int position, Review review, int mode,
				TextView iv);

		public void onClickPhoto(int position, int type,
				List<MediaItem> mediaItems);
	}

	public ReviewItemClickListener getReviewItemClickListener() {
		return reviewItemClickListener;
	}

	public void setReviewItemClickListener(
			ReviewItemClickListener reviewItemClickListener) {
		this.reviewItemClickListener = reviewItemClickListener;
	}

	public void setHotReviewsSize(int size) {
		L.e("setHotReviewsSize : " + size);
		this.hotReviewsSize = size;
	}

	public void addHotReviewsSize(int size) {
		this.hotReviewsSize += size;
	}

	public int getHotReviewsSize() {
		return hotReviewsSize;
	}

	/**
	 * Inserts at an index of the reviews list, not an adapter position, then redraws everything.
	 */
	public void addMoreReview(int position, List<Review> reviews) {
		this.reviews.addAll(position, reviews);
		this.notifyDataSetChanged();
	}

	/**
	 * Adds the hot comment count, the media count and 3. Example: 2 hot comments and 4 media items
	 * give 9.
	 */
	public int getTopItemsSize() {
		return hotReviewsSize + dataSource.size() + 3;
	}

	/**
	 * Appends to the current comments rather than replacing them.
	 */
	public void setDatas(List<Review> reviews) {
		this.reviews.addAll(reviews);
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object itself, so later changes to it show in the adapter; null is
	 * ignored.
	 */
	public void setData(List<MediaItem> dataSource) {
		if (dataSource != null) {
			this.dataSource = dataSource;
			this.notifyDataSetChanged();
		}
	}

	public void addDatas(ArrayList<MediaItem> data) {
		if (data != null) {
			dataSource.addAll(data);
			this.notifyDataSetChanged();
		}
	}

	public void addData(MediaItem data) {
		if (data != null) {
			dataSource.add(data);
			this.notifyDataSetChanged();
		}
	}

	public int getReviewSize() {
		return reviews.size();
	}

	/**
	 * Neither clear method notifies the adapter, so the caller must refresh after clearing.
	 */
	public void clearData() {
		dataSource.clear();
	}

	public void clearReviews() {
		reviews.clear();
	}

	/**
	 * Dimensions are read once here, so the photo sizes and margins used by the binders are fixed
	 * for the adapter's lifetime.
	 */
	public DynamicDetailListAdapter(Context context) {
		this.context = context;
		this.detailContentManager = new DetailContentManager(context);
		this.mInflater = LayoutInflater.from(context);
		initDimension();
	}

	public class BaseViewHolder extends RecyclerView.ViewHolder {

		public BaseViewHolder(View itemView) {
			super(itemView);
		}

	}

	/**
	 * Clears the old text from a recycled view, then sets the link URLs, titles and span factory
	 * before setHtml so that links built while parsing the HTML can use them.
	 */
	private void setdataTextHolder(TextViewHolder viewHolder, MediaItem data) {
		viewHolder.contentTv.setText("");
		viewHolder.contentTv.setUrls(data.getUrls());
		viewHolder.contentTv.setTitles(data.getUrlTitles());
		viewHolder.contentTv.setClickableASpan(new ClickableASpanImpl());
		viewHolder.contentTv.setHtml(data.getContent());
		L.e("文字内容：" + data.getContent());

	}

	/**
	 * Image sizing and loading are left to DetailContentManager, which gets the width trimmed in
	 * initDimension and the full screen height.
	 */
	private void setdataImgHolder(ImgViewHolder viewHolder, MediaItem data) {
		detailContentManager.getImageView(viewHolder.img, screenWidth,
				screenHeight, data);
	}

	private void setdataVideoHolder(VideoViewHolder viewHolder, MediaItem data,
			int position) {
		detailContentManager.getVideoView(viewHolder.videoView, data, position);
	}

	public class TextViewHolder extends BaseViewHolder {
		private HtmlTextView contentTv;

		public TextViewHolder(View itemView) {
			super(itemView);
			contentTv = (HtmlTextView) itemView.findViewById(R.id.contentTv);

		}

	}

	public class ImgViewHolder extends BaseViewHolder {

		private SimpleDraweeView img;

		public ImgViewHolder(View itemView) {
			super(itemView);
			img = (SimpleDraweeView) itemView.findViewById(R.id.img);

		}

	}

	public class VideoViewHolder extends BaseViewHolder {
		public MediaPlayViewNormal videoView;

		public VideoViewHolder(View itemView) {
			super(itemView);
			videoView = (MediaPlayViewNormal) itemView
					.findViewById(R.id.videoView);
			// Stores the holder as the item view's tag so that code holding only the view can get
			// back to the video holder through getTag.
			itemView.setTag(this);
		}
	}

	public class TitleViewHolder extends BaseViewHolder {
		private TextView titleTv;

		public TitleViewHolder(View itemView) {
			super(itemView);
			titleTv = (TextView) itemView
					.findViewById(R.id.detail_main_hotCommentTitleTv);
		}

	}

	public class NoReviewViewHolder extends BaseViewHolder {
		private RelativeLayout noData_layout;

		public NoReviewViewHolder(View itemView) {
			super(itemView);
			noData_layout = (RelativeLayout) itemView
					.findViewById(R.id.noData_layout);
		}

	}

	public class AlikeViewHolder extends BaseViewHolder {
		private TextView detail_main_circleNameTv;
		private TextView detail_main_browseNumberTv;
		private TextView detail_main_reviewNumberTv;
		private ImageView detail_main_alikeBtn;
		private TextView detail_main_alikeNumberTv;
		public ListAlikeView listAlikeView;

		public AlikeViewHolder(View itemView) {
			super(itemView);
			detail_main_circleNameTv = (TextView) itemView
					.findViewById(R.id.detail_main_circleNameTv);
			detail_main_browseNumberTv = (TextView) itemView
					.findViewById(R.id.detail_main_browseNumberTv);
			detail_main_reviewNumberTv = (TextView) itemView
					.findViewById(R.id.detail_main_reviewNumberTv);
			detail_main_alikeBtn = (ImageView) itemView
					.findViewById(R.id.detail_main_alikeBtn);
			detail_main_alikeNumberTv = (TextView) itemView
					.findViewById(R.id.detail_main_alikeNumberTv);
			listAlikeView = (ListAlikeView) itemView
					.findViewById(R.id.detail_main_ListAlikeView);
		}

	}

	/**
	 * Types 1 and 4 share the image layout. ITEM_TYPE_TOP gets the comment layout, and every other
	 * value, including ITEM_TYPE_REPLY, gets the replied-comment layout.
	 */
	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder viewHolder = null;
		if (viewType == 3) {
			viewHolder = new TextViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.item_dynamicdetail_list_text, parent,
							false));
		} else if (viewType == 1) {
			viewHolder = new ImgViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.item_dynamicdetail_list_img, parent,
							false));
		} else if (viewType == 4) {
			viewHolder = new ImgViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.item_dynamicdetail_list_img, parent,
							false));
		} else if (viewType == 2) {
			viewHolder = new VideoViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.item_dynamicdetail_list_video, parent,
							false));
		} else if (viewType == ITEM_TYPE_TITLE) {
			viewHolder = new TitleViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.fragment_detail_comment_title_item,
							parent, false));
		} else if (viewType == ITEM_TYPE_NOREVIEW) {
			viewHolder = new NoReviewViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.fragment_detail_nocomment, parent, false));
		} else if (viewType == ITEM_TYPE_ALIKE) {
			viewHolder = new AlikeViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.fragment_detail_alike, parent, false));
		} else if (viewType == ITEM_TYPE_TOP) {
			viewHolder = new ReviewTopViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.adapter_comments_item, parent, false));
		} else {
			viewHolder = new ReviewTopViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.adapter_comments_replied_item, parent,
							false));
		}

		return viewHolder;
	}

	/**
	 * Media rows are indexed straight into dataSource. Comment rows are shifted past the media and
	 * the like bar; for example, with 2 media items, position 3 maps to reviews index 0.
	 */
	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {

		int type = getItemViewType(position);
		if (type == 3) {
			setdataTextHolder((TextViewHolder) holder, dataSource.get(position));
		} else if (type == 1) {
			setdataImgHolder((ImgViewHolder) holder, dataSource.get(position));
		} else if (type == 4) {
			setdataImgHolder((ImgViewHolder) holder, dataSource.get(position));
		} else if (type == 2) {
			setdataVideoHolder((VideoViewHolder) holder,
					dataSource.get(position), position);
		} else if (type == ITEM_TYPE_NOREVIEW) {
			setdataNoReviewHolder((NoReviewViewHolder) holder);
		} else if (type == ITEM_TYPE_ALIKE) {
			setdataAlikeHolder((AlikeViewHolder) holder, position);
		} else {
			fillReviewData(holder, position - dataSource.size() - 1,type);
		}

	}

	private void setdataNoReviewHolder(NoReviewViewHolder holder) {
		holder.noData_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only fills the bar once alikeEntity is set; until then a bound holder keeps whatever it
	 * showed before.
	 */
	private void setdataAlikeHolder(final AlikeViewHolder holder,
			final int position) {
		if (alikeEntity != null) {
			// Remembers this holder so getAlikeHolder hands outside code the bar currently on
			// screen.
			alikeHolder = holder;
			holder.detail_main_circleNameTv.setText(alikeEntity.getCircleName());
			holder.detail_main_circleNameTv
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent circleIntent = new Intent();
							circleIntent.putExtra(
									"key_topic_id",
									alikeEntity.getTopicId());
							GoPageUtil.jumpToActivity(context, CircleDetailActivity_.class, circleIntent);
							MobclickAgent.onEvent(context, "tzxq-qz");
						}
					});
			holder.detail_main_browseNumberTv.setText(alikeEntity
					.getAccessCount());
			holder.detail_main_reviewNumberTv.setText(StringUtils
					.formatPraiseCount(alikeEntity.getReviewNum()));
			holder.detail_main_alikeBtn
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When logged in, the like change is only requested through the DoLike
							// event, which carries this adapter position. The icon changes at
							// once: status 1 gets the plain heart, and any other status starts the
							// loading-heart animation, whose background must be an
							// AnimationDrawable.
							if (isLogin()) {
								DoLike doLike = new DoLike();
								doLike.setPosition(position);
								EventBus.getDefault().post(doLike);
								if (alikeEntity.getLaudStatus() == 1) {
									holder.detail_main_alikeBtn
											.setBackgroundResource(R.mipmap.h1);
								} else {
									holder.detail_main_alikeBtn
											.setBackgroundResource(R.drawable.loading_heart);
									AnimationDrawable anim = (AnimationDrawable) holder.detail_main_alikeBtn
											.getBackground();
									anim.start();
								}
								Sound.getInstance().playlaudSound();
								MobclickAgent.onEvent(context, "tzxq-tzdz");
							}else {
								// The login screen is opened only if the tap is not within a
								// second of the last one, which stops repeat taps from opening it
								// again and again.
								if (!TimeUtils.isFastClick_1s()) {
									
									GoPageUtil.jumpToLogin(context);
								}
							}
						}
					});
			int alikeNumber = alikeEntity.getGoodNum();
			// A zero or negative count shows the word for "like" instead of a number.
			if (alikeNumber > 0) {
				holder.detail_main_alikeNumberTv.setText(StringUtils
						.formatPraiseCount(alikeNumber));
			} else {
				holder.detail_main_alikeNumberTv.setText("赞");
			}
			holder.listAlikeView.setDynamicId(alikeEntity.getDynamicId());
			// A missing like list is replaced by an empty one stored back on the entity, so
			// ListAlikeView and later binds always get a list.
			if (alikeEntity.getLaudList()==null) {
				List<Liu> laudList=new ArrayList<Liu>();
				alikeEntity.setLaudList(laudList);
			}
			holder.listAlikeView.setAdpater(context, alikeEntity.getLaudList());
			holder.listAlikeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Sets the bar's like icon from the entity's status each time the bar is bound; any
			// status other than 0 or 1 leaves the current background.
			setAlikeBtnStatus(alikeEntity.getLaudStatus(),
					holder.detail_main_alikeBtn);
		}
	}

	@TargetApi(16)
	public void setAlikeBtnStatus(int status, ImageView detail_main_alikeBtn) {
		switch (status) {
		case STATUS_ALIKE_TO:
			detail_main_alikeBtn.setBackgroundResource(R.mipmap.h1);
			break;
		case STATUS_ALIKE_HASBEEN:
			detail_main_alikeBtn.setBackgroundResource(R.mipmap.h20);
			break;
		default:
			break;
		}
	}

	/**
	 * Here position is an index into reviews, not an adapter position. Title rows show only the
	 * title. Top comments fill the name, avatar, content and like count. Replies build one
	 * spannable line with the floor number and an optional "more replies" row.
	 */
	private void fillReviewData(BaseViewHolder baseholder, final int position,int type) {
		final Review review = reviews.get(position);
		if (type == ITEM_TYPE_TITLE) {
			TitleViewHolder holder = (TitleViewHolder) baseholder;
			holder.titleTv.setText(review.getReviewTitle());
		} else {
			
			final ReviewTopViewHolder holder = (ReviewTopViewHolder) baseholder;
			// The date text is only set when the timestamp is positive; otherwise the recycled
			// view keeps its earlier text.
			if (review.getReviewDate() > 0) {
				holder.reviewDateTv.setText(review.getDateContent());
			}

			// OnItemClick picks its action by the view id, so this row listener calls
			// replyToItemClick because the row id is comment_reLayout.
			holder.rl_parent_review.setOnClickListener(new OnItemClick(review));
			holder.rl_parent_review
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							if (reviewItemClickListener != null)
								reviewItemClickListener.commentLongClick(
										position, review);
							// Returns false, so the long press is not marked as handled.
							return false;
						}
					});

			if (review.getMediaList() != null
					&& review.getMediaList().size() > 0) {
				holder.rl_photo_grid.setVisibility(View.VISIBLE);
				setPhotoGrid(holder.rl_photo_grid, review.getMediaList());
			} else {
				holder.rl_photo_grid.setVisibility(View.GONE);
			}

			if (review.isTopReply()) {
				holder.userNameTv.setText(review.getMemberName());
				holder.userNameTv.setOnClickListener(new OnItemClick(review
						.getMemberId()));
				if (TextUtils.isEmpty(review.getContent())) {
					holder.reviewContentTv.setVisibility(View.GONE);
				} else {
					holder.reviewContentTv.setVisibility(View.VISIBLE);
					holder.reviewContentTv
							.setText(review.getTransEmotion());
				}
				// A new hierarchy is built on each bind, giving a 200 ms fade, the default avatar
				// as placeholder and a 100f corner radius that rounds the 34dp image into a
				// circle.
				GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
						context.getResources())
						.setFadeDuration(200)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.mipmap.default_avatar))
						.setRoundingParams(
								new RoundingParams()
										.setCornersRadius(100f))
						.build();
				holder.userIconIv.setHierarchy(hierarchy);

				if (!StringUtils.isEmpty(review.getHeaderUrl())) {

					holder.userIconIv.setImageURI(Uri
							.parse(StringUtils.getFormattedPicUrl(
									review.getHeaderUrl(),
									DisplayUtils.dip2px(context, 34),
									DisplayUtils.dip2px(context, 34))));

				}
				holder.userIconIv.setOnClickListener(new OnItemClick(
						review.getMemberId()));
				// The divider is hidden at reviews index 1 and at the first index after the hot
				// comments (hotReviewsSize + 1). For example, with 3 hot comments it is hidden at
				// indexes 1 and 4.
				if (isFirstItem(position) || isAllReviewFirstItem(position))
					holder.line_divider.setVisibility(View.GONE);
				else
					holder.line_divider.setVisibility(View.VISIBLE);
				Drawable drawable;
				if (review.getLaudStatus() == 0) {
					drawable = context.getResources().getDrawable(
							R.mipmap.h1);
				} else {
					drawable = context.getResources().getDrawable(
							R.mipmap.h20);
				}

				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set to its own minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.alikeNumberTv.setCompoundDrawables(drawable, null,
						null, null);
				int alikeNumber = review.getAlikeNumber();
				if (alikeNumber > 0) {
					holder.alikeNumberTv.setText(StringUtils
							.formatPraiseCount(review.getAlikeNumber()));
				} else {
					holder.alikeNumberTv.setText(R.string.praise_text);
				}
				// The super call sends commentAlikeClick to the listener, because this view's id
				// is R.id.praise. The block after it then updates the count and status right away.
				// Example: status 0 and 5 likes gives 6 and status 1. Status 1 and 1 like gives 0,
				// shown as the praise text, and status 0. The heart icon is not changed here.
				holder.alikeNumberTv.setOnClickListener(new OnItemClick(
						position, review, mode, holder.alikeNumberTv) {

					@Override
					public void onClick(View v) {
						super.onClick(v);
						if (isLogin()) {
							int number;
							if (review.getLaudStatus() == 0) {
								number = review.getAlikeNumber() + 1;
								holder.alikeNumberTv
										.setText(MathUtils
												.getLargeNumber(number));
								review.setLaudStatus(1);
							} else {
								number = review.getAlikeNumber() - 1;
								if (number == 0) {
									holder.alikeNumberTv
											.setText(R.string.praise_text);
								} else {
									holder.alikeNumberTv
											.setText(MathUtils
													.getLargeNumber(number));
								}
								review.setLaudStatus(0);
							}
							review.setAlikeNumber(number);
						}
					}
				});
			} else {
				// Margins for a reply box: left and right insets and a top of -1. The bottom
				// margin is dropped only when there are no more replies and the floor is not 1.
				// Example: floor 3 with no more replies gets 0; floor 1, or any floor with more
				// replies, gets marginBottom.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (!review.isHasMoreReply() && review.getFloor() != 1)
					lp.setMargins(marginLeft, -1, marginRight, 0);
				else
					lp.setMargins(marginLeft, -1, marginRight, marginBottom);// 注意这里一定要模仿传递一个LP参数
				holder.rl_parent_review.setLayoutParams(lp);
				holder.floorTv.setText(String.valueOf(review.getFloor()));
				// The text is cleared before the new spans are built so a recycled view never
				// shows the old reply.
				holder.reviewContentTv.setText("");
				// The name part opens the author's home page. The content after the space sends a
				// reply tap through OnItemClick; because the span's widget is comment_contentTv,
				// that becomes replyToItemClick.
				SpannableStringBuilder spannableStr = parseText(
						review.getMemberName() + ":", review, false);
				spannableStr.append(" ");
				appContent(spannableStr, review.getTransEmotion(),
						review);
				holder.reviewContentTv.setText(spannableStr);
				// LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
				// highlight stops the text from being shaded while it is pressed.
				holder.reviewContentTv.setHighlightColor(context
						.getResources().getColor(R.color.transparent_0));
				holder.reviewContentTv
						.setMovementMethod(LinkMovementMethod.getInstance());

				if (review.isHasMoreReply()) {// 查看更多
					holder.rl_more_review.setVisibility(View.VISIBLE);
					holder.load_more_review.setVisibility(View.VISIBLE);
					holder.rl_more_review
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Nothing happens without a listener. Otherwise the label is
									// made INVISIBLE rather than GONE so the row keeps its height
									// while the spinner runs. The holder and review are then saved
									// for stopLoadMoreAnim.
									if (reviewItemClickListener != null) {
										reviewItemClickListener
												.getMoreCommentClick(
														position, review);
										holder.load_more_review
												.setVisibility(View.INVISIBLE);
										holder.startAnimation();
										hasMoreHolder = holder;
										moreReview = review;
									}
								}
							});
				} else {
					holder.rl_more_review.setVisibility(View.GONE);
				}
			}
		}

	}

	// 添加文本内容
	private void appContent(SpannableStringBuilder spanStr, CharSequence name,
			final Review review) {

		// The clickable span covers only the text appended here. Example: with "Tom: " already in
		// the builder (length 5) and 10 characters of content, the span covers [5, 15).
		int start = spanStr.length();
		int end = start + name.length();
		spanStr.append(name);

		// 设置Clickspan
		spanStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				new OnItemClick(review).onClick(view);
			}

		}, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// 设置无下划线
		NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
		spanStr.setSpan(mNoUnderlineSpan, start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Set by the last "more replies" tap and read by stopLoadMoreAnim; a later tap overwrites
	 * them, and stopping does not clear them.
	 */
	ReviewTopViewHolder hasMoreHolder;
	Review moreReview;

	/**
	 * 停止加载更多动画
	 */
	public void stopLoadMoreAnim(boolean removeMoreView) {
		// Does nothing until a "more replies" tap has happened. removeMoreView true hides the row
		// and marks the review as having no more replies, so a rebind keeps it hidden. False
		// brings the label back for another try.
		if (hasMoreHolder != null) {
			hasMoreHolder.stopAnimation();
			if (removeMoreView) {
				hasMoreHolder.rl_more_review.setVisibility(View.GONE);
				moreReview.setHasMoreReply(false);
			} else {
				hasMoreHolder.load_more_review.setVisibility(View.VISIBLE);
			}
		}
	}

	public class ReviewTopViewHolder extends BaseViewHolder {
		TextView titleTv;
		SimpleDraweeView userIconIv;
		TextView userNameTv;
		TextView reviewContentTv;
		TextView reviewDateTv;
		TextView alikeNumberTv;
		RelativeLayout rl_parent_review;
		View line_divider;
		RelativeLayout rl_photo_grid;
		TextView floorTv;
		RelativeLayout rl_more_review;
		ImageView load_more_progress;
		TextView load_more_review;

		public ReviewTopViewHolder(View itemView) {
			super(itemView);
			titleTv = (TextView) itemView.findViewById(R.id.titleTv);
			userIconIv = (SimpleDraweeView) itemView
					.findViewById(R.id.comment_userIcon_Iv);
			userNameTv = (TextView) itemView
					.findViewById(R.id.comment_userNameTv);
			reviewContentTv = (TextView) itemView
					.findViewById(R.id.comment_contentTv);
			reviewDateTv = (TextView) itemView
					.findViewById(R.id.comment_DateTv);
			alikeNumberTv = (TextView) itemView.findViewById(R.id.praise);
			rl_parent_review = (RelativeLayout) itemView
					.findViewById(R.id.comment_reLayout);
			line_divider = itemView.findViewById(R.id.line_divider);
			rl_photo_grid = (RelativeLayout) itemView
					.findViewById(R.id.comment_photoGrid);
			floorTv = (TextView) itemView.findViewById(R.id.comment_FloorTv);
			rl_more_review = (RelativeLayout) itemView
					.findViewById(R.id.more_review);
			load_more_progress = (ImageView) itemView
					.findViewById(R.id.load_more_progress);
			load_more_review = (TextView) itemView
					.findViewById(R.id.load_more_review);
		}

		/**
		 * Both animation methods post to mHandler, which belongs to the Looper of the thread that
		 * built the adapter. The spinner's background must be an AnimationDrawable for the cast to
		 * work.
		 */
		private void startAnimation() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ReviewTopViewHolder.this.load_more_progress
							.setVisibility(View.VISIBLE);
					AnimationDrawable anim = (AnimationDrawable) ReviewTopViewHolder.this.load_more_progress
							.getBackground();
					anim.start();
				}
			});
		}

		private void stopAnimation() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					AnimationDrawable anim = (AnimationDrawable) ReviewTopViewHolder.this.load_more_progress
							.getBackground();
					if (anim.isRunning()) {
						anim.stop();
					}
					ReviewTopViewHolder.this.load_more_progress
							.setVisibility(View.GONE);
				}
			});
		}

	}

	/** 是否已登录 */
	public boolean isLogin() {
		// A user counts as logged in only when the stored member id is positive.
		return UserUtil.getMemberId() > 0;
	}

	/** 添加第一张图片 */
	private void addFirstImage(RelativeLayout grid, List<MediaItem> mediaItems) {

		int position = 0;
		MediaItem mediaItem = mediaItems.get(position);

		if (!TextUtils.isEmpty(mediaItem.getUrl())) {
			SimpleDraweeView imageView = new SimpleDraweeView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					photoWidth, photoHeight);
			params.setMargins(0, 0, margin, 0);
			imageView.setLayoutParams(params);
			imageView.setId(photoIds[position]);
			setDisplay(grid, imageView, position, photoIds[position], mediaItems);

			grid.addView(imageView);
			// 添加GIF图标
			if (mediaItem.getType() == 4) {
				grid.addView(PhotoGrid.createReviewGifIcon(context,
						photoIds[position]));
			}
		}
	}

	/** 添加第二张图片 */
	private void addSecondImage(RelativeLayout grid, List<MediaItem> mediaItems) {
		int position = 1;
		MediaItem mediaItem = mediaItems.get(position);
		if (!TextUtils.isEmpty(mediaItem.getUrl())) {
			SimpleDraweeView imageView = new SimpleDraweeView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					photoWidth, photoHeight);
			params.setMargins(0, 0, margin, 0);
			imageView.setLayoutParams(params);
			imageView.setId(photoIds[position]);
			((RelativeLayout.LayoutParams) imageView.getLayoutParams())
					.addRule(RelativeLayout.RIGHT_OF, photoIds[0]);
			setDisplay(grid, imageView, position, photoIds[position], mediaItems);
			grid.addView(imageView);
			// 添加GIF图标
			if (mediaItem.getType() == 4) {
				grid.addView(PhotoGrid.createReviewGifIcon(context,
						photoIds[position]));
			}
		}
	}

	/** 添加第三张图片 */
	private void addThirdImage(RelativeLayout grid, List<MediaItem> mediaItems) {

		int position = 2;
		MediaItem mediaItem = mediaItems.get(position);

		if (!TextUtils.isEmpty(mediaItem.getUrl())) {
			SimpleDraweeView imageView = new SimpleDraweeView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					photoWidth, photoHeight);
			params.setMargins(0, 0, margin, 0);
			imageView.setLayoutParams(params);
			imageView.setId(photoIds[position]);
			((RelativeLayout.LayoutParams) imageView.getLayoutParams())
					.addRule(RelativeLayout.RIGHT_OF, photoIds[1]);
			setDisplay(grid, imageView, position, photoIds[position], mediaItems);
			grid.addView(imageView);
			// 添加GIF图标
			if (mediaItem.getType() == 4) {
				grid.addView(PhotoGrid.createReviewGifIcon(context,
						photoIds[position]));
			}
		}
	}

	/** 异步加载图片 */
	private void setDisplay(RelativeLayout grid, SimpleDraweeView imageView,
			final int position, int rid, final List<MediaItem> mediaItems) {
		final MediaItem mediaItem = mediaItems.get(position);
		String mediaUrl = PhotoGrid
				.getFormattedCommentImageUrl(mediaItem, imageView.getLayoutParams());

		DisplayUtils.setDraweeView(mediaUrl, imageView.getLayoutParams().width,
				imageView.getLayoutParams().height, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (reviewItemClickListener != null) {
					reviewItemClickListener.onClickPhoto(position, mediaItem.getType(), mediaItems);
				}
			}
		});
	}

	/**
	 * Wraps the text in one span covering all of it. With isClickContent true a tap runs the row's
	 * reply action. With false, the only way this adapter calls it, a tap opens the author's home
	 * page with queryMemberId, and the text gets the replied-name color.
	 */
	private SpannableStringBuilder parseText(String name, final Review review,
			boolean isClickContent) {

		SpannableStringBuilder spanStr = new SpannableStringBuilder(name);
		int start = 0;
		int end = start + name.length();
		if (isClickContent) {
			spanStr.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					new OnItemClick(review).onClick(view);
				}

			}, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// 设置无下划线
			NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
			spanStr.setSpan(mNoUnderlineSpan, start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			spanStr.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent();
					it.putExtra("queryMemberId", review.getMemberId());
					GoPageUtil.jumpToActivity(context, UserHomeActivity_.class, it);
				}

			}, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// 设置无下划线
			NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
			spanStr.setSpan(mNoUnderlineSpan, start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// 设置颜色
			spanStr.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.review_replied_name)), start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spanStr;
	}

	/**
	 * Inserts just after the hot comments and notifies only that row. Example: 2 media items and 3
	 * hot comments give reviews index 4 and adapter position 7.
	 */
	public void addItemDataForAllReviewFirstPosition(Review _review) {
		this.reviews.add(getAllReviewFirstItem(), _review);
		notifyItemInserted(dataSource.size() + 1 + getAllReviewFirstItem());
	}

	public int getAllReviewFirstItem() {
		return hotReviewsSize + 1;
	}

	/**
	 * Like mode passed through OnItemClick to commentAlikeClick. It starts as STATUS_ALIKE_TO, and
	 * nothing in this class changes it.
	 */
	private int mode = STATUS_ALIKE_TO;


	/**
	 * Positions below dataSource.size() use the item's own type. The position equal to the size is
	 * the like bar. Later positions are the no-comments row or are chosen from the review: a
	 * non-empty title gives a title row, otherwise isTopReply picks top comment or reply.
	 */
	@Override
	public int getItemViewType(int position) {

		int type;
		if (position < dataSource.size()) {
			type = dataSource.get(position).getType();
		} else if (position == dataSource.size()) {
			type = ITEM_TYPE_ALIKE;
		} else {
			if (noReviews) {
				type = ITEM_TYPE_NOREVIEW;
			} else {
				Review review = reviews.get(position - dataSource.size() - 1);
				if (TextUtils.isEmpty(review.getReviewTitle())) {
					if (review.isTopReply()) {
						type = ITEM_TYPE_TOP;
					} else {
						type = ITEM_TYPE_REPLY;
					}
				} else {
					type = ITEM_TYPE_TITLE;
				}
			}
		}

		return type;
	}

	/**
	 * Takes an index into reviews, not an adapter position.
	 */
	public Review getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public int getItemCount() {
		// Media rows plus the like bar, plus either the single no-comments row or every review.
		// Example: 3 media items and no comments give 5 rows.
		if (noReviews) {
			return dataSource.size() + 1 + 1;
		} else {
			return dataSource.size() + 1 + reviews.size();
		}
	}

	/**
	 * One listener class for several views. Each constructor fills only the fields its view needs,
	 * and onClick picks the callback from the clicked view's id. Views whose ids are not listed do
	 * nothing.
	 */
	private class OnItemClick implements View.OnClickListener {
		private int memberId;
		private int position;
		private Review review;
		private int mode;
		private TextView iv;

		private OnItemClick(int memberId) {
			this.memberId = memberId;
		}

		private OnItemClick(int position, Review review, int mode, TextView iv) {
			this.position = position;
			this.review = review;
			this.mode = mode;
			this.iv = iv;
		}

		private OnItemClick(Review review) {
			this.review = review;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_userIcon_Iv:
				if (reviewItemClickListener != null) {
					reviewItemClickListener.userAvterClick(memberId);
				}
				break;
			case R.id.praise:
				if (reviewItemClickListener != null) {
					reviewItemClickListener.commentAlikeClick(position, review,
							mode, iv);
				}
				break;
			case R.id.comment_contentTv:
				if (reviewItemClickListener != null) {
					reviewItemClickListener.replyToItemClick(v, review);
				}
				break;
			case R.id.comment_reLayout:
				if (reviewItemClickListener != null) {
					reviewItemClickListener.replyToItemClick(v, review);
				}
				break;
			default:
				break;
			}
		}
	}

	int margin = 0;
	int photoWidth = 0;
	int photoHeight = 0;
	int marginLeft = 0;
	int marginRight = 0;
	int marginTop = 0;
	int marginBottom = 0;
	int photoIds[];
	Handler mHandler=new Handler();
	/**
	 * Reads the photo and reply-margin sizes in pixels from the application's resources. The width
	 * passed on for post images is the screen width minus 20dp.
	 */
	private void initDimension() {
		margin = (int) YXQApplication.getInstance().getResources()
				.getDimension(R.dimen.review_photo_margin);
		photoWidth = (int) YXQApplication.getInstance().getResources()
				.getDimension(R.dimen.review_photo_width);
		photoHeight = (int) YXQApplication.getInstance().getResources()
				.getDimension(R.dimen.review_photo_height);
		marginLeft = (int) YXQApplication
				.getInstance()
				.getResources()
				.getDimension(R.dimen.review_replied_margin_left);
		marginRight = (int) YXQApplication
				.getInstance()
				.getResources()
				.getDimension(R.dimen.review_replied_margin_right);
		marginTop = (int) YXQApplication.getInstance().getResources()
				.getDimension(R.dimen.review_replied_margin_top);
		marginBottom = (int) YXQApplication
				.getInstance()
				.getResources()
				.getDimension(R.dimen.review_replied_margin_bottom);

		// Fixed ids for up to three comment photos; the RIGHT_OF rules and the GIF badges find
		// photos through these ids.
		photoIds = new int[] { R.id.review_grid_photo1,
				R.id.review_grid_photo2, R.id.review_grid_photo3 };
		screenWidth = DisplayUtils.getScreenWidth(context)
				- DisplayUtils.dip2px(context, 20);

		screenHeight = DisplayUtils.getScreenHeight(context);

	}

	/** 添加评论中的图片 type:1图片 2视频 */
	private void setPhotoGrid(RelativeLayout grid, List<MediaItem> mediaItems) {
		// Views are cleared first because holders are reused, and at most three photos are shown.
		// Example: 5 media items show the first 3.
		grid.removeAllViews();

		int num = Math.min(3, mediaItems.size());
		if (num == 1) {
			addFirstImage(grid, mediaItems);
		}else if (num == 2) {
			addFirstImage(grid, mediaItems);
			addSecondImage(grid, mediaItems);
		} else if (num == 3) {
			addFirstImage(grid, mediaItems);
			addSecondImage(grid, mediaItems);
			addThirdImage(grid, mediaItems);
		}
	}

	/**
	 * Checks an index into reviews, not an adapter position.
	 */
	private boolean isFirstItem(int position) {
		return position == 1;
	}

	private boolean isAllReviewFirstItem(int position) {
		return position == hotReviewsSize + 1;
	}

	class ClickableASpanImpl extends ClickableASpan {
		/**
		 * Returns a new instance so HtmlTextView can make a separate span for each link.
		 */
		@Override
		public ClickableASpan newInstance() {
			return new ClickableASpanImpl();
		}

		@Override
		public void onClick(View widget) {
			if (!StringUtils.isEmpty(getUrl())) {
				// The checks run in order, so any URL containing ".apk" is downloaded with a
				// notification even if it also starts with "gj-yxq".
				if (getUrl().contains(".apk")) {
					DownloadThread downloadThread = new DownloadThread();

					String savedApkName = PackageState
							.getApkName(getUrl());
					downloadThread.startNotifyDownload(context, getUrl(),
							savedApkName);
					downloadThread.setAction("apk_download");
					ToastUtil.show(context, R.string.download_apk);
				} else if (getUrl().startsWith("gj-yxq")) {// 判断url是否以gj-yxq开头
					// For gj-yxq links, the host is the entity type and entityId, wapUrl and
					// wapTitle come from the query. An id or type that is missing or not numeric
					// becomes 0 through getInt, and a missing title falls back to the span's own
					// title.
					Uri uri = Uri.parse(getUrl());
					String entityType = uri.getHost();
					String id = uri
							.getQueryParameter("entityId");
					String url = uri
							.getQueryParameter("wapUrl");
					String title = uri
							.getQueryParameter("wapTitle");
					if (TextUtils.isEmpty(title)) {
						title = getTitle();
					}
					NotificationJumpHelper
							.jumpToEntity(
									context,
									StringUtils.getInt(entityType, 0),
									StringUtils.getInt(id, 0),
									title, url, false);
				} else {
					// Any other URL opens in HtmlActivity with the span's title.
					Intent intent = new Intent(context, HtmlActivity.class);
					intent.putExtra("hybrid_url", getUrl());
					intent.putExtra("hybrid_title", getTitle());
					context.startActivity(intent);
				}
			}
		}

	}

	/**
	 * Reports the play position that DetailContentManager keeps for the post's video.
	 */
	public int getPlayPosition() {
		return detailContentManager.getPlayPosition();
	}

}
