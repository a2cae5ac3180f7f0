/*
 * Full-width dialog anchored to the bottom of the screen, with a single wheel listing three fixed
 * report reasons. The wheel's change listener stores the selected index. Confirm hands the string
 * at that index to the registered OnPickerListener and then dismisses. Cancel calls onCancelClick
 * and dismisses. Without a listener, both buttons only dismiss the dialog.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.widgets.wheel.ArrayWheelAdapter;
import com.lordenix.android.widgets.wheel.OnWheelChangedListener;
import com.lordenix.android.widgets.wheel.WheelView;

public class PickerDialog extends Dialog implements View.OnClickListener ,OnWheelChangedListener{

    private String[] array = new String[]{"色情" , "广告" , "政治"};
    private WheelView wheelView;
    private ArrayWheelAdapter arrayWheelAdapter;
    private TextView title;
    private int choosePosition = 0;
    private OnPickerListener mOnPickerListener;
    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features once content is set. The content has to exist before initView looks up its views.
     */
    public PickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_pickdialog);
        initView(context);
        initData(context);
    }

    /**
     * Only the width and gravity take effect here: the window is stretched to the full screen
     * width and pinned to the bottom.
     */
    private void initData(Context context){
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display d = wm.getDefaultDisplay();
        d.getMetrics(outMetrics);

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;//底部
        window.setAttributes(lp);
    }

    private void initView(Context context){
        findViewById(R.id.text_cancel).setOnClickListener(this);
        findViewById(R.id.text_sure).setOnClickListener(this);
        title = (TextView)findViewById(R.id.title);
        wheelView = (WheelView)findViewById(R.id.wheelview);
        // The adapter shows the same array that onClick indexes with choosePosition, so a wheel
        // position maps straight to the reported string.
        arrayWheelAdapter = new ArrayWheelAdapter<String>(context,array);
        arrayWheelAdapter.setTextColor(context.getResources().getColor(R.color.black));
        wheelView.setWheelBackground(R.color.transparent);
        wheelView.setWheelForeground(R.color.transparent);
        wheelView.setDrawShadows(false);
        wheelView.setViewAdapter(arrayWheelAdapter);
        wheelView.addChangingListener(this);
        // Starting at item 0 matches choosePosition's initial value, so confirming without
        // scrolling reports the first entry.
        wheelView.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue is the wheel's new index. For example, scrolling from the first item to the
        // third gives 2, and confirm then sends array[2].
        choosePosition = newValue;
    }

    public void setOnPickerListener(OnPickerListener callBack){
        mOnPickerListener = callBack;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_cancel:
                if(mOnPickerListener!=null) {
                    mOnPickerListener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.text_sure:
                if(mOnPickerListener!=null) {
                    mOnPickerListener.onSendReport(array[choosePosition]);
                }
                dismiss();
                break;
        }
    }

    /**
     * Callback for the two buttons: onSendReport receives the chosen array entry, and
     * onCancelClick fires on cancel.
     */
    public interface OnPickerListener{
        void onSendReport(String choose);
        void onCancelClick();
    }
}
