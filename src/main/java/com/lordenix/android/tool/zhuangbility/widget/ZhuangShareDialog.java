/*
 * Centered dialog that lists share actions, built from the share_array_zhuang strings and a fixed
 * icon set, and reports the tapped row to a listener. The constructor sets the content view, picks
 * the icons and calls initData. initData wires up the list, sizes the window and installs the
 * click handler. The type given at construction is stored in a field that the adapter reads while
 * drawing rows, and it is passed back with each click.
 */
package com.lordenix.android.tool.zhuangbility.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.utils.DisplayUtils;

public class ZhuangShareDialog extends Dialog {

    /**
     * 0 表示分享,1表示评论，2表示工具栏功能，3表示举报
     */

    public static final int STATUS_SHARE = 0;

    public static final int STATUS_COMMENT = 1;

    public static final int STATUS_TOOLBAR_FUNCTION = 2;

    public static final int STATUS_REPORT = 3;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public ZhuangShareDialog(Context context, int type) {
        super(context, R.style.CustomProgressDialog);
        // The content view must be set before initData looks up the list and text views inside it.
        setContentView(R.layout.sharedialog_layout);
        //初始化内容
        String[] functions = context.getResources().getStringArray(
                R.array.share_array_zhuang);
        int[] icons;
        // Every type, known or not, falls into the default branch, so all dialogs get the same
        // four icons. The adapter indexes icons by row, so the string array must not have more
        // than four entries.
        switch (type) {
            case STATUS_SHARE:
            default:
                icons = new int[]{R.mipmap.share_icon_a, R.mipmap.share_icon_b,
                        R.mipmap.share_icon_c, R.mipmap.share_icon_e};//正常分享时的图标
                break;

        }
        initData(context, functions, icons, type);
    }

    private TextView share_content;

    private void initData(Context context, String[] functions, int[] icons, final int type) {
        // Stored before the adapter is created because getView reads this field to hide icons for
        // the report type.
        this.type = type;
        listView = (ListView) findViewById(R.id.longdialog_listview);
        share_content = (TextView) findViewById(R.id.share_content);

        // The header text is hidden for report and comment dialogs.
        if (type == STATUS_REPORT || type == STATUS_COMMENT) {
            share_content.setVisibility(View.GONE);
        }
        ShareDialogAdapter adapter = new ShareDialogAdapter(context, functions, icons);

        listView.setAdapter(adapter);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Width is the screen width minus 22dp, so if dip2px gives 66 for 22dp, a 1080px screen
        // yields 1014px.
        params.width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 22.0F);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // 对listView的点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // Without a listener a tap neither reports nor dismisses. The listener is read at
                // tap time, so it can be set after construction.
                if (onShareDialogItemClickListener != null) {
                    onShareDialogItemClickListener.onShareDialogItemClick(type, position);
                    dismiss();
                }
            }
        });
    }

    private ListView listView;

    public void setOnShareDialogItemClickListener(OnShareDialogItemClickListener onShareDialogItemClickListener) {
        this.onShareDialogItemClickListener = onShareDialogItemClickListener;
    }

    public interface OnShareDialogItemClickListener {

        void onShareDialogItemClick(int type, int position);

    }

    private OnShareDialogItemClickListener onShareDialogItemClickListener;


    /**
     * Adapter over parallel arrays: functions gives the row count and text, and icons gives the
     * image for the same index.
     */
    private class ShareDialogAdapter extends BaseAdapter {
        private String[] functions;
        private LayoutInflater inflater;
        private int[] icons;

        public ShareDialogAdapter(Context context, String[] functions, int[] icons) {
            this.functions = functions;
            this.icons = icons;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return functions.length;
        }

        public Object getItem(int position) {
            return functions[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its holder in the view tag, so the id lookups run once per row
            // view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.sharedialog_item, null);
                holder.done_btn = (TextView) convertView
                        .findViewById(R.id.share_content);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.share_icon);
                holder.line = (LinearLayout) convertView
                        .findViewById(R.id.bottom_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String des = functions[position];
            holder.done_btn.setText(des);
            holder.icon.setImageResource(icons[position]);

            // Visibility is set in both branches because a recycled row may carry the previous
            // row's state; only the last row hides its bottom divider.
            if (position == getCount() - 1) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            // 3 is STATUS_REPORT; the icon stays invisible for the whole dialog because type does
            // not change.
            if (type == 3) {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView done_btn;
            ImageView icon;
            LinearLayout line;
        }
    }
}
