/*
 * Shows the last guide page: a device sequence number drawn as digit images, a new-user or
 * returning-user panel, and two buttons that open the main activity. Views are looked up in
 * onCreateView, the six animator sets are built in onActivityCreated, the sequence arrives as a
 * sticky NewDeviceSequenceModel event while the fragment is started, and lazyLoad plays the
 * animations the first time the page becomes visible. Each of the last three digits has a lower
 * image showing the previous digit, which fades and slides down, and an H image showing the actual
 * digit, which fades and slides in, so the number appears to roll forward.
 */
package com.lordenix.android.activities.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordenix.android.R;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.models.NewDeviceSequenceModel;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToolUtils;

import de.greenrobot.event.EventBus;

/**
 * 引导页最后一个fragment
 */

public class GuideFinalFragment extends LazyFragment {


    private ImageView toHome, toHomeOld;
    private ImageView img00, img0, img1, img2, img3, img4, img5, img3H, img4H, img5H,
            firstNum, secondNum, thirdNum,xu;
    private AnimatorSet set0, set0H, set1, set1H, set2, set2H;
    private RelativeLayout newUser, oldUser;
    /**
     * Base animation time in ms. The lower images run for 300, 600 and 600 ms and the H images for
     * 300, 600 and 900 ms, so the later columns finish later.
     */
    private final int AINMA_TIME = 300;
    /**
     * Digit drawables for the sequence number, indexed by digit value, so numIcons[7] is the image
     * for seven.
     */
    private final int[] numIcons = new int[]{R.mipmap.icon_guide_num_0,
            R.mipmap.icon_guide_num_1,
            R.mipmap.icon_guide_num_2,
            R.mipmap.icon_guide_num_3,
            R.mipmap.icon_guide_num_4,
            R.mipmap.icon_guide_num_5,
            R.mipmap.icon_guide_num_6,
            R.mipmap.icon_guide_num_7,
            R.mipmap.icon_guide_num_8,
            R.mipmap.icon_guide_num_9};
    /**
     * A second digit set, indexed the same way, used for the count on the returning-user panel.
     */
    private final int[] numIcons2 = new int[]{R.mipmap.icon_num_0,
            R.mipmap.icon_num_1,
            R.mipmap.icon_num_2,
            R.mipmap.icon_num_3,
            R.mipmap.icon_num_4,
            R.mipmap.icon_num_5,
            R.mipmap.icon_num_6,
            R.mipmap.icon_num_7,
            R.mipmap.icon_num_8,
            R.mipmap.icon_num_9};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_guide_final, null);
        initViews(layout);
        return layout;

    }

    private void initViews(View layout) {
        toHome = (ImageView) layout.findViewById(R.id.toHome);
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toHome();
            }
        });


        img00 = (ImageView) layout.findViewById(R.id.img00);
        img0 = (ImageView) layout.findViewById(R.id.img0);
        img1 = (ImageView) layout.findViewById(R.id.img1);
        img2 = (ImageView) layout.findViewById(R.id.img2);
        img3 = (ImageView) layout.findViewById(R.id.img3);
        img4 = (ImageView) layout.findViewById(R.id.img4);
        img5 = (ImageView) layout.findViewById(R.id.img5);
        img3H = (ImageView) layout.findViewById(R.id.img3H);
        img4H = (ImageView) layout.findViewById(R.id.img4H);
        img5H = (ImageView) layout.findViewById(R.id.img5H);

        newUser = (RelativeLayout) layout.findViewById(R.id.newUser);
        oldUser = (RelativeLayout) layout.findViewById(R.id.oldUser);
        toHomeOld = (ImageView) layout.findViewById(R.id.toHomeOld);
        // The new-user and returning-user panels each have their own home button, and both lead to
        // toHome.
        toHomeOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toHome();
            }
        });
        firstNum = (ImageView) layout.findViewById(R.id.firstNum);
        secondNum = (ImageView) layout.findViewById(R.id.secondNum);
        thirdNum = (ImageView) layout.findViewById(R.id.thirdNum);
        xu=(ImageView)layout.findViewById(R.id.xu);

    }

    private void toHome() {
        GoPageUtil.jumpToActivity(getActivity(), MainActivity_.class);
        // Finishing the hosting activity takes the guide off the back stack, so Back from the main
        // activity does not return here.
        getActivity().finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because the image fields are set in onCreateView, which runs before
        // onActivityCreated; lazyLoad starts these sets and needs them to exist.
        set0 = new AnimatorSet();
        ObjectAnimator anim00 = ObjectAnimator.ofFloat(img3, "alpha", 1f, 0f);
        // The outgoing digit fades out while sliding down by half of 32dp, converted to pixels.
        ObjectAnimator anim01 = ObjectAnimator.ofFloat(img3, "translationY", 0f, ToolUtils.dip2px(getActivity(), 32f) / 2);
        set0.setDuration(AINMA_TIME);
        set0.play(anim00).with(anim01);

        set0H = new AnimatorSet();
        ObjectAnimator anim00H = ObjectAnimator.ofFloat(img3H, "alpha", 0f, 1f);
        // The incoming image is made VISIBLE once its alpha passes 0.1, so it appears only after
        // the fade-in is under way.
        anim00H.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                if (cVal > 0.1) {
                    img3H.setVisibility(View.VISIBLE);
                }
            }
        });
        // The incoming digit starts two thirds of 32dp above its place and slides down into it
        // while fading in.
        ObjectAnimator anim01H = ObjectAnimator.ofFloat(img3H, "translationY", -ToolUtils.dip2px(getActivity(), 32f) * 2 / 3, 0);
        set0H.setDuration(AINMA_TIME);
        set0H.play(anim00H).with(anim01H);

        set1 = new AnimatorSet();
        ObjectAnimator anim10 = ObjectAnimator.ofFloat(img4, "alpha", 1f, 0f);
        ObjectAnimator anim11 = ObjectAnimator.ofFloat(img4, "translationY", 0f, ToolUtils.dip2px(getActivity(), 32f) / 2);
        set1.setDuration(AINMA_TIME * 2);
        set1.play(anim10).with(anim11);

        set1H = new AnimatorSet();
        ObjectAnimator anim10H = ObjectAnimator.ofFloat(img4H, "alpha", 0f, 1f);
        anim10H.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                if (cVal > 0.1) {
                    img4H.setVisibility(View.VISIBLE);
                }
            }
        });
        ObjectAnimator anim11H = ObjectAnimator.ofFloat(img4H, "translationY", -ToolUtils.dip2px(getActivity(), 32f) * 2 / 3, 0);
        set1H.setDuration(AINMA_TIME * 2);
        set1H.play(anim10H).with(anim11H);

        set2 = new AnimatorSet();
        ObjectAnimator anim20 = ObjectAnimator.ofFloat(img5, "alpha", 1f, 0f);
        ObjectAnimator anim21 = ObjectAnimator.ofFloat(img5, "translationY", 0f, ToolUtils.dip2px(getActivity(), 32f) / 2);
        set2.setDuration(AINMA_TIME * 2);
        set2.play(anim20).with(anim21);

        set2H = new AnimatorSet();
        ObjectAnimator anim20H = ObjectAnimator.ofFloat(img5H, "alpha", 0f, 1f);
        anim20H.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                if (cVal > 0.1) {
                    img5H.setVisibility(View.VISIBLE);
                }
            }
        });
        ObjectAnimator anim21H = ObjectAnimator.ofFloat(img5H, "translationY", -ToolUtils.dip2px(getActivity(), 32f) * 2 / 3, 0);
        set2H.setDuration(AINMA_TIME * 3);
        set2H.play(anim20H).with(anim21H);

    }

    /**
     * Guards lazyLoad so the animations play only once per fragment instance, however often the
     * page becomes visible again.
     */
    private boolean ifShowAni = true;

    public void onEvent(NewDeviceSequenceModel model) {
        L.e("新设备序号：" + model.getSequence());
        long result = model.getSequence();
        long total = model.getTotal();
        // Equal sequence and total mark a new device; otherwise the returning-user panel shows
        // total in units of ten thousand.
        if (result - total == 0) {
            isNew = true;
            newUser.setVisibility(View.VISIBLE);
            oldUser.setVisibility(View.GONE);
            xu.setImageResource(R.mipmap.img_guide_xu);
        } else {
            isNew = false;
            newUser.setVisibility(View.GONE);
            oldUser.setVisibility(View.VISIBLE);
            xu.setImageResource(R.mipmap.icon_xioaliu_remember);
            // total/10000 is clamped to 10..999, and anything below 10 is shown as 99. For
            // example, total 1,234,567 gives 123, total 56,000 gives 5 and so 99, and total
            // 12,000,000 gives 1200 and so 999.
            long firstNumLong = total / 10000;
            if (firstNumLong == 0) {
                firstNumLong = 99;
            }
            if (firstNumLong < 10) {
                firstNumLong = 99;
            } else if (firstNumLong > 999) {
                firstNumLong = 999;
            }

            int t2, t3;
            // Two-digit values hide the hundreds image: 99 gives t2 9 and t3 9, while 123 gives t1
            // 1, t2 2 and t3 3.
            if (firstNumLong < 100) {
                firstNum.setVisibility(View.GONE);
                t2 = (int) (firstNumLong / 10);
                t3 = (int) (firstNumLong - t2 * 10);
            } else {
                firstNum.setVisibility(View.VISIBLE);
                int t1 = (int) (firstNumLong / 100);
                t2 = (int) ((firstNumLong - t1 * 100) / 10);
                t3 = (int) (firstNumLong - t1 * 100 - t2 * 10);
                firstNum.setImageResource(numIcons2[t1]);
            }
            secondNum.setImageResource(numIcons2[t2]);
            thirdNum.setImageResource(numIcons2[t3]);
        }


        //处理旧设备位数过大问题
        if (result - 10000000 >= 0) {
            // Keeps a leading 9 and the last six digits, leaving seven digits: 12,345,678 becomes
            // 9,345,678.
            result = 9000000 + result % 1000000;
            L.e("更改后序号：" + result);
        }

        // A seventh digit is shown in img00 and then removed, leaving six digits. A number below
        // 100,000 gets a leading 1 so that six digits always exist; for example, 4,321 becomes
        // 104,321.
        if (result - 1000000 >= 0) {
            img00.setVisibility(View.VISIBLE);
            int t0 = (int) (result / 1000000);
            img00.setImageResource(numIcons[t0]);
            result = result % 1000000;
        } else {
            if (result - 100000 < 0) {
                result = result + 100000;
            }
        }

        // The six digits split into t1..t3 for the static images and deal0..deal2 for the animated
        // ones: 104,321 gives 1, 0, 4 and 3, 2, 1.
        int t1 = (int) (result / 100000);
        int t2 = (int) ((result - 100000 * t1) / 10000);
        int t3 = (int) ((result - 100000 * t1 - 10000 * t2) / 1000);

        deal0 = (int) ((result - 100000 * t1 - 10000 * t2 - 1000 * t3) / 100);
        deal1 = (int) ((result - 100000 * t1 - 10000 * t2 - 1000 * t3 - 100 * deal0) / 10);
        deal2 = (int) (result - 100000 * t1 - 10000 * t2 - 1000 * t3 - 100 * deal0 - 10 * deal1);


        img0.setImageResource(numIcons[t1]);
        img1.setImageResource(numIcons[t2]);
        img2.setImageResource(numIcons[t3]);


        if (deal0 > 0) {
            // The lower image shows the digit before the real one so the animation rolls it
            // forward: deal0 3 shows 2 fading out and 3 fading in. A 0 shows 0 in both images,
            // since no digit below it exists in the table.
            img3.setImageResource(numIcons[deal0 - 1]);
        } else {
            img3.setImageResource(numIcons[deal0]);
        }
        img3H.setImageResource(numIcons[deal0]);

        if (deal1 > 0) {
            img4.setImageResource(numIcons[deal1 - 1]);
        } else {
            img4.setImageResource(numIcons[deal1]);
        }
        img4H.setImageResource(numIcons[deal1]);

        if (deal2 > 0) {
            img5.setImageResource(numIcons[deal2 - 1]);
        } else {
            img5.setImageResource(numIcons[deal2]);
        }
        img5H.setImageResource(numIcons[deal2]);
    }

    /**
     * The last three digits of the sequence, set by onEvent.
     */
    private int deal0, deal1, deal2;

    @Override
    public void onStart() {
        super.onStart();
        // The sequence is posted sticky: a reply that came before this page started is still received.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Events posted while stopped are missed, but registerSticky in onStart delivers the
        // latest sticky sequence again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private boolean isNew = false;

    @Override
    protected void lazyLoad() {
        // set0..set2H come from onActivityCreated; the six sets start together and differ only in
        // duration.
        if (ifShowAni) {
            ifShowAni = false;
            set0.start();
            set0H.start();
            set1.start();
            set1H.start();
            set2.start();
            set2H.start();
        }
    }
}
