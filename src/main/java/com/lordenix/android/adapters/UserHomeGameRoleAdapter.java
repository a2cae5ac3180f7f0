/*
 * Shows each row of a user's game tags as one TextView of tappable segments, and opens a popup
 * listing the achievements behind a tapped tag. Each row string joins segment labels with "____".
 * onBindViewHolder sets a row icon, then parseText turns every segment into a drawn tag background
 * plus a click span and records the segment widths. A click goes through showPopupWindow, which
 * picks the attack, assist or statistics group by row position, fills one reused popup view via
 * loadAchievementNameList, and places it above the row using the recorded widths. The width list,
 * the popup view and its title and list views are adapter-level state shared by all rows.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lordenix.android.R;
import com.lordenix.android.models.AchievementEntity;
import com.lordenix.android.models.UserHomeGameDataTagEntity;
import com.lordenix.android.models.UserHomeGameDataTagGroupEntity;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.NoUnderlineSpan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserHomeGameRoleAdapter extends RecyclerView.Adapter<UserHomeGameRoleAdapter.ViewHolder>{

    /**
     * One label string per row; its size sets the item count, and the segments inside each string
     * are joined by "____".
     */
    private List<String> achievementNameList;
    /**
     * Popup titles for all tags in one flat list, attack tags first, then assist, then statistics,
     * which is how loadAchievementNameList indexes it.
     */
    private List<String> achievementTitleList;
    /**
     * Pixel widths of one row's segments, in order; it is repointed on each bind and again on
     * click, so it holds the clicked row's widths when a popup is positioned.
     */
    private List<Integer> nameWidthList;

    /**
     * Source of the per-row tag lists: row 0 maps to attack, row 1 to assist and row 2 to
     * statistics.
     */
    private UserHomeGameDataTagGroupEntity tagGroupEntity;
    private Activity mActivity;

    /**
     * Popup content, inflated on the first click and reused for every later popup.
     */
    private View popupWindowView;
    private FamiliarRecyclerView uhgad_recyclerView;
    private TextView uhgad_title;
    /**
     * Read once when the title view is first found, before any padding change, so later popups
     * reset to it instead of stacking the extra 15dp.
     */
    int originPaddingTop; //原始paddingTop

    public UserHomeGameRoleAdapter(Activity activity, List<String> nameList, List<String> titleList, UserHomeGameDataTagGroupEntity tagGroupEntity) {
        this.achievementNameList = nameList;
        this.achievementTitleList = titleList;
        this.tagGroupEntity = tagGroupEntity;
        mActivity = activity;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return achievementNameList==null? 0: achievementNameList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Only the first three rows get a leading icon; later positions leave the TextView's
        // compound drawable as it is.
        switch (position)  {
            case 0:
                Drawable drawableLeft = mActivity.getResources().getDrawable(R.mipmap.userhome_attack);
                viewHolder.uht_name.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                break;
            case 1:
                Drawable drawableLeft1 = mActivity.getResources().getDrawable(R.mipmap.userhome_assist);
                viewHolder.uht_name.setCompoundDrawablesWithIntrinsicBounds(drawableLeft1, null, null, null);
                break;
            case 2:
                Drawable drawableLeft2 = mActivity.getResources().getDrawable(R.mipmap.userhome_medal);
                viewHolder.uht_name.setCompoundDrawablesWithIntrinsicBounds(drawableLeft2, null, null, null);
                break;

            default:
                break;
        }

        final List<String> listText = achievementNameList;

        // The whole spanned text and the row's width list are rebuilt on every bind.
        parseText(listText, position, viewHolder.uht_name);
    }

    private void parseText(final List<String> listText, final int position, TextView textView) {
        // A position past the list sets nothing on the TextView.
        if (position < listText.size()) {
            String name = listText.get(position);  //文字
            L.d("position = " + position + " name = " + name);
            // split takes a regex, but "____" has no special characters, so it splits on each
            // literal run of four underscores; "A____B" gives ["A", "B"].
            String[] nameSplit = name.split("____");

            // Four spaces replace four underscores, so offsets found in name stay valid in
            // nameFormat; "Kill____Win" puts Win at 8 to 11 in both strings.
            String nameFormat = name.replaceAll("____", "    ");
            SpannableString spanStr = new SpannableString(nameFormat);

            int size = nameSplit.length;
            final List<Integer> rowWidths = new ArrayList<>();
            // Each bind gives the row a fresh list and points the shared field at it, so
            // getPxByTextLength fills this row's list.
            nameWidthList = rowWidths;
            for (int i = 0; i < size; ++i) {
                final int index = i;
                NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
                // indexOf returns the first occurrence of the segment text in name.
                final int start = name.indexOf(nameSplit[i]);
                final int end = start + nameSplit[i].length();

                final Drawable bg = mActivity.getResources().getDrawable(R.mipmap.userhome_game_tag);

                // Draws the tag background at the segment's size rather than the drawable's own
                // size, then redraws the text on top, because ImageSpan paints over the characters
                // it covers.
                ImageSpan imageSpan = new ImageSpan(bg) {
                    @Override
                    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                        // Width follows the measured segment text; height is the font's
                        // ascent-to-descent span plus 10dp.
                        int width = Math.round(paint.measureText(text, start, end));
                        Paint.FontMetrics fm = paint.getFontMetrics();

                        int expandHeight = ToolUtils.dip2px(mActivity, 10);
                        int height = (int)Math.ceil(fm.descent - fm.ascent) + expandHeight;

                        // Bounds must be set before super.draw, which paints the drawable at these
                        // bounds.
                        getDrawable().setBounds(0, 0, width, height);
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);

                        // The text is redrawn 1.5dp above the baseline to sit inside the taller
                        // background.
                        int moveY = ToolUtils.dip2px(mActivity, 1.5f);
                        canvas.drawText(text.subSequence(start, end).toString(), x, y - moveY, paint);
                    }
                };

                spanStr.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Appends this segment's width to rowWidths; the returned value is not used here.
                getPxByTextLength(textView, nameFormat, start, end);

                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //友盟统计
                        MobclickAgent.onEvent(mActivity, "grzy-cjbq");
                        // Points the field back at this row's widths, since binds of other rows
                        // may have repointed it in the meantime.
                        nameWidthList = rowWidths;
                        showPopupWindow(widget, index, position);

                    }
                };

                // LinkMovementMethod, set below, is what routes taps on this span to onClick.
                spanStr.setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(mNoUnderlineSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            textView.setText(spanStr);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight hides the selection color LinkMovementMethod shows on a tap.
            textView.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Appends one width per segment to the current row's list, which each bind starts afresh.
     * showPopupWindow reads entries 0 to index.
     */
    private int getPxByTextLength(TextView textView, String nameFormat, int start, int end) {
        if (nameWidthList == null) nameWidthList =  new ArrayList<>();
        Rect bounds = new Rect();
        TextPaint textPaint = textView.getPaint();

        textPaint.getTextBounds(nameFormat, start, end, bounds);
        int width = bounds.width();
        L.d("parseText width = " + width);
        nameWidthList.add(width);
        return width;
    }

    private void showPopupWindow(View widget, int index, int position) {
        L.d("index = " + index + " position = " + position);

        //填充数据
        if (popupWindowView == null) popupWindowView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_game_achieve, null);

        List<UserHomeGameDataTagEntity> tagEntities = null;
        //根据位置获取对应的数据
        switch (position) {
            case 0:
                tagEntities = tagGroupEntity.getAttack();
                loadAchievementNameList(popupWindowView, index, position, tagEntities);

                break;
            case 1:
                tagEntities = tagGroupEntity.getAssist();
                loadAchievementNameList(popupWindowView, index, position, tagEntities);
                break;
            case 2:
                tagEntities = tagGroupEntity.getStatistics();
                loadAchievementNameList(popupWindowView, index, position, tagEntities);
                break;

            default:
                break;
        }

        // Fixed size of 188 by 167dp; the y calculation below takes this height from getHeight.
        final PopupWindow popupWindow = new PopupWindow(popupWindowView, ToolUtils.dip2px(mActivity, 188), ToolUtils.dip2px(mActivity, 167));
        popupWindow.setOutsideTouchable(true);
        // A background drawable is needed for the outside-touch setting to dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        final int[] location = new int[2];
        widget.getLocationOnScreen(location);
        // x starts at -35px, adds the width plus 20dp for each segment before the tapped one, then
        // half the tapped segment's width, aiming at its middle; widths [100, 60] with index 1 and
        // 20dp = 40px give -35 + 100 + 40 + 30 = 135.
        int x = -35;

        for(int i = 0; i <= index; i++){
            if(i == index) {
                x = x + nameWidthList.get(i)/2;
            } else {
                x = x + nameWidthList.get(i) + ToolUtils.dip2px(mActivity, 20);
            }
        }

        // Puts the popup's top one popup height above the tapped TextView's top on screen, so it
        // sits directly above the row.
        int y = location[1] - popupWindow.getHeight();
        L.d("x = " + x + " y = " + y);
        // With NO_GRAVITY, x and y are offsets from the window's top-left corner.
        popupWindow.showAtLocation(widget, Gravity.NO_GRAVITY, x, y);
    }

    protected void loadAchievementNameList(View popupWindowView, int index, int position, List<UserHomeGameDataTagEntity> tagEntities) {
        // A missing group or an index beyond it returns early and leaves the popup's previous
        // contents.
        if (tagEntities == null || index >= tagEntities.size()) return;
        // The views are looked up once and cached, which relies on the same popupWindowView being
        // passed every time.
        if (uhgad_recyclerView == null)
            uhgad_recyclerView = (FamiliarRecyclerView) popupWindowView.findViewById(R.id.uhgad_recyclerView);

        if (uhgad_title == null) {
            uhgad_title = (TextView) popupWindowView.findViewById(R.id.uhgad_title);
            originPaddingTop = uhgad_title.getPaddingTop();
        }
        // Turns the index within a group into an index in the flat title list by adding the sizes
        // of earlier groups; with 4 attack and 2 assist tags, assist index 1 becomes 5 and
        // statistics index 0 becomes 6.
        int titleIndex = index;
        //标题
        switch (position) {
            case 1:
                List<UserHomeGameDataTagEntity> attackTmp = tagGroupEntity.getAttack();
                if (attackTmp != null)
                    titleIndex += attackTmp.size();
                L.d("titleIndex = " + titleIndex);
                // The title is left unchanged when the flat index is past the end of the list.
                if (titleIndex < achievementTitleList.size())
                    uhgad_title.setText(achievementTitleList.get(titleIndex));
                break;
            case 2:
                attackTmp = tagGroupEntity.getAttack();
                if (attackTmp != null)
                    titleIndex += attackTmp.size();

                List<UserHomeGameDataTagEntity> assistTmp = tagGroupEntity.getAssist();
                if (assistTmp != null)
                    titleIndex += assistTmp.size();
                L.d("titleIndex = " + titleIndex);

                if (titleIndex < achievementTitleList.size())
                    uhgad_title.setText(achievementTitleList.get(titleIndex));
                break;

            // Row 0 and any other position use the index unchanged.
            default:
                L.d("titleIndex = " + titleIndex);
                if (titleIndex < achievementTitleList.size())
                    uhgad_title.setText(achievementTitleList.get(titleIndex));
                break;
        }

        Class<AchievementEntity> c = AchievementEntity.class;

        UserHomeGameDataTagEntity tagEntity = tagEntities.get(index);
        // Queries AchievementEntity records whose achievementTagId equals the tapped tag's id.
        List<AchievementEntity> achieveEntities = AchievementEntity.find(c, "achievementTagId = ?", String.valueOf(tagEntity.getTagId()));
        L.d("achieveEntities = " + achieveEntities.toString());

        int size = achieveEntities.size();
        List<AchievementEntity> achieveEntitiesFilter = new ArrayList<>();

        // More than three results are cut to three around the first entry whose level equals the
        // tag's level; with 6 entries, a match at 0 keeps 0 to 2, at 5 keeps 3 to 5, at 2 keeps 1
        // to 3. With no match the filtered list stays empty.
        if (size > 3) {
            uhgad_title.setPadding(uhgad_title.getPaddingLeft(), originPaddingTop, uhgad_title.getPaddingRight(), uhgad_title.getPaddingBottom());
            // keep three entries around the one matching the tag's level
            for(int i = 0; i < size; i++){
                AchievementEntity achievementEntity = achieveEntities.get(i);
                int level = achievementEntity.getLevel();

                if (level == tagEntity.getLevel()) {
                    L.d("levelIndex = " + i);
                    if (i == 0) {
                        achieveEntitiesFilter.add(achieveEntities.get(0));
                        achieveEntitiesFilter.add(achieveEntities.get(1));
                        achieveEntitiesFilter.add(achieveEntities.get(2));

                    } else if (i == size - 1) {
                        achieveEntitiesFilter.add(achieveEntities.get(size - 3));
                        achieveEntitiesFilter.add(achieveEntities.get(size - 2));
                        achieveEntitiesFilter.add(achieveEntities.get(size - 1));
                    } else {
                        achieveEntitiesFilter.add(achieveEntities.get(i - 1));
                        achieveEntitiesFilter.add(achieveEntities.get(i));
                        achieveEntitiesFilter.add(achieveEntities.get(i + 1));
                    }
                    break;
                }
            }
        } else {
            // Fewer than three entries give the title 15dp more top padding; exactly three use the
            // original padding.
            if (size < 3) {
                uhgad_title.setPadding(uhgad_title.getPaddingLeft(), originPaddingTop + ToolUtils.dip2px(mActivity, 15), uhgad_title.getPaddingRight(), uhgad_title.getPaddingBottom());
            } else {
                uhgad_title.setPadding(uhgad_title.getPaddingLeft(), originPaddingTop, uhgad_title.getPaddingRight(), uhgad_title.getPaddingBottom());
            }

            achieveEntitiesFilter.addAll(achieveEntities);
        }

        L.d("achieveEntitiesFilter = " + achieveEntitiesFilter.toString());

        // A new adapter is set on each call and is given the tag's level.
        GameAchieveAdapter gameAchieveAdapter = new GameAchieveAdapter(mActivity, achieveEntitiesFilter, tagEntity.getLevel());
        uhgad_recyclerView.setAdapter(gameAchieveAdapter);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View convertView = View.inflate(viewGroup.getContext(), R.layout.recyclerview_userhome_gametag, null);
        ViewHolder holder = new ViewHolder(convertView);

        return holder;
    }


    /**
     * Holds the single TextView that carries a row's segments.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView uht_name;

        public ViewHolder(View itemView) {
            super(itemView);
            uht_name = (TextView) itemView.findViewById(R.id.uht_name);
        }
    }

}
