/*
 * Static helpers that build loading dialogs styled with R.style.loading_dialog. One overload spins
 * an image with a tween animation from loading_dialog; the other starts a frame animation taken
 * from the progress image's background in loading_dialog2. Both return the dialog unshown, so
 * callers must call show themselves.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenix.android.R;

public class PublicDailog {

    public static boolean attentionDailog(Context context) {

        return false;

    }
    /**
     * 创建加载对话框
     * @param context
     * @param msg 提示信息（未使用）
     * @return context 为 null 时返回 null
     */
    public static Dialog createLoadingDialog(Context context,String msg) {
    	Dialog loadingDialog = null;
    	if(context!=null){
	        LayoutInflater inflater = LayoutInflater.from(context);
	        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
	        // Only the dialog_view container found inside the inflated tree becomes the dialog's
	        // content, sized to fill the window.
	        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
	        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
	        // 加载动画
	        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
	        // 使用ImageView显示动画
	        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
	
	        loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
	        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

    	}
        return loadingDialog;
    }
    /**
     * 创建带帧动画的加载对话框
     * @param context
     * @return context 为 null 时返回 null
     */
    public static Dialog createLoadingDialog(Context context)  
    {  
    	Dialog loadingDialog = null;
    	if(context!=null){
	        LayoutInflater inflater = LayoutInflater.from(context);  
	        // 得到加载view  
	        View layout = inflater.inflate(R.layout.loading_dialog2, null);  
	        // 加载布局  
	        LinearLayout loadDialogView = (LinearLayout) layout.findViewById(R.id.dialog_view);  
	          
	        ImageView progress = (ImageView) layout.findViewById(R.id.progress);  
	          
	        // The progress image's background must be an AnimationDrawable. Any other drawable
	        // makes this cast throw ClassCastException, and a missing background makes
	        // anim.start() throw.
	        AnimationDrawable anim = (AnimationDrawable) progress.getBackground();  
	        // 开始动画  
	        anim.start();  
	
	        // 创建自定义样式dialog 
	        loadingDialog = new Dialog(context, R.style.loading_dialog);  
	        loadingDialog.setContentView(loadDialogView, new LinearLayout.LayoutParams(  
	                LinearLayout.LayoutParams.FILL_PARENT,  
	                LinearLayout.LayoutParams.FILL_PARENT));  
    	}
          
        return loadingDialog;  
    }
}
