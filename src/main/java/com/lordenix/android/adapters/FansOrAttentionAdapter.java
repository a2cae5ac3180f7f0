/*
 * Shows followers or followed members grouped under first-letter headers, each row with a name, an
 * avatar and a follow icon. The list passed in is kept as the backing data. initData draws each
 * row and stores its position in the icon's tag, which the icon's listener reads back. For a
 * logged-in user, handleAttentionByType either opens the member's home page or calls addAttention,
 * whose success updates the entity's status and icon in place. The shared attentionType field
 * holds the status last read by a bind or a click.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.FansOrAttentionActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.models.FansOrAttentionEntity;
import com.lordenix.android.models.request.AttentionRequest;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FansOrAttentionAdapter extends RecyclerView.Adapter<FansOrAttentionAdapter.ViewHolder> {
    private boolean isFansList;
    private Activity activity;
    private List<FansOrAttentionEntity> entities;
    private RetrofitService retrofitService;

    /**
     * Keeps the caller's list as the backing data, so status updates made after a follow also show
     * in that list.
     */
    public FansOrAttentionAdapter(Activity activity, List<FansOrAttentionEntity> entities, boolean isFansList) {
        this.activity = activity;
        this.entities = entities;
        this.isFansList = isFansList;
    }

    /**
     * Wires the follow icon once per holder; the row position comes from the view's tag, which
     * initData sets on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView letter;
        TextView name;
        SimpleDraweeView avatar;
        ImageView attention_type;

        public ViewHolder(View convertView) {
            super(convertView);
            letter = (TextView) convertView.findViewById(R.id.foalv_letter);
            name = (TextView) convertView.findViewById(R.id.foalv_name);
            avatar = (SimpleDraweeView) convertView.findViewById(R.id.foalv_avatar);
            attention_type = (ImageView) convertView.findViewById(R.id.foa_attention_type);

            attention_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host to be a FansOrAttentionActivity; when isLogin()
                    // is false the click does nothing here.
                    if (((FansOrAttentionActivity) activity).isLogin()) {
                        int tag = (int) v.getTag();
                        L.d("tag = " + tag + " attentionty = " + attentionType);
                        handleAttentionByType((ImageView) v, tag);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public FansOrAttentionAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the inflater does not apply the layout params declared
        // on the XML root.
        View convertView = View.inflate(viewGroup.getContext(), R.layout.recyclerview_fans_attention, null);
        ViewHolder holder = new ViewHolder(convertView);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        initData(i, holder);
    }


    /**
     * Letter of the last header shown. It persists across binds.
     */
    private String justLetter;

    /**
     * A header shows when the row's letter differs from the previous row's letter. For example,
     * letters A, A, B give headers on rows 0 and 2.
     */
    private void initData(int position, final ViewHolder viewHolder) {
        L.d("position = " + position);
        if (position == 0) {
            viewHolder.letter.setVisibility(View.VISIBLE);
        }
        FansOrAttentionEntity fansOrAttentionEntity = entities.get(position);
        L.d("fansOrAttentionEntity = " + fansOrAttentionEntity.toString());

        String letter = fansOrAttentionEntity.getFirstLetter();
        String lastLetter = "";
        // Looks back one entry in the data list rather than at what was drawn last, so headers
        // come out the same whatever order rows bind in.
        if (position > 0) {
            lastLetter = entities.get(position - 1).getFirstLetter();
        }
        L.d("letter = " + letter + " justLetter = " + justLetter + " lastLetter = " + lastLetter);
        // A null letter hides the header, and every branch sets the visibility, so a recycled row
        // never keeps a stale header.
        if (letter != null) {
            if (!letter.equals(lastLetter)) {
                viewHolder.letter.setVisibility(View.VISIBLE);
                viewHolder.letter.setText(letter);
                justLetter = letter;
            } else {
                viewHolder.letter.setVisibility(View.GONE);
            }
        } else {
            viewHolder.letter.setVisibility(View.GONE);
        }

        viewHolder.name.setText(fansOrAttentionEntity.getName());
        //头像
        String url = StringUtils.getPicHttpUrl(fansOrAttentionEntity.getHeaderUrl());
        // A null or empty converted URL falls back to ToolUtils.setDefaultAvatar.
        if (url != null && !url.isEmpty()) {
            viewHolder.avatar.setImageURI(Uri.parse(url));
        } else {
            ToolUtils.setDefaultAvatar(viewHolder.avatar, activity);
        }

        // The position stored here is what the click listener unboxes to find the entity.
        viewHolder.attention_type.setTag(position);
        // Statuses 1 and 3 get their own icons, while 0, 2 and any other value share the
        // not-followed icon. The value also overwrites the shared attentionType field.
        attentionType = fansOrAttentionEntity.getAttentionStatus();
        switch (attentionType) {
            case 1://已关注
                viewHolder.attention_type.setImageResource(R.mipmap.foa_attentioned_to);
                break;
            case 3://相互关注
                viewHolder.attention_type.setImageResource(R.mipmap.foa_attention_each);
                break;
            case 0://没关注、未登录
            case 2://被关注
            default:
                viewHolder.attention_type.setImageResource(R.mipmap.foa_attention_not);
                break;
        }
    }

    private int attentionType;//1是已关注,2是被关注，3是互相关注, 0没关注

    /**
     * Reads the status from the entity, not from the icon. 1 or 3 opens the home page with the
     * entity's getID as queryMemberId, 0 or 2 sends a follow request, and other values are
     * ignored.
     */
    private void handleAttentionByType(ImageView imageView, int tag) {
        attentionType = entities.get(tag).getAttentionStatus();
        L.d("attentionType = " + attentionType);

        switch (attentionType) {
            case 1://已关注
            case 3://相互关注
                Intent intent = new Intent();
                intent.putExtra("queryMemberId", entities.get(tag).getID());
                GoPageUtil.jumpToActivity(activity, UserHomeActivity_.class, intent);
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
     * Follows the member by getID. A new service is fetched from RetrofitFactory on every call,
     * and a network failure shows a fixed failure toast.
     */
    protected void addAttention(final ImageView imageView, final int tag) {
        AttentionRequest attentionRequest = new AttentionRequest();
        attentionRequest.setAttentionMemberId(entities.get(tag).getID());

        retrofitService = RetrofitFactory.getService(activity);
        retrofitService.addAttention(attentionRequest, new Callback<BaseResponse>() {
            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(activity, R.string.dynamic_attention_fail);
            }

            @Override
            public void success(BaseResponse baseResponse, Response response) {
                String retCode = baseResponse.getRetCode();
                L.d("retCode = " + retCode);
                // Shows the server's message, then, when the follow went through, moves 2 to 3 or
                // 0 to 1, changing the icon and the entity together.
                ToastUtil.show(activity, baseResponse.getRetMessage());
                if (!"100".equals(retCode)) {
                    return;
                }
                if (entities.get(tag).getAttentionStatus() == 2) {//被关注，变为相互关注
                    attentionType = 3;
                    imageView.setImageResource(R.mipmap.foa_attention_each);
                    entities.get(tag).setAttentionStatus(3);
                } else if (entities.get(tag).getAttentionStatus() == 0) {//已关注
                    attentionType = 1;
                    imageView.setImageResource(R.mipmap.foa_attentioned_to);
                    entities.get(tag).setAttentionStatus(1);
                }
            }
        });
    }
}
