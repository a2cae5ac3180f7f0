package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lordenix.android.R;

/**
 * Tells once per app version that a sign-in reminder is now set, after the first sign-in from a
 * web page.
 */
public class ReminderNotifyDialog extends Dialog {

    public ReminderNotifyDialog(Context context) {
        super(context, R.style.customDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reminder_notify, null);
        view.findViewById(R.id.reminder_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(true);
        setContentView(view);
    }
}
