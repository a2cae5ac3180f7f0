/*
 * Adapter for letter-grouped member rows, each with a name, an avatar and a follow button. getView
 * shows a row's group letter only on the first row whose letter matches, using
 * getSectionForPosition and getPositionForSection, so rows should be sorted with equal letters
 * adjacent. A row's follow button sends an add or cancel request through NetTask, with the stored
 * member id, sign and signKey as parameters. On a success code the callback updates that row's
 * attention type and button image, and a cancel first asks for confirmation in a CustomDialog.
 */
package com.lordenix.activity.funs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lordenix.activity.attention.SortModel;
import com.lordenix.android.R;
import com.lordenix.dailog.CustomDialog;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.network.NetTask;
import com.lordenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Overwritten with the member id of each row as it is bound; it is only read inside getView.
	 */
	private String modelMemberId;
	private List<SortModel> list = null;
	private Context mContext;
	private Integer loginMemberId;
	private String sign;
	private String signKey;
	/**
	 * Holds whichever row was bound last; each getView call sets it before use.
	 */
	private ViewHolder viewHolder = null;
	private AsyncImageLoader loader;
	
	
	
	/**
	 * loginMemberId is unboxed in getView, so it must be non-null.
	 */
	public SortAdapter(Context mContext, List<SortModel> list,Integer loginMemberId,
					   String sign,String signKey,AsyncImageLoader loader) {
		this.mContext = mContext;
		this.list = list;
		this.loginMemberId = loginMemberId;
		this.sign = sign;
		this.signKey = signKey;
		this.loader = loader;

	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<SortModel> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	/**
	 * Returns the element one before position: position 1 gives the first row, and position 0
	 * would throw IndexOutOfBoundsException.
	 */
	public Object getItem(int position) {
		return list.get(position-1);
	}

	public long getItemId(int position) {
		return position;
	}

	public void updateUI(){
		this.notifyDataSetChanged();
	}

	/**
	 * Recycled rows reuse their ViewHolder through the view tag, so every field must be set again
	 * here, including the follow button's visibility and listener.
	 */
	public View getView(final int position, View view, ViewGroup arg2) {
		final SortModel mContent = list.get(position);
		if (view == null) {
				viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.attention_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.text_attention_item_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvmemberId = (TextView) view.findViewById(R.id.model_member_id);
			viewHolder.tvTx = (ImageView)view.findViewById(R.id.img_attention_item_tx);
			viewHolder.tvJia = (ImageView)view.findViewById(R.id.img_attention_item_jia);
			view.setTag(viewHolder);
		} else {
			 viewHolder = (ViewHolder) view.getTag();
		}

		// Section is the row letter's char code, for example 66 for "B"; the letter shows only on
		// the first row with that letter, so letters A, A, B show on rows 0 and 2.
		int section = getSectionForPosition(position);
		
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		
		viewHolder.tvTitle.setText(this.list.get(position).getName());

		if(list.get(position).getBitHeader()!=null){
			loader.downloadImageSetView(list.get(position).getBitHeader(), false, viewHolder.tvTx, 1.0f, 150.0f,150.0f);
		}

		setModelType(list.get(position).getAttentionType());
		viewHolder.tvmemberId.setText(list.get(position).getMemberId()+"");
		// nTemp ends up as the row's member id, which is compared with the logged-in member below.
		modelMemberId = list.get(position).getMemberId()+"";
		int nTemp = 0;
		if(modelMemberId != null){
			nTemp = Integer.parseInt(modelMemberId);
		}

		// The follow button is hidden on the row for the logged-in member, so a member cannot
		// follow themselves.
		int nlt = loginMemberId;

		// 过滤相同用户
		if(nTemp != nlt){
			// 复用的视图可能曾被隐藏
			viewHolder.tvJia.setVisibility(View.VISIBLE);
			// Type 1 shows the followed image and type 3 the mutual image; 0, 2 and any other
			// value show the add image.
			switch (list.get(position).getAttentionType()) {
				case  0:
					viewHolder.tvJia.setBackgroundResource(R.drawable.bg_btn_gz_jia);
					break;
				case  1:
					viewHolder.tvJia.setBackgroundResource(R.drawable.bg_btn_gz_gou);
					break;
				case  2:
					viewHolder.tvJia.setBackgroundResource(R.drawable.bg_btn_gz_jia);
					break;
				case  3:
					viewHolder.tvJia.setBackgroundResource(R.drawable.bg_btn_gz_gz);
					break;

				default:
					viewHolder.tvJia.setBackgroundResource(R.drawable.bg_btn_gz_jia);
					break;
			}
			// 加按钮功能
			viewHolder.tvJia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener captures position, so its callback reads and updates that same
					// row of the list.
					StringBuffer urlCheck = new StringBuffer("http://gateway.example:8075/gateway-web/add_attention.htm");
					ImageView tvJia = (ImageView) arg0.findViewById(R.id.img_attention_item_jia);
					List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
					paramsCheck.add(new BasicNameValuePair("memberId", loginMemberId + ""));
					paramsCheck.add(new BasicNameValuePair("signKey", signKey));
					paramsCheck.add(new BasicNameValuePair("sign", sign));
					paramsCheck.add(new BasicNameValuePair("attentionMemberId", list.get(position).getMemberId() + ""));
					// On success, types 3 and 1 are cancels that become 2 and 0, while 2 and 0 are
					// follows that become 3 and 1; the button image changes to match.
					NetTask.INetComplete netComplete = new NetTask.INetComplete() {
						@Override
						public void complete(String stringMsg) {
							String message = "";
							try {
								JSONObject jsonString = new JSONObject(stringMsg);
								String status = jsonString.getString("retCode");
								if ("100".equals(status)) {
									message += "成功";
									if(list.get(position).getAttentionType()==3 || list.get(position).getAttentionType()==1){
										message = "取消关注" + message;
										list.get(position).setAttentionType(list.get(position).getAttentionType()==3 ? 2 : 0);
										tvJia.setBackgroundResource(R.drawable.bg_btn_gz_jia);

									}else {
										message = "关注" + message;
										// The image is chosen from the old type before the type is
										// updated, so 2 gives the mutual image and 0 the followed
										// image.
										tvJia.setBackgroundResource(list.get(position).getAttentionType()==2 ? R.drawable.bg_btn_gz_gz : R.drawable.bg_btn_gz_gou);
										list.get(position).setAttentionType(list.get(position).getAttentionType()==2 ? 3 : 1);
									}
									ToastUtil.show(mContext, message);
								}else {
									message = jsonString.getString("retMessage");
									ToastUtil.show(mContext, message);
								}
							} catch (JSONException e) {
								message += "失败";
								// A reply that is not JSON leaves the type unchanged and shows
								// "failed" with the action the current type implies.
								if(list.get(position).getAttentionType()==3|| list.get(position).getAttentionType()==1){
									message = "取消关注" + message;
								}else {
									message = "关注" + message;
								}
								ToastUtil.show(mContext, message);
							}
						}
					};

					// 是否需要取消关注对话框
					if(list.get(position).getAttentionType()==3 || list.get(position).getAttentionType()==1){

						// Rows of type 1 or 3 are unfollowed and must be confirmed; the button
						// labelled "确定" sends the cancel request, and "取消" only closes the dialog.
						CustomDialog.Builder builder = new CustomDialog.Builder(mContext);

						builder.setMessage("确定不再关注此人？")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int id) {
												// Uses the same parameters and callback as a follow;
												// only the endpoint differs.
												StringBuffer urlCheck = new StringBuffer("http://gateway.example:8075/gateway-web/cancal_attention.htm");
												new NetTask(mContext, paramsCheck,
														netComplete, 1)
														.execute(urlCheck.toString());
												dialog.cancel();
											}
										}).setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int id) {
												dialog.cancel();
											}
										});
						builder.create().show();
					}else {
						// Types 0, 2 and any other value send the add request at once, with no
						// dialog.
						new NetTask(mContext, paramsCheck,
								netComplete, 1)
								.execute(urlCheck.toString());
					}


				}
			});
		}else {
			// Hidden only on the logged-in member's own row; other rows set it visible again
			// before reuse.
			viewHolder.tvJia.setVisibility(View.GONE);
		}

		return view;

	}


	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		
		// Only the first character counts, so an empty letter string throws
		// StringIndexOutOfBoundsException.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan that returns the first row whose uppercased first letter equals section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		// -1 means no row has that letter; getView never gets it back, because it asks with a
		// letter taken from an existing row.
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section list is supplied; sections are char codes handled only by the two lookups
		// above.
		return null;
	}
	
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvmemberId;
		ImageView tvTx;
		ImageView tvJia;
	}
	
	//关注对象的类型 1：关注2：被关注3：互相关注 0：取消关注
	private int modelType;

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
	

}
