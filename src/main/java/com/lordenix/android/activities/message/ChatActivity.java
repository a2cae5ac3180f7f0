/*
 * A one-to-one chat screen that shows, sends and stores text and picture messages between the
 * logged-in member and a target member. It starts by registering with EventBus, binding the
 * picture-upload service and reading the target from the intent, then loads history. Server pages
 * and pushed new messages are saved to the local store first, and the list is then refilled from
 * that store by getLocalData, which moves to a background thread and then to the UI thread through
 * dealData. Picture sends are shown and saved locally at once, uploaded through the bound service,
 * and confirmed by a ChatSendPicSuccessModel event. The threads share pageNo, lastTime and
 * oldestTime.
 */
package com.lordenix.android.activities.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.PublishPhotoGridActivity;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.ChatAdapter;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.models.ChatMessageItem;
import com.lordenix.android.models.ChatSendPicSuccessModel;
import com.lordenix.android.models.HomeDealMessageItem;
import com.lordenix.android.models.MessageEntity;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.PushMessageItem;
import com.lordenix.android.models.request.ChatSendRequest;
import com.lordenix.android.models.response.SendMessageResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.ChatSendPicsService;
import com.lordenix.android.widgets.DealMessageDialog;
import com.lordenix.android.widgets.autoLinkTextview.AutoLinkTool;
import com.lordenix.android.widgets.message.ChatListView;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.ChatInputLayout;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_chat_new)
public class ChatActivity extends BaseActivity implements ChatListView.IXListViewListener, ChatAdapter.onRootLongClickListener, AbsListView.OnScrollListener, ChatInputLayout.OnShowSoftInputListener {
    @ViewById
    ChatListView chatLv;
    @ViewById
    RelativeLayout layout_head;
    @ViewById
    ChatInputLayout softinputLayout;
    @ViewById
    ImageButton doBack;
    @ViewById
    TextView titleTv;
    @ViewById
    ImageView progress;

    private ChatAdapter adapter;
    /**
     * Five minutes in milliseconds (300000). A message gets a time header only when it arrives
     * more than this long after the message before it.
     */
    private final long LIMIT = 1000 * 60 * 5;
    /**
     * When this is 1, getLocalData loads only the messages the logged-in member sent to the
     * target. Otherwise it loads both directions.
     */
    private int ifScreen = 0;
    private ArrayList<ChatMessageItem> array = new ArrayList<>();
    /**
     * Count of 10-row pages currently loaded from the local store. Server callbacks undo their own
     * increment before getLocalData adds one back, so the loaded window stays the same size.
     */
    protected int pageNo = 0;
    /**
     * The first server history request is sent without the oldestTime cursor. Later requests
     * include it.
     */
    private boolean ifFirstIn = true;
    /**
     * Makes sure the offline toast in onRefresh appears only once per screen.
     */
    private boolean hasShowInfo = false;
    /**
     * Receive time of the newest known message, or -1 before any is known. It is the cursor for
     * getNewMessage and the reference time for the header of a new send.
     */
    private long lastTime = -1l;
    /**
     * Receive time used as the cursor when getChatData asks the server for older pages.
     */
    private long oldestTime = -1l;
    private int targetMemberId;
    private int memberId;
    private String targetMemberName;
    /**
     * Makes updateData take lastTime from the first server page only.
     */
    private boolean ifSetLastTime = true;
    private int scrolledX;
    private int scrolledY;
    /**
     * Upload key fetched by getQiNiuSecretKey. It is passed to the binder when the binder is
     * already connected at that moment.
     */
    private String secretKey;
    /**
     * Most recent item added by sendData. The text-send callback writes the server id and time
     * into whatever item this holds when the reply arrives.
     */
    private ChatMessageItem newSendItem;
    private String targetHeadUrl;
    /**
     * Photos the picker marked as chat-selected in its last successful result. sendPics consumes
     * them.
     */
    private ArrayList<PublishPhotoItem> pics = new ArrayList<>();
    /**
     * Stays null until onServiceConnected runs. While it is null, picture uploads and resends are
     * skipped.
     */
    private ChatSendPicsService.NatureBinder natureBinder;

    @Click(R.id.doBack)
    void doBack() {
        // Closes the soft keyboard before finishing so it does not stay open over the previous
        // screen.
        KeyBoardUtils.closeKeybord(softinputLayout.getEditText(), this);
        finish();
    }

