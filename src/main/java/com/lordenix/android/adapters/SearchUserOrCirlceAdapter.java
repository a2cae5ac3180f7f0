/*
 * Shows search results as either circles or users, depending on isCircleList, with the search key
 * highlighted in each name and an icon showing join or follow state. A tap on that icon, allowed
 * only when the host activity reports a login, either sends a join or follow request or opens the
 * circle's or user's page, chosen by the entry's stored status. A successful request updates the
 * icon and the entry's status and posts an EventBus event. The tapped position travels from the
 * icon's view tag through the tag field. The host Activity must be a SearchUserOrCircleActivity,
 * because the click handler casts it.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.SearchUserOrCircleActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.models.DoAttention;
import com.lordenix.android.models.SearchUserOrCircleEntity;
import com.lordenix.android.models.request.AttentionRequest;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchUserOrCirlceAdapter extends RecyclerView.Adapter<SearchUserOrCirlceAdapter.ViewHolder> {
    private List<SearchUserOrCircleEntity> entities;
    /**
     * Selects both which entity fields are bound and what an icon tap does, so it should be set
     * before rows are bound.
     */
    private boolean isCircleList;
    /**
     * Position of the most recently tapped icon, copied from the view tag; joinCircle reads it
     * when it sends its request.
     */
    private int tag;
    /**
     * Holds the status last read by a bind, a click or a successful follow, not a per-row value;
     * the per-row state lives in each entity.
     */
    private int attentionType;
    /**
     * An empty key is contained in every title at index 0, so setTitleOrName then adds a
     * zero-length span and nothing is visibly highlighted.
     */
    private String key = "";
    private Activity activity;
    /**
     * Created lazily on the first join or follow request and reused after that.
     */
    private RetrofitService retrofitService;


    public SearchUserOrCirlceAdapter(Activity Activity, List<SearchUserOrCircleEntity> entities) {
        activity = Activity;
        this.entities = entities;
    }

    public boolean isCircleList() {
        return isCircleList;
    }

    public void setCircleList(boolean circleList) {
        isCircleList = circleList;
    }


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

    @Override
    public int getItemCount() {
        return (entities == null) ? 0 : entities.size();
    }

    @Override
    public SearchUserOrCirlceAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = View.inflate(viewGroup.getContext(), R.layout.recyclerview_user_circle, null);
        ViewHolder holder = new SearchUserOrCirlceAdapter.ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchUserOrCirlceAdapter.ViewHolder viewHolder, int position) {
        initData(position, viewHolder);
    }


    private void initData(int position, ViewHolder viewHolder) {

        // The list must be non-null here; getItemCount returns 0 for a null list, so no bind
        // reaches this line in that case.
        SearchUserOrCircleEntity entity = entities.get(position);
        if (isCircleList) {
            String url = StringUtils.getPicHttpUrl(entity.getLogoImg());
            if (url != null && !url.isEmpty()) {
                viewHolder.sucrv_avatar.setImageURI(Uri.parse(url));
            } else {
                // Falls back to a bundled resource URI when the logo URL is null or empty.
                viewHolder.sucrv_avatar.setImageURI(Uri.parse("res:///2130903084"));
            }
            setTitleOrName(viewHolder, entity.getTitle());
            // Clears any gender icon left on a recycled holder by an earlier user row.
            viewHolder.sucrv_name.setCompoundDrawables(null, null, null, null);

            String desc = entity.getMemo();


            // The memo is preferred, and the recommendation text is used when the memo is null or
            // empty.
            if (TextUtils.isEmpty(desc)) {
                desc = entity.getRecommendDesc();
            }

            viewHolder.sucrv_descr.setText(desc);

            // The position is stored on the icon because its click listener is created once per
            // holder and must find the row it currently shows.
            viewHolder.sucrv_attention.setTag(position);
            attentionType = entity.getAttentionStatus(); // 0-未加入, 1-已加入
            // Any status other than 0 or 1 leaves the icon image as it was from the holder's
            // previous bind.
            if (attentionType == 0) {
                viewHolder.sucrv_attention.setImageResource(R.mipmap.sucrv_attention_not);
            } else if (attentionType == 1) {
                viewHolder.sucrv_attention.setImageResource(R.mipmap.sucrv_attentioned);
            }
        } else {
            String url = StringUtils.getPicHttpUrl(entity.getHeaderUrl());
            if (url != null && !url.isEmpty()) {
                viewHolder.sucrv_avatar.setImageURI(Uri.parse(url));
            } else {
                viewHolder.sucrv_avatar.setImageURI(Uri.parse("res:///2130903097"));
            }
            setTitleOrName(viewHolder, entity.getName());
            // Gender code 1 shows the male icon and 0 the female icon; any other code removes the
            // drawable.
            if (entity.getGenderCode() == 1) {
                setGender(R.mipmap.sucrv_male, viewHolder.sucrv_name);
            } else if (entity.getGenderCode() == 0) {
                setGender(R.mipmap.sucrv_female, viewHolder.sucrv_name);
            } else {
                viewHolder.sucrv_name.setCompoundDrawables(null, null, null, null);
            }
            String num = ToolUtils.formatNum(entity.getLaudNum());
            L.d("num = " + num);
            viewHolder.sucrv_descr.setText("获得点赞数：" + num);
            viewHolder.sucrv_attention.setTag(position);
            attentionType = entity.getAttentionStatus();
            L.d("%%attentionType = " + attentionType);
            // 0-未关注,1-已关注,2-对方已关注,3-相互关注
            switch (attentionType) {
                case 3:
                    viewHolder.sucrv_attention.setImageResource(R.mipmap.sucrv_attention_each);
                    break;
                case 1:
                    viewHolder.sucrv_attention.setImageResource(R.mipmap.sucrv_attentioned);
                    break;
                default:
                    viewHolder.sucrv_attention.setImageResource(R.mipmap.sucrv_attention_not);
                    break;
            }
        }
    }

    /**
     * Only the first match is coloured: for the title "abcab" and the key "ab", indexOf gives 0
     * and the span covers 0 to 2. SPAN_EXCLUSIVE_INCLUSIVE widens the span over text inserted at
     * its end. A null title is set as-is.
     */
    void setTitleOrName(ViewHolder viewHolder, String title) {
        SpannableStringBuilder style;
        if (title != null && title.contains(key)) {
            int offset = title.indexOf(key);
            int len = key.length();
            style = new SpannableStringBuilder(title);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffcc00")), offset, offset + len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.sucrv_name.setText(style);
        } else {
            viewHolder.sucrv_name.setText(title);
        }
    }

    /**
     * The drawable is placed on the right side of the name; any earlier compound drawables are
     * replaced.
     */
    void setGender(int rId, TextView textView) {
        Resources res = activity.getResources();
        Drawable drawable = res.getDrawable(rId);
// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
// 使用setCompoundDrawables
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * An inner, non-static class, so its listener can reach the adapter's activity, tag and
     * handleAttentionByType.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sucrv_avatar;
        ImageView sucrv_attention;
        TextView sucrv_name;
        TextView sucrv_descr;

        public ViewHolder(View convertView) {
            super(convertView);
            sucrv_avatar = (SimpleDraweeView) convertView.findViewById(R.id.sucrv_avatar);
            sucrv_attention = (ImageView) convertView.findViewById(R.id.sucrv_attention);
            sucrv_name = (TextView) convertView.findViewById(R.id.sucrv_name);
            sucrv_descr = (TextView) convertView.findViewById(R.id.sucrv_descr);
            sucrv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the host reports no login, the tap is ignored here.
                    if (((SearchUserOrCircleActivity) activity).isLogin()) {
                        int tag = (int) v.getTag();
                        setTag(tag);
                        L.d("tag = " + tag +" attentionty = "+attentionType);
                        handleAttentionByType((ImageView) v, tag);
                    }
                }
            });
        }
    }

    /**
     * Reads the status from the entity, not from the shared field, so a status already changed by
     * an earlier successful request decides the action. Circles: 0 joins and 1 opens the detail
     * page. Users: 0 or 2 follows, and 1 or 3 opens the home page. Any other value does nothing.
     */
    private void handleAttentionByType(ImageView imageView, int position) {
        SearchUserOrCircleEntity searchUserOrCircleEntity = entities.get(position);
        attentionType = searchUserOrCircleEntity.getAttentionStatus();
        L.d("attentionType = " + attentionType);
        if (isCircleList) {
            int topicId = searchUserOrCircleEntity.getID();
            if (attentionType == 0) {
                joinCircle(imageView, topicId);
            } else if (attentionType == 1) {
                Intent intent = new Intent();
                intent.putExtra("key_topic_id", topicId);
                GoPageUtil.jumpToActivity(activity, CircleDetailActivity_.class, intent);
            }
        } else {
            // 0-未关注,1-已关注,2-对方已关注,3-相互关注
            switch (attentionType) {
                case 0:
                case 2:
                    addAttention(imageView, position);
                    break;
                case 3:
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra("queryMemberId", entities.get(position).getID());
                    GoPageUtil.jumpToActivity(activity, UserHomeActivity_.class, intent);
                    break;
                default:
                    break;
            }
        }
    }

    void joinCircle(final ImageView imageView, int id) {
        if (retrofitService == null) {
            retrofitService = RetrofitFactory.getService(activity);
        }
        // Copied into a final local so the response updates the row that was tapped, even if
        // another tap rewrites tag before it arrives.
        final int position = tag;
        retrofitService.joinTheTopic(String.valueOf(id), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // Gson turns an untyped Object body into a LinkedTreeMap; a retCode of "100"
                // counts as success, and otherwise the server's retMessage is shown.
                LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) o;
                String retCode = data.get("retCode");
                if ("100".equals(retCode)) {
                    EventBus.getDefault().post("attenioned_circle");
                    imageView.setImageResource(R.mipmap.sucrv_attentioned);
                    // Uses the position captured from the tag field when the request was sent.
                    entities.get(position).setAttentionStatus(1);
                } else {
                    ToastUtil.show(activity, data.get("retMessage"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(activity, error.getMessage());
            }
        });
    }

    protected void addAttention(final ImageView imageView, final int position) {
        AttentionRequest request = new AttentionRequest();
        request.setAttentionMemberId(entities.get(position).getID());
        // Captured before the request so success applies the right step: 2 becomes 3 (mutual) and
        // 0 becomes 1. Any other prior status only posts the event.
        final int type = entities.get(position).getAttentionStatus();
        if (retrofitService == null) {
            retrofitService = RetrofitFactory.getService(activity);
        }

        retrofitService.addAttention(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if ("100".equals(baseResponse.getRetCode())) {
                    // Tells other listeners which member was followed, so they can refresh their
                    // own views.
                    DoAttention attention = new DoAttention();
                    attention.setAction("add_attention");
                    attention.setMemberId(entities.get(position).getID());
                    EventBus.getDefault().post(attention);
                    if (type == 2) {
                        attentionType = 3;
                        imageView.setImageResource(R.mipmap.sucrv_attention_each);
                        entities.get(position).setAttentionStatus(3);
                    } else if (type == 0) {
                        attentionType = 1;
                        imageView.setImageResource(R.mipmap.sucrv_attentioned);
                        entities.get(position).setAttentionStatus(1);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the entity and icon stay unchanged, and only a toast is shown.
                ToastUtil.show(activity, R.string.dynamic_attention_fail);
            }
        });
    }
}
