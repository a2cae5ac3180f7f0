/*
 * Shows a grid of round avatar icons, one per Liu entry, inside this RelativeLayout, using a
 * layout inflated once at construction. The column count is worked out from the screen width and
 * also becomes the adapter's item count. Slots past the end of the list bind with no image, so the
 * number of cells can stay fixed while entries come and go. addAlikeItem pushes an entry in at the
 * front and drops the last one when the grid is full. removeAlikeItem takes out the current user's
 * entry and puts the dropped one back. A setAdpater overload must be called before adding,
 * removing or clicking, since all three use mAdapter.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.DetailAlikeActivity;
import com.lordenix.android.models.Liu;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ListAlikeView extends RelativeLayout {
    private int liuSize;
    /**
     * Created only by setAdpater; null until then.
     */
    private  DetailAlikeAdapter mAdapter;
    private FamiliarRecyclerView recyclerView;
    /**
     * Passed as the "dynamicId" extra when an icon is tapped; 0 until setDynamicId is called.
     */
    private int dynamicId;
    private LayoutInflater inflater;

    public ListAlikeView(Context context) {
        this(context, null);
    }

    public ListAlikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListAlikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs){
        // The layout is inflated once here for every constructor.
        intViewData(context);

    }

    private void intViewData(final Context context){
        inflater = LayoutInflater.from(context);
        // The inflated view is added as this layout's only child at the end of intViewData.
        View view = inflater.inflate(R.layout.detail_alikelist_view, null, false);
        recyclerView = (FamiliarRecyclerView)view.findViewById(R.id.alike_recyclerView);
        int bmWidth = DisplayUtils.dip2px(context, 44);
        int offset = DisplayUtils.dip2px(context, 60);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // Columns that fit in the screen width minus a 60dp margin, at 44dp each, truncated.
        // Example at density 3 on a 1080px screen: (1080 - 180) / 132 = 6.
        liuSize = (screenWidth - offset) / bmWidth;
        // reverseLayout is true, so the grid is laid out from the end side; each insert at
        // position 0 is followed by a scroll back to 0.
        recyclerView.setLayoutManager(new GridLayoutManager(context, liuSize, GridLayoutManager.VERTICAL, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                // Taps do nothing while the list is empty; any tap on a cell with data opens the
                // same detail screen, whichever icon was tapped.
                if(mAdapter.getListSize() != 0) {
                    Intent its = new Intent();
                    its.putExtra("dynamicId", dynamicId);
                    GoPageUtil.jumpToActivity(context, DetailAlikeActivity.class, its);

                    MobclickAgent.onEvent(context, "tzxq-dzrlb");
                }
            }
        });
        addView(view);
    }

    public void setAdpater(Context context, List<Liu> liuList){
        mAdapter = new DetailAlikeAdapter(context, liuSize, liuList);
        recyclerView.setAdapter(mAdapter);
    }

    public void setAdpater(Context context){
        mAdapter = new DetailAlikeAdapter(context, liuSize);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Keeps the item count at its previous value while the new entry goes to position 0. Full
     * grid, liuSize 6, count 6, list 6: addSize gives 7 and 7, so the last entry is removed and
     * kept as deleteLiu, leaving 6 and 6. Partly empty grid, count 6, list 3: addSize gives 7 and
     * 4, and removeSize() brings the count back to 6, so a filled cell replaces an empty one.
     */
    public void addAlikeItem(Liu liu){
        mAdapter.addSize(liu);
        int addedItemCount = mAdapter.getItemCount();
        if(mAdapter.getListSize() > liuSize){
            if(addedItemCount > liuSize){
                mAdapter.removeSize(addedItemCount - 1, false);
                mAdapter.notifyItemRemoved(addedItemCount - 1);
                recyclerView.scrollToPosition(0);
            }
        }else{
            mAdapter.removeSize();
            // Called after the decrement, so it reports the removal at the old last index, for
            // example 6 when the count went from 7 back to 6.
            mAdapter.notifyItemRemoved(mAdapter.getItemCount());
        }

        mAdapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Nothing happens if the current user has no entry within the first iconSize positions.
     * Example: count 6 falls to 5 on removal; if an entry was pushed out earlier, addDeletedSize
     * puts it back at index 5, and the count returns to 6.
     */
    public void removeAlikeItem(){
        int myLiuPosition = mAdapter.isListHaveMyLiu();
        if(myLiuPosition != -1){
                mAdapter.removeSize(myLiuPosition, true);
                mAdapter.notifyItemRemoved(myLiuPosition);
            recyclerView.scrollToPosition(0);
            if(mAdapter.getDeleteLiu() != null){
                mAdapter.addDeletedSize();
            }
        }
    }


    public void setDynamicId(int dynamicId){
        this.dynamicId = dynamicId;
    }

    public DetailAlikeAdapter getmAdapter(){
        return mAdapter;
    }

    /**
     * Holds the one image view of a grid cell.
     */
    class MyViewedHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iv;
        public MyViewedHolder(View itemView){
            super(itemView);
            this.iv = (SimpleDraweeView) itemView.findViewById(R.id.detail_alike_listItemIv);
        }
    }

    /**
     * The item count comes from iconSize, not from liuList. Cells at positions the list doesn't
     * reach show no image.
     */
    public class DetailAlikeAdapter extends RecyclerView.Adapter<MyViewedHolder>{
        private int iconSize;
        private Context context ;
        private List<Liu> liuList;
        private Liu deleteLiu;
        /**
         * Written only by isListHaveMyLiu, which also returns it.
         */
        private int myLiuPosition = -1;

        public DetailAlikeAdapter(Context context, int initSize) {
            this.context = context;
            this.iconSize = initSize;
            liuList = new ArrayList<>();
        }

        public DetailAlikeAdapter(Context context, int initSize, List<Liu> liuList) {
            this.context = context;
            this.iconSize = initSize;
                // The caller's list is kept as it is passed, so later changes to it show up in
                // this adapter.
                this.liuList = liuList;
        }

        public void clearData(){
            if(liuList != null){
                liuList.clear();
            }
        }

        @Override
        public MyViewedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewedHolder(View.inflate(context, R.layout.detail_alikelist_item, null));
        }

        @Override
        public void onBindViewHolder(MyViewedHolder holder, int position) {
            // A position at or past the list size, or a null list, clears the image instead of
            // calling getItem.
            if(liuList != null && position < liuList.size()) {
                //加载网络头像url
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).setFadeDuration(200).setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_avatar)).setRoundingParams(new RoundingParams().setCornersRadius(100f)).build();
                holder.iv.setHierarchy(hierarchy);
                Liu liu = getItem(position);
                String urlString = liu.getHeaderUrl();
                // With a null header URL, only the placeholder hierarchy is applied.
                if (urlString != null) {
                    String headerUrl = StringUtils.getFormattedPicUrl(urlString, DisplayUtils.dip2px(context, 34), DisplayUtils.dip2px(context, 34));
                    holder.iv.setImageURI(Uri.parse(headerUrl));
                }
            } else {
                holder.iv.setImageURI((Uri) null);
            }
        }

        @Override
        public int getItemCount() {
            return iconSize;
        }


        public Liu getDeleteLiu(){
            return deleteLiu;
        }
        public int getListSize(){
            return liuList.size();
        }
        /**
         * Each branch leaves the new entry at index 0: a new or empty list gets it as its only
         * element, and any other list gets it inserted at the front.
         */
        public void addSize(Liu liu){
            iconSize++;
            if (liuList == null){
                liuList = new ArrayList<>();
                liuList.add(liu);
            }else if(liuList.size() == 0){
                liuList.add(liu);
            }else {
                liuList.add(0, liu);
            }
        }

        /**
         * Inserts deleteLiu at the new last cell index and notifies that position itself, unlike
         * the other size methods, whose callers do the notifying.
         */
        public void addDeletedSize(){
            iconSize++;
            liuList.add(iconSize - 1, deleteLiu);
            notifyItemInserted(iconSize - 1);
        }

        /**
         * Changes only the count; the list is untouched.
         */
        public void removeSize(){
            iconSize--;
        }

        /**
         * With isDeleteMyLiu false, the removed entry is saved in deleteLiu so addDeletedSize can
         * restore it. When the list is empty, only the count drops.
         */
        public void removeSize(int position, boolean isDeleteMyLiu){
            iconSize--;
            if(liuList.size() > 0){
                if (isDeleteMyLiu) {
                    liuList.remove(position);
                } else {
                    deleteLiu = liuList.get(position);
                    liuList.remove(position);
                }
            }

        }

        public Liu getItem(int posistion){
            return liuList.get(posistion);
        }

        /**
         * A null argument installs an empty list without notifying; iconSize is not changed in
         * either branch.
         */
        public void setDataList(List<Liu> liuList){
            if(liuList == null){
                this.liuList = new ArrayList<>();
            }else {
                this.liuList = liuList;
                notifyDataSetChanged();
            }
        }

        /**
         * Scans only positions below both iconSize and the list size, matching against
         * UserUtil.getMemberId(). The result is the stored field, which is reset to -1 on each call
         * and stays -1 until a match is found.
         */
        public int isListHaveMyLiu(){
            myLiuPosition = -1;
            for(int x=0; x < iconSize; x++){
                if( liuList != null && x < liuList.size()){
                    int userMemberId = UserUtil.getMemberId();
                    Liu liu = liuList.get(x);
                    if(userMemberId == liu.getMemberId()){
                        myLiuPosition = x;
                        break;
                    }
                }
            }
            return myLiuPosition;
        }
    }
}
