/*
 * Renders the home conversation list, one row per HomeMessageItem, in a RecyclerView with a single
 * view type. Each bind compares the sender id with UserUtil.getMemberId() to decide which party
 * the row shows. It then loads that party's avatar through Glide, picks a preview text from the
 * message content or content, and sets the pinned, screened and unread indicators. Taps and long
 * presses on the row go to an optional OnClickItem listener with the bound position.
 */
package com.lordenix.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordenix.android.R;
import com.lordenix.android.application.Constants;
import com.lordenix.android.models.HomeMessageItem;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.EmotionManager;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 首页消息列表适配器
 */
public class HomeMessageAdapter extends RecyclerView.Adapter<HomeMessageAdapter.ViewHolder> {


    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root_container;
        ImageView iv_member_header;
        TextView new_message;
        TextView tv_chat_send_time;
        TextView tv_chat_content;
        TextView tv_chat_member_name;
        ImageView screenIcon;
        ImageView covor;

        ViewHolder(View view) {
            super(view);
            root_container = (RelativeLayout) view.findViewById(R.id.root_container);
            iv_member_header = (ImageView) view.findViewById(R.id.iv_member_header);
            new_message = (TextView) view.findViewById(R.id.new_message);
            tv_chat_send_time = (TextView) view.findViewById(R.id.tv_chat_send_time);
            tv_chat_content = (TextView) view.findViewById(R.id.tv_chat_content);
            tv_chat_member_name = (TextView) view.findViewById(R.id.tv_chat_member_name);
            screenIcon = (ImageView) view.findViewById(R.id.screenIcon);
            covor = (ImageView) view.findViewById(R.id.covor);

        }
    }


    /**
     * Returned for every position, so all rows share one layout and holders are recycled freely
     * between them.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private List<HomeMessageItem> mListData;
    private Context mContext;
    private OnClickItem onClickItem;

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    /**
     * 列表项点击回调
     */
    public interface OnClickItem {
        void onClickRoot(int positon);

        void onLongClickRoot(int positon);
    }

    public HomeMessageAdapter(Context context, List<HomeMessageItem> lists) {
        mContext = context;
        mListData = lists;
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_home_message, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only positions inside the list are bound; a position beyond it leaves the holder as it
        // was.
        if (position < mListData.size()) {
            // The listeners capture the position at bind time and are replaced on every bind, so a
            // recycled holder reports the row it currently shows. With no listener set, a tap does
            // nothing, while a long press still returns true and is consumed.
            holder.root_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItem != null) onClickItem.onClickRoot(position);
                }
            });
            holder.root_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onClickItem != null) onClickItem.onLongClickRoot(position);
                    return true;
                }
            });
            HomeMessageItem item = mListData.get(position);
            // Pinned items (getIfTop() == 1) get the top background and the selected cover
            // overlay. Any other value gets the normal pair, which also resets a recycled pinned
            // row.
            if (item.getIfTop() == 1) {
                holder.root_container.setBackgroundResource(R.drawable.bg_listview_item_top);
                holder.covor.setBackgroundResource(R.mipmap.icon_home_bantouming_selected);
            } else {
                holder.root_container.setBackgroundResource(R.drawable.bg_listview_item_normal);
                holder.covor.setBackgroundResource(R.mipmap.icon_home_bantouming);
            }
            String header_url = "";
            String title = item.getMemberName();
            // When the current user sent the message, the row shows the receiver's name and
            // avatar; otherwise it shows the sender's name and header URL. header_url stays empty
            // if the chosen URL is empty.
            if (item.getSenderMemberId() == UserUtil.getMemberId()) {
                if (!StringUtils.isEmpty(item.getReceiveHeaderUrl()))
                    header_url = item.getReceiveHeaderUrl();
                title = item.getReceiveMemberName();
            } else {
                if (!StringUtils.isEmpty(item.getHeaderUrl()))
                    header_url = item.getHeaderUrl();
            }

            holder.tv_chat_member_name.setText(title);
            // The name takes the highlight color when either the sender or the receiver equals
            // Constants.LIU_ID; the subtraction tested against zero compares the two ids.
            if (item.getSenderMemberId() - Constants.LIU_ID == 0
                    || item.getReceiveMemberId() - Constants.LIU_ID == 0) {
                holder.tv_chat_member_name.setTextColor(mContext.getResources().getColor(R.color.txt_f9a600));
            } else {
                holder.tv_chat_member_name.setTextColor(mContext.getResources().getColor(R.color.txt_333333));
            }
            if (!StringUtils.isEmpty(header_url)) {
                // The avatar URL is formatted for a 42dp square converted to pixels. Glide caches
                // the source, crops it to a circle and shows the default avatar while loading or
                // on error.
                Uri uri = Uri.parse(StringUtils.getFormattedPicUrl(header_url, ToolUtils.dip2px(mContext, 42.f), ToolUtils.dip2px(mContext, 42.f)));
                Glide.with(mContext).load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mContext)).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(holder.iv_member_header);
            } else {
                // With no URL, the default avatar goes through the same circle-crop pipeline, so
                // rows without an avatar look like rows whose avatar failed to load.
                Glide.with(mContext).load(StringUtils.getResourceUri(mContext, R.mipmap.default_avatar)).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mContext)).error(R.mipmap.default_avatar).placeholder(R.mipmap.default_avatar).into(holder.iv_member_header);
            }

            // A receive time of 0 hides the time with INVISIBLE, which keeps its space in the
            // layout.
            if (item.getReceiveTime() == 0) {
                holder.tv_chat_send_time.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_chat_send_time.setVisibility(View.VISIBLE);
                holder.tv_chat_send_time.setText(item.getShowTime());
            }
            if (!StringUtils.isEmpty(item.getMessageContent())) {
                // For type 31 the preview is getContent(). If that is empty, the message content
                // is split on '|' and the fourth field is used: "a|b|c|hi" gives "hi", while a
                // string with fewer than four fields is shown whole.
                if (item.getMessageType() == 31) {
                    // 文本消息：无内容时取消息体中第4段
                    String content = "";
                    if (StringUtils.isEmpty(item.getContent())) {
                        if (item.getMessageContent().split("\\|").length > 3) {
                            content = item.getMessageContent().split("\\|")[3];
                        } else {
                            content = item.getMessageContent();
                        }
                    } else {
                        content = item.getContent();
                    }
                    // A space is appended before emotion parsing, but the range passed to the
                    // parser covers only the original content length.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                    ssb.append(" ");
                    final CharSequence charSequence = EmotionManager.parseCharSequence(ssb, 0, content.length());
                    holder.tv_chat_content.setText(charSequence);
                } else if (item.getMessageType() == 32) {
                    // Type 32 and any other type besides 31 show fixed placeholder strings instead
                    // of the raw message content.
                    holder.tv_chat_content.setText("[\u56fe\u7247]");
                } else {
                    holder.tv_chat_content.setText("[\u672a\u77e5\u6d88\u606f\u7c7b\u578b\uff0c\u8bf7\u5347\u7ea7\u65b0\u7248\u67e5\u770b]");
                }
            } else if (!StringUtils.isEmpty(item.getContent())) {
                // Without message content, the item's content is used directly and parsed for
                // emotions in the same way.
                String content = item.getContent();
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                ssb.append(" ");
                final CharSequence charSequence = EmotionManager.parseCharSequence(ssb, 0, content.length());
                holder.tv_chat_content.setText(charSequence);
            } else {
                holder.tv_chat_content.setText("");
            }
            // A screened conversation shows the screen icon, keeps the preview visible only when
            // the current user sent it, and hides the unread badge. Otherwise the preview is
            // shown, and the badge appears only for a positive unread count.
            if (item.getIfScreened() == 1) {
                holder.screenIcon.setVisibility(View.VISIBLE);
                if (item.getSenderMemberId() == UserUtil.getMemberId()) {
                    holder.tv_chat_content.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_chat_content.setVisibility(View.INVISIBLE);
                }
                holder.new_message.setVisibility(View.GONE);
            } else {
                holder.screenIcon.setVisibility(View.INVISIBLE);
                holder.tv_chat_content.setVisibility(View.VISIBLE);
                if (item.getUnreadMsgCount() > 0)
                    holder.new_message.setVisibility(View.VISIBLE);
                else holder.new_message.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }


}
