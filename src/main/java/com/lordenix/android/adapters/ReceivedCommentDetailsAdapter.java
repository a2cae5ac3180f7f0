/*
 * Binds ReceivedCommentsEntity records to RecyclerView rows for one post, whose dynamic id is
 * given to the constructor. Each row shows the commenter's name, a relative time, the text
 * (prefixed with a coloured @target when present), an avatar, and up to three attachment
 * thumbnails built in code inside a RelativeLayout. Clicks on the name, avatar, reply button and
 * thumbnails go to the optional IClickItem listener along with that dynamic id or the media list;
 * with no listener set they do nothing. Thumbnail sizes and view ids come from initDimension,
 * which the constructor runs before any binding.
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
import com.lordenix.android.models.ReceivedCommentsEntity;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;

import java.util.List;

/**
 *    Desc  : 接受到的评论适配器
 */
public class ReceivedCommentDetailsAdapter extends RecyclerView.Adapter<ReceivedCommentDetailsAdapter.ViewHolder>{

private Activity mActivity;
private List<ReceivedCommentsEntity> mReceivedCommentList;//接受的评论列表
private IClickItem mIClickItem;

/**
 * Pixel sizes read from dimension resources; the int cast drops any fractional part.
 */
int margin = 0;
int photoWidth = 0;
int photoHeight = 0;
private int mDynamicId;//动态ID
/**
 * Fixed ids for the three thumbnail slots; each later thumbnail is placed RIGHT_OF the previous
 * id, so layout depends on these ids being set on the views.
 */
int[] photoIds;

/**
 * 构造函数
 * @param activity
 * @param dynamicId
 * @param receivedCommentList
 */
public ReceivedCommentDetailsAdapter(Activity activity, int dynamicId, List<ReceivedCommentsEntity> receivedCommentList) 
{
	this.mActivity = activity;
	this.mDynamicId = dynamicId;
	this.mReceivedCommentList = receivedCommentList;
	initDimension();
 }

/**
 * 初始化评论图片的尺寸
 */
private void initDimension() {
    // Reads resources through the application instance, so sizes do not depend on the activity
    // passed in.
    margin = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.review_photo_margin);//边界
    photoWidth = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.review_photo_width);//宽
    photoHeight = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.review_photo_height);//高
    photoIds = new int[]{R.id.review_grid_photo1, R.id.review_grid_photo2, R.id.review_grid_photo3};//图片ID
 }

/**
 * 回调接口
 *
 */
public interface IClickItem 
{
	void onClickUser(int userId, int dynamicId);//用户信息
	void onClickReply(int dynamicId, int commentId, String name, int userId);//回复
	/**
	 * currIndex is the tapped thumbnail's index, 0 to 2, and the full media list is passed with
	 * it.
	 */
	void onClickPhoto(int currIndex, int type, List<MediaItem> mediaList);//图片点击
}

/**
 * 设置事件回调接口
 * @param IClickItem
 */
public void setIClickItem(IClickItem IClickItem) 
{
	this.mIClickItem = IClickItem;
}

/**
 * 视图占位初始化
 *
 */
public static class ViewHolder extends RecyclerView.ViewHolder
{
    public SimpleDraweeView user_logo;//用户头像
    public TextView user_name;//用户名
    public TextView send_time;//发送时间
    public TextView comment_content;//内容
    public TextView reply_comment;//回复按钮
    public RelativeLayout comment_icon_layout;//评论图片相对布局
    
    public ViewHolder(View itemView) 
    {
        super(itemView);
        user_logo = (SimpleDraweeView) itemView.findViewById(R.id.user_logo);
        user_name = (TextView) itemView.findViewById(R.id.user_name);
        send_time = (TextView) itemView.findViewById(R.id.send_time) ;
        comment_content = (TextView) itemView.findViewById(R.id.comment_content) ;
        reply_comment = (TextView) itemView.findViewById(R.id.reply_comment);
        comment_icon_layout = (RelativeLayout)itemView.findViewById(R.id.comment_icon_layout);
	}
}

/**
 * 页面初始化
 */
@Override
public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
{
	// Inflating with a null parent means the root's own layout_width and layout_height attributes
	// are not applied.
	final View itemView = View.inflate(parent.getContext(), R.layout.received_comment_details, null);
	ViewHolder holder = new ViewHolder(itemView);

	return holder;
}

/**
 * 页面绑定
 */