    private void connectToService() {
        Intent intent = new Intent(this, ChatSendPicsService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later and
        // asynchronously in serviceConnection.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @AfterViews
    void init() {
        // Registration comes first so push and upload events can reach the onEvent methods.
        // initData must run before onRefresh because the queries need targetMemberId and ifScreen.
        // setupViews must also run first because getLocalData reads adapter.getCount().
        EventBus.getDefault().register(this);
        connectToService();
        setImmerseLayout();//半透明化状态栏
        initData();
        setupViews();
        //开始加载动画
        ToolUtils.startAnimation(progress, R.drawable.loading_gray);
        onRefresh();
        // Runs in parallel with history loading. If the service binds after the reply, the key is
        // only kept in secretKey.
        getQiNiuSecretKey();
    }

    private void setupViews() {
        chatLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the keyboard, or the input layout's panel when showWhat
                // equals 16. Returning false lets the list still scroll.
                if (softinputLayout.getIsKeyboardShow() || softinputLayout.getShowWhat() == 16) {
                    softinputLayout.setIsKeyboardShow(false);
                    softinputLayout.hideKeyBoardView();
                }
                return false;
            }
        });
        // Pull gestures are turned off. Older pages load instead from onScrollStateChanged when
        // the list settles at its top.
        chatLv.setPullRefreshEnable(false);
        chatLv.setPullLoadEnable(false);
        chatLv.setXListViewListener(this);
        chatLv.setOnScrollListener(this);
        adapter = new ChatAdapter(this, array);
        adapter.setLongClickListener(ChatActivity.this);
        chatLv.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            chatLv.setSelection(adapter.getCount() - 1);
        }
        softinputLayout.setOnShowSoftInputListener(ChatActivity.this);
        softinputLayout.setOnSendClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = softinputLayout.getEditText().getText().toString().trim();
                // Type 31 is text. It is both shown in the list and posted to the server.
                sendData(31, message, 0, 0, true, true);
            }
        });

        softinputLayout.getEditText().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch, click and focus on the input box each scroll to the newest message, so it
                // stays visible when the keyboard opens.
                scrollToBottomListItem();
                return false;
            }
        });

        softinputLayout.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToBottomListItem();
            }
        });

        softinputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottomListItem();
                }
            }
        });

        softinputLayout.setOnOtherBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this,
                        PublishPhotoGridActivity.class);
                intent.putExtra("caption", "");
                intent.putExtra("showViewType", 4);
                // Request code 2001 is matched in onActivityResult, which reads the picks from
                // Bimp.selectedPhotoList.
                startActivityForResult(intent, 2001);
            }
        });
    }

    /**
     * @param type              消息类型（31为文字，32为图片）
     * @param message
     * @param ifSendToServer    是否发送到服务器
     * @param ifAddToList       是否添加到列表
     */
    private void sendData(int type, String message, int width, int height, boolean ifSendToServer, boolean ifAddToList) {
        // Nothing happens when isLogin() is false. The checks below run in order: network (text
        // only), empty content, then list insertion and/or server post.
        if (!isLogin())
            return;

        // Only text is blocked while offline. Pictures continue because they are shown locally and
        // uploaded separately by the service.
        if (!DeviceUtils.CheckNetwork(ChatActivity.this)) {
            if (type == 31) {
                ToastUtil.show(ChatActivity.this, R.string.error_msg);
                return;
            }
        }

        // The text was trimmed by the caller, so whitespace-only input lands here, and the box is
        // cleared.
        if (StringUtils.isEmpty(message)) {
            if(type == 31) {
                softinputLayout.getEditText().setText("");
            }
            return;
        }
        // Sending into a conversation clears its deleted flag in the conversation record.
        removeDeleteStatus();
        if (type == 31) {
            softinputLayout.getEditText().setText("");
            MobclickAgent.onEvent(ChatActivity.this, "lt-fswz");
        }
        if (!ifSendToServer && ifAddToList){
            L.e("不发送到服务器，添加到列表");
        }

        // Time headers are recomputed for the whole list with the LIMIT rule. For example, items
        // at 10:00, 10:03 and 10:09 get headers at 10:00 and 10:09, because 6 minutes is more than
        // 5 and 3 minutes is not. The 10:03 item gets an empty header.
        if (ifAddToList) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (i == 0) {
                    adapter.getData().get(i).setShowTime(TimeUtils.getChatShowTime(adapter.getData().get(i).getReceiveTime(), 0));
                } else {
                    if (adapter.getData().get(i).getReceiveTime() - adapter.getData().get(i - 1).getReceiveTime() - LIMIT > 0) {
                        adapter.getData().get(i).setShowTime(TimeUtils.getChatShowTime(adapter.getData().get(i).getReceiveTime(), 0));
                    } else {
                        adapter.getData().get(i).setShowTime("");
                    }
                }
            }
            long currentT = System.currentTimeMillis();
            L.e("添加到列表显示");
            ChatMessageItem newMsg = new ChatMessageItem();
            newMsg.setMessageType(type);//messageType 31为文字，32为图片
            newMsg.setContent(message);
            newMsg.setRegularContent(AutoLinkTool.getRegularChatContent(this, message));
            newMsg.setLoginMemberId(UserUtil.getMemberId());
            // imgUri is built from the message text for both types. dealPath keeps a file URI
            // whose path contains "storage" and otherwise rewrites it.
            newMsg.setImgUri(new Uri.Builder().scheme("file").path(message).build().toString());
            newMsg.setImgUri(dealPath(newMsg.getImgUri()));
            newMsg.setWidth(width);
            newMsg.setHeight(height);
            newMsg.setHeaderUrl(UserUtil.getHeaderUrl());

            // With lastTime still -1, any current clock value is far past LIMIT, so the first send
            // always gets a header.
            if (currentT - lastTime - LIMIT > 0) {
                newMsg.setShowTime(TimeUtils.getChatShowTime(currentT, 0));
            } else {
                newMsg.setShowTime("");
            }
            newMsg.setReceiveTime(currentT);
            newMsg.setReceiveMemberId(targetMemberId);
            newMsg.setSenderMemberId(UserUtil.getMemberId());
            // Type codes are 0 for own text, 1 for own picture, 2 for received text and 3 for
            // received picture. A picture is marked sent and saved immediately with a clock-based
            // temporary id, so a reload from the local store includes it before the upload
            // finishes. Text is saved only in the server callback.
            if (type == 31) {
                newMsg.setType(0);//type 0为自己发的
            }else if (type == 32) {
                newMsg.setType(1);
                newMsg.setSended(1);
                newMsg.setMessageId(System.currentTimeMillis());
                L.e("保存到数据库时的宽高：" + newMsg.getWidth() + " " + newMsg.getHeight());
                newMsg.save();
            }
            newSendItem = newMsg;
            adapter.upDateMsg(newMsg);
            lastTime = currentT;//时间要加在消息加入以后，因为计算添加显示的时间时使用了此时间的前一条
            scrollToBottomListItem();
        }

        if (ifSendToServer) {
            Callback<SendMessageResponse> callback = new Callback<SendMessageResponse>() {
                @Override
                public void success(SendMessageResponse data, Response response) {
                    // Retcode "100" counts as success. The server id and timestamp replace the
                    // local values, and only then is the text item written to the local store.
                    if (data.getRetCode().equals("100")) {
                        if (data.getResult() != null) {
                            lastTime = data.getResult().getTimestamp();
                            int id = data.getResult().getID();
                            newSendItem.setMessageId(id);
                            newSendItem.setReceiveTime(lastTime);
                            newSendItem.save();
                            L.e("上传的key：" + JsonUtil.jsonFromObject(response.getHeaders()));
                        }
                    }
                    hideRefresh();
                }

                @Override
                public void failure(RetrofitError error) {
                    hideRefresh();
                }
            };
            // When sendPics adds a picture to the list it passes ifSendToServer false, so this
            // request is built only for calls that ask for it.
            ChatSendRequest request = new ChatSendRequest();
            request.setMessageType(type);
            request.setWidth(width);
            request.setHeight(height);
            request.setMessage(message);
            request.setMemberId(UserUtil.getMemberId());
            request.setTargetMemberId(targetMemberId);
            RetrofitFactory.getService(this).chat(request, callback);
        }
    }

    private void initData() {
        // Extras are required. Without them the screen shows a toast and finishes.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            targetMemberId = bundle.getInt("targetMemberId");
            targetMemberName = bundle.getString("targetMemberName");
            targetHeadUrl = bundle.getString("headerUrl");
            titleTv.setText(StringUtils.noNull(targetMemberName));
            titleTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doBack();
                }
            });
            // memberId is cached once here and compared with senderMemberId to decide which items
            // are the member's own.
            memberId = UserUtil.getMemberId();
            ifScreen = bundle.getInt("ifScreen");
            // A missing ifScreen extra reads as 0. The stored conversation record's screened flag
            // then decides instead, and a lookup error leaves it at 0.
            if (ifScreen == 0) {
                try {
                    List<HomeDealMessageItem> dItems = HomeDealMessageItem.find(HomeDealMessageItem.class, "conversationId=? and loginMemberId=?",
                            ToolUtils.getConversationId(targetMemberId, UserUtil.getMemberId()), String.valueOf(UserUtil.getMemberId()));
                    if (dItems.size() > 0) {
                        HomeDealMessageItem tempDItem = dItems.get(0);
                        ifScreen = tempDItem.getIfScreened();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.show(ChatActivity.this, "数据异常");
            finish();
        }
    }

    /**
     * EventBus finds onEvent methods by name and delivers on the posting thread, so the list work
     * is moved to a background thread.
     */
    public void onEvent(ChatSendPicSuccessModel model) {
        dealEvent(model);
    }

    @Background
    void dealEvent(ChatSendPicSuccessModel model) {
        // Finds the first list item whose content equals the upload key. It copies in the final id
        // and sent state, advances lastTime, schedules a UI refresh and saves the item.
        if (adapter.getData().size() > 0) {
            for (ChatMessageItem item : adapter.getData()) {
                if (item.getContent() != null) {
                    if (item.getContent().equals(model.getKey())) {
                        item.setMessageId(model.getMessageId());
                        item.setSended(model.getSended());
                        lastTime = model.getLastTime();
                        refreshData();
                        item.save();
                        break;
                    }
                }
            }
        }
    }

    @UiThread
    void refreshData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Any pushed message of type 31 or 32 triggers a fetch of newer messages. The sender is not
     * filtered here.
     */
    public void onEvent(PushMessageItem data) {
        L.e("ChatActivity onEvent 收到的数据：" + data);
        if (null != data) {
            if (null != data.getData()) {
                int msgType = data.getData().getMsgType();
                if (msgType == 31 || msgType == 32) {
                    getNewMessage();
                }
            }
        }
    }

    private void getNewMessage() {
        // Offline, a toast is shown and nothing is fetched, not even from the local store.
        if (!DeviceUtils.CheckNetwork(ChatActivity.this)) {
            ToastUtil.show(ChatActivity.this, R.string.error_msg);
            return;
        }
        Callback<MessageEntity> callback = new Callback<MessageEntity>() {
            @Override
            public void success(MessageEntity data, Response response) {
                if (data.getRetCode().equals("100")) {
                    if (data.getResult() != null) {
                        if (data.getResult().size() > 0) {
                            dealNewData(data);
                        } else {
                            hideRefresh();
                        }
                    } else {
                        hideRefresh();
                    }
                } else {
                    hideRefresh();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideRefresh();
                // The decrement balances the increment inside getLocalData. The local window is
                // reloaded at the same size and scrolled to the bottom.
                if (pageNo > 0) {
                    pageNo--;
                }
                getLocalData(true);
            }
        };
        // Asks for page 1 with size 10, passing lastTime as the cursor.
        RetrofitFactory.getService(this).chatList(1, 10, UserUtil.getMemberId(), targetMemberId, lastTime, callback);
    }

    @Background
    void dealNewData(MessageEntity data) {
        // lastTime moves to the receive time of the last element of the server result. The next
        // push fetch continues from there.
        lastTime = data.getResult().get(data.getResult().size() - 1).getReceiveTime();
        List<ChatMessageItem> result = data.getResult();
        // Each item is classified with the same type codes as sendData and written to the local
        // store. The list is then refilled from that store, so it includes the newly saved rows.
        for (ChatMessageItem item : result) {
            if (item.getSenderMemberId() == memberId) {
                if (item.getMessageType() == 31) {
                    item.setType(0);//type 0为自己发的
                } else if (item.getMessageType() == 32) {
                    item.setType(1);
                    item.setImgUri(StringUtils.getPicHttpUrl(item.getContent()));
                }
            } else {
                if (item.getMessageType() == 31) {
                    item.setType(2);
                } else if (item.getMessageType() == 32) {
                    item.setType(3);
                    item.setImgUri(StringUtils.getPicHttpUrl(item.getContent()));
                }
            }
            item.setImgUri(dealPath(item.getImgUri()));
            item.setLoginMemberId(UserUtil.getMemberId());
            item.setRegularContent(AutoLinkTool.getRegularChatContent(this, item.getContent()));
            item.save();
        }
        // For example, with pageNo at 3 it drops to 2, and getLocalData raises it back to 3 and
        // queries 30 rows.
        if (pageNo > 0) {
            pageNo--;
        }
        getLocalData(true);
    }

    @UiThread
    void showNewData(List<ChatMessageItem> ar) {
        adapter.setmMsgList(ar);
        chatLv.stopRefresh();
        scrollToBottomListItem();
    }

    private void getChatData() {
        if (!DeviceUtils.CheckNetwork(ChatActivity.this)) {
            ToastUtil.show(ChatActivity.this, R.string.error_msg);
            return;
        }
        // The increment comes before the request, so the requested server page is one past the
        // loaded local pages. At start, pageNo goes from 0 to 1.
        pageNo++;
        Callback<MessageEntity> callback = new Callback<MessageEntity>() {
            @Override
            public void success(MessageEntity data, Response response) {
                if (data.getRetCode().equals("100")) {
                    if (data.getResult() != null) {
                        if (data.getResult().size() > 0) {
                            saveData(data.getResult());
                        } else {
                            // An empty page undoes the increment and stops the indicators without
                            // touching the list.
                            if (pageNo > 0) {
                                pageNo--;
                            }
                            hideRefresh();
                            ToolUtils.stopAnimation(progress);
                        }
                    } else {
                        // A missing result, a non-"100" code or a network failure all undo the
                        // increment and fall back to the local store without scrolling.
                        hideRefresh();
                        if (pageNo > 0) {
                            pageNo--;
                        }
                        getLocalData(false);
                    }
                } else {
                    hideRefresh();
                    if (pageNo > 0) {
                        pageNo--;
                    }
                    getLocalData(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.e("chat_list failure");
                hideRefresh();
                if (pageNo > 0) {
                    pageNo--;
                }
                getLocalData(false);
            }
        };

        if (ifFirstIn) {
            ifFirstIn = false;//第一次进来
            RetrofitFactory.getService(this).chatList(pageNo, 1, UserUtil.getMemberId(), targetMemberId, callback);
        } else {
            RetrofitFactory.getService(this).chatList(pageNo, 1, UserUtil.getMemberId(), targetMemberId, oldestTime, callback);
        }
    }

    @Background
    void saveData(ArrayList<ChatMessageItem> result) {
        // The caller passes only non-empty results. Each item is checked against the stored row
        // with the same messageId, so a message the member deleted locally stays flagged and
        // remains hidden by getLocalData's ifDeleted = 0 filter.
        if (result != null && result.size() > 0) {
            for (ChatMessageItem item : result) {
                try {
                    List<ChatMessageItem> dItems = ChatMessageItem.find(ChatMessageItem.class, "messageId=?",
                            String.valueOf(item.getMessageId()));
                    if (dItems.size() > 0) {
                        ChatMessageItem tempDItem = dItems.get(0);
                        if (tempDItem.getIfDeleted() == 1) {
                            item.setIfDeleted(1);//已删除的设置为此状态
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Message types other than 31 and 32 are shown as text of the matching side, with
                // placeholder content.
                if (item.getSenderMemberId() == memberId) {
                    if (item.getMessageType() == 31) {
                        item.setType(0);//type 0为自己发的
                    } else if (item.getMessageType() == 32) {
                        item.setType(1);
                        item.setImgUri(StringUtils.getPicHttpUrl(item.getContent()));
                    } else {
                        item.setType(0);//type 0为自己发的
                        item.setContent("【未知消息类型，请升级新版查看】");
                    }
                } else {
                    if (item.getMessageType() == 31) {
                        item.setType(2);
                    } else if (item.getMessageType() == 32) {
                        item.setType(3);
                        item.setImgUri(StringUtils.getPicHttpUrl(item.getContent()));
                    } else {
                        item.setType(2);
                        item.setContent("【未知消息类型，请升级新版查看】");
                    }
                }
                item.setImgUri(dealPath(item.getImgUri()));
                item.setLoginMemberId(UserUtil.getMemberId());
                item.setRegularContent(AutoLinkTool.getRegularChatContent(this, item.getContent()));
                item.save();
            }
        }
        updateData(result);
    }

    @UiThread
    void updateData(ArrayList<ChatMessageItem> result) {
        // lastTime is taken from the first element of the first server page only. oldestTime is
        // taken from the last element of every page and becomes the next paging cursor.
        if (ifSetLastTime) {
            ifSetLastTime = false;
            lastTime = result.get(0).getReceiveTime();
        }
        oldestTime = result.get(result.size() - 1).getReceiveTime();
        if (pageNo > 0) {
            pageNo--;
        }
        getLocalData(false);
    }

    @Override
    public void onChatLongClick(final int position) {
        // The position is kept so the dialog handler knows which item to copy or delete.
        currentDealPosition = position;
        showDealMessageDialog(adapter.getData().get(position).getMessageType());
    }

    @Override
    public void onResendClick(int position) {
        // Resends the stored local file under a fresh random key. inJustDecodeBounds reads only
        // the image header, so outWidth and outHeight are filled without allocating a bitmap.
        if (null != natureBinder) {
            natureBinder.setTargetMemberId(targetMemberId);
            natureBinder.setTargetHeadUrl(targetHeadUrl);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(adapter.getData().get(position).getContent(), options);
            String fileName = UUID.randomUUID().toString();
            natureBinder.uploadData(new File(adapter.getData().get(position).getContent()), fileName, options.outWidth, options.outHeight);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrolledX = chatLv.getScrollX();
                scrolledY = chatLv.getScrollY();
                // When the list comes to rest with its first row visible, onRefresh loads an older
                // page.
                if (chatLv.getLastVisiblePosition() == chatLv.getCount() - 1) {
                }
                if (chatLv.getFirstVisiblePosition() == 0) {
                    onRefresh();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onShowSoftInput() {
        scrollToBottomListItem();
    }

    private void hideRefresh() {
        chatLv.stopRefresh();
    }

    @Override
    protected void onDestroy() {
        Bimp.clearChatSelectedPhotoList();
        pageNo = 0;
        getChatData();
        softinputLayout.hideKeyBoardView();
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Offline, the list loads from the local store alone, and the toast appears only on the
        // first such call.
        if (!DeviceUtils.CheckNetwork(ChatActivity.this)) {
            if (!hasShowInfo) {
                hasShowInfo = true;
                ToastUtil.show(ChatActivity.this, R.string.error_msg);
            }
            getLocalData(false);
        } else {
            getChatData();
        }
    }

    @Background
    void getLocalData(boolean ifScrollToBottom) {
        // The increment comes first, so the limit "0,pageNo*10" grows by 10 rows per call. For
        // example, pageNo 2 gives "0,20", the 20 newest non-deleted rows, because the order is
        // receiveTime desc.
        pageNo++;
        List<ChatMessageItem> result = null;
        // Both queries are restricted to the logged-in member's rows and to ifDeleted = 0. The
        // screened query keeps only rows the logged-in member sent to the target.
        if (ifScreen == 1) {//已屏蔽的联系人
            result = ChatMessageItem.find(ChatMessageItem.class, "(receiveMemberId = ? and senderMemberId = ?) and loginMemberId = ? and ifDeleted = ?",
                    new String[]{String.valueOf(targetMemberId), String.valueOf(memberId), String.valueOf(UserUtil.getMemberId()), "0"},
                    "", "receiveTime desc", "0," + pageNo * 10);
        } else {
            result = ChatMessageItem.find(ChatMessageItem.class, "((receiveMemberId = ? and senderMemberId = ?) or (senderMemberId = ? and receiveMemberId = ?)) and " +
                            "loginMemberId = ? and ifDeleted = ?",
                    new String[]{String.valueOf(targetMemberId), String.valueOf(memberId), String.valueOf(targetMemberId),
                            String.valueOf(memberId), String.valueOf(UserUtil.getMemberId()), "0"},
                    "", "receiveTime desc", "0," + pageNo * 10);
        }
        MyComparator myComparator = new MyComparator();
        // The rows are re-sorted into ascending time order for display, oldest at the top.
        Collections.sort(result, myComparator);//排序
        // The count before replacement lets dealData keep the reader near the rows they were
        // looking at.
        int oldPosition = adapter.getCount();
        for (int i = 0; i < result.size(); i++) {
            // The first row always gets a header. Each later row gets one only when the gap to the
            // previous row exceeds LIMIT.
            if (i == 0) {
                result.get(i).setShowTime(TimeUtils.getChatShowTime(result.get(i).getReceiveTime(), 0));
            } else {
                if (result.get(i).getReceiveTime() - result.get(i - 1).getReceiveTime() - LIMIT > 0) {
                    result.get(i).setShowTime(TimeUtils.getChatShowTime(result.get(i).getReceiveTime(), 0));
                } else {
                    result.get(i).setShowTime("");
                }
            }
            result.get(i).setRegularContent(AutoLinkTool.getRegularChatContent(this, result.get(i).getContent()));
        }
        if (null != result && result.size() > 0) {
            oldestTime = result.get(result.size() - 1).getReceiveTime();
        }
        dealData(result, oldPosition, ifScrollToBottom);
    }

    @UiThread
    void dealData(final List<ChatMessageItem> result, final int oldPosition, final boolean ifScrollToBottom) {
        // The 300 ms delay postpones the swap. The Handler is created on the UI thread, so the
        // runnable also runs there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.setmMsgList(result);
                chatLv.stopRefresh();
                // For example, when 10 rows were shown and 20 are now loaded, the selection goes
                // to 20 - 10 + 1 = 11, near the previously topmost row rather than the top.
                chatLv.setSelection(adapter.getCount() - oldPosition + 1);
                if (ifScrollToBottom) {
                    scrollToBottomListItem();
                }
                ToolUtils.stopAnimation(progress);
            }
        }, 300L);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo picker's request code 2001 is handled.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                L.e("图片数据：" + JsonUtil.jsonFromObject(Bimp.selectedPhotoList));
                pics.clear();
                // Only photos carrying the chat-selected flag are sent.
                for (PublishPhotoItem item : Bimp.selectedPhotoList) {
                    if (item.isChatSelected) {
                        if (item.getWidth() != 0 && item.getHeight() == 0) {
                        }
                        pics.add(item);
                    }
                }
                //删除掉不显示在视图上的图片
                try {
                    ArrayList<String> toDelete = new ArrayList();
                    // Unselected entries are removed from the shared selection by image path, or
                    // by thumbnail path when there is none. Chat flags on the remaining entries
                    // are cleared so the next pick starts fresh. Errors are printed and ignored,
                    // and sendPics still runs.
                    for (PublishPhotoItem item : Bimp.selectedPhotoList) {
                        if (!item.isSelected) {
                            toDelete.add(item.getImagePath() != null ? item.getImagePath() : item.getThumbnailPath());
                        } else {
                            if (item.isChatSelected) {
                                item.setIsChatSelected(false);
                            }
                        }
                    }
                    if (toDelete.size() > 0) {
                        for (String path : toDelete) {
                            Bimp.removeSelectedPhotoList(path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendPics();

            } else {
                try {
                    // On cancel, the same cleanup runs without sending anything.
                    if (resultCode == RESULT_CANCELED && Bimp.selectedPhotoList.size() > 0) {
                        ArrayList<String> toDelete = new ArrayList();
                        for (PublishPhotoItem item : Bimp.selectedPhotoList) {
                            if (item.isChatSelected) {
                                item.setIsChatSelected(false);
                            }
                            if (!item.isSelected) {
                                toDelete.add(item.getImagePath() != null ? item.getImagePath() : item.getThumbnailPath());
                            }
                        }
                        for (String path : toDelete) {
                            Bimp.removeSelectedPhotoList(path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendPics() {
        removeDeleteStatus();
        for (int i = 0; i < pics.size(); i++) {
            String fileName = UUID.randomUUID().toString();
            PublishPhotoItem item = pics.get(i);
            String filePath = "";
            // The file to send is, in order of preference, a prepared send path, the uncompressed
            // image for imgType 4, or a compressed copy.
            if (!StringUtils.isEmpty(item.getSendPath())) {
                filePath = item.getSendPath();
            } else if (item.getImgType() == 4) {//不压缩处理的数据
                filePath = Bimp.getimageWithoutCompress(item.getImagePath());
            } else {
                //压缩处理后的图片
                filePath = Bimp.getimage(item.getImagePath());
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Decoding bounds only fills outWidth and outHeight. When decoding fails these stay
            // non-positive, so the list entry falls back to 199 by 327.
            BitmapFactory.decodeFile(filePath, options);
            item.setWidth(options.outWidth);
            item.setHeight(options.outHeight);
            if(item.getWidth() > 0 && item.getHeight() > 0) {
                // Each picture is added to the list and saved locally but not posted here. The
                // upload goes through the bound service with the measured width and height.
                sendData(32, filePath, item.getWidth(), item.getHeight(), false, true);
            }else {
                sendData(32, filePath, 199, 327, false, true);
            }
            if(null != natureBinder) {
                natureBinder.setTargetMemberId(targetMemberId);
                natureBinder.setTargetHeadUrl(targetHeadUrl);
                natureBinder.uploadData(new File(filePath), fileName, item.getWidth(), item.getHeight());
            }
            MobclickAgent.onEvent(this, "lt-fstp");
        }
    }

    private String dealPath(String filePath) {
        // The path is returned unchanged unless it contains "file:" but not "storage". In that
        // case, only the text between the first and second colon goes to getPicHttpUrl. For
        // example, "file:/a/b.jpg" becomes getPicHttpUrl("/a/b.jpg").
        if (!StringUtils.isEmpty(filePath)) {
            if (filePath.contains("file:")) {
                if (!filePath.contains("storage")) {
                    return StringUtils.getPicHttpUrl(filePath.split(":")[1]);
                } else {
                    return filePath;
                }
            } else {
                return filePath;
            }
        } else {
            return filePath;
        }
    }

    private void removeDeleteStatus() {
        try {
            // The conversation is found by the id that ToolUtils derives from the two members,
            // together with the login member. Only the first match is updated, and a lookup error
            // is printed and ignored.
            List<HomeDealMessageItem> dItems = HomeDealMessageItem.find(HomeDealMessageItem.class, "conversationId=? and loginMemberId=?",
                    ToolUtils.getConversationId(targetMemberId, UserUtil.getMemberId()), String.valueOf(UserUtil.getMemberId()));
            if (dItems.size() > 0) {
                HomeDealMessageItem tempDItem = dItems.get(0);
                tempDItem.setIfDeleted(0);
                tempDItem.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadData(File bitmap, String strKey, final int index) {
        final String key = strKey;
        String token = secretKey;
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(bitmap, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        if (info != null && !"".equals(info)) {
                            if (info.statusCode == 200) {
                                sendData(32, key, 327, 199, true, false);
                                L.i("--------qiniu----200------", info.toString());
                            } else {
                                L.i("--------qiniu----!200------", info.toString());
                            }
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                L.i("qiniu----------", key + ": " + percent);
                            }
                        }, null));
    }

    /**
     * Orders messages by receive time compared as decimal strings. This agrees with numeric order
     * while both times have the same number of digits; for example, "1500000000000" sorts before
     * "1500000060000".
     */
    private class MyComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            ChatMessageItem lhsItem = (ChatMessageItem) lhs;
            ChatMessageItem rhsItem = (ChatMessageItem) rhs;
            String lKey = String.valueOf(lhsItem.getReceiveTime());
            String rKey = String.valueOf(rhsItem.getReceiveTime());
            return lKey.compareTo(rKey);
        }
    }

    /**
     * Only the connect event is handled. natureBinder keeps its last value after a disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            natureBinder = (ChatSendPicsService.NatureBinder) service;
            L.e("ChatActivity 绑定成功");
        }
    };

    private void getQiNiuSecretKey() {
        RetrofitFactory.getService(this).getQiNiuSecretKey(new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                // Gson parses an untyped body into a LinkedTreeMap, from which the "secretKey"
                // entry is read. On failure, secretKey stays as it was.
                LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) object;
                secretKey = map.get("secretKey");
                if (null != natureBinder) {
                    natureBinder.setQiniuSecretKey(secretKey);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * 删除、复制弹框
     */
    DealMessageDialog sDialog;
    /**
     * The message type and list position of the item chosen by a long press. The dialog's messages
     * are applied to them in handler.
     */
    private int currentDealMsgType = 0;
    private int currentDealPosition = 0;
    private void showDealMessageDialog(final int messageType) {
        currentDealMsgType = messageType;
        // The dialog is created once and reused, and it reports choices through handler.
        if (null == sDialog) {
            sDialog = new DealMessageDialog(this, handler);
        }
        // Text gets copy and delete options. Pictures get only delete, with a shorter height, and
        // other types show no dialog.
        if (messageType == 31) {
            sDialog.setChatDealData("复制", "删除");
            sDialog.show();
            //dealDialog必须要show出来才能设置长宽
            sDialog.getWindow().setLayout((int) this.getResources().getDimension(R.dimen.msg_deal_dialog_weight),
                    (int) this.getResources().getDimension(R.dimen.msg_deal_dialog_height));
        } else if (messageType == 32) {
            sDialog.setChatDealData("删除");
            sDialog.show();
            sDialog.getWindow().setLayout((int) this.getResources().getDimension(R.dimen.msg_deal_dialog_weight),
                    (int) this.getResources().getDimension(R.dimen.msg_chat_deal_dialog_height));
        }
    }

    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // For text, 1001 copies the trimmed content to the clipboard and 1002 deletes. For
            // pictures, 1001 deletes. Deleting only sets ifDeleted to 1, saves the item and
            // removes it from the adapter, so later local loads skip it.
            switch (msg.what) {
                case 1001:
                    if (currentDealMsgType == 31) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("data", adapter.getData().get(currentDealPosition).getContent().trim()));
                        ToastUtil.show(ChatActivity.this, R.string.message_copied_info);
                        MobclickAgent.onEvent(ChatActivity.this, "lt-fz");
                    } else if (currentDealMsgType == 32) {
                        final ChatMessageItem item = adapter.getData().get(currentDealPosition);
                        item.setIfDeleted(1);
                        L.e("被删除的消息id：" + item.getMessageId());
                        item.save();
                        adapter.getData().remove(currentDealPosition);
                        adapter.notifyDataSetChanged();
                        MobclickAgent.onEvent(ChatActivity.this, "lt-sc");
                    }
                    break;
                case 1002:
                    if (currentDealMsgType == 31) {
                        final ChatMessageItem item = adapter.getData().get(currentDealPosition);
                        item.setIfDeleted(1);
                        L.e("被删除的消息id：" + item.getMessageId());
                        item.save();
                        adapter.getData().remove(currentDealPosition);
                        adapter.notifyDataSetChanged();
                    } else if (currentDealMsgType == 32) {

                    }
                    break;
                case 1003:
                    if (currentDealMsgType == 31) {

                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 将滚动条移到最低端
     */
    private void scrollToBottomListItem() {
        // chatLv is null until views are injected, and the null check makes the call a no-op
        // before then. The 80 ms delay lets a pending adapter update land first.
        if (null != chatLv) {
            chatLv.postDelayed(new Runnable() {

                @Override
                public void run() {
                    //有时setSelection不生效，原因可能是因为未刷新adapter，最后一条数据未显示造成的,所以adapter.getCount()+1
                    chatLv.setSelection(adapter.getCount()+1);
                }
            }, 80);
        }
    }
}
