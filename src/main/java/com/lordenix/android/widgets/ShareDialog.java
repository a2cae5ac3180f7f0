/*
 * Shows a list of action labels in a centered dialog. When a row is tapped, the row position and
 * the type passed at construction go to a registered listener, and the dialog closes. The type
 * decides what is hidden: the report and comment types hide the header text view, the report type
 * hides every row icon, and the comment type hides only the last row's icon. Rows get an icon by
 * position from a base resource id, while the last row gets one of two fixed icons and no divider.
 */
package com.lordenix.android.widgets;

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

public class ShareDialog extends Dialog {
	private TextView share_content;
	private ListView listView;
	private OnShareDialogItemClickListener onShareDialogItemClickListener;
	/**
	 * The share and toolbar-function types keep the header and every row icon visible.
	 */
	public static final int STATUS_SHARE = 0;
	public static final int STATUS_COMMENT = 1;

	public static final int STATUS_TOOLBAR_FUNCTION = 2;
	public static final int STATUS_REPORT = 3;

	/**
	 * Stored here because the adapter's getView reads it for every row.
	 */
	private int type;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	}  
	/**
	 * The content view is set before initData, which looks up views in it.
	 */
	public ShareDialog(Context context, String[] functions, int type) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.sharedialog_layout);
		initData(context,functions, type);
	}

	private void initData(Context context,String[] functions, final int type) {
		this.type = type;
		listView = (ListView) findViewById(R.id.longdialog_listview);
		share_content = (TextView) findViewById(R.id.share_content);
		if(type == STATUS_REPORT || type == STATUS_COMMENT){
			share_content.setVisibility(View.GONE);
		}
		ShareDialogAdapter adapter = new ShareDialogAdapter(context, functions);
		listView.setAdapter(adapter);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    windowManager.getDefaultDisplay().getMetrics(outMetrics);
		// The dialog width is the screen width minus 22dp; for example, if dip2px gives 66 px, a
		// 1080 px wide screen gets a 1014 px dialog.
		params.width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 22);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Without a registered listener a tap does nothing and the dialog stays open.
				if(onShareDialogItemClickListener!=null){
					onShareDialogItemClickListener.onShareDialogItemClick(type, position);
					dismiss();
				}
			}
		});
	}

	private class ShareDialogAdapter extends BaseAdapter {
		private String[] functions;

		private LayoutInflater inflater;

		public ShareDialogAdapter(Context context, String[] functions) {
			this.functions = functions;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return functions.length;
		}

		@Override
		public Object getItem(int position) {
			return functions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a ViewHolder stored as the view's tag, so the three child
		 * lookups run only when a row view is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sharedialog_item, null);
				holder.done_btn = (TextView) convertView
						.findViewById(R.id.share_content);
				holder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
				holder.line = (LinearLayout)convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String des = functions[position];
			holder.done_btn.setText(des);
			// The last row picks its icon by label: exactly "举报" gets share_icon_f and any other
			// label gets share_icon_g.
			if(position == getCount() -1){
				if(type == STATUS_REPORT || type == STATUS_COMMENT){
					holder.icon.setVisibility(View.INVISIBLE);
				}
				if(des.equals("举报")){
					holder.icon.setImageResource(R.mipmap.share_icon_f);
				}else{
					holder.icon.setImageResource(R.mipmap.share_icon_g);
				}
					
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				if(type == STATUS_REPORT){
					holder.icon.setVisibility(View.INVISIBLE);
				}
				// 分享图标资源id连续排列，按位置取图标
				holder.icon.setImageResource(2130903496+position);
				holder.line.setVisibility(View.INVISIBLE);
				// The net effect is a visible divider under every row except the last.
				holder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView done_btn;
			ImageView icon;
			LinearLayout line;
		}
	}
	
    
	public void setOnShareDialogItemClickListener(
			OnShareDialogItemClickListener onShareDialogItemClickListener) {
		this.onShareDialogItemClickListener = onShareDialogItemClickListener;
	}

	/**
	 * Implemented by callers to learn which row was tapped and in which type of dialog.
	 */
	public interface OnShareDialogItemClickListener {

		/**
		 * 回调函数
		 * @param status 对话框类型
		 * @param position 点击的条目位置
		 */
		public void onShareDialogItemClick(int status, int position);
	}

}