@Override
public void onBindViewHolder(ViewHolder holder, int position) 
{
	initData(holder,position);
}

@Override
public int getItemCount() 
{
	return this.mReceivedCommentList ==null? 0 : this.mReceivedCommentList.size();
}

/**
 * 元素Item
 */
@Override
public long getItemId(int position) 
{
	// Ids equal positions, so an item's id changes when the list shifts.
	return position;
}

/**
 * 初始化数据
 * @param holder
 * @param position
 */
private void initData(ViewHolder holder, int position) 
{
	// Guards a stale position or null list by leaving the row as it was bound before.
	if(null == mReceivedCommentList || position >= mReceivedCommentList.size() )
		return ;
	
	final ReceivedCommentsEntity receivedComment = mReceivedCommentList.get(position);//评论实体
	if( null == receivedComment  )
		return ;
	//*****设置评论用户名******
	holder.user_name.setText(receivedComment.getMemberName());
	holder.user_name.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != mIClickItem)
				mIClickItem.onClickUser(receivedComment.getMemberId(), mDynamicId);//进入用户信息界面
		}
	});
	
	//*****设置评论时间*****
	String time =  TimeUtils.convert_before(receivedComment.getCreateDate()) ;
	holder.send_time.setText(time);
	
	//*****设置评论内容******
	if(!StringUtils.isEmpty(receivedComment.getContent()) ){
		holder.comment_content.setVisibility(View.VISIBLE);
		// Line breaks become spaces before emoji conversion, so the content renders on one line.
		String content = receivedComment.getContent().replaceAll("\\n", " ");
		CharSequence spannableString = StringUtils.emojiCharsequence(content);
		if(!StringUtils.isEmpty(receivedComment.getTargetMemberName())  ){
			SpannableStringBuilder ss = new SpannableStringBuilder("@" + receivedComment.getTargetMemberName());
			// The span covers "@" plus the name, hence length + 1; e.g. target "abc" colours
			// indices 0 to 3, leaving the following space and the content uncoloured.
			ss.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.comment_detail_target_color)), 0, receivedComment.getTargetMemberName().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.append(" ");
			ss.append(spannableString);
			holder.comment_content.setText(ss);
			
		}else{
			holder.comment_content.setText(spannableString);
		}
	}else{
		holder.comment_content.setVisibility(View.GONE);
	}
	
	//******设置评论用户头像*******
	if(!StringUtils.isEmpty(receivedComment.getHeaderUrl())){
		// The stored header value goes through StringUtils.getPicHttpUrl before parsing; an empty
		// value falls back to the default avatar resource.
		Uri uri = Uri.parse( StringUtils.getPicHttpUrl(receivedComment.getHeaderUrl()) );
		holder.user_logo.setImageURI(uri);
	}else{
		holder.user_logo.setImageURI(StringUtils.getResourceUri(R.mipmap.default_avatar)); 
	}
	holder.user_logo.setVisibility(View.VISIBLE);
	
	//******设置头像点击事件*****
	holder.user_logo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != mIClickItem)
				mIClickItem.onClickUser(receivedComment.getMemberId(), mDynamicId);
		}
	});
	
	//*****评论回复点击事件******
	holder.reply_comment.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != mIClickItem)
				mIClickItem.onClickReply(mDynamicId, receivedComment.getID(), receivedComment.getMemberName(), receivedComment.getMemberId());
		}
	});
	
	//*****评论图片设置******
	List<MediaItem> mediaList = receivedComment.getMediaList() ;
	// Rows without media hide the grid and return before clearing it, so any old thumbnails stay
	// as hidden children until the row is next filled.
	if( null == mediaList || mediaList.isEmpty() ){
		 holder.comment_icon_layout.setVisibility(View.GONE);
		 return ;
	}
	holder.comment_icon_layout.removeAllViews();
	holder.comment_icon_layout.setVisibility(View.VISIBLE);
	setPhotoGrid(holder.comment_icon_layout,mediaList);
}

/**
 * 包含子视图集合
 * @param grid
 * @param mediaItems
 */
private void setPhotoGrid(RelativeLayout grid, List<MediaItem> mediaItems) 
{
    grid.removeAllViews();
    // Only the first three items are shown; e.g. 5 media give num 3 and three thumbnails, while an
    // empty list matches no branch.
    int num = Math.min(3, mediaItems.size()); //图片个数
    if (num == 1) {
         addFirstImage(grid, mediaItems);
    } else if (num == 2) {
         addFirstImage(grid, mediaItems);
         addSecondImage(grid, mediaItems);
    } else if (num == 3) {
         addFirstImage(grid, mediaItems);
         addSecondImage(grid, mediaItems);
         addThirdImage(grid, mediaItems);
    }
  }

