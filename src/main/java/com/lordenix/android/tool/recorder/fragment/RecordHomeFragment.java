package com.lordenix.android.tool.recorder.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.tool.recorder.RecordFileListActivity;
import com.lordenix.android.tool.recorder.utils.MIUIUtils;
import com.lordenix.android.tool.recorder.widgets.SelectDialog;
import com.lordenix.android.utils.ToastUtil;

/**
 * The recorder tool's page: "开始录屏" picks the app to record (recordings made from here are
 * published through the circle list), "录屏文件" opens the saved recordings. Opened with the extra
 * "action_open_file_manager" it goes straight on to the recordings.
 */
public class RecordHomeFragment extends Fragment implements View.OnClickListener {

    private SelectDialog selectDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tool_recorder_fragment_home, container, false);
        view.findViewById(R.id.record_start).setOnClickListener(this);
        view.findViewById(R.id.record_files).setOnClickListener(this);
        if (savedInstanceState == null && getActivity().getIntent().hasExtra("action_open_file_manager")) {
            startActivity(new Intent(getActivity(), RecordFileListActivity.class));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_start:
                showRecordSelectDialog();
                break;
            case R.id.record_files:
                startActivity(new Intent(getActivity(), RecordFileListActivity.class));
                break;
        }
    }

    /**
     * Any recording still running is stopped first, so only one float activity exists. The dialog
     * lives on the application context, so it gets a toast window.
     */
    private void showRecordSelectDialog() {
        if (!MIUIUtils.isMiuiFloatWindowOpAllowed(getActivity())) {
            ToastUtil.showToast(getActivity(), "请前往\"我-录屏设置\"开启权限");
            return;
        }
        if (YXQApplication.getInstance().getFloatActivity() != null) {
            YXQApplication.getInstance().getFloatActivity().stopRecord();
            YXQApplication.getInstance().setFloatActivity(null);
        }
        if (selectDialog == null) {
            selectDialog = new SelectDialog.Builder(YXQApplication.getInstance(), "action_record_from_tool")
                    .setCloseButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            selectDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        selectDialog.show();
    }
}
