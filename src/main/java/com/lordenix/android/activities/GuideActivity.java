/*
 * Runs the guide screen: a ViewPager of SIZE pages, where the last page is a GuideFinalFragment
 * and the rest are GuideNormalFragment instances, with a row of dots marking the selected page. At
 * start it also asks the server for a new-device sequence number and posts the result as a sticky
 * EventBus event. On failure, or without a network, it posts a default model built from a resource
 * integer instead, so subscribers that register later still receive a value. The back key leaves
 * for the main screen.
 */
package com.lordenix.android.activities;

import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.GuideFinalFragment;
import com.lordenix.android.activities.fragments.GuideNormalFragment;
import com.lordenix.android.adapters.HomeFragmentPagerAdapter;
import com.lordenix.android.models.NewDeviceSequenceEntity;
import com.lordenix.android.models.NewDeviceSequenceModel;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    /**
     * Page count, which is also the number of dots. The page at index SIZE - 1 gets the final
     * fragment; with 3, pages 0 and 1 are normal and page 2 is final.
     */
    private final int SIZE = 3; //几个滑动页面
    private HomeFragmentPagerAdapter mAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @ViewById
    ViewPager mViewPager;
    @ViewById
    LinearLayout pointsLin;

    /**
     * Dots in page order, so a dot's index equals the page position that drawPoint receives.
     */
    private ArrayList<ImageView> pointViews;

    @AfterViews
    void init() {
        // Registering needs the onEvent method below; the registration is removed in onDestroy.
        EventBus.getDefault().register(this);
        //设置透明通知栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only on API 19 and 20, from KitKat up to but not including Lollipop, are the status
            // and navigation bars made translucent; other versions keep the default window.
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent navigation bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setupViews();
        getNewDeviceSequence();
    }

    /**
     * Online, it requests the sequence: a response with retCode "100" has its result posted as a
     * sticky event, while a null response, any other code or a failed request posts the default.
     * Offline, the default is posted after 500 ms through a Handler.
     */
    private void getNewDeviceSequence() { //引导页面 首次打开获取当前顺序号
        if (DeviceUtils.CheckNetwork(this)) {
            RetrofitService service = RetrofitFactory.getService(this);
            service.getNewDeviceSequence(new retrofit.Callback<NewDeviceSequenceEntity>() {
                @Override
                public void success(NewDeviceSequenceEntity object, Response response) {
                    if (object != null) {
                        if (!StringUtils.isEmpty(object.getRetCode()) && object.getRetCode().equals("100")) {
                            L.e("获取新设备序号: " + object.getResult().getSequence());
                            EventBus.getDefault().postSticky(object.getResult());
                        } else {
                            L.e("获取新设备序号失败");
                            sendDefaultNum();
                        }
                    } else {
                        L.e("获取新设备序号失败");
                        sendDefaultNum();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    L.e("获取新设备序号失败");
                    sendDefaultNum();
                }
            });
        } else {
            //延迟发送EventBus
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendDefaultNum();
                }
            }, 500);
        }
    }

    /**
     * Sequence and total both come from the same default_sequence resource integer, and the model
     * is posted as a sticky event just like a server result.
     */
    private void sendDefaultNum() {
        //使用默认的序号
        NewDeviceSequenceModel model = new NewDeviceSequenceModel();
        model.setSequence(getResources().getInteger(R.integer.default_sequence));
        model.setTotal(getResources().getInteger(R.integer.default_sequence));
        EventBus.getDefault().postSticky(model);
    }

    /**
     * An empty handler. It gives this class a subscriber method, which EventBus 2 requires for the
     * register call in init to succeed.
     */
    public void onEvent(NewDeviceSequenceModel numModel) {
    }

    private void setupViews() {
        initPoint();
        // A limit of 2 with 3 pages keeps every other page alive from any selected page, so no
        // fragment is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                drawPoint(position);
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
        for (int i = 0; i < SIZE; i ++) {
            Fragment fg;
            if (i == SIZE - 1) {
                fg = new GuideFinalFragment();
            } else {
                fg = GuideNormalFragment.newInstance(i);
            }
            fragments.add(fg);
        }
        mAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mAdapter.setFragments(fragments, null);
    }

    /**
     *
     * 初始化指示圆点
     *
     */
    private void initPoint() {
        // Builds SIZE dots of 6 dp with 7 dp margins on each side, so dot centres sit 20 dp apart
        // (6 + 7 + 7). Dot 0 starts black to match the first page.
        pointViews = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ToolUtils.dip2px(this, 6f),
                            ToolUtils.dip2px(this, 6f)));
            layoutParams.leftMargin = ToolUtils.dip2px(this, 7f);
            layoutParams.rightMargin = ToolUtils.dip2px(this, 7f);
            pointsLin.addView(imageView, layoutParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.point_guide_black_bg);
            } else {
                imageView.setBackgroundResource(R.drawable.point_guide_gray_bg);
            }
            pointViews.add(imageView);
        }
    }


    /**
     *
     * 画点
     */
    public void drawPoint(int i) {
        // Paints dot i black and all the others gray; an i outside 0 to SIZE - 1 leaves every dot
        // gray.
        for (int j = 0; j < pointViews.size(); j++) {
            if (i == j) {
                pointViews.get(j).setBackgroundResource(R.drawable.point_guide_black_bg);
            } else {
                pointViews.get(j).setBackgroundResource(
                        R.drawable.point_guide_gray_bg);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in init so the bus no longer delivers events to this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //点击back键进入主页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the main screen and finishes the guide instead of only closing it. Returning
        // true consumes the key so the default back handling does not also run; other keys fall
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GoPageUtil.jumpToActivity(this, MainActivity_.class);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