/**
 * 添加第一张图片
 * @param grid
 * @param mediaItems
 */
private void addFirstImage(RelativeLayout grid, final List<MediaItem> mediaItems) 
{
	// Added only when the item has a URL; with no position rule it sits at the grid's top-left,
	// and like the others it keeps a right margin of margin.
	final int position = 0;
    final MediaItem mediaItem = mediaItems.get(position);
    if (!TextUtils.isEmpty(mediaItem.getUrl())) {

       SimpleDraweeView imageView = new SimpleDraweeView(mActivity);
       RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
       params.setMargins(0, 0, margin, 0);
       imageView.setLayoutParams(params);
       imageView.setId(photoIds[position]);

       // setDisplay runs after the layout params are set because it reads their width and height
       // to pick and size the image.
       setDisplay(grid, imageView, position, photoIds[position],mediaItems);
       grid.addView(imageView);
       if(mediaItem.getType() == 4){
    	   // Type 4 items get an overlay from PhotoGrid.createReviewGifIcon, positioned against
    	   // this thumbnail's id.
    	   grid.addView(PhotoGrid.createReviewGifIcon(mActivity, photoIds[position]));
       }
     }
   }

/**
 * 添加第二张图片
 * @param grid
 * @param mediaItems
 */
private void addSecondImage(RelativeLayout grid, final List<MediaItem> mediaItems) 
{
	final int position = 1;
    final MediaItem mediaItem = mediaItems.get(position);
    if (!TextUtils.isEmpty(mediaItem.getUrl())) {

    SimpleDraweeView imageView = new SimpleDraweeView(mActivity);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
    params.setMargins(0, 0, margin, 0);
    imageView.setLayoutParams(params);
    // Placed to the right of the first thumbnail through RIGHT_OF photoIds[0].
    imageView.setId(photoIds[position]);
    ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, photoIds[0]);

    setDisplay(grid, imageView, position, photoIds[position],mediaItems);
    grid.addView(imageView);
    if(mediaItem.getType() == 4){
 	   grid.addView(PhotoGrid.createReviewGifIcon(mActivity, photoIds[position]));
    }
   }
  }

/**
 * 添加第三张图片
 * @param grid
 * @param mediaItems
 */
private void addThirdImage(RelativeLayout grid, final List<MediaItem> mediaItems) 
{
	final int position = 2;
    final MediaItem mediaItem = mediaItems.get(position);
    if (!TextUtils.isEmpty(mediaItem.getUrl())) {

    SimpleDraweeView imageView = new SimpleDraweeView(mActivity);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
    params.setMargins(0, 0, margin, 0);
    imageView.setLayoutParams(params);
    // Placed to the right of the second thumbnail through RIGHT_OF photoIds[1].
    imageView.setId(photoIds[position]);
    ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, photoIds[1]);

    setDisplay(grid, imageView, position, photoIds[position],mediaItems);
    grid.addView(imageView);
    if(mediaItem.getType() == 4){
 	   grid.addView(PhotoGrid.createReviewGifIcon(mActivity, photoIds[position]));
    }
   }
  }

/**
 * 设置评论图片
 * @param grid
 * @param imageView
 * @param position
 * @param rid
 * @param mediaItems
 */
private void setDisplay(RelativeLayout grid, SimpleDraweeView imageView,final int position,int rid ,final  List<MediaItem> mediaItems) 
{
    final MediaItem mediaItem = mediaItems.get(position);
    // PhotoGrid.getFormattedCommentImageUrl picks the URL from the item and the target size, and
    // DisplayUtils.setDraweeView loads it at that same width and height.
    String mediaUrl = PhotoGrid.getFormattedCommentImageUrl(mediaItem, imageView.getLayoutParams());
    DisplayUtils.setDraweeView(mediaUrl,imageView.getLayoutParams().width,imageView.getLayoutParams().height, imageView);
    

    // Reports the thumbnail's own index; e.g. tapping the second image calls onClickPhoto(1, type,
    // mediaItems).
    imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (null != mIClickItem)
        	  mIClickItem.onClickPhoto(position, mediaItem.getType(), mediaItems);
        }
    });
 }

}
