/*
 * Shows achievements as a connected vertical timeline in a RecyclerView, one row per
 * AchievementEntity. The ViewHolder looks up its five views once. onBindViewHolder fills the rate
 * and name, hides the connector above the first row and below the last, and highlights each row
 * whose level equals the level given to the constructor. The list is read by reference on every
 * call, so later changes to it appear only after a notify call.
 */
package com.lordenix.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.models.AchievementEntity;

import java.util.List;

public class GameAchieveAdapter extends RecyclerView.Adapter<GameAchieveAdapter.ViewHolder> {

    private List<AchievementEntity> achieveEntities;
    private Context context;
    /**
     * Level to highlight; it is compared with each entity's getLevel() during binding, so every
     * matching row gets the matching style.
     */
    private int level;

    public GameAchieveAdapter(Context context, List<AchievementEntity> achieveEntities, int level) {
        this.achieveEntities = achieveEntities;
        this.context = context;
        this.level = level;
    }


    /**
     * Ids are the positions themselves, so a row's id follows its place in the list rather than
     * its entity.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        return achieveEntities.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder,int position) {
        AchievementEntity achieveEntity = achieveEntities.get(position);
        String stand = achieveEntity.getStandard();
        viewHolder.uhgadr_rate.setText(stand);
        viewHolder.uhgadr_achieve_name.setText(achieveEntity.getName());

        // Both connector branches set visibility explicitly because holders are recycled, and a
        // holder that last showed row 0 must get its upper line back. With three rows, row 0 hides
        // the upper line, row 2 hides the lower one and row 1 shows both. A single row hides both.
        if (position == 0){
            viewHolder.uhgadr_up_verti.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.uhgadr_up_verti.setVisibility(View.VISIBLE);
        }

        if (position == achieveEntities.size()-1 ){
            viewHolder.uhgadr_down_verti.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.uhgadr_down_verti.setVisibility(View.VISIBLE);
        }

        // For the same recycling reason, the icon, both text colors and the name background are
        // set in either branch, so no highlight carries over into a reused row.
        if (level == achieveEntity.getLevel()){
            viewHolder.uhgadr_small_circle.setImageResource(R.mipmap.userhome_achieve_matching_logo);
            viewHolder.uhgadr_rate.setTextColor(Color.parseColor("#ffa800"));
            viewHolder.uhgadr_achieve_name.setTextColor(Color.parseColor("#ffa800"));
            viewHolder.uhgadr_achieve_name.setBackgroundResource(R.mipmap.userhome_achieve_tagname_matching_bg);
        } else {
            viewHolder.uhgadr_small_circle.setImageResource(R.mipmap.userhome_achieve_other_logo);
            viewHolder.uhgadr_rate.setTextColor(Color.parseColor("#86c139"));
            viewHolder.uhgadr_achieve_name.setTextColor(Color.parseColor("#86c139"));
            viewHolder.uhgadr_achieve_name.setBackgroundResource(R.mipmap.userhome_achieve_tagname_other_bg);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View convertView = View.inflate(viewGroup.getContext(), R.layout.recyclerview_game_achieve, null);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView uhgadr_rate,uhgadr_achieve_name;
        public ImageView uhgadr_small_circle;
        public View uhgadr_up_verti,uhgadr_down_verti;

        public ViewHolder(View convertView) {
            super(convertView);
            uhgadr_rate = (TextView) convertView.findViewById(R.id.uhgadr_rate);
            uhgadr_achieve_name = (TextView) convertView.findViewById(R.id.uhgadr_achieve_name);
            uhgadr_small_circle = (ImageView) convertView.findViewById(R.id.uhgadr_small_circle);
            uhgadr_up_verti = convertView.findViewById(R.id.uhgadr_up_verti);
            uhgadr_down_verti = convertView.findViewById(R.id.uhgadr_down_verti);
        }
    }

}
