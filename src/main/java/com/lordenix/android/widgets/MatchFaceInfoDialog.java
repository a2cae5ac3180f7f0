/*
 * Shows a fixed info layout as a dialog that the back key and outside taps can't close. Its OK
 * button is the way out: onClick calls dismiss when that button is the view clicked.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lordenix.android.R;

public class MatchFaceInfoDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    Button okBtn;
    Context context;
    public MatchFaceInfoDialog(Context context) {
        super(context, R.style.customDialog);

        this.context = context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_matchface_info, null);
        okBtn = (Button) view.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);

        // With setCancelable(false), the back key and touches outside the dialog leave it open.
        setCancelable(false);
        setContentView(view);
    }


    @Override
    public void onClick(View v) {

        if (v == okBtn) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
