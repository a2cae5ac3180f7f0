/*
 * Runs a login dialog built from three stacked cards: the first offers WeChat, QQ and Weibo
 * sign-in and a link to phone login, the second takes a mobile number, and the third takes an SMS
 * code plus, for new users, a nickname. The `step` field records the top card; toLoginByPhone and
 * toThirdStep move forward, and doBack moves back one card, each switch revealed by a circular
 * animation sized from bounds captured once in onGlobalLayout. Entering 11 digits requests a code,
 * and a 4-character code either logs in at once or hands focus to the nickname field. A
 * WeakHandler drives a 60-second resend countdown through the shared NUM and pressSend fields.
 * Phone and third-party logins both finish through saveUser and doWhenLoginSuccess, which store
 * the user, post EventBus notices and dismiss the dialog.
 */
package com.lordenix.android.activities.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.android.activities.LoginAgreementActivity_;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.models.LoginEntity;
import com.lordenix.android.models.VerifyCode;
import com.lordenix.android.models.request.LoginRequest;
import com.lordenix.android.models.response.LoginResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.XEditText;
import com.lordenix.android.widgets.circualreveal.CardViewPlus;
import com.lordenix.android.widgets.circualreveal.animation.SupportAnimator;
import com.lordenix.android.widgets.circualreveal.animation.ViewAnimationUtils;
import com.lordenix.android.widgets.circualreveal.widget.RevealFrameLayout;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public class LoginDialogFragment extends DialogFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Duration in milliseconds of every circular reveal between cards.
     */
    private final int ANI_TIME = 300;

    /**
     * Nickname budget in length units; the remaining-count display and dealNickname both count a
     * Chinese character as two units, so 16 means 16 Latin or 8 Chinese characters.
     */
    private final int NICKNAME_LENGHT_LIMIT = 16;

    /**
     * Underline below the nickname row; it is shown or hidden together with nickNameRe and turns
     * red when the nickname fails validation.
     */
    View nnV;

    ImageButton btn_login_wx;//微信登录
    ImageButton btn_login_qq;//qq登录
    ImageButton btn_login_weibo;//微博登录
    TextView agreement;//用户协议
    ImageButton btn_login_top_back1;//返回
    ImageButton doClose1;//退出
    ImageButton btn_login_top_back2;//返回
    ImageButton doClose2;//退出
    ImageButton btn_login_top_back3;//返回
    ImageButton doClose3;//退出
    ImageButton doClear;//清除

    TextView loginByPhone;//手机号登录

    CardViewPlus firstRe;//第一步
    CardViewPlus secondStep;//第二步
    CardViewPlus thirdStep;//第三步

    TextView getVerifyCode;//获取验证码

    TextView commit;//确认按钮
    XEditText mobileEdi;//手机号
    EditText verifyCodeEdi;//验证码
    TextView verifyCodeInfo;//验证码提示信息
    RelativeLayout nickNameRe;//输入昵称
    EditText nickNameEdi;//昵称
    ImageButton doClearNickname;//清除

    RelativeLayout login_bottom;//第一步底部

    private View mobileBottomLine;//手机号底部线
    ImageView moIcon;//手机图标

    TextView lastNum;//昵称剩余位数
    View verifyCodeBottomLine;//验证码底部线

    ImageView verifyCodeIcon;

    ImageView nickNameIcon;

    /**
     * The backgrounds of these three images are cast to AnimationDrawable and started while a
     * request is in flight, so the layout must give them animation-list backgrounds.
     */
    ImageView mobileProgress;
    ImageView verifyCodeProgress;
    ImageView registProgress;

    /**
     * Root container whose background is swapped per card, an image on the first card and a flat
     * colour on the other two.
     */
    RevealFrameLayout rootView;

    Button next;

    Dialog loadingDialog;

    /**
     * Set from the VerifyCode reply (phone flow) or the LoginEntity (third-party flow); on the
     * code card it decides whether a complete code logs in directly or the user must also enter a
     * nickname.
     */
    private boolean isNew;//是否是新用户

    /**
     * Mobile number with spaces removed, assigned in doGetVerifyCode and reused for the masked
     * hint, the resend request and the login request.
     */
    private String myMobile;//手机号
    /**
     * Third-party account identifier taken from the OAuth or profile reply and sent as the
     * platform key.
     */
    private String uid;//第三方唯一标识

    private AppCompatActivity activity;

    private RetrofitService mBasicRetrofitService;

    /**
     * Seconds left before another code may be requested; each 1001 message decrements it and reset
     * restores 60.
     */
    int NUM = 60;//重新获取验证码时间

    private UMShareAPI mShareAPI = null;
    /**
     * Message 1001 is one countdown tick that re-posts itself every second, so a single
     * sendEmptyMessage(1001) starts the whole chain; e.g. from NUM 60 the first tick shows 59 and
     * the tick that brings NUM to 0 calls reset about 59 seconds later. Message 1002 resets
     * straight away without decrementing.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    NUM--;
                    if (NUM == 0) {
                        reset();
                    } else {
                        getVerifyCode.setText(NUM + "");
                        handler.sendEmptyMessageDelayed(1001, 1000);
                    }
                    break;
                case 1002:
                    reset();
                    break;
                default:
                    break;
            }
            // Returning false leaves the message unconsumed by this callback; all handling happens
            // above.
            return false;
        }
    });
    /**
     * Set to true whenever a countdown starts and cleared by reset.
     */
    private Boolean pressSend = false;

    /**
     * 重置
     */
    private void reset() {
        // Pending ticks are removed before NUM is restored, so a queued 1001 cannot decrement the
        // fresh 60.
        handler.removeMessages(1001);
        NUM = 60;
        getVerifyCode.setEnabled(true);
        getVerifyCode.setText("重新获取");
        getVerifyCode.setTextColor(getActivity().getResources().getColor(R.color.white));
        pressSend = false;
    }

    /**
     * Builds the dialog with no arguments; a follow-up message can be supplied through setMessage.
     */
    public static LoginDialogFragment newInstance() {
        LoginDialogFragment lg = new LoginDialogFragment();
        return lg;
    }

    /**
     * Stores text that sendData posts on EventBus after a successful login, in addition to the
     * fixed success event.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    private String message;

    /**
     * The cast makes an AppCompatActivity host a precondition; the stored reference serves toasts,
     * keyboard calls, the Retrofit service and the share SDK.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    /**
     * True outside the KitKat range; in that case each card switch also recolours the dialog
     * window, while on KitKat only rootView is recoloured because translucent bars are set
     * instead.
     */
    private boolean ifLl = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Panning rather than resizing keeps the card layout unchanged while the soft keyboard is
        // shown.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.login_dialog_style;
        // The translucent status and navigation flags are applied only on API 19 and 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ifLl = false;
            Window window = getDialog().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            ifLl = true;
        }
        View layout = inflater.inflate(R.layout.login, container);
        initViews(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData must run here, after onAttach has set activity, because it builds the Retrofit
        // service and share API from it.
        super.onActivityCreated(savedInstanceState);
        initData();
        // The listener fires after the first layout pass and records each card's bounds for the
        // reveal animations.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        // INVISIBLE rather than GONE keeps the later cards measured, so their hit rectangles in
        // onGlobalLayout have real sizes.
        secondStep.setVisibility(View.INVISIBLE);
        thirdStep.setVisibility(View.INVISIBLE);
        if (ifLl) {
            getDialog().getWindow().setBackgroundDrawableResource(R.mipmap.img_denglu_background);
            rootView.setBackgroundResource(R.mipmap.img_denglu_background);
        } else {
            rootView.setBackgroundResource(R.mipmap.img_denglu_background);
        }
        // The short delay lets the dialog window settle before the keyboard is closed, so it does
        // not open on the number field at start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtils.closeKeybord(mobileEdi, activity);
            }
        }, 10);
    }

    /**
     * Add and remove both go through the decor view's observer, which is needed for onGlobalLayout
     * to detach the same listener it was attached to.
     */
    ViewTreeObserver getViewTreeObserver() {
        return getDialog().getWindow().getDecorView().getViewTreeObserver();
    }

    /****
     * 初始化视图
     *
     * @param layout
     */
    private void initViews(View layout) {
        rootView = (RevealFrameLayout) layout.findViewById(R.id.rootView);
        btn_login_wx = (ImageButton) layout.findViewById(R.id.btn_login_wx);
        btn_login_wx.setOnClickListener(this);

        btn_login_qq = (ImageButton) layout.findViewById(R.id.btn_login_qq);
        btn_login_qq.setOnClickListener(this);

        btn_login_weibo = (ImageButton) layout.findViewById(R.id.btn_login_weibo);
        btn_login_weibo.setOnClickListener(this);

        agreement = (TextView) layout.findViewById(R.id.agreement);
        agreement.setOnClickListener(this);

        btn_login_top_back1 = (ImageButton) layout.findViewById(R.id.btn_login_top_back1);
        btn_login_top_back1.setOnClickListener(this);

        doClose1 = (ImageButton) layout.findViewById(R.id.doClose1);
        doClose1.setOnClickListener(this);

        btn_login_top_back2 = (ImageButton) layout.findViewById(R.id.btn_login_top_back2);
        btn_login_top_back2.setOnClickListener(this);

        doClose2 = (ImageButton) layout.findViewById(R.id.doClose2);
        doClose2.setOnClickListener(this);

        btn_login_top_back3 = (ImageButton) layout.findViewById(R.id.btn_login_top_back3);
        btn_login_top_back3.setOnClickListener(this);

        doClose3 = (ImageButton) layout.findViewById(R.id.doClose3);
        doClose3.setOnClickListener(this);

        doClear = (ImageButton) layout.findViewById(R.id.doClear);
        doClear.setOnClickListener(this);

        loginByPhone = (TextView) layout.findViewById(R.id.loginByPhone);
        loginByPhone.setOnClickListener(this);

        firstRe = (CardViewPlus) layout.findViewById(R.id.firstRe);
        firstRe.setVisibility(View.VISIBLE);

        thirdStep = (CardViewPlus) layout.findViewById(R.id.thirdStep);
        secondStep = (CardViewPlus) layout.findViewById(R.id.secondStep);


        getVerifyCode = (TextView) layout.findViewById(R.id.getVerifyCode);
        getVerifyCode.setOnClickListener(this);

        commit = (TextView) layout.findViewById(R.id.commit);
        commit.setOnClickListener(this);

        mobileEdi = (XEditText) layout.findViewById(R.id.mobileEdi);
        verifyCodeEdi = (EditText) layout.findViewById(R.id.verifyCodeEdi);
        verifyCodeInfo = (TextView) layout.findViewById(R.id.verifyCodeInfo);
        nickNameRe = (RelativeLayout) layout.findViewById(R.id.nickNameRe);
        nnV = layout.findViewById(R.id.nnV);

        login_bottom = (RelativeLayout) layout.findViewById(R.id.login_bottom);


        nickNameEdi = (EditText) layout.findViewById(R.id.nickNameEdi);
        doClearNickname = (ImageButton) layout.findViewById(R.id.doClearNickname);
        doClearNickname.setOnClickListener(this);

        mobileBottomLine = layout.findViewById(R.id.mobileBottomLine);
        moIcon = (ImageView) layout.findViewById(R.id.moIcon);

        lastNum = (TextView) layout.findViewById(R.id.lastNum);
        verifyCodeBottomLine = layout.findViewById(R.id.verifyCodeBottomLine);

        verifyCodeIcon = (ImageView) layout.findViewById(R.id.verifyCodeIcon);

        nickNameIcon = (ImageView) layout.findViewById(R.id.nickNameIcon);
        mobileProgress = (ImageView) layout.findViewById(R.id.mobileProgress);
        verifyCodeProgress = (ImageView) layout.findViewById(R.id.verifyCodeProgress);
        registProgress = (ImageView) layout.findViewById(R.id.registProgress);

        // Any touch on a card closes the keyboard for all three editors; returning false lets the
        // touch continue to the card's children.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    hideKeyboard(mobileEdi);
                    hideKeyboard(verifyCodeEdi);
                    hideKeyboard(nickNameEdi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
        firstRe.setOnTouchListener(listener);
        secondStep.setOnTouchListener(listener);
        thirdStep.setOnTouchListener(listener);

        next = (Button) layout.findViewById(R.id.next);
        final VerifyCode result  = new VerifyCode();
        result.setIsNew(true);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myMobile = "13000000000";
                toThirdStep(result);
            }
        });
    }

    /***
     * 初始化数据
     */
    protected void initData() {
        // Registration requires the public onEvent(String) below and is undone in onDestroy.
        EventBus.getDefault().register(this);
        mBasicRetrofitService = RetrofitFactory.getService(activity);
        mShareAPI = UMShareAPI.get(activity);
        mobileEdi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mobileBottomLine.setBackgroundResource(R.color.white);
                moIcon.setImageResource(R.mipmap.icon_login_mobile_white);
                String myMobile = mobileEdi.getText().toString().trim();
                if (!StringUtils.isEmpty(myMobile)) {
                    doClear.setVisibility(View.VISIBLE);
                    String[] strs = myMobile.split(" ");
                    myMobile = "";
                    for (String str : strs) {
                        myMobile += str;
                    }
                } else {
                    doClear.setVisibility(View.GONE);
                }
                if (StringUtils.isEmpty(myMobile) && myMobile.length() != 0) {
                    mobileEdi.setText("");
                } else if (myMobile.length() == 11) {
                    doGetVerifyCode(myMobile);
                }
            }
        });
        // The filter from StringUtils is built with the 16-unit limit.
        nickNameEdi.setFilters(new InputFilter[]{new StringUtils.EditTextLengthFilter(NICKNAME_LENGHT_LIMIT)});
        nickNameEdi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nickName = nickNameEdi.getText().toString().trim();
                if (StringUtils.isEmpty(nickName)) {
                    doClearNickname.setVisibility(View.GONE);
                } else {
                    doClearNickname.setVisibility(View.VISIBLE);
                }
                // Remaining units are 16 minus the length minus one extra per Chinese character;
                // e.g. two Chinese plus two Latin characters give 16 - 2 - 4 = 10, and the result
                // is clamped at 0.
                int count = StringUtils.countChinese(s.toString());
                int num = NICKNAME_LENGHT_LIMIT - count - s.toString().length();
                if (num < 0) {
                    num = 0;
                }
                lastNum.setText(num + "");
            }
        });

        verifyCodeEdi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String verifyCode = verifyCodeEdi.getText().toString().trim();
                // At four characters an existing user is logged in immediately, while a new user
                // is sent to the nickname field and must press commit.
                if (verifyCode.length() == 4) {
                    if (!isNew) {
                        doCommit();
                    } else {
                        nickNameEdi.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param mobile
     */
    private void doGetVerifyCode(String mobile) {
        // Validation failure turns the underline and icon red and stops; those styles are cleared
        // again by the mobile text watcher on the next edit.
        myMobile = mobile;
        if (StringUtils.isEmpty(myMobile) || !StringUtils.isMobileNO2(myMobile)) {
            L.e("手机号码：" + myMobile);
            mobileBottomLine.setBackgroundResource(R.color.txt_f23737);
            moIcon.setImageResource(R.mipmap.icon_login_mobile_red);
            ToastUtil.show(activity, R.string.register_input_mobile_error);
            return;
        }
        if (!DeviceUtils.CheckNetwork(activity)) {
            ToastUtil.show(activity, R.string.error_msg);
            return;
        }
        hideKeyboard(mobileEdi);
        mobileProgress.setVisibility(View.VISIBLE);
        // The progress image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable anim = (AnimationDrawable) mobileProgress.getBackground();
        anim.start();
        doClear.setVisibility(View.GONE);
        // The request is posted 200 ms later, after the keyboard-hide and spinner changes have
        // been made.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Purpose "REGISTER_MOBILE" is sent for every code request; a retCode of "100" is
                // the only reply treated as success and moves to the code card.
                mBasicRetrofitService.getVerifyNum(myMobile, "REGISTER_MOBILE", new Callback<VerifyCode>() {
                    @Override
                    public void success(VerifyCode result, Response response) {
                        mobileProgress.setVisibility(View.GONE);
                        doClear.setVisibility(View.VISIBLE);
                        if (result.getRetCode().equals("100")) {
                            toThirdStep(result);
                        } else {
                            ToastUtil.show(activity, "获取验证码失败，请稍后重试");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(activity, "获取验证码失败，请稍后重试");
                        mobileProgress.setVisibility(View.GONE);
                        doClear.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 200);
    }

    /**
     * 跳转到第三步
     *
     * @param result
     */
    private void toThirdStep(VerifyCode result) {
        thirdStep.setVisibility(View.VISIBLE);
        step = 2;
        thirdStep.setVisibility(View.VISIBLE);
        login_bottom.setVisibility(View.INVISIBLE);
        // Masks the middle digits for the hint, e.g. "13812345678" becomes "138****5678";
        // substring(7) requires at least seven characters in myMobile.
        verifyCodeInfo.setText("手机号 " + myMobile.substring(0, 3) + "****" + myMobile.substring(7) + " 会收到验证码");
        isNew = result.isNew();
        // New users see the nickname row, its underline, the counter and the commit button;
        // existing users see none of these because a complete code triggers doCommit.
        if (isNew) {
            nickNameRe.setVisibility(View.VISIBLE);
            nnV.setVisibility(View.VISIBLE);
            commit.setVisibility(View.VISIBLE);
            lastNum.setVisibility(View.VISIBLE);
        } else {
            nickNameRe.setVisibility(View.GONE);
            nnV.setVisibility(View.GONE);
            commit.setVisibility(View.GONE);
            lastNum.setVisibility(View.GONE);

        }
        verifyCodeEdi.requestFocus();
        pressSend = true;
        // The resend button stays disabled and grey until reset runs at the end of the countdown.
        getVerifyCode.setEnabled(false);
        if (activity != null) {
            getVerifyCode.setTextColor(activity.getResources().getColor(R.color.txt_cccccc));
        }
        // Starts the one-second tick chain; toLoginByPhone sends 1002 on the way back, so
        // re-entering this card begins a fresh 60-second count.
        handler.sendEmptyMessage(1001);
        // Bringing the card to the front makes the reveal draw above the card it covers.
        thirdStep.bringToFront();
        Creation creation = new CenterTopSide();
        final SupportAnimator c1a = creation.create(thirdStep, mCard3Bounds);
        c1a.addListener(mCard3AnimatorListener);
        c1a.setDuration(ANI_TIME);
        c1a.setInterpolator(new AccelerateDecelerateInterpolator());
        c1a.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ifLl) {
                    getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_e6824b);
                    rootView.setBackgroundResource(R.color.bg_e6824b);
                } else {
                    rootView.setBackgroundResource(R.color.bg_e6824b);
                }
                showKeyboard(verifyCodeEdi);
            }
        }, 200);
    }

    /***
     * 所有动画执行完以后执行
     */
    private SupportAnimator.SimpleAnimatorListener mCard3AnimatorListener = new SupportAnimator.SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
            secondStep.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 微信登录
     */
    void loginByWeixin() {
        if (!DeviceUtils.CheckNetwork(activity)) {
            ToastUtil.show(activity, R.string.error_msg);
        } else {
            mShareAPI.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
                    L.e("onComplete : " + (data == null ? null : data.keySet()));
                    if (data == null || TextUtils.isEmpty(data.get("openid"))) {
                        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
                            if (info != null) {
                                L.e("第三方返回：" + JsonUtil.jsonFromObject(info));
                                Object openid = info.get("openid");
                                if (openid != null) {
                                    uid = openid.toString();
                                    Object province = info.get("province");
                                    String provinceStr = "";
                                    if (province != null) {
                                        provinceStr = province.toString();
                                    }
                                    Object city = info.get("city");
                                    String cityStr = "";
                                    if (city != null) {
                                        cityStr = city.toString();
                                    }

                                    // Missing province or city become empty strings, so only a
                                    // province gives "Province " with a trailing space.
                                    String address = provinceStr + " " + cityStr;
                                    Object sex = info.get("sex");
                                    // Gender defaults to the first value and switches to the
                                    // second only when sex is present and not "1".
                                    String gender = "男";
                                    if (sex != null) {
                                        if (!"1".equals(sex.toString())) {
                                            gender = "女";
                                        }
                                    }

                                    String nickname = dealNickname(info.get("nickname").toString());
                                    L.e("微信处理后的昵称：" + nickname);

                                    // Platform type "1" is sent for this provider, alongside the
                                    // avatar URL, trimmed nickname, gender and address.
                                    member_login_other_platform(uid, "1", info.get("headimgurl").toString(), nickname, gender, address);
                                } else {
                                    Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                        }
                    });
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }
            });
        }
    }

    /**
     * 第三方昵称处理
     *
     * @param nickname
     * @return
     */
    private String dealNickname(String nickname) {
        // Empty input returns an empty string rather than null.
        if (StringUtils.isEmpty(nickname)) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            int length = 0;
            for (int i = 0; i < nickname.length(); i++) {
                String tempStr = String.valueOf(nickname.charAt(i));
                if (StringUtils.isNickNameRule(tempStr)) {
                    sb.append(tempStr);
                    // An exception here is only logged; the character has already been appended.
                    try {
                        if (StringUtils.isChinese(tempStr.charAt(0))) {
                            length = length+2;
                        } else {
                            length++;
                        }
                        if (length - NICKNAME_LENGHT_LIMIT >= 0) {
                            return sb.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * QQ登录
     */
    void loginByQQ() {
        if (!DeviceUtils.CheckNetwork(activity)) {
            ToastUtil.show(activity, R.string.error_msg);
        } else {
            mShareAPI.doOauthVerify(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
                    L.e("onComplete : " + (data == null ? null : data.keySet()));
                    if (data == null || TextUtils.isEmpty(data.get("openid"))) {
                        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Here uid comes from the OAuth reply itself, not from the profile as in the
                    // WeChat flow.
                    uid = data.get("openid").toString();
                    mShareAPI.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
                            if (info != null) {
                                // Address is "province city" from the profile; gender is passed
                                // through as the profile gives it, with platform type "3".
                                String address = info.get("province").toString() + " " + info.get("city").toString();
                                String nickname = dealNickname(info.get("screen_name").toString());
                                L.e("qq处理后的昵称：" + nickname);
                                member_login_other_platform(uid, "3", info.get("profile_image_url").toString(), nickname, info.get("gender").toString(), address);
                            } else {
                                Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                        }
                    });

                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }
            });
        }
    }

    /***
     * 微博登录
     */
    void loginByWeibo() {
        if (!DeviceUtils.CheckNetwork(activity)) {
            ToastUtil.show(activity, R.string.error_msg);
        } else {
            mShareAPI.doOauthVerify(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    // Errors at the OAuth stage are only logged, with no toast, unlike the other
                    // providers.
                    L.e("onError" + t.getMessage() + " " + JsonUtil.jsonFromObject(t));
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    L.e("onComplete : " + (data == null ? null : data.keySet()));
                    if (data == null || TextUtils.isEmpty(data.get("uid"))) {
                        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mShareAPI.getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
                            if (info != null) {
                                try {
                                    L.e("微博返回数据：" + JsonUtil.jsonFromObject(info));
                                    String result = info.get("result");
                                    HashMap<String, String> map = (HashMap) JsonUtil.objectFromJson(result, HashMap.class);
                                    uid = map.get("idstr");
                                    String gender = "男";
                                    // Gender "m" keeps the first value; anything else, including a
                                    // missing gender, gives the second.
                                    if (!"m".equals(map.get("gender"))) {
                                        gender = "女";
                                    }
                                    String nickname = dealNickname(map.get("screen_name"));
                                    L.e("weibo处理后的昵称：" + nickname);
                                    // Platform type "2" is sent, and the profile's location is
                                    // used as the address.
                                    member_login_other_platform(uid, "2", map.get("profile_image_url"), nickname, gender, map.get("location"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                        }
                    });
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    L.e("onCancel");
                }
            });
        }
    }

    /***
     * 手机号登录
     */
    void toLoginByPhone() {
        secondStep.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(1002);
        step = 1;
        secondStep.setVisibility(View.VISIBLE);
        login_bottom.setVisibility(View.GONE);
        secondStep.bringToFront();
        String str = mobileEdi.getText().toString();
        // The clear button reflects the text already in the field, since a number may remain from
        // an earlier visit.
        if (!StringUtils.isEmpty(str)) {
            doClear.setVisibility(View.VISIBLE);
        } else {
            doClear.setVisibility(View.GONE);
        }
        Creation creation = new CenterTopSide();
        final SupportAnimator c1a = creation.create(secondStep, mCard2Bounds);
        c1a.addListener(mCard2AnimatorListener);
        c1a.setDuration(ANI_TIME);
        c1a.setInterpolator(new AccelerateDecelerateInterpolator());
        c1a.start();
        // The background colour and the keyboard change 200 ms into the 300 ms reveal.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ifLl) {
                    getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_e5b54a);
                    rootView.setBackgroundResource(R.color.bg_e5b54a);
                } else {
                    rootView.setBackgroundResource(R.color.bg_e5b54a);
                }
                showKeyboard(mobileEdi);
            }
        }, 200);
    }

    /***
     * 所有动画执行完以后执行
     */
    private SupportAnimator.SimpleAnimatorListener mCard2AnimatorListener = new SupportAnimator.SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
            thirdStep.setVisibility(View.INVISIBLE);
            firstRe.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Filled once in onGlobalLayout; before that they are empty and the reveal would have zero
     * radius.
     */
    private final Rect mCard1Bounds = new Rect();
    private final Rect mCard2Bounds = new Rect();
    private final Rect mCard3Bounds = new Rect();

    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        firstRe.getHitRect(mCard1Bounds);
        secondStep.getHitRect(mCard2Bounds);
        thirdStep.getHitRect(mCard3Bounds);
    }

    /**
     * Reveals from the point (right / 2, bottom / 2) with a radius that reaches the corners; e.g.
     * bounds 0,0,600,800 give centre (300, 400) and radius hypo(300, 400) = 500. The halves use
     * integer division.
     */
    static class CenterTopSide implements Creation {
        @Override
        public SupportAnimator create(View view, Rect bounds) {
            return ViewAnimationUtils.createCircularReveal(view,
                    bounds.right / 2, bounds.bottom / 2,
                    0, hypo(bounds.width() / 2, bounds.height() / 2));
        }
    }

    /**
     * Strategy for building a reveal animator from a view and its recorded bounds.
     */
    interface Creation {
        SupportAnimator create(View view, Rect bounds);
    }

    /**
     * Euclidean length of the vector (a, b); e.g. 3 and 4 give 5.
     */
    public static float hypo(float a, float b) {
        return (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    /**
     * 当前步骤：0.go 1:login 2:verify
     */
    private int step = 0;

    /**
     * 点击返回
     */
    void doBack() {
        // From the code card back goes to the phone card, and from the phone card to the first
        // card; on the first card nothing happens.
        if (step != 0) {
            if (step == 1) {
                toFirstStep();
            } else if (step == 2) {
                toLoginByPhone();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Returns to the first card: closes the keyboard, restores the bottom bar, reveals the card
     * and restores the background image after 200 ms.
     */
    private void toFirstStep() {
        firstRe.setVisibility(View.VISIBLE);
        KeyBoardUtils.closeKeybord(mobileEdi, activity);
        step = 0;
        login_bottom.setVisibility(View.VISIBLE);
        firstRe.bringToFront();

        Creation creation = new CenterTopSide();
        final SupportAnimator c1a = creation.create(firstRe, mCard1Bounds);
        c1a.addListener(mCard1AnimatorListener);
        c1a.setDuration(ANI_TIME);
        c1a.setInterpolator(new AccelerateDecelerateInterpolator());
        c1a.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ifLl) {
                    getDialog().getWindow().setBackgroundDrawableResource(R.mipmap.img_denglu_background);
                    rootView.setBackgroundResource(R.mipmap.img_denglu_background);
                } else {
                    rootView.setBackgroundResource(R.mipmap.img_denglu_background);
                }
            }
        }, 200);
    }

    /***
     * 所有动画执行完以后执行
     */
    private SupportAnimator.SimpleAnimatorListener mCard1AnimatorListener = new SupportAnimator.SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
            secondStep.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 退出
     */
    void doClose() {
        // The keyboard is closed through the editor that belongs to the current card, then the
        // dialog is dismissed in a way that is allowed even after state has been saved.
        if (step == 1) {
            hideKeyboard(mobileEdi);
        } else if (step == 2) {
            hideKeyboard(verifyCodeEdi);
        }
        dismissAllowingStateLoss();
    }

    /**
     * 清除
     */
    void doClear() {
        // Setting empty text fires the mobile watcher, which hides the clear button again.
        mobileEdi.setText("");
        mobileEdi.requestFocus();
    }

    void doClearNickName() {
        nickNameEdi.setText("");
        nickNameEdi.requestFocus();
    }

    /**
     * 用户协议
     */
    void toAgreement() {
        // Opens the AndroidAnnotations-generated agreement activity.
        GoPageUtil.jumpToActivity(activity, LoginAgreementActivity_.class);
    }

    /**
     * 获取验证码
     */
    void getVerifyCode() {
        // Resends for the number already stored in myMobile; on success it restarts the disabled
        // button and countdown as toThirdStep does, with no card change.
        if (!DeviceUtils.CheckNetwork(activity)) {
            ToastUtil.show(activity, R.string.error_msg);
            return;
        }
        mBasicRetrofitService.getVerifyNum(myMobile, "REGISTER_MOBILE", new Callback<VerifyCode>() {
            @Override
            public void success(VerifyCode result, Response response) {
                if (result.getRetCode().equals("100")) {
                    verifyCodeEdi.requestFocus();
                    pressSend = true;
                    getVerifyCode.setEnabled(false);
                    if (activity != null) {
                        getVerifyCode.setTextColor(activity.getResources().getColor(R.color.txt_cccccc));
                    }
                    handler.sendEmptyMessage(1001);
                } else {
                    ToastUtil.show(activity, "获取验证码失败，请稍后重试");
                }
            }
            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(activity, "获取验证码失败，请稍后重试");
            }
        });
    }

    /**
     * 登录
     */
    void doCommit() {
        // Checks network, then code, then (new users only) nickname, turning the nickname styling
        // red on a rule failure; only then does it show a spinner, disable commit and send the
        // request 200 ms later.
        if (!DeviceUtils.CheckNetwork(activity)) {
            ToastUtil.show(activity, R.string.error_msg);
            return;
        }
        final String verifyCode = verifyCodeEdi.getText().toString().trim();
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtil.show(activity, "请输入验证码");
            return;
        }
        // Existing users send an empty member name.
        String nickname = "";
        if (isNew) {
            nickname = nickNameEdi.getText().toString().trim();
            if (StringUtils.isEmpty(nickname)) {
                nickNameEdi.setText("");
                ToastUtil.show(activity, "请输入您的昵称");
                return;
            } else {
                nickname = nickname.trim();
                // One literal nickname is rejected outright and the field is cleared.
                if (nickname.equals("小6")) {
                    nickNameEdi.setText("");
                    ToastUtil.show(activity, "昵称不能为小6");
                    return;
                } else if (!StringUtils.isNickNameRule(nickname)) {
                    ToastUtil.show(activity, "昵称只能输入中文、英文、数字、字母、-、_、.");
                    nickNameIcon.setImageResource(R.mipmap.ic_login_nickname_red);
                    nnV.setBackgroundResource(R.color.red);
                    if (activity != null) {
                        lastNum.setTextColor(activity.getResources().getColor(R.color.red));
                    }
                    return;
                }
            }
            registProgress.setVisibility(View.VISIBLE);
            AnimationDrawable anim = (AnimationDrawable) registProgress.getBackground();
            anim.start();
        } else {
            // For existing users the resend button is swapped for a spinner while the request
            // runs; the success and failure callbacks restore it.
            getVerifyCode.setVisibility(View.GONE);
            verifyCodeProgress.setVisibility(View.VISIBLE);
            AnimationDrawable anim = (AnimationDrawable) verifyCodeProgress.getBackground();
            anim.start();
        }
        // Keyboard failures are only logged so that they cannot stop the login request.
        try {
            hideKeyboard(verifyCodeEdi);
            hideKeyboard(nickNameEdi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Commit stays disabled while the request is pending; both callbacks enable it again on
        // every path.
        commit.setEnabled(false);
        final LoginRequest rqModel = new LoginRequest();
        rqModel.setMobile(myMobile);
        rqModel.setVerifyCode(verifyCode);
        rqModel.setMemberName(nickname);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBasicRetrofitService.login(rqModel, new Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse model, Response response) {
                        L.i("登录/注册返回：" + JsonUtil.jsonFromObject(model));
                        registProgress.setVisibility(View.GONE);
                        getVerifyCode.setVisibility(View.VISIBLE);
                        verifyCodeProgress.setVisibility(View.GONE);

                        if (model != null) {
                            if (model.getRetCode().equals("100")) {
                                LoginEntity result = model.getResult();
                                if (result != null) {
                                    // The countdown is stopped before the dialog closes so no tick
                                    // runs against views that are going away.
                                    handler.removeMessages(1001);
                                    saveUser(result);
                                    doWhenLoginSuccess(result);
                                } else {
                                    ToastUtil.show(activity, R.string.login_msg_fail);
                                }
                            } else {
                                // A server message marks the code as wrong: the code field is
                                // cleared (its watcher sees zero characters and does not commit),
                                // the nickname styling is reset, and the keyboard is reopened for
                                // another try.
                                String eMsg = model.getRetMessage();
                                if (!StringUtils.isEmpty(eMsg)) {
                                    ToastUtil.show(activity, eMsg);
                                    verifyCodeBottomLine.setBackgroundResource(R.color.red);
                                    verifyCodeIcon.setImageResource(R.mipmap.ic_login_verifycode_red);
                                    verifyCodeEdi.setText("");
                                    verifyCodeEdi.requestFocus();
                                    nickNameIcon.setImageResource(R.mipmap.ic_login_nickname);
                                    nnV.setBackgroundResource(R.color.white);
                                    if (activity != null) {
                                        lastNum.setTextColor(activity.getResources().getColor(R.color.txt_f1cab5));
                                    }
                                    showKeyboard(verifyCodeEdi);
                                } else {
                                    ToastUtil.show(activity, R.string.login_msg_fail);
                                }
                            }
                        } else {
                            ToastUtil.show(activity, R.string.login_msg_fail);
                            showKeyboard(verifyCodeEdi);
                        }
                        commit.setEnabled(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        registProgress.setVisibility(View.GONE);
                        getVerifyCode.setVisibility(View.VISIBLE);
                        verifyCodeProgress.setVisibility(View.GONE);
                        ToastUtil.show(activity, R.string.bad_network_state);
                        commit.setEnabled(true);
                        showKeyboard(verifyCodeEdi);
                    }
                });
            }
        }, 200);

    }

    /**
     * Through the generated subclass the call is run on the UI thread, so background callers can
     * use it.
     */
    @UiThread
    public void hideKeyboard(final EditText edi) {
        KeyBoardUtils.closeKeybord(edi, activity);
    }

    public void showKeyboard(final EditText edi) {
        // The 10 ms delay lets focus and visibility changes from the same pass take effect before
        // the keyboard opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtils.openKeybord(edi, activity);
            }
        }, 10);
    }

    /**
     * Updates the current user, shows a toast, posts the EventBus notices and then dismisses the
     * dialog.
     */
    private void doWhenLoginSuccess(LoginEntity result) {
        UserUtil.refreshUser(result);
        ToastUtil.show(activity, R.string.login_msg_success);
        sendData(result);
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK finish the authorization started by
        // doOauthVerify.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    public void member_login_other_platform(final String platformKey, final String platformType, String headerUrl, String memberName, String gender, String address) {
        // The returned dialog is stored so both callbacks can dismiss it.
        loadingDialog=ToolUtils.showProgressDialog(activity,loadingDialog);
        mBasicRetrofitService.loginByThirdPlatform(platformKey, platformType, headerUrl, memberName, gender, address, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse model, Response response) {
                ToolUtils.dismissProgressDialog(loadingDialog);
                L.i("第三方登录返回：" + JsonUtil.jsonFromObject(model));
                if (model != null) {
                    // A retCode of "100" with a result records isNew and completes login; any
                    // other code shows the server message, or a generic failure when that message
                    // is empty.
                    if (model.getRetCode().equals("100")) {
                        LoginEntity result = model.getResult();
                        if (result != null) {
                            isNew = result.isNew();
                            saveUser(result);
                            doWhenLoginSuccess(result);
                        }
                    } else {
                        if (activity != null) {
                            ToastUtil.show(activity, StringUtils.isEmpty(model.getRetMessage()) ? activity.getResources().getString(R.string.login_msg_fail) : model.getRetMessage());
                        }
                    }
                } else {
                    if (activity != null) {
                        ToastUtil.show(activity, R.string.login_msg_fail);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ToolUtils.dismissProgressDialog(loadingDialog);
                if (activity != null) {
                    ToastUtil.show(activity, R.string.login_msg_fail);
                }
            }
        });
    }

    /***
     * 保存数据库
     *
     * @param result
     */
    @Background
    void saveUser(LoginEntity result) {
        LoginEntity.deleteAll(LoginEntity.class, "memberId=?", String.valueOf(UserUtil.getMemberId()));
        //小米推送
        String mRegId = MiPushClient.getRegId(activity);
        if (!StringUtils.isEmpty(mRegId) && result.getMemberId() > 0) {//开启推送
            MiPushClient.setUserAccount(activity, result.getMemberId() + "", null);
        }
        if(result.getConfig()!=null){
            result.setReceiveBarMessage(result.getConfig().getReceiveBarMessage());
        }
        String serverName = ToolUtils.getServerName(result.getServerCode());
        L.d("saveUser serverName = " + serverName);
        result.setServerName(serverName);
        result.save();
    }

    /***
     * 发送数据
     *
     * @param result
     */
    @UiThread
    void sendData(LoginEntity result) {
        RetrofitFactory.refreshService();
        EventBus.getDefault().post("login_success");
        if (!StringUtils.isEmpty(message)) {
            EventBus.getDefault().post(message);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        HomeDataHolder.ifShowLoginDialog = false;
        handler.removeMessages(1001);
        super.onDestroy();
    }

    /**
     * An EventBus 2 subscriber method; register throws if the class has no public onEvent method,
     * and this one only logs the string events it receives.
     */
    public void onEvent(String data) {
        L.e("LoginAcitvity onEvent:" + data);
    }

    /***
     * 切换
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Clicks that arrive within the one-second guard are dropped for every button, e.g. a
        // quick double tap on back moves back only one card.
        if (TimeUtils.isFastClick_1s()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.commit:
                doCommit();
                break;
            case R.id.loginByPhone:
                toLoginByPhone();
                break;
            case R.id.agreement:
                toAgreement();
                break;
            case R.id.doClear:
                doClear();
                break;
            case R.id.doClose1:
            case R.id.doClose2:
            case R.id.doClose3:
                doClose();
                break;
            case R.id.btn_login_wx:
                loginByWeixin();
                break;
            case R.id.btn_login_qq:
                loginByQQ();
                break;
            case R.id.btn_login_weibo:
                loginByWeibo();
                break;
            case R.id.btn_login_top_back1:
                doBack();
                break;
            case R.id.btn_login_top_back2:
                doBack();
                break;
            case R.id.btn_login_top_back3:
                doBack();
                break;
            case R.id.getVerifyCode:
                getVerifyCode();
                break;
            case R.id.doClearNickname:
                doClearNickName();
                break;
        }
    }
}
