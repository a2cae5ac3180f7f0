/*
 * Displays a feed of TopicDynamicEntity items in a RecyclerView: a square cover, a round author
 * avatar, an intro text, the author name and, for entity type 1, a praise count. The sized cover
 * URL, the sized avatar URL and the emotion-parsed caption are computed on the first bind and
 * stored on the entity, so later binds of the same item reuse them. A tap anywhere on a row is
 * reported to the optional IClickItem listener as onClickDesc, with the item at the holder's
 * current adapter position.
 */
package com.lordenix.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.EmotionManager;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 主页列表适配器
 */

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private List<TopicDynamicEntity> mListData;
    private Context mContext;
    private IClickItem mIClickItem;
    int coverWidth; //封面小图尺寸
    int logoWidth; //logo小图尺寸

    public MainListAdapter(Context context, List<TopicDynamicEntity> lists) {
        this.mContext = context;
        this.mListData = lists;
        // getDimension returns pixels as a float, and the cast truncates it. Each size is used for
        // both width and height, so covers and avatars are requested square.
        coverWidth = (int) mContext.getResources().getDimension(R.dimen.chosen_fragment_list_cover_width);
        logoWidth = (int) mContext.getResources().getDimension(R.dimen.topic_list_chosen_small_logo);
    }


    public void setIClickItem(IClickItem IClickItem) {
        mIClickItem = IClickItem;
    }

    /**
     * 列表项点击回调
     */
    public interface IClickItem {
        void onClickPhoto(TopicDynamicEntity entity, View view);

        void onClickDesc(TopicDynamicEntity entity, View view);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_index_item, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < mListData.size()) {
            TopicDynamicEntity entity = mListData.get(position);
            String smallPhoto;
            // The small cover URL is built only while it is null, so a stored empty string is kept
            // on later binds. An empty URL then clears the image by passing a null Uri.
            if (entity.getSmallCoverUrl() == null) {
                smallPhoto = StringUtils.getFormattedPicJPGUrl(entity
                        .getCoverUrl(), coverWidth, coverWidth);
                entity.setSmallCoverUrl(smallPhoto);
            }
            //设置屏幕封面图
            if (! TextUtils.isEmpty(entity.getSmallCoverUrl()))
                DisplayUtils.setDraweeView(entity.getSmallCoverUrl(), coverWidth,coverWidth, holder.mIvIndexPhoto);
            else
                holder.mIvIndexPhoto.setImageURI((Uri) null);
            /**
             * 设置用户头像
             */
            String smallHeadUrl = "";
            // Unlike the cover, the avatar URL is rebuilt whenever the cached value is empty, not
            // only when it is null.
            if (StringUtils.isEmpty(entity.getSmallHeaderUrl())) {
                smallHeadUrl = StringUtils.getFormattedPicUrl(entity
                        .getHeaderUrl(), logoWidth, logoWidth);
                entity.setSmallHeaderUrl(smallHeadUrl);
            }
            // Glide loads into the SimpleDraweeView as an ImageView, crops to a circle and uses
            // the default avatar as placeholder and error image. An empty URL loads that default
            // through the same pipeline.
            if (!StringUtils.isEmpty(entity.getSmallHeaderUrl())) {
                Uri uri = Uri.parse(entity.getSmallHeaderUrl());
                Glide.with(mContext).load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .placeholder(R.mipmap.default_avatar)
                        .error(R.mipmap.default_avatar)
                        .into(holder.mIvLogo);
            } else {
                Glide.with(mContext).load(StringUtils.getResourceUri(mContext, R.mipmap.default_avatar))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .error(R.mipmap.default_avatar)
                        .placeholder(R.mipmap.default_avatar)
                        .into(holder.mIvLogo);
            }

            String caption;
            // Mixed entities show their summary; others show their caption.
            if(entity.isMixed()){
                caption = entity.getSummary();
            }else{
                caption = entity.getCaption();
            }
            // A non-empty recommendation text takes precedence over the caption. Either text is
            // prefixed with the string that StringUtils.appendEntityTypeString returns for the
            // entity type.
            if (!TextUtils.isEmpty(entity.getRecommendDesc())) {
                //显示推荐描述
                holder.mTvIndexIntro.setText(StringUtils.appendEntityTypeString(entity.getEntityType()) + entity
                        .getRecommendDesc());
            } else if (caption != null) {
                // The caption is parsed for emotions once and cached as a SpannableString; the
                // text set afterwards is its string form joined to the type prefix.
                if(entity.getHtmlCaption() == null){
                    final SpannableStringBuilder ssb = new SpannableStringBuilder(caption);
                    final CharSequence charSequence = EmotionManager.parseCharSequence(ssb, 0, caption.length());
                    entity.setHtmlCaption(new SpannableString(charSequence));
                }
                if (entity.getHtmlCaption() != null)
                    holder.mTvIndexIntro.setText(StringUtils.appendEntityTypeString(entity.getEntityType()) + entity
                            .getHtmlCaption().toString());
            } else {
                holder.mTvIndexIntro.setText("");
            }

            holder.mTvUsername.setText(entity.getMemberName());
            // Only entity type 1 shows the formatted praise count. Other types hide it with
            // INVISIBLE, which keeps its space.
            if (entity.getEntityType() == 1) {
                holder.mTvPraise.setVisibility(View.VISIBLE);
                holder.mTvPraise.setText(StringUtils.formatPraiseCount(entity
                        .getGoodNum()));
            } else {
                holder.mTvPraise.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView mIvIndexPhoto;
        TextView mTvIndexIntro;
        SimpleDraweeView mIvLogo;
        TextView mTvUsername;
        TextView mTvPraise;

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mIvIndexPhoto = (SimpleDraweeView) view
                    .findViewById(R.id.iv_index_photo);
            mTvIndexIntro = (TextView) view.findViewById(R.id.tv_index_intro);
            mIvLogo = (SimpleDraweeView) view.findViewById(R.id.iv_user_logo);
            mTvUsername = (TextView) view.findViewById(R.id.user_name);
            mTvPraise = (TextView) view.findViewById(R.id.praise_count);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the item is being removed or a layout
            // is pending, so such clicks are dropped before reaching getItem.
            int position = getAdapterPosition();
            if (null != mIClickItem && position != RecyclerView.NO_POSITION) {
                mIClickItem.onClickDesc(getItem(position), v);
            }
        }
    }

    /**
     * Reads straight from the shared list, with no bounds check of its own.
     */
    public TopicDynamicEntity getItem(int position) {
        return mListData.get(position);
    }

}
