package com.lordenix.android.tool.zhuangbility.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.tool.zhuangbility.model.SynthesisBannerEntity;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.widgets.rollviewpager.RollPagerView;

import java.util.List;

/**
 * Banner pages of the tool's main screen, one per banner; the RollPagerView rolls through them and
 * back to the first. A tap hands the banner's type, target and name to the listener.
 */
public class LoopHeaderPagerAdapter extends PagerAdapter {

    public interface IClickItem {
        void onClickWhole(int bannerType, int id, String bannerName);
    }

    private final Context mContext;
    private final List<SynthesisBannerEntity> mList;
    private IClickItem mIClickItem;

    /**
     * pagerView is the pager this adapter is set on; the pages need nothing from it.
     */
    public LoopHeaderPagerAdapter(RollPagerView pagerView, Context context, List<SynthesisBannerEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setIClickItem(IClickItem iClickItem) {
        this.mIClickItem = iClickItem;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final SynthesisBannerEntity entity = mList.get(position);
        SimpleDraweeView view = new SimpleDraweeView(mContext);
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        view.setImageURI(Uri.parse(StringUtils.getPicHttpUrl(entity.getBannerImg())));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIClickItem != null) {
                    mIClickItem.onClickWhole(entity.getBannerType(), entity.getTargetId(), entity.getBannerName());
                }
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt when the banners change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
