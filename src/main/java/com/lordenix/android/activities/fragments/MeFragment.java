/*
 * Builds the personal page: it inflates the layout, wires each item view and the group-join label
 * to one shared click handler, and sends each tap to an activity launch, an analytics event or a
 * group-join intent. It registers with the default EventBus when its view is created and
 * unregisters in onDestroy. While registered, pushed message items of type 11 or 14 and the string
 * event "show_new_review_flag" turn on the received-comment reminder; tapping that item turns it
 * off and posts a string event of its own. The header is refreshed on resume and when the fragment
 * becomes visible, once the view exists.
 */
package com.lordenix.android.activities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.android.activities.SettingsActivity;
import com.lordenix.android.activities.me.MyCommentActivity_;
import com.lordenix.android.activities.me.MyLiuActivity_;
import com.lordenix.android.activities.me.ReceivedCommentListActivity_;
import com.lordenix.android.application.Constants;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.PushMessageItem;
import com.lordenix.android.tool.recorder.RecordFileListActivity;
import com.lordenix.android.tool.recorder.SettingActivity;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.CustomItemView;
import com.lordenix.android.widgets.MyselfHeaderLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate; stays null when the fragment was built with
     * the empty constructor and no arguments.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Item views are assigned in initViews, so they are null until onCreateView has run; the event
     * handlers and onClick rely on that having happened.
     */
    private CustomItemView receivedCommentLayout;
    private CustomItemView settingsLayout;
    private CustomItemView myReplyLayout;
    private CustomItemView myLiuLayout;
    private CustomItemView my_record_file_layout;
    private CustomItemView my_record_setting_layout;
    /**
     * Null before onCreateView, which is why both refresh paths check it first.
     */
    private MyselfHeaderLayout myselfHeaderLayout;
    private TextView mQQGroup;

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeFragment.
     */
    public static MeFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than fields so they survive the system recreating the
        // fragment with the empty constructor.
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created directly through the constructor has no arguments, so both params are
        // left null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_me, null);
        // Registration happens on every view creation, but unregistration only happens in
        // onDestroy.
        initData();
        initViews(layout);
        return layout;
    }

    private void initData() {

        // From here on, the onEventMainThread overloads receive matching posts delivered on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    private void initViews(View layout) {
        this.myselfHeaderLayout = (MyselfHeaderLayout) layout.findViewById(R.id.myself_header_layout);

        this.receivedCommentLayout = (CustomItemView) layout.findViewById(R.id.received_comment_layout);
        this.receivedCommentLayout.setOnClickListener(this);


        this.myLiuLayout = (CustomItemView) layout.findViewById(R.id.my_liu_layout);
        this.myLiuLayout.setOnClickListener(this);

        this.myReplyLayout = (CustomItemView) layout.findViewById(R.id.my_comment_layout);
        this.myReplyLayout.setOnClickListener(this);

        this.settingsLayout = (CustomItemView) layout.findViewById(R.id.settings_layout);
        this.settingsLayout.setOnClickListener(this);

        this.mQQGroup = (TextView)layout.findViewById(R.id.add_qq_group);
        this.mQQGroup.setOnClickListener(this);

        this.my_record_file_layout = (CustomItemView)layout.findViewById(R.id.my_record_file_layout);
        this.my_record_file_layout.setOnClickListener(this);
        this.my_record_setting_layout = (CustomItemView)layout.findViewById(R.id.my_record_setting_layout);
        this.my_record_setting_layout.setOnClickListener(this);
        // The reminder starts hidden each time the view is built; only a later event can switch it
        // on.
        this.receivedCommentLayout.showReminder(false);
    }

    /**
     * 接收到的评论更新显示
     * @param data
     */
    public void onEventMainThread(PushMessageItem data) {
        // A push with no payload is ignored, so getMsgType is never called on null.
        if(data == null || data.getData() == null){
            return;
        }
        int msgType = data.getData().getMsgType();
        // Only message types 11 and 14 light the reminder; any other type leaves it as it is.
        if(msgType == 11 || msgType == 14){
            this.receivedCommentLayout.showReminder(true);
        }
    }

    /**
     * 收到新评论标记时显示红点
     * @param data
     */
    public void onEventMainThread(String data) {
        // The string overload receives every String posted on the bus, including the one this
        // fragment posts itself, so empty strings are dropped and only the exact flag value acts.
        if(StringUtils.isEmpty(data)){
            return;
        }
        if(data.equals("show_new_review_flag")){
            this.receivedCommentLayout.showReminder(true);
        }
    }

    @Override
    public void onDestroy() {
        // Balances the register call in initData so the bus stops delivering to a destroyed
        // fragment.
        EventBus.getDefault()
                .unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, for example from a pager, so the refresh runs
        // only when the header already exists.
        if (isVisibleToUser) {
            if (myselfHeaderLayout != null) {
                myselfHeaderLayout.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming also refreshes the header, so returning from a launched activity shows current
        // data.
        if (myselfHeaderLayout != null) {
            myselfHeaderLayout.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.received_comment_layout:
                // The reminder is cleared before the list opens, and the posted string lets other
                // subscribers react to the tap; it does not match the flag this fragment listens
                // for.
                receivedCommentLayout.showReminder(false);
                EventBus.getDefault().post("mefragment_click_received_comment");
                startReceivedCommentActivity();
                break;
            case R.id.my_liu_layout:
                startMyLiuActivity();
                break;
            case R.id.my_comment_layout:
                startMyCommentActivity();
                break;
            case R.id.my_record_file_layout:
                // The record file list opens only when the application holds no float activity;
                // otherwise a short toast is shown and nothing is launched or logged.
                if(YXQApplication.getInstance().getFloatActivity() == null){
                    startRecordFileManagerActivity();
                    MobclickAgent.onEvent(getActivity(), "w-lpwj");
                }else{
                    Toast.makeText(getActivity(),"已打开录屏", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.my_record_setting_layout:
                startRecordSettingsActivity();
                MobclickAgent.onEvent(getActivity(), "w-lpsz");
                break;
            case R.id.settings_layout:
                startSettingsActivity();
                break;
            case R.id.add_qq_group:
                // The return value is ignored here; failure is already reported to the user by a
                // toast inside joinQQGroup.
                joinQQGroup(Constants.QQ_group_key);
                break;
            default:
                break;
        }
    }

    /**
     * Each launcher builds an explicit intent for one activity class; most also log an analytics
     * event after starting it.
     */
    private void startReceivedCommentActivity() {
        Intent intent = new Intent(getContext(), ReceivedCommentListActivity_.class);
        startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "w-sddpl");
    }

    private void startMyLiuActivity() {
        Intent intent = new Intent(getContext(), MyLiuActivity_.class);
        startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "w-zgdtz");
    }

    private void startSettingsActivity() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "w-sz");
    }

    /**
     * Unlike the other launchers, the two recorder launchers log nothing themselves; onClick sends
     * their events.
     */
    private void startRecordFileManagerActivity() {
        Intent intent = new Intent(getContext(), RecordFileListActivity.class);
        startActivity(intent);
    }

    private void startRecordSettingsActivity(){
        Intent intent = new Intent(getContext(), SettingActivity.class);
        startActivity(intent);
    }

    private void startMyCommentActivity() {
        Intent intent = new Intent(getContext(), MyCommentActivity_.class);
        startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "w-pldtz");
    }

    /****************
     *
     * 发起添加群流程，呼起手Q客户端申请加群
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {

        Intent intent = new Intent();
        // The key is appended unescaped to the end of an already percent-encoded query, so it must
        // already be safe to place in a URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

        // startActivity throws when no installed app handles this URI scheme; catching it turns
        // that into a false return and a toast instead of a crash.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtil.show(getContext(), R.string.no_qq_installed);
            return false;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Declared for host activities, though no code here calls it and mListener is never
         * assigned.
         */
        void onFragmentInteraction(Uri uri);
    }

}
