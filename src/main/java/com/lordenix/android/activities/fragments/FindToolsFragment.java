/*
 * Builds a grid of tappable tool shortcuts from a list of Tool objects. Fewer than five tools go
 * in one centered row; otherwise a row of four sits above a second, left-aligned row of up to four
 * more. Each cell shows a remote logo, an optional badge or shimmering wrapper chosen by the
 * tool's tag, and the tool's name; a tap opens the tool through ToolJumpHelper and logs an
 * analytics event. Shimmer wrappers collected in mShimmerFrameLayouts start on the first
 * "find_tab_tapped" EventBus string and stop in onPause. The fragment registers with EventBus in
 * onCreateView and unregisters in onDestroy.
 */
package com.lordenix.android.activities.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.Tool;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolJumpHelper;
import com.lordenix.android.widgets.ShimmerFrameLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FindToolsFragment extends Fragment {
    /**
     * Supplied through newInstance or setListData before the view is created; the empty
     * constructor leaves it null, and then onCreateView builds no view. Click handlers read it by
     * index at tap time.
     */
    private List<Tool> tools;

    public FindToolsFragment() {
    }

    public static FindToolsFragment newInstance(List<Tool> tools) {
        FindToolsFragment fragment = new FindToolsFragment();
        fragment.setListData(tools);
        return fragment;
    }

    public void setListData(List<Tool> tools) {
        this.tools = tools;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        L.d("tools = " + tools);

        // 请求工具数据失败
        if (tools == null) {
            // A null list means no tools arrived: the fragment gets no view, and EventBus
            // registration is skipped as well.
            return view;
        }

        try {
            // EventBus throws if this instance is already registered, which happens when the view
            // is recreated before onDestroy unregisters it; catching the exception lets the layout
            // still be built.
            EventBus.getDefault().register(this);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Shimmer wrappers from an earlier view are dropped, so onPause and the tab event act only
        // on the cells built below.
        if (mShimmerFrameLayouts != null) {
            mShimmerFrameLayouts.clear();
        }

        //接收有工具时的工作代码
        int size = tools.size();
        L.d("size = " + size);

        // 单行显示
        if (size < 5) {
            // Tools 0 to size-1 go in one row with 22dp top padding; for example, 3 tools give
            // three quarter-width cells centered in the row.
            view = initViews(0, size, 22);

            // 多行显示
        } else {
            view = new RelativeLayout(getActivity());
            // The first row holds tools 0 to 3 and gets an id so the second row can be placed
            // below it and aligned to its left edge.
            View view1 = initViews(0, 4, 22);
            view1.setId(R.id.tools_2_line);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // -1 is RelativeLayout.TRUE, the value addRule expects for rules that take no anchor
            // view.
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            ((RelativeLayout) view).addView(view1, params1);

            // At most eight tools are shown. With 11 tools the second row covers indexes 4 to 7
            // and tools 8 to 10 are not displayed; with 6 it covers 4 and 5, starting at the left
            // under the first row.
            if (size > 8) {
                size = 8;
            }
            View view2 = initViews(4, size, 10);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.BELOW, R.id.tools_2_line);
            params2.addRule(RelativeLayout.ALIGN_LEFT, R.id.tools_2_line);
            ((RelativeLayout) view).addView(view2, params2);
        }


        return view;
    }

    /**
     * 生成一行工具Item
     *
     * @param start        显示的起始位置
     * @param size         显示的结束位置
     * @param distanceLine 顶部间距（dp）
     * @return 要显示的一行View
     */
    private View initViews(int start, int size, int distanceLine) {

        // size is an exclusive end index, not a count: initViews(4, 8, 10) builds cells for
        // indexes 4 to 7.
        View view = new LinearLayout(getActivity());
        LinearLayout linearLayout = (LinearLayout) view;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);

        // Each cell gets a quarter of the screen width, so four cells fill one row; a 1080px
        // screen gives 270px cells.
        int widthNum = DisplayUtils.getScreenWidth(getActivity()) / 4;

        // 请求工具数据失败
        if (tools == null) {
            // Checked after the row layout is created, so the caller gets null rather than an
            // empty row.
            return null;
        }

        //单行显示工具循环
        for (int x = start; x < size; x++) {

            RelativeLayout rl = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams layout_rl = new RelativeLayout.LayoutParams(widthNum, RelativeLayout.LayoutParams.WRAP_CONTENT);

            //工具图标布局参数
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    DisplayUtils.dip2px(getActivity(), 58.0F),
                    DisplayUtils.dip2px(getActivity(), 58.0F));
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            //工具名称布局参数
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Every cell reuses the ids tools_iv and tools_name_tv. RelativeLayout resolves BELOW
            // among its own children, so each name sits under the icon of its own cell.
            params2.addRule(RelativeLayout.BELOW, R.id.tools_iv);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            //公用初始化ImageView
            SimpleDraweeView circle_logo = new SimpleDraweeView(getActivity());

            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setFadeDuration(200)
                    .setPlaceholderImage(getResources().getDrawable(R.mipmap.circle_logo_default)).build();

            circle_logo.setHierarchy(hierarchy);
            // StringUtils.getPicHttpUrl turns the logo path into a full URL; the placeholder shows
            // until the image loads, and the image then fades in over 200 ms.
            circle_logo.setImageURI(Uri.parse(StringUtils.getPicHttpUrl(tools.get(x).getLogo())));
            //工具角标处理
            final String tag = tools.get(x).getTag();

            // The tag picks the icon decoration: "1" adds the tool_list_hot badge, "2" wraps the
            // logo in a shimmer layout, "3" adds the tool_list_new badge, and an empty or other
            // tag shows the plain logo.
            if (!TextUtils.isEmpty(tag)) {
                if ("1".equals(tag)) {

                    circle_logo.setId(R.id.tools_iv);
                    rl.addView(circle_logo, params1);

                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // The badge sits at the top of the cell with its right edge on the icon's
                    // right edge, so it overlaps the icon's corner.
                    params3.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tools_iv);

                    ImageView tip_iv = new ImageView(getActivity());
                    tip_iv.setImageResource(R.mipmap.tool_list_hot);
                    tip_iv.setId(R.id.tools_tip_iv);
                    rl.addView(tip_iv, params3);
                } else if ("2".equals(tag)) {
                    if (mShimmerFrameLayouts == null) {
                        mShimmerFrameLayouts = new ArrayList<>();
                    }

                    ShimmerFrameLayout shimmerFrameLayout = new ShimmerFrameLayout(getActivity());
                    //添加闪烁标识
                    shimmerFrameLayout.setId(R.id.tools_iv);
                    shimmerFrameLayout.setRepeatCount(4);
                    shimmerFrameLayout.setRepeatDelay(1000);
                    shimmerFrameLayout.addView(circle_logo);
                    // Recorded so the tab event can start this shimmer and onPause can stop it.
                    mShimmerFrameLayouts.add(shimmerFrameLayout);
                    rl.addView(shimmerFrameLayout, params1);
                } else if ("3".equals(tag)) {

                    circle_logo.setId(R.id.tools_iv);
                    rl.addView(circle_logo, params1);

                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params3.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tools_iv);

                    ImageView tip_iv = new ImageView(getActivity());
                    tip_iv.setImageResource(R.mipmap.tool_list_new);
                    tip_iv.setId(R.id.tools_tip_iv);
                    rl.addView(tip_iv, params3);
                } else {
                    circle_logo.setId(R.id.tools_iv);
                    rl.addView(circle_logo, params1);
                }
            } else {
                circle_logo.setId(R.id.tools_iv);
                rl.addView(circle_logo, params1);
            }


            //工具名称
            TextView text = new TextView(getActivity());
            text.setGravity(Gravity.CENTER);
            text.setText(tools.get(x).getMemo());
            text.setEllipsize(TextUtils.TruncateAt.END);//文字末尾加...
            text.setMaxEms(5);//最大宽度为5个字符
            text.setMaxLines(1);//单行显示
            text.setTextSize(13);//单位是sp
            text.setTextColor(Color.parseColor("#333333"));
            text.setPadding(0, DisplayUtils.dpToPx(getResources(), 8), 0, DisplayUtils.dpToPx(getResources(), 3));
            text.setId(R.id.tools_name_tv);
            rl.addView(text, params2);

            // Left padding is 3dp and right padding 5dp; the top padding of distanceLine dp
            // separates the rows (22dp for the first, 10dp for the second).
            rl.setPadding(DisplayUtils.dpToPx(getResources(), 3), DisplayUtils.dpToPx(getResources(), distanceLine), DisplayUtils.dpToPx(getResources(), 5), 0);

            // The tool's index is captured, not the Tool itself; OnClick looks the tool up in
            // tools when tapped.
            rl.setOnClickListener(new OnClick(x));
            linearLayout.addView(rl, layout_rl);
        }

        return view;
    }

    /**
     * Filled by initViews for tag "2" cells and cleared at each onCreateView. It is created
     * lazily, so it stays null when no tool has that tag.
     */
    List<ShimmerFrameLayout> mShimmerFrameLayouts;

    /**
     * Clears every setting of the given paint, then turns on anti-aliasing and fill style; the
     * same instance is returned for chaining.
     */
    private static Paint reset(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public class OnClick implements View.OnClickListener {
        private int position;

        public OnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The list is read at tap time, so the index must still be valid for tools then; the
            // memo is also used as the analytics event label.
            Tool tool = tools.get(position);
            ToolJumpHelper.jumpToTool(getActivity(), tool.getType(), tool.getID(), tool.getMemo(), tool.getUrl());
            MobclickAgent.onEvent(getActivity(), "gjrk_fx-fxsy", tool.getMemo());
        }
    }

    /**
     * Saves a still from a local video as a PNG at a fixed external-storage path, and only when
     * that file does not exist yet.
     */
    public void getBitmapFromVideo(String localUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localUrl);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            File file = new File("/storage/emulated/0/test.png");
            if (!file.exists()) {
                long currentTime = System.currentTimeMillis();
                // getFrameAtTime takes microseconds, so this asks for the sync frame closest to
                // 120 seconds. It returns null when no frame can be extracted, and then nothing is
                // written.
                Bitmap bitmap = retriever.getFrameAtTime(120 * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect; the whole encoded
                    // image is buffered in memory before writing.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        fos.write(bitmapdata);
                    } catch (FileNotFoundException e) {
                        Log.d("file", e.getMessage());
                    } catch (IOException e) {
                        Log.d("file", e.getMessage());
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.d("file", e.getMessage());
                            }
                        }
                    }
                }
            }
        } finally {
            try {
                // Reached even when setDataSource or frame extraction throws, so the retriever is
                // always released.
                retriever.release();
            } catch (IOException e) {
                Log.d("file", e.getMessage());
            }
        }
    }


    @Override
    public void onPause() {
        // Stops every shimmer so none keeps animating while the fragment is paused.
        if (mShimmerFrameLayouts != null && !mShimmerFrameLayouts.isEmpty()) {
            int size = mShimmerFrameLayouts.size();
            for (int i = 0; i < size; i++) {
                mShimmerFrameLayouts.get(i).stopShimmerAnimation();
            }
        }
        super.onPause();
    }

    /**
     * Cleared after the first tab event that finds shimmer cells, so the shimmer starts at most
     * once per fragment instance, even after onPause has stopped it.
     */
    boolean isFirstShimmer = true;

    /**
     * EventBus calls this on the main thread for any posted String; only "find_tab_tapped" acts,
     * and only while isFirstShimmer is true.
     */
    public void onEventMainThread(String data) {

        System.out.println("isFirstShimmer = " + isFirstShimmer);

        if (!StringUtils.isEmpty(data) && data.equals("find_tab_tapped") && isFirstShimmer) {
            L.d("findtoolsfragment data = [" + data + "]");
            if (mShimmerFrameLayouts != null && !mShimmerFrameLayouts.isEmpty()) {
                int size = mShimmerFrameLayouts.size();
                for (int i = 0; i < size; i++) {
                    final ShimmerFrameLayout shimmerFrameLayout = mShimmerFrameLayouts.get(i);
                    shimmerFrameLayout.startShimmerAnimation();

                    // The Handler is bound to the main looper because this runs on the main
                    // thread, so after 9200 ms each shimmer gets a duration of 1000 and is redrawn
                    // on the UI thread.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    shimmerFrameLayout.setDuration(1000);
                                    shimmerFrameLayout.invalidate();
                                }
                            },
                            9200);
                }
                // Cleared only when shimmers existed, so a tap that arrives before any shimmer
                // cell is built does not use up the single start.
                isFirstShimmer = false;
            }
        }
    }




    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so events stop when the fragment is
        // destroyed rather than when its view is.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
