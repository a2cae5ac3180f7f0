/*
 * Shows Liu entries as rows with an avatar, a name with the search key coloured, a gender icon, a
 * like count and a follow icon, and lets the user open a member's home page or follow them. Rows
 * are appended through addData, and initData fills each row and stores its position as the tag of
 * both clickable views, which the listeners in ViewHolder read back. A follow-icon click, for a
 * logged-in user, goes through handleAttentionByType, which either opens the home page or calls
 * addAttention. A successful response updates the entity's status and the icon in place. The
 * adapter-wide fields tag and attentionType hold the last clicked position and the last status
 * read.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.DetailAlikeActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.models.DoAttention;
import com.lordenix.android.models.Liu;
import com.lordenix.android.models.request.AttentionRequest;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailAlikeAdapter extends RecyclerView.Adapter<DetailAlikeAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<Liu> entities;
    private RetrofitService retrofitService;
    /**
     * Text coloured inside names by setTitleOrName; it changes only through setKey.
     */
    private String key = "";
    /**
     * Position of the last row clicked, written by both click listeners; joinCircle uses it to
     * pick the entity to update.
     */
    private int tag;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Holds one row's views and wires its two listeners once per holder. Each listener reads the
     * position from the clicked view's tag, which initData sets on every bind, so a recycled
     * holder acts on the row it currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sucrv_avatar;
        TextView sucrv_name;
        TextView sucrv_descr;
        ImageView sucrv_attention;

        RelativeLayout root_container;

        public ViewHolder(View convertView) {
            super(convertView);
            root_container = (RelativeLayout) convertView.findViewById(R.id.root_container);
            sucrv_avatar = (SimpleDraweeView) convertView.findViewById(R.id.sucrv_avatar);
            sucrv_attention = (ImageView) convertView.findViewById(R.id.sucrv_attention);
            sucrv_name = (TextView) convertView.findViewById(R.id.sucrv_name);
            sucrv_descr = (TextView) convertView.findViewById(R.id.sucrv_descr);

            root_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Integer position stored by initData, unboxed here.
                    int tag = (int) v.getTag();
                    setTag(tag);
                    toUserHome(tag);
                }
            });

            sucrv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host to be a DetailAlikeActivity; when isLogin() is
                    // false the click does nothing here.
                    if (((DetailAlikeActivity) activity).isLogin()) {
                        int tag = (int) v.getTag();
                        setTag(tag);
                        L.d("tag = " + tag + " attentionty = " + attentionType);
                        handleAttentionByType((ImageView) v, tag);
                    }
                }
            });
        }

    }

    /**
     * Starts with an empty list, so getItemCount is 0 until addData is called.
     */
    public DetailAlikeAdapter(Activity activity) {
        this.activity = activity;
        entities = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }


    @Override
    public DetailAlikeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the inflater does not apply the layout params declared
        // on the XML root.
        View convertView = View.inflate(viewGroup.getContext(), R.layout.recyclerview_user_circle, null);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    /**
     * Appends to the existing rows rather than replacing them, then refreshes the whole list.
     */
    public void addData(List<Liu> liuList) {
        entities.addAll(liuList);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so any change the caller makes alters what the adapter
     * shows.
     */
    public ArrayList<Liu> getData(){
        return entities;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        final ViewHolder viewHolder = holder;
        initData(i, viewHolder);
    }

    /**
     * Fills one row from the entity at position; the follow icon's image comes from the entity's
     * attention status, and the icon is hidden on the current user's own row.
     */
    private void initData(int position, final ViewHolder viewHolder) {
        Liu entity = entities.get(position);
        //头像

        String url = StringUtils.getPicHttpUrl(entity.getHeaderUrl());
        // A null or empty converted URL falls back to a bundled resource URI.
        if (url != null && !url.isEmpty()) {
            viewHolder.sucrv_avatar.setImageURI(Uri.parse(url));
        } else {
            viewHolder.sucrv_avatar.setImageURI(Uri.parse("res:///2130903097"));
        }

        //标题或者昵称
        setTitleOrName(viewHolder, entity.getName());
        //性别
        if (entity.getGenderCode() == 1) {
            // Code 1 maps to the male icon and code 0 to the female one.
            setGender(R.mipmap.sucrv_male, viewHolder.sucrv_name);
        } else if (entity.getGenderCode() == 0) {
            setGender(R.mipmap.sucrv_female, viewHolder.sucrv_name);
        }

        //描述
        String num = ToolUtils.formatNum(entity.getLaudNum());

        L.d("num = " + num);
        viewHolder.sucrv_descr.setText("获得点赞数：" + num);

        //关注
        viewHolder.sucrv_attention.setTag(position);
        // Both clickable views carry the bound position so the ViewHolder listeners can find the
        // entity.
        viewHolder.root_container.setTag(position);

        // Compares the row's member id with the logged-in user's id from UserUtil.
        if (entity.getMemberId() == UserUtil.getMemberId()) {
            viewHolder.sucrv_attention.setVisibility(View.GONE);
        } else {
            viewHolder.sucrv_attention.setVisibility(View.VISIBLE);


            // Statuses 1 and 3 get their own icons, while 0, 2 and any other value share the
            // not-followed icon. The shared attentionType field then holds the status of the row
            // bound last.
            attentionType = entity.getAttentionStatus();
            L.d("%%attentionType = " + attentionType);
            switch (attentionType) {
                case 1://已关注
                    viewHolder.sucrv_attention.setImageResource(R.mipmap.sucrv_attentioned);
                    break;
                case 3://相互关注
                    viewHolder.sucrv_attention.setImageResource(R.mipmap.sucrv_attention_each);
                    break;
                case 0://没关注、未登录
                case 2://被关注
                default:
                    viewHolder.sucrv_attention.setImageResource(R.mipmap.sucrv_attention_not);
                    break;
            }
        }
    }


    /**
     * Colours only the first occurrence of key, with the span covering index to index + len. For
     * example, title "HelloWorld" with key "World" gives index 5, len 5 and a span over characters
     * 5 to 10. A null title skips the span and is set as it is.
     */
    void setTitleOrName(ViewHolder viewHolder, String title) {
        if (title != null&&title.contains(key)) {
            int index = title.indexOf(key);
            int len = key.length();
            SpannableStringBuilder style = new SpannableStringBuilder(title);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffcc00")), index, index + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.sucrv_name.setText(style);
        } else {
            viewHolder.sucrv_name.setText(title);
        }
    }

    /**
     * setCompoundDrawables draws within the bounds already on the drawable, which is why bounds
     * are set to the minimum size first.
     */
    void setGender(int rId, TextView textView) {
        Drawable drawable = activity.getResources().getDrawable(rId);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null); // 设置右图标
    }

    private int attentionType;//1是已关注,2是被关注，3是互相关注, 0没关注

    /**
     * Reads the status from the entity, not from the icon. 1 or 3 opens the member's home page, 0
     * or 2 sends a follow request, and other values do nothing.
     */
    private void handleAttentionByType(ImageView imageView, int tag) {
        Liu entity = entities.get(tag);
        attentionType = entity.getAttentionStatus();
        L.d("attentionType = " + attentionType);

        switch (attentionType) {
            case 1://已关注
            case 3://相互关注
                toUserHome(tag);
                break;
            case 0://没关注
            case 2://被关注
                addAttention(imageView, tag);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the row's member id as the queryMemberId extra.
     */
    private void toUserHome(int tag) {
        Intent intent = new Intent();
        intent.putExtra("queryMemberId", entities.get(tag).getMemberId());
        GoPageUtil.jumpToActivity(activity, UserHomeActivity_.class, intent);
    }

    /**
     * Requests joining topicId and reads the response as a string map. A retCode of "100" counts
     * as success: it posts an event string on the default EventBus, shows the followed icon and
     * sets status 1 on the entity at the adapter's tag field. Any other code shows the server's
     * retMessage, and a network failure shows the error message.
     */
    void joinCircle(final ImageView imageView, int topicId) {
        // The service is created on first use and reused by later calls.
        if (retrofitService == null)
            retrofitService = RetrofitFactory.getService(activity);
        retrofitService.joinTheTopic(String.valueOf(topicId), new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                LinkedTreeMap<String, String> result = (LinkedTreeMap<String, String>) object;
                String retCode = result.get("retCode");
                if("100".equals(retCode)){
                    EventBus.getDefault().post("attenioned_circle");
                    imageView.setImageResource(R.mipmap.sucrv_attentioned);
                    entities.get(tag).setAttentionStatus(1);
                }else{
                    ToastUtil.show(activity, result.get("retMessage"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(activity, error.getMessage());
            }
        });
    }

    /**
     * Asks the server to follow the row's member, identified by its member id. A network failure
     * shows a fixed failure toast, and a retCode other than "100" changes nothing.
     */
    protected void addAttention(final ImageView imageView, final int tag) {
        AttentionRequest attentionRequest = new AttentionRequest();
        attentionRequest.setAttentionMemberId(entities.get(tag).getMemberId());

        if (retrofitService == null)
            retrofitService = RetrofitFactory.getService(activity);
        retrofitService.addAttention(attentionRequest, new Callback<BaseResponse>() {
            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(activity, R.string.dynamic_attention_fail);
            }

            @Override
            public void success(BaseResponse baseResponse, Response response) {
                String retCode = baseResponse.getRetCode();
                if ("100".equals(retCode)) {
                    // Posts a DoAttention with action add_attention and the member id on the
                    // default EventBus.
                    DoAttention doAttention = new DoAttention();
                    doAttention.setAction("add_attention");
                    doAttention.setMemberId(entities.get(tag).getMemberId());
                    EventBus.getDefault().post(doAttention);

                    // Status is read after the response arrives. For example, a member who already
                    // follows the user has status 2, so a successful follow makes it 3 and shows
                    // the mutual icon. Status 0 becomes 1, and other statuses are left as they
                    // are, along with their icons.
                    int status = entities.get(tag).getAttentionStatus();
                    if (status == 2) {//被关注，变为相互关注
                        attentionType = 3;
                        imageView.setImageResource(R.mipmap.sucrv_attention_each);
                        entities.get(tag).setAttentionStatus(3);
                    } else if (status == 0) {//已关注
                        attentionType = 1;
                        imageView.setImageResource(R.mipmap.sucrv_attentioned);
                        entities.get(tag).setAttentionStatus(1);
                    }
                }
            }
        });
    }
}
