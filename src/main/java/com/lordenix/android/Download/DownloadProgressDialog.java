/*
 * Shows a non-cancelable progress dialog with a bar and a percentage label. Callers push each new
 * value through resetData, which updates both views together.
 */
package com.lordenix.android.Download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordenix.android.R;

public class DownloadProgressDialog extends Dialog implements DialogInterface.OnDismissListener,View.OnClickListener{

    ProgressBar progress;
    TextView progressTv;
    Context context;


    public DownloadProgressDialog(Context context){
        // The dialog uses the customDialog style. Its content is inflated from a layout with no
        // parent, then installed by setContentView.
        super(context,R.style.customDialog);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_update_download,null);
        progress = (ProgressBar)view.findViewById(R.id.progress);
        progressTv = (TextView)view.findViewById(R.id.progressTv);
        // Back presses and outside touches cannot close it, so it stays open until code dismisses
        // it.
        setCancelable(false);
        setOnDismissListener(this);
        setContentView(view);
    }

    public void resetData(int value){
        progress.setProgress(value);

        // Any value above 99 shows as "100%", while the bar still gets the raw value: 105 sets the
        // bar to 105 and prints "100%", and 42 prints "42%".
        if (value > 99){
            progressTv.setText("100%");
        }else {
            progressTv.setText(value +"%");
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

}
