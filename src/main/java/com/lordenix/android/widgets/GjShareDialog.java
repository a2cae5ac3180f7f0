/*
 * Shows a cancelable dialog of five share options and passes each choice to the caller as a
 * message on the Handler given to the constructor. Tapping an option sends its own empty message
 * code, 1001 through 1005, then dismisses the dialog. The dialog does no sharing itself, so the
 * caller's Handler must map those codes to actions.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lordenix.android.R;

public class GjShareDialog extends Dialog implements DialogInterface.OnDismissListener,View.OnClickListener {
    LinearLayout toWXPyq,toWXHy,toWeibo,toQQKj,toQQHy;
Context context;
    Handler handler;
    public GjShareDialog(Context context, Handler handler) {
        super(context, R.style.customDialog);
        this.context=context;
        this.handler=handler;
        // Inflated without a parent so the layout becomes the dialog's whole content through
        // setContentView.
        View mDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
        toWXPyq = (LinearLayout)mDialogView.findViewById(R.id.toWXPyq);
        toWXPyq.setOnClickListener(this);
        toWXHy = (LinearLayout)mDialogView.findViewById(R.id.toWXHy);
        toWXHy.setOnClickListener(this);
        toWeibo = (LinearLayout)mDialogView.findViewById(R.id.toWeibo);
        toWeibo.setOnClickListener(this);
        toQQKj = (LinearLayout)mDialogView.findViewById(R.id.toQQKj);
        toQQKj.setOnClickListener(this);
        toQQHy = (LinearLayout)mDialogView.findViewById(R.id.toQQHy);
        toQQHy.setOnClickListener(this);
        setCancelable(true);
        setContentView(mDialogView);
    }
    @Override
    public void onClick(View view) {
        // Only the five option views have this listener; any other id falls to default, which
        // sends nothing and leaves the dialog open.
        switch (view.getId()){
            case R.id.toWXPyq:handler.sendEmptyMessage(1001);
                dismiss();
                break;
            case R.id.toWXHy:handler.sendEmptyMessage(1002);
                dismiss();
                break;
            case R.id.toWeibo:handler.sendEmptyMessage(1003);
                dismiss();
                break;
            case R.id.toQQKj:handler.sendEmptyMessage(1004);
                dismiss();
                break;
            case R.id.toQQHy:handler.sendEmptyMessage(1005);
                dismiss();
                break;
            default:break;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {}
}
