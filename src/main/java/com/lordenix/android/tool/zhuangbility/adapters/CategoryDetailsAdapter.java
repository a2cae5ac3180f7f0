/*
 * Shows one group's templates in a RecyclerView. Each row loads its picture from a URL built by
 * StringUtils.getPicHttpUrl and shows the template's name. A tap reports that row's template id
 * and name through IClickItem. The adapter keeps the caller's list and never changes it.
 */
package com.lordenix.android.tool.zhuangbility.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.tool.zhuangbility.model.SynthesisTemplateEntity;
import com.lordenix.android.utils.StringUtils;

import java.util.List;

/**
 * Rows of one group's templates: the template's picture and name. A tap hands the template's id
 * and name to the listener.
 */
public class CategoryDetailsAdapter extends RecyclerView.Adapter<CategoryDetailsAdapter.TemplateHolder> {

    public interface IClickItem {
        void onClickWhole(int id, String templateName);
    }

    private final Context mContext;
    /**
     * The caller's list is kept by reference, so the caller must notify this adapter after
     * changing it.
     */
    private final List<SynthesisTemplateEntity> mList;
    private IClickItem mIClickItem;

    public CategoryDetailsAdapter(Context context, List<SynthesisTemplateEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setIClickItem(IClickItem iClickItem) {
        this.mIClickItem = iClickItem;
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateHolder(LayoutInflater.from(mContext).inflate(R.layout.zhuangbility_item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        final SynthesisTemplateEntity entity = mList.get(position);
        // The stored image value is turned into a full HTTP URL first, and the SimpleDraweeView
        // loads it from there.
        holder.templateImg.setImageURI(Uri.parse(StringUtils.getPicHttpUrl(entity.getTemplateImg())));
        holder.templateName.setText(entity.getTemplateName());
        // The listener is set on every bind so it captures this position's entity. A reused holder
        // then reports the template it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIClickItem != null) {
                    // Only the id and the name leave the adapter, and with no listener set the tap
                    // does nothing.
                    mIClickItem.onClickWhole(entity.getTemplateId(), entity.getTemplateName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the two views once, when the row is created, so binds only set their content.
     */
    static class TemplateHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView templateImg;
        TextView templateName;

        TemplateHolder(View itemView) {
            super(itemView);
            templateImg = (SimpleDraweeView) itemView.findViewById(R.id.template_img);
            templateName = (TextView) itemView.findViewById(R.id.template_name);
        }
    }
}
