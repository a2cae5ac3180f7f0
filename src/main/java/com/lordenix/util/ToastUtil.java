package com.lordenix.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	
	/**
	 * 居左上角显示 toast
	 * @param context
	 * @param showString toash显示内容
	 * @param X 位置x
	 * @param Y 位置Y
	 */
	public static void toastshow(Context context,String showString,int X,int Y){
		// X and Y are pixel offsets from the top-left corner.
		Toast toast = Toast.makeText(context, showString, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.LEFT|Gravity.TOP, X, Y);
		toast.show();

	}
	
	/**
	 * 居中对齐 系统自带的方式
	 * @param context
	 * @param showString
	 */
	public static void toastshow(Context context,String showString){
		
		Toast toast = Toast.makeText(context, showString, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	
	/**
	 * 自定义位置x,y百分比 出现toast
	 * @param context
	 * @param x 居左占百分比
	 * @param y 居上占百分比
	 * @param showString
	 */
	public static void toastshow(Context context,float x,float y,String showString){
		
		Toast toast = Toast.makeText(context, showString, Toast.LENGTH_LONG);
		// Margins are fractions of the container's width and height, so 0.1f is a tenth of it.
		toast.setMargin(x, y);
		toast.show();

	}

    /**
     * 显示字符串toast
     */
    public static void show(Context context, String info){
        // Messages over 15 characters are replaced by a generic network-error text. Null is passed
        // through unchanged.
        if(info != null && info.length() > 15){
            info = "网络异常,请稍后再试";
        }
    	Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

	/**
	 * 显示资源文件toast
	 */
	public static void show(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
	}
}
