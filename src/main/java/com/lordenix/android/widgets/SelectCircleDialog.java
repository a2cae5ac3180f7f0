/*
 * Shows a dialog holding a KeywordsFlow filled with 10 keywords drawn at random from the static
 * keywords pool. The "try again" button clears the flow, refills it and shows it again, and the
 * commit button only closes the dialog. The dialog is registered as the click listener for both
 * buttons and for the flow's items, so every click goes through onClick.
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

import java.util.Random;

/**
 * 类似话题标签的ui展示
 */
public class SelectCircleDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	Context context;
	WeakHandler handler;

	KeywordsFlow flayWords;
	Button tyrAgain;
	Button commitCircle;
	/**
	 * Pool the dialog draws random keywords from.
	 */
	public static final String[] keywords = { "这里有福利", "女子学院", "S6德玛西亚", "逗逼特别多", "节操是什么", "忘穿秋裤", "冰雪节",
			"互粉会死啊", "小学生", "电竞娱乐圈", "Base", "联盟技巧", "SPY Mouse", "Thinkpad E40", "捕鱼达人", "我是好声音", "出来装腔",
			"祖安", "奔跑吧兄弟", "战争学院", "通讯录", "播放器", "CSDN leak", "安全", "Animation", "美女", "天气", "4743G", "戴尔",
			"联想", "欧朋", "浏览器", "愤怒的小鸟", "mmShow", "网易公开课", "iciba", "油水关系", "网游App", "互联网", "365日历", "脸部识别",
			"Chrome", "Safari", "中国版Siri", "苹果", "iPhone5S", "摩托 ME525", "魅族 MX3", "小米" };

	public SelectCircleDialog(Context context, WeakHandler handler) {
		super(context, R.style.customDialog);
		this.context = context;
		this.handler = handler;

		// 动态布局
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_circle, null);

		flayWords = (KeywordsFlow) view.findViewById(R.id.flayWords);
		flayWords.setDuration(800L);
		// Clicks on flow items also reach onClick; only the two button ids trigger anything there.
		flayWords.setOnItemClickListener(this);
		feedKeywordsFlow(flayWords, keywords);
		flayWords.go2Show(1);
		tyrAgain = (Button) view.findViewById(R.id.tyrAgain);
		tyrAgain.setOnClickListener(this);
		commitCircle = (Button) view.findViewById(R.id.commitCircle);
		commitCircle.setOnClickListener(this);
		setCancelable(true); // 允许通过返回键关闭对话框
		// The view is inflated and wired in the constructor, before setContentView.
		setContentView(view);
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			// Each draw is independent, so the same keyword can be picked more than once; the
			// index always falls in [0, arr.length), and an empty array would make nextInt throw.
			int ran = random.nextInt(arr.length);
			String tmp = arr[ran];
			keywordsFlow.feedKeyword(tmp);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tyrAgain:
			// The flow is cleared before the new keywords are fed in, so only the fresh batch is
			// shown.
			flayWords.rubKeywords();
			feedKeywordsFlow(flayWords, keywords);
			flayWords.go2Show(1);
			break;
		case R.id.commitCircle:// 提交选择
			// Closing is the only action on commit; no choice is passed to the handler here.
			dismiss();// 关闭对话框
			break;
		default:
			break;
		}
	}

}
