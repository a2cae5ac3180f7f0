/*
 * Profile header that inflates the user-home header layout into itself and fills it with the
 * logged-in member's avatar, name, gender icon, praise count, signature, fan count and followed
 * count. After XML inflation finishes, and again on each refresh call, it asks the Retrofit
 * service for the member's info. A reply with retCode "100" fills the views from the response
 * entity, while any other code or a network failure falls back to values cached by UserUtil. When
 * no user is logged in nothing is requested, so the views keep their layout defaults. Taps on the
 * info block, the fan count and the followed count each open another activity keyed by the current
 * member id.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.FansOrAttentionActivity_;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.models.response.MineInfoEntity;
import com.lordenix.android.models.response.MineInfoResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyselfHeaderLayout extends RelativeLayout implements View.OnClickListener{

    private RelativeLayout myself_info_layout;
    private LayoutInflater inflater;
    private ImageView myself_avater;
    private ImageView myself_gender;
    private TextView myself_nickname;
    private TextView myself_chat;
    private TextView myself_gain;
    private TextView myself_fans;
    private TextView myself_attention_num;
    private TextView myself_attention;
    private TextView myself_praise;
    private TextView myself_signature;

    private boolean isMyself = true;
    private int mMemberId;
    private Context mContext;

    public MyselfHeaderLayout(Context context) {
        this(context, null);
    }

    public MyselfHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so every construction path sets mContext and builds
     * the views before any request can run.
     */
    public MyselfHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initView(context, attrs);
    }

    /**
     * The framework calls onFinishInflate only when this view comes from XML, so a header created
     * with new loads no data until refresh is called.
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        initData() ;
    }

    private void init(Context context) {
        mContext = context;
    }

    private void initData(){
       getMineInfo();
    }

    /**
     * The layout is inflated without a parent and then added as the only child, so the lookups
     * work before it is attached. Only the info block gets a click listener here; the two counters
     * get theirs once profile data has been applied.
     */
    private void initView(Context context, AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_header_userhome, null, false);
        myself_avater = (ImageView)view.findViewById(R.id.myself_avater);
        myself_gender = (ImageView)view.findViewById(R.id.myself_gender);
        myself_nickname = (TextView) view.findViewById(R.id.myself_nickname);
        myself_chat = (TextView) view.findViewById(R.id.myself_chat);
        myself_gain = (TextView)view.findViewById(R.id.myself_praise);

        myself_fans = (TextView)view.findViewById(R.id.myself_fans);
        myself_attention = (TextView)view.findViewById(R.id.myself_attention);
        myself_praise = (TextView)view.findViewById(R.id.myself_praise);
        myself_signature = (TextView)view.findViewById(R.id.myself_signature);
        myself_attention_num = (TextView)view.findViewById(R.id.myself_attention_num);

        myself_info_layout = (RelativeLayout)view.findViewById(R.id.my_info_layout);
        myself_info_layout.setOnClickListener(this);
        addView(view);
    }

    /**
     * The callback runs after the request returns, so the views change later than this call. A
     * "100" reply with a null result leaves the views as they were and does not use the cached
     * fallback.
     */
    private void getMineInfo() {
        if (UserUtil.isLogin()) {
            RetrofitFactory.getService(mContext).getMineInfo(new Callback<MineInfoResponse>() {
                @Override
                public void success(MineInfoResponse mineInfoResponse, Response response) {
                    if (mineInfoResponse.getRetCode().equals("100")) {
                        MineInfoEntity mineInfoEntity = mineInfoResponse.getResult();
                        if (mineInfoEntity != null) {
                            updateMineInfoToUI(mineInfoEntity);
                        }
                    } else {
                        // For any other code the server's message is toasted, and then the cached
                        // login values are shown instead.
                        ToastUtil.show(mContext, mineInfoResponse.getRetMessage());
                        updateMineInfoByLoginInfo();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    updateMineInfoByLoginInfo();
                }
            });
        }
    }

    /**
     * Header URLs pass through getPicHttpUrl before parsing, and an empty URL shows the default
     * avatar resource. Gender code 0 shows the female icon and 1 shows the male icon. Any other
     * value, for example 2, makes the icon INVISIBLE, so it keeps its space in the layout.
     */
    void updateMineInfoToUI(MineInfoEntity entity) {

        String url = entity.getHeaderUrl();
        if (!StringUtils.isEmpty(url)) {
            myself_avater.setImageURI(Uri.parse(StringUtils.getPicHttpUrl(url)));
        } else {
            myself_avater.setImageURI(StringUtils.getResourceUri(R.mipmap.default_avatar));
        }
        myself_nickname.setText(entity.getName());

        if (entity.getGenderCode() == 0) {
            myself_gender.setVisibility(View.VISIBLE);
            myself_gender.setImageResource(R.mipmap.female);
        } else if (entity.getGenderCode() == 1) {
            myself_gender.setVisibility(View.VISIBLE);
            myself_gender.setImageResource(R.mipmap.male);
        } else {
            myself_gender.setVisibility(View.INVISIBLE);
        }

        // The counts are formatted by formatPraiseCount. The fan and followed counts are then put
        // into their format strings before display.
        int gain6Num = entity.getLaudNum();
        myself_praise.setText(StringUtils.formatPraiseCount(gain6Num));
        String memberSign = entity.getSign();
        if (!StringUtils.isEmpty(memberSign)) {
            myself_signature.setText(memberSign);
        } else {
            myself_signature.setText(R.string.no_signature);
        }

        String funNum = StringUtils.formatPraiseCount(entity.getFansNum());
        myself_fans.setText(mContext.getString(R.string.userhome_fans_num, funNum));
        // The counters become clickable only after one of the two update methods has run. Setting
        // the listener again on a later refresh just replaces the same listener.
        myself_fans.setOnClickListener(this);

        String attentionNum = StringUtils.formatPraiseCount(entity.getAttentionNum());
        myself_attention_num.setText(mContext.getString(R.string.userhome_attention_num, attentionNum));
        myself_attention_num.setOnClickListener(this);

    }

    /**
     * Mirrors updateMineInfoToUI step for step but reads every value from UserUtil, so a failed
     * request still shows the last known profile.
     */
    void updateMineInfoByLoginInfo(){
        String url = UserUtil.getHeaderUrl();
        if(!StringUtils.isEmpty(url)){
            myself_avater.setImageURI(Uri.parse(StringUtils.getPicHttpUrl(url)));
        } else {
            myself_avater.setImageURI(StringUtils.getResourceUri(R.mipmap.default_avatar));
        }
        myself_nickname.setText(UserUtil.getMemberName());

        if(UserUtil.getGenderCode() == 0) {
            myself_gender.setVisibility(View.VISIBLE);
            myself_gender.setImageResource(R.mipmap.female);
        } else if(UserUtil.getGenderCode() == 1) {
            myself_gender.setVisibility(View.VISIBLE);
            myself_gender.setImageResource(R.mipmap.male);
        } else {
            myself_gender.setVisibility(View.INVISIBLE);
        }

        int gain6Num = UserUtil.getLaudNum();
        myself_praise.setText(StringUtils.formatPraiseCount(gain6Num));
        String memberSign = UserUtil.getMemberSign();
        if (!StringUtils.isEmpty(memberSign)) {
            myself_signature.setText(memberSign);
        } else {
            myself_signature.setText(R.string.no_signature);
        }

        String funNum = StringUtils.formatPraiseCount(UserUtil.getFansNum());
        myself_fans.setText(mContext.getString(R.string.userhome_fans_num, funNum));
        myself_fans.setOnClickListener(this);

        String attentionNum = StringUtils.formatPraiseCount(UserUtil.getAttentionNum());
        myself_attention_num.setText(mContext.getString(R.string.userhome_attention_num, attentionNum));
        myself_attention_num.setOnClickListener(this);

    }

    private boolean isHeaderCreated = false;

    /**
     * All three targets pass the current member id as "queryMemberId". The fan and followed
     * counters open the same activity, told apart by "funsOrAttention": 0 for fans and 1 for
     * followed. Each branch logs its event only after starting the activity.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.my_info_layout:
                Intent intent = new Intent(getContext(), UserHomeActivity_.class);
                intent.putExtra("queryMemberId", UserUtil.getMemberId());
                getContext().startActivity(intent);
                MobclickAgent.onEvent(getContext(),"w-grzy");
                break;
            case R.id.myself_attention_num:
                L.d("R.id.myself_attention");
                getContext().startActivity(new Intent(getContext(), FansOrAttentionActivity_.class)
                                .putExtra("queryMemberId", UserUtil.getMemberId())
                                .putExtra("funsOrAttention", 1));
                MobclickAgent.onEvent(getContext(),"w-gzlb");
                break;
            case R.id.myself_fans:
                L.d("R.id.myself_fans");
                getContext().startActivity(new Intent(getContext(), FansOrAttentionActivity_.class)
                                .putExtra("queryMemberId", UserUtil.getMemberId())
                                .putExtra("funsOrAttention", 0));
                MobclickAgent.onEvent(getContext(),"w-fslb");
                break;
        }
    }

    /**
     * Re-runs the same request; when the callback returns it overwrites every profile view.
     */
    public void refresh(){
        isHeaderCreated = false;
        getMineInfo();
    }
}
