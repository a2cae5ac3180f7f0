/*
 * Binds a chat history list to a ListView, one row per ChatMessageItem, with separate left and
 * right layouts for text and image messages. getView inflates a layout and a holder only when no
 * recycled row is given, then routes the item to a text or image binder. Both binders share
 * handleBaseMessage, which fills the timestamp, send-state indicators and avatar. Row gestures go
 * to the single onRootLongClickListener, and taps open the image viewer or the sender's home page.
 */
package com.lordenix.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordenix.android.R;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.models.ChatMessageItem;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.autoLinkTextview.MyLinkMovementMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChatAdapter extends BaseAdapter {

    /**
     * Codes are read from each item's getType() and also serve as ListView view types, so every
     * value must stay within 0 to VIEW_TYPE_COUNT - 1; getView inflates layouts only for codes 0
     * to 3.
     */
    public static final int MESSAGE_TYPE_INVALID = -1;
    public static final int MESSAGE_TYPE_MINE_TETX = 0;
    public static final int MESSAGE_TYPE_MINE_IMAGE = 1;
    public static final int MESSAGE_TYPE_OTHER_TEXT = 2;
    public static final int MESSAGE_TYPE_OTHER_IMAGE = 3;
    public static final int MESSAGE_TYPE_TIME_TITLE = 7;
    public static final int MESSAGE_TYPE_HISTORY_DIVIDER = 8;
    /**
     * Captures the text inside square brackets when it has no whitespace; the lazy quantifier
     * makes "[a][b]" give two matches, "a" and "b", instead of one.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    /**
     * Returned by getViewTypeCount, so it must stay above the largest type code, 8.
     */
    private static final int VIEW_TYPE_COUNT = 9;
    private long mPreDate;
    private Context mContext;
    /**
     * Held by reference, not copied, so getData returns this same list and outside edits appear on
     * the next redraw.
     */
    private List<ChatMessageItem> mMsgList;
    /**
     * Gets both long-press and resend events; while it is null, long presses are still consumed
     * and the resend button does nothing.
     */
    private onRootLongClickListener longClickListener;
    private LayoutInflater mInflater;

    public void setLongClickListener(onRootLongClickListener longClickListener ) {
        this.longClickListener = longClickListener;
    }

    public ChatAdapter(Context c, List<ChatMessageItem> list) {
        mContext = c;
        mMsgList = list;
        mInflater = LayoutInflater.from(c);
    }

    public List<ChatMessageItem> getData() {
        return mMsgList;
    }

    /**
     * Trims only when more than 20 messages are held, then removes the oldest 10: 25 messages
     * leave 15, while 20 leave the list untouched.
     */
    public void removeHeadMsg(){
        if(mMsgList.size()-10>10) {
            // drop the first 10 messages
            for (int i = 0; i < 10; i++) {
                mMsgList.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    public void setmMsgList(List<ChatMessageItem> msgList) {
        this.mMsgList = msgList;
        notifyDataSetChanged();
    }

    /**
     * Appends at the tail and redraws, so new messages always land after the loaded history.
     */
    public void upDateMsg(ChatMessageItem message) {
        mMsgList.add(message);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input adds nothing, but the list is still redrawn.
     */
    public void upDateMsgByList(List<ChatMessageItem> meList) {
        if (meList != null && meList.size() > 0) {
            for (int i = 0; i < meList.size(); i++) {
                mMsgList.add(meList.get(i));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessageItem mItem = mMsgList.get(position);
        View view = convertView;
        // The type comes from the item itself, so a recycled convertView always has a holder of
        // the matching class.
        int type = getItemViewType(position);
        MessageHolderBase holderBase = null;
        // A fresh row gets a holder stored as the view tag, so later reuse skips the findViewById
        // lookups.
        if (view == null && mInflater != null) {
            holderBase = new MessageHolderBase();
            switch (type) {
                case MESSAGE_TYPE_MINE_TETX:
                    view = mInflater.inflate(R.layout.chat_item_right_tv, parent, false);
                    TextMessageHolder holder = new TextMessageHolder();
                    holderBase = holder;
                    view.setTag(holder);
                    fillTextMessageHolder(holder, view, type);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    view = mInflater.inflate(R.layout.chat_item_left_tv, parent, false);
                    TextMessageHolder holder_other = new TextMessageHolder();
                    holderBase = holder_other;
                    view.setTag(holder_other);
                    fillTextMessageHolder(holder_other, view, type);
                    break;
                case MESSAGE_TYPE_MINE_IMAGE:
                    view = mInflater.inflate(R.layout.chat_item_right_img, parent, false);
                    ImageMessageHolder holderImage = new ImageMessageHolder();
                    holderBase = holderImage;
                    view.setTag(holderImage);
                    fillImageMessageHolder(holderImage, view, type);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    view = mInflater.inflate(R.layout.chat_item_left_img, parent, false);
                    ImageMessageHolder holderImage_other = new ImageMessageHolder();
                    holderBase = holderImage_other;
                    view.setTag(holderImage_other);
                    fillImageMessageHolder(holderImage_other, view, type);
                    break;
            }
        } else {
            // A recycled row is reused with its tag holder; the framework passes only rows of the
            // same view type, so the cast in the dispatch below matches.
            holderBase = (MessageHolderBase) view.getTag();
        }
        // The item's own type chooses the binder, the same value getItemViewType returned, which
        // keeps the holder cast consistent.
        if (mItem != null) {
            int msgType = mItem.getType();
            switch (msgType) {
                case MESSAGE_TYPE_MINE_TETX:
                case MESSAGE_TYPE_OTHER_TEXT:
                    handleTextMessage(msgType, (TextMessageHolder) holderBase, mItem, parent, position);
                    break;
                case MESSAGE_TYPE_MINE_IMAGE:
                case MESSAGE_TYPE_OTHER_IMAGE:
                    handleImageMessage(msgType, (ImageMessageHolder) holderBase, mItem, parent, position);
                    break;
            }
        }
        return view;
    }

    /**
     * Text and link handling come from MyLinkMovementMethod; a long press on the bubble reports
     * the row position to the listener.
     */
    private void handleTextMessage(int msgType, TextMessageHolder holder, final ChatMessageItem mItem, View parent, final int position) {
        handleBaseMessage(holder, mItem, position);
        holder.msg.setMovementMethod(new MyLinkMovementMethod());
        // Clearing before appending keeps a recycled row from showing the previous message; a null
        // content shows an empty bubble.
        holder.msg.setText("");
        holder.msg.append(mItem.getRegularContent() == null ? "" : mItem.getRegularContent());

        holder.msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onChatLongClick(position);
                }
                // Returning true consumes the press even with no listener, so no regular click
                // follows it.
                return true;
            }
        });

    }

    /**
     * Sizes the photo frame from the item's pixel dimensions, loads it, and wires tap-to-view and
     * long press; nothing is bound when the image Uri is null.
     */
    private void handleImageMessage(int msgType, ImageMessageHolder holder, final ChatMessageItem mItem, View parent, final int position) {
        handleBaseMessage(holder, mItem, position);
        if (mItem.getImgUri()!=null){
            //拉伸重建
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.ivphoto.getLayoutParams();
            int len_60=ToolUtils.dip2px(mContext,60);
            // Wider-than-tall images get a fixed width of 160 dp and a scaled height of at least
            // 60 dp. With 160 dp = 480 px and 60 dp = 180 px, an 800x400 image gives 400*480/800 =
            // 240, so the frame is 480x240 and the photo 450x240.
            if(mItem.getWidth()-mItem.getHeight()>0){
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imgRe.getLayoutParams();
                lp.width=ToolUtils.dip2px(mContext,160);
                int hei=mItem.getHeight()*lp.width/(mItem.getWidth());
                if(hei-len_60>0){
                    lp.height=hei;
                }else{
                    lp.height=len_60;
                }
                holder.imgRe.setLayoutParams(lp);
                // The photo is 10 dp (60 dp / 6) narrower than its frame.
                lp1.width =lp.width - len_60/6;
                lp1.height = lp.height;
            }else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imgRe.getLayoutParams();
                lp.height=ToolUtils.dip2px(mContext,160);
                // The height check keeps the width scaling from dividing by zero.
                if(mItem.getHeight()>0){
                    int wid=mItem.getWidth()*lp.height/(mItem.getHeight());
                    if(wid-len_60>0){
                        lp.width=wid;
                    }else{
                        lp.width=len_60;
                    }
                    lp.width=lp.width+len_60/6;
                    holder.imgRe.setLayoutParams(lp);
                    lp1.width =lp.width - len_60/6;
                    lp1.height = lp.height;
                }else{
                    L.e("图片高为0");
                    // With zero height, the photo takes the frame's current width less 10 dp and
                    // the new 160 dp height.
                    lp1.width =lp.width - len_60/6;
                    lp1.height = lp.height;
                }
            }
            holder.ivphoto.setLayoutParams(lp1);
            L.e("图片地址："+mItem.getImgUri().toString());
            // Glide's SOURCE strategy caches the original download, and a colour placeholder shows
            // while it loads.
            Glide.with(mContext).load(mItem.getImgUri())
                    .placeholder(DisplayUtils.getColorBg())
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy( DiskCacheStrategy.SOURCE )
                    .into(holder.ivphoto);

            // Opens DetailImageActivity over every image in the chat, so the viewer can page
            // through the whole conversation, starting at the tapped one.
            holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击查看大图
                    List<MediaItem> mediaItems=new ArrayList<>();
                    Intent intent = new Intent(mContext, DetailImageActivity.class);
                    intent.putExtra("type", 1);
                    boolean flag=false;
                    //设置当前位置
                    for (ChatMessageItem it:mMsgList){
                        // Only items whose message type is 32 are collected; their order in
                        // mMsgList becomes the viewer's page order.
                        if(it.getMessageType()==32){
                            if(!flag){
                                if(mItem.getImgUri().equals(it.getImgUri())){
                                    // The index is the first entry whose Uri equals the tapped
                                    // one. It is taken before that entry is added, so it is
                                    // zero-based, and if nothing matches no "index" extra is set.
                                    intent.putExtra("index", mediaItems.size());
                                    flag=true;
                                }
                            }
                            MediaItem item=new MediaItem();
                            item.setUrl(it.getImgUri());
                            item.setWidth(it.getWidth());
                            item.setHeight(it.getHeight());
                            mediaItems.add(item);
                        }
                    }
                    intent.putExtra("data",(Serializable)mediaItems);
                    intent.putExtra("is_from_chat",true);
                    mContext.startActivity(intent);
                }

            });
            holder.ivphoto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onChatLongClick(position);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Shared binding for every message row: timestamp, send state, resend action, round avatar and
     * avatar tap.
     */
    private void handleBaseMessage(MessageHolderBase holder, final ChatMessageItem mItem, final int position) {
        //加载时间
        if (StringUtils.isEmpty(mItem.getShowTime())) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setText(mItem.getShowTime());
            holder.time.setVisibility(View.VISIBLE);
        }
        // A resend tap marks the item as in progress (1) and redraws at once, so the spinner
        // replaces the button. The listener is told 300 ms later, using the position captured when
        // the row was bound.
        holder.iv_message_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longClickListener != null) {
                    mItem.setSended(1);
                    notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            longClickListener.onResendClick(position);
                        }
                    }, 300);


                }
            }
        });
        // Send state 1 shows the spinner, 2 shows the resend button, and any other value shows
        // neither. Every branch sets both views because recycled rows keep the previous row's
        // state.
        if (mItem.getSended() == 1) {
            holder.iv_message_resend.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            ToolUtils.startAnimation(holder.progressBar, R.drawable.loading_gray);
        }else if (mItem.getSended() == 2){
            holder.iv_message_resend.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            ToolUtils.stopAnimation(holder.progressBar);
        }else{
            holder.iv_message_resend.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            ToolUtils.stopAnimation(holder.progressBar);
        }

        //加载头像
        String headerUrl = "";
        if (!StringUtils.isEmpty(mItem.getHeaderUrl())) {
            headerUrl = mItem.getHeaderUrl();
        }

        if (!StringUtils.isEmpty(headerUrl)) {
            // Asks for the picture sized to the 42 dp avatar box, crops it to a circle, and falls
            // back to the default avatar on error.
            Uri uri = Uri.parse(StringUtils.getFormattedPicUrl(headerUrl,ToolUtils.dip2px(mContext,42), ToolUtils.dip2px(mContext,42)));
            Glide.with(mContext)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into(holder.head);
        } else {
            // Uri of the picture
            String imageUri = "mipmap://2130903097";
            Uri uri = Uri.parse(imageUri);
            Glide.with(mContext)
                    .load(StringUtils.getResourceUri(mContext,R.mipmap.default_avatar))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .error(R.mipmap.default_avatar)
                    .placeholder(R.mipmap.default_avatar)
                    .into(holder.head);
        }
        // Opens the sender's home page, passing the sender's member id as "queryMemberId".
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到用户主页
                Intent it = new Intent();
                it.putExtra("queryMemberId", mItem.getSenderMemberId());
                GoPageUtil.jumpToActivity(mContext, UserHomeActivity_.class, it);
            }
        });
    }

    /**
     * Looks up the views shared by all four message layouts; each layout must contain these ids.
     */
    private void fillBaseMessageholder(MessageHolderBase holder, View convertView) {
        holder.head = (ImageView) convertView.findViewById(R.id.iv_member_header);
        holder.time = (TextView) convertView.findViewById(R.id.tv_send_time);
        holder.iv_message_resend = (ImageView) convertView.findViewById(R.id.iv_message_resend);
        holder.progressBar = (ImageView) convertView.findViewById(R.id.progressBar);
        holder.root_container = (LinearLayout) convertView.findViewById(R.id.root_container);
    }

    private void fillTextMessageHolder(TextMessageHolder holder, View convertView, int type) {
        fillBaseMessageholder(holder, convertView);
        holder.msg = (TextView) convertView.findViewById(R.id.tv_member_content);
        // The bubble background is set once at inflation, which is enough because a row is only
        // reused for the same view type.
        if (type == MESSAGE_TYPE_MINE_TETX) {
            holder.msg.setBackgroundResource(R.mipmap.sl_bg_duihuan_ziji);
        } else if (type == MESSAGE_TYPE_OTHER_TEXT) {
            holder.msg.setBackgroundResource(R.mipmap.sl_bg_duihuan_bieren);
        }
    }

    /**
     * Image layouts also provide the frame (imgRe) whose size handleImageMessage rewrites on every
     * bind.
     */
    private void fillImageMessageHolder(ImageMessageHolder holder, View convertView, int type) {
        fillBaseMessageholder(holder, convertView);
        holder.ivphoto = (ImageView) convertView.findViewById(R.id.tv_member_img);
        holder.imgRe= (RelativeLayout) convertView.findViewById(R.id.imgRe);
    }

    @Override
    public int getItemViewType(int position) {
        return mMsgList.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Implemented by the hosting screen; both callbacks receive the adapter position of the row.
     */
    public interface onRootLongClickListener {
        void onChatLongClick(int postion);

        void onResendClick(int position);
    }

    /**
     * Holder for the views every message layout has; the subclasses add the text or image content
     * view.
     */
    private static class MessageHolderBase {
        ImageView head;
        TextView time;
        ImageView iv_message_resend;
        ImageView progressBar;
        LinearLayout root_container;
    }

    private static class TextMessageHolder extends MessageHolderBase {
        TextView msg;
    }

    private static class ImageMessageHolder extends MessageHolderBase {
        ImageView ivphoto;
        RelativeLayout imgRe;
    }
}
