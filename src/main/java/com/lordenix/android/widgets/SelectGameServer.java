/*
 * Lets the user pick a network operator and a game server on two linked wheels, then type a game
 * ID of up to 16 characters in a second dialog and bind it to the account over the network. The
 * operator wheel drives the server wheel: each operator change rebuilds the server list from the
 * map, resets it to the first entry and records the choice in two String fields. The ID dialog,
 * its prompt and the typed text are created by the next button and shared through fields, so the
 * back, cancel and done clicks assume that dialog already exists. After a successful bind the
 * choice is saved through UserUtil and shown either in the caller's text views or by asking
 * UserHomeActivity to reload member info.
 */
package com.lordenix.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.UserHomeActivity;
import com.lordenix.android.models.GameServerEntity;
import com.lordenix.android.models.request.BindGameAccountRequest;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.wheel.ArrayWheelAdapter;
import com.lordenix.android.widgets.wheel.OnWheelChangedListener;
import com.lordenix.android.widgets.wheel.WheelView;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectGameServer extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    //选择网络运营商wv
    private WheelView dsgs_network_operator;
    //选择区服wv
    private WheelView dsgs_server;
    //选择好运营商和区服后的下一步按钮iv
    private ImageView dsgs_next;
    //取消按钮iv
    private ImageView dsgs_cancle;

    /**
     * Host activity, used to inflate layouts, show toasts and set the result; on a successful bind
     * it is cast to UserHomeActivity when both text views are null.
     */
    private Activity mActivity;
    /**
     * Optional views that receive the chosen server and ID; if both are null, the bind success
     * path reloads member info instead of writing to them.
     */
    private TextView mServer_tv;
    private TextView mGameId_tv;
    /**
     * Items of the operator wheel; the wheel's current index is used directly as an index into
     * this array.
     */
    private String[] mGameNetworkOperators;
    /**
     * Maps an operator name to its servers; an operator with no entry or an empty array shows a
     * single empty item.
     */
    private Map<String, String[]> mGameServers;
    /**
     * Current operator and server choice, kept up to date by updateAreas and onChanged and read
     * when binding.
     */
    private String mGameNetworkOperator;
    private String mGameServer;
    /**
     * May be null; bindGameAccount then creates one from RetrofitFactory.
     */
    private RetrofitService mRetrofitService;
    private Dialog mLoadingDialog;
    private Fragment mFragment;

    /**
     * Last text of the ID field, copied by afterTextChanged; it starts as "", so pressing done
     * without typing shows the input_not_null toast.
     */
    private String input = "";
    private TextView dbga_prompt;
    private ImageView dbga_done_iv;
    /**
     * Null until createNextDialog has run with a non-finishing activity.
     */
    private AlertDialog alertDialog;
    private String operatorServer;

    /**
     * The content view must be set before the findViewById calls, and listeners are added only
     * after initData, so the first fill of the wheels happens while no onChanged listener is
     * registered.
     */
    public SelectGameServer(Activity context, TextView server_tv, TextView gameId_tv, String[] gameNetworkOperators, Map<String, String[]> gameServers, RetrofitService retrofitService, Dialog loadingDialog, Fragment fragment) {
        super(context, R.style.select_game_server_dialog);
        this.mActivity = context;
        this.mServer_tv = server_tv;
        this.mGameId_tv = gameId_tv;
        this.mGameNetworkOperators = gameNetworkOperators;
        this.mGameServers = gameServers;
        this.mRetrofitService = retrofitService;
        this.mLoadingDialog = loadingDialog;
        this.mFragment = fragment;

        setContentView(R.layout.dialog_select_game_server);
        dsgs_network_operator = (WheelView) findViewById(R.id.dsgs_network_operator);
        dsgs_server = (WheelView) findViewById(R.id.dsgs_server);
        dsgs_next = (ImageView) findViewById(R.id.dsgs_next);
        dsgs_cancle = (ImageView) findViewById(R.id.dsgs_cancle);
        initData();
        initListener();
    }

    private void initData() {
        // The operator wheel's adapter is set once here, while updateAreas replaces the server
        // wheel's adapter on every operator change.
        dsgs_network_operator.setViewAdapter(new ArrayWheelAdapter<>(mActivity, mGameNetworkOperators));
        // 设置可见条目数量
        dsgs_network_operator.setVisibleItems(4);
        dsgs_server.setVisibleItems(4);
        updateAreas();

    }

    /**
     * Rebuilds the server wheel for the selected operator and selects its first entry. For
     * example, an operator mapped to {"s1","s2"} shows s1 and s2 and sets mGameServer to "s1"; an
     * operator with no mapping shows one empty item and sets mGameServer to "".
     */
    private void updateAreas() {
        int pCurrent = dsgs_network_operator.getCurrentItem();
        L.d("updateAreas = " + pCurrent);
        if (mGameNetworkOperators != null) {
            mGameNetworkOperator = mGameNetworkOperators[pCurrent];
        }
        L.d("mGameNetworkOperator = " + mGameNetworkOperator);
        if (mGameServers != null) {
            String[] cities = mGameServers.get(mGameNetworkOperator);
            if (cities == null || cities.length == 0) {
                // A single empty entry keeps the wheel non-empty and keeps cities[0] valid.
                cities = new String[]{""};
            }
            dsgs_server.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, cities));
            dsgs_server.setCurrentItem(0);
            mGameServer = cities[0];
        }
    }

    private void initListener() {
        dsgs_network_operator.addChangingListener(this);
        dsgs_server.addChangingListener(this);
        dsgs_next.setOnClickListener(this);
        dsgs_cancle.setOnClickListener(this);
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        L.d("oldValue = " + oldValue + " newValue = " + newValue);
        if (wheel == dsgs_network_operator) {
            updateAreas();
        } else if (wheel == dsgs_server) {
            mGameServer = mGameServers.get(mGameNetworkOperator)[newValue];
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the picker and the ID dialog, so views from both layouts are told
        // apart by id.
        switch (v.getId()) {
            case R.id.dbga_back:
                L.d("dbga_back");
                // Hiding keeps the ID dialog instance and returns the user to the wheels; the next
                // button later builds a new one.
                alertDialog.hide();
                break;
            case R.id.dbga_cancel:
                L.d("dbga_cancel");
                // Cancel in the ID dialog closes both the ID dialog and this picker.
                alertDialog.dismiss();
                //双点cancle处理
                dismiss();
                break;
            case R.id.dbga_done_iv:
                L.d("dbga_done_iv");
                // The bind request is only attempted when DeviceUtils reports a network; otherwise
                // an error toast appears.
                if (DeviceUtils.CheckNetwork(mActivity)) {
                    bindGameAccount();
                } else {
                    ToastUtil.show(mActivity, R.string.error_msg);
                }
                break;
            case R.id.dsgs_next:
                //点击next创建并显示输入游戏id的dialog
                createNextDialog();
                break;
            case R.id.dsgs_cancle:
                dismiss();
                break;
        }
    }

    /**
     * Set by bindGameAccount and read again in the success callback, where it is saved through
     * UserUtil.
     */
    int serverCode;

    /**
     * Inflates a new ID-entry layout on each call and registers this object for its back, cancel
     * and done buttons. The text watcher copies every change into input, and the dialog is shown
     * only while the activity is not finishing.
     */
    private void createNextDialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_bind_game_account, null);
        ImageView dbga_back = (ImageView) view.findViewById(R.id.dbga_back);
        dbga_back.setOnClickListener(this);
        dbga_prompt = (TextView) view.findViewById(R.id.dbga_prompt);
        ImageView dbga_cancel = (ImageView) view.findViewById(R.id.dbga_cancel);
        dbga_cancel.setOnClickListener(this);
        EditText dbga_et = (EditText) view.findViewById(R.id.dbga_et);
        //限制输入长度为16
        ToolUtils.editTextLengthFilter(mActivity, dbga_et, 16);
        dbga_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input = s.toString();
                L.d("input = " + input);
            }
        });
        dbga_done_iv = (ImageView) view.findViewById(R.id.dbga_done_iv);
        dbga_done_iv.setOnClickListener(this);
        if (!mActivity.isFinishing()) {
            alertDialog = new AlertDialog.Builder(mActivity, R.style.select_game_server_dialog).create();

            alertDialog.setView(view);
            alertDialog.setCanceledOnTouchOutside(true);
            // Keeps the soft keyboard open while the ID dialog is shown.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            alertDialog.show();
        }
    }

    /**
     * Writes the chosen operator and server, joined by a space, and the typed ID into the caller's
     * views. A length of 1 happens only when both names are empty (for example "" + " " + "" = "
     * "), and then the view is cleared.
     */
    private void setResult2Server_tv() {
        operatorServer = mGameNetworkOperator + " " + mGameServer;
        if (mServer_tv != null) {
            if (operatorServer.length() == 1) {
                mServer_tv.setText("");
            } else {
                mServer_tv.setText(operatorServer);
            }
        }
        if (mGameId_tv != null) {
            mGameId_tv.setText(input);

        }

        Intent resultIntent = null;
        // A result Intent with updateType 2 is set only for operator names that contain one of the
        // three listed substrings; for any other operator, setResult is not called.
        if (mGameNetworkOperator.contains("电信") || mGameNetworkOperator.contains("网通") || mGameNetworkOperator.contains("教育网")) {
            resultIntent = new Intent();
            resultIntent.putExtra("updateType", 2);
        }
        if (resultIntent != null) {
            mActivity.setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Checks that an ID was typed, then looks up the stored server entity by the selected server
     * name and sends its server code with the ID. The progress dialog shown before the call is
     * dismissed in each callback branch.
     */
    void bindGameAccount() {
        if (input != null && !input.isEmpty()) {
            dbga_prompt.setVisibility(View.VISIBLE);

            BindGameAccountRequest bindGameAccountRequest = new BindGameAccountRequest();
            List<GameServerEntity> gameServerEntities = GameServerEntity.find(GameServerEntity.class, "name = ?", mGameServer);
            L.d("gameServerEntities = " + gameServerEntities.toString());
            // Takes the first stored entity with this server name; an operator without servers
            // has none, and the user is asked to pick a server.
            if (gameServerEntities.isEmpty()) {
                dbga_prompt.setVisibility(View.INVISIBLE);
                ToastUtil.show(mActivity, R.string.select_game_server_title);
                return;
            }
            // Only the first matching entity's code is used when several share the same name.
            serverCode = gameServerEntities.get(0).getServerCode();
            L.d("serverCode = " + serverCode);
            bindGameAccountRequest.setServerCode(serverCode);
            bindGameAccountRequest.setGameId(input);

            if (mRetrofitService == null) {
                mRetrofitService = RetrofitFactory.getService(mActivity);
            }

            ToolUtils.showProgressDialog(mActivity, mLoadingDialog);
            mRetrofitService.bindGameAccount(bindGameAccountRequest, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    // Return code "407" turns the prompt red and shows the not-pass text, leaving
                    // the ID dialog open so the user can try another ID.
                    if ("407".equals(baseResponse.getRetCode())) {
                        dbga_prompt.setTextColor(Color.parseColor("#e15430"));
                        dbga_prompt.setText(R.string.bind_game_account_not_pass);
                        ToolUtils.dismissProgressDialog(mLoadingDialog);
                    } else if ("100".equals(baseResponse.getRetCode())) {
                        dbga_prompt.setText(R.string.bind_game_account_pass);
                        ToastUtil.show(mActivity, R.string.bind_game_account_pass);
                        UserUtil.setServerName(mGameServer);
                        UserUtil.setServerCode(serverCode);
                        UserUtil.setGameId(input);
                        //没有传入显示区服和id的控件时，由UserHomeActivity重新拉取用户信息
                        if (mServer_tv == null && mGameId_tv == null) {
                            L.d("mFragment = " + mFragment);
                            ((UserHomeActivity) mActivity).fetchMemberInfo(true);
                        } else {
                            setResult2Server_tv();
                        }

                        L.d("selectgameserver 111");
                        // Waits one second before closing the ID dialog, the picker and the
                        // progress dialog.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        L.d("selectgameserver 222");
                        alertDialog.dismiss();
                        dismiss();
                        ToolUtils.dismissProgressDialog(mLoadingDialog);
                    } else {
                        ToolUtils.dismissProgressDialog(mLoadingDialog);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ToolUtils.dismissProgressDialog(mLoadingDialog);
                    ToastUtil.show(mActivity, R.string.update_fail);
                }
            });
        } else {
            ToastUtil.show(mActivity, R.string.input_not_null);
        }
    }
}
