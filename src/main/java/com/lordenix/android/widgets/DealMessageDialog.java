/*
 * Shows a menu dialog of up to four action buttons and reports the tapped one to the owner as a
 * WeakHandler message code before dismissing. setData relabels the first and last buttons from two
 * flags, while setChatDealData and showDoScreen hide or show buttons and the views between them.
 * Visibility changes persist, so the final layout depends on which of these ran last.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lordenix.android.R;
import com.lordenix.android.application.WeakHandler;

public class DealMessageDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener{
	
	WeakHandler handler;
	Context context;
	
	Button doToTop;		//置顶
	Button doDelete;	//删除
	Button doReport;	//举报
	Button doScreen;	//屏蔽
	
	private View view1;
	private View view2;
	private View view3;
	
	private int ifTop;
	private int ifScreen;


	public DealMessageDialog(Context context, WeakHandler handler) {
		super(context, R.style.customDialog);
		this.context = context;
		this.handler = handler;
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_deal_message, null);
		doToTop = (Button) view.findViewById(R.id.doToTop);
		doToTop.setOnClickListener(this);
		doDelete = (Button) view.findViewById(R.id.doDelete);
		doDelete.setOnClickListener(this);
		doReport = (Button) view.findViewById(R.id.doReport);
		doReport.setOnClickListener(this);
		doScreen = (Button) view.findViewById(R.id.doScreen);
		doScreen.setOnClickListener(this);
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		view3 = view.findViewById(R.id.view3);
		// view2 and view3 start hidden; only showDoScreen makes view3 visible again.
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		
		setCancelable(true);
		
		setContentView(view);
	}
	
	public void setData(int ifTop, int ifScreen) {
		this.ifTop = ifTop;
		this.ifScreen = ifScreen;
		
		// Only the value 1 selects the cancel label; any other value, such as 0, shows the plain
		// action label. The same rule applies to ifScreen below.
		if (ifTop == 1) {
			doToTop.setText(context.getResources().getString(R.string.message_cancel_totop));
		}else {
			doToTop.setText(context.getResources().getString(R.string.message_totop));
		}
		if (ifScreen == 1) {
			doScreen.setText(context.getResources().getString(R.string.message_cancel_screen));
		} else {
			doScreen.setText(context.getResources().getString(R.string.message_screen));
		}
	}
	
	/**
	 * Shows only the first button, with the given title.
	 */
	public void setChatDealData(String title1) {
		doToTop.setText(title1);
		view1.setVisibility(View.GONE);
		doDelete.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		doReport.setVisibility(View.GONE);
		doScreen.setVisibility(View.GONE);
	}
	public void showDoScreen() {
		view2.setVisibility(View.GONE);
		doReport.setVisibility(View.GONE);
		view3.setVisibility(View.VISIBLE);
		doScreen.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the first two buttons with the given titles and hides report and screen; view1 is not
	 * touched, so it stays as earlier calls left it.
	 */
	public void setChatDealData(String title1, String title2) {
		doToTop.setText(title1);
		doDelete.setText(title2);
		doDelete.setVisibility(View.VISIBLE);
		doReport.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		doScreen.setVisibility(View.GONE);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
	
	@Override
	public void onClick(View v) {
		// One code per button, 1001 to 1004 in the order top, delete, report, screen; the
		// receiving handler must use the same values.
		switch (v.getId()) {
		case R.id.doToTop:
			handler.sendEmptyMessage(1001);
			dismiss();
			break;
		case R.id.doDelete:
			handler.sendEmptyMessage(1002);
			dismiss();
			break;
		case R.id.doReport:
			handler.sendEmptyMessage(1003);
			dismiss();
			break;
		case R.id.doScreen:
			handler.sendEmptyMessage(1004);
			dismiss();
			break;
		}
	}
	
	

}
