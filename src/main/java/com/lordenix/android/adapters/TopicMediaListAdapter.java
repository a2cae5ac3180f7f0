/*
 * Fills a ListView with OpinionMedia entries, each rendered in one opinion_media_item_img layout
 * that holds a picture view and a text view. getView reuses the cached ViewHolder and passes the
 * entry to setOpinionMediaType. That method shows the picture only for TYPE_IMAGE, shows the text
 * only for TYPE_WORD, and hides both for TYPE_VIDEO and TYPE_GIF. Image entries go through
 * displayImage, which sizes the picture view from the screen width and the entry's own width and
 * height before loading it with Glide.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.OpinionMedia;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.RoundedCornersTransformation;

import java.util.List;

public class TopicMediaListAdapter extends BaseAdapter {

	private Activity activity;
	private List<OpinionMedia> datas;
	
	/**
	 * These codes are compared with OpinionMedia.getType() in setOpinionMediaType.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_WORD  = 3;
	public static final int TYPE_GIF = 4;
	
	public TopicMediaListAdapter(Activity activity,List<OpinionMedia> mediaItems){
		this.activity = activity;
		this.datas = mediaItems;
	}
	
	/**
	 * datas must be non-null, since its size is read directly.
	 */
	public int getCount() {
		return datas.size();
	}

	public OpinionMedia getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.opinion_media_item_img, null);
			holder.opinion_picture = (SimpleDraweeView)view.findViewById(R.id.opinion_picture);
			holder.opinion_contentTv = (TextView)view.findViewById(R.id.opinion_contentTv);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		OpinionMedia mediaItem = datas.get(position);
		setOpinionMediaType(mediaItem,holder);
		return view;
	}
	
	//封装ViewHolder
	public final class ViewHolder{
		private SimpleDraweeView opinion_picture;
		private TextView opinion_contentTv;
	}
	
	private void setOpinionMediaType(OpinionMedia opinionMedia,ViewHolder viewHolder){
		// For a null entry or an unknown type, visibility is left as the last bind set it.
		if(opinionMedia!=null){
			int opinionMediaType = opinionMedia.getType();
			switch (opinionMediaType) {
			case TYPE_IMAGE:
				viewHolder.opinion_picture.setVisibility(View.VISIBLE);
				viewHolder.opinion_contentTv.setVisibility(View.GONE);

				displayImage(opinionMedia,viewHolder);
				break;
			case TYPE_VIDEO:
				viewHolder.opinion_picture.setVisibility(View.GONE);
				viewHolder.opinion_contentTv.setVisibility(View.GONE);
				String thumb_url = StringUtils.getPicHttpUrl(opinionMedia.getUrl());
				RelativeLayout bottomView = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.video_mask, null);
				bottomView.setId(R.id.bottomView);
				break;
			case TYPE_WORD:
				viewHolder.opinion_picture.setVisibility(View.GONE);
				viewHolder.opinion_contentTv.setVisibility(View.VISIBLE);
				// The text is wrapped in a font tag carrying the entry's color and parsed with
				// Html.fromHtml. For example, color "#ff0000" and text "hi" become <font
				// color='#ff0000'>hi</font>, rendered as red text.
				viewHolder.opinion_contentTv.setText(Html.fromHtml("<" + "font color='" + opinionMedia.getColor() + "'>" + opinionMedia.getText() + "</font>"));
				break;
			case TYPE_GIF:
				viewHolder.opinion_picture.setVisibility(View.GONE);
				viewHolder.opinion_contentTv.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}
	
	private void displayImage(OpinionMedia opinionMedia,ViewHolder viewHolder){
		String imageUrl = StringUtils.getPicHttpUrl(opinionMedia.getUrl());
		// When the URL is empty, any pending Glide request on the view is cleared before
		// returning, so a recycled row does not finish loading an earlier image.
		if(StringUtils.isEmpty(imageUrl))
		{
			Glide.clear(viewHolder.opinion_picture);
			return;
		}
		// The available width is the screen width minus 20dp. For example, a 1080px screen at
		// density 3 gives 1080 - 60 = 1020.
		int maxWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 20);
		
		int maxHeight;
		// The height keeps the source aspect ratio. For example, a 500x1000 source at width 1020
		// gives 1020*1000/500 = 2040. A zero source width throws ArithmeticException, and the
		// method then returns without sizing or loading.
		try{
			maxHeight = maxWidth*opinionMedia.getHeight()/opinionMedia.getWidth();
		}catch(Exception e){
			return;
		}
		// Sources narrower than 100px are shown at their natural size instead of being stretched
		// to the screen width.
		if(opinionMedia.getWidth() < 100){
			maxWidth = opinionMedia.getWidth();
			maxHeight = opinionMedia.getHeight();
		}
		// The corner radius is 3 for sources narrower than 350px and 4 otherwise.
		int radius = opinionMedia.getWidth()<350 ? 3 : 4;

		// The height is capped at 2048 and the width shrinks in proportion. For example, 1020x4080
		// becomes 2048*1020/4080 = 512 wide by 2048 high.
		if(maxHeight>2048)
		{
			maxWidth = 2048*maxWidth/maxHeight;
			maxHeight = 2048;
		}

		// The view is given the same size that override() requests, so Glide's center crop fills
		// it exactly.
		setViewSizeX(viewHolder.opinion_picture, maxWidth);
		setViewSizeY(viewHolder.opinion_picture, maxHeight);

		Glide.with(activity).load(imageUrl)
				.placeholder(ToolUtils.getColorBg())
				.override(maxWidth, maxHeight)
				.centerCrop()
				.bitmapTransform(new RoundedCornersTransformation( activity, radius, 0))
				.crossFade().into(viewHolder.opinion_picture);
	}
	/**
	 * This edits the view's existing layout params, so the view must already have them, as a child
	 * of an inflated layout does.
	 */
	private void setViewSizeX(View v, int size)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();

		lp.width = size;

		v.setLayoutParams(lp);
	}
	private void setViewSizeY(View v, int size)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();

		lp.height = size;

		v.setLayoutParams(lp);
	}
}
