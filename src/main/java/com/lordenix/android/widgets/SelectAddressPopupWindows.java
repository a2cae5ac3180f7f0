/*
 * Fills the province wheel from the given array and keeps the city wheel in step through
 * onChanged: a province change rebuilds the city list, and a city change updates mCurrentCity.
 * mCurrentProvince and mCurrentCity hold the choice that confirm writes out. All setup, including
 * showAtLocation at the bottom of parent, runs in the constructor, so creating an instance opens
 * the popup.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.widgets.wheel.ArrayWheelAdapter;
import com.lordenix.android.widgets.wheel.OnWheelChangedListener;
import com.lordenix.android.widgets.wheel.WheelView;

import java.util.Map;

/**
 * Bottom popup with a province wheel and a city wheel. It shows itself when created; confirming
 * writes "province city" into the target text view and closes it.
 */
public class SelectAddressPopupWindows extends PopupWindow implements OnWheelChangedListener, View.OnClickListener {

    private Context mContext;
    private String[] mProvinceDatas;
    /**
     * Province name to its cities; a province with no entry or an empty array gets a single blank
     * city.
     */
    private Map<String, String[]> mCitisDatasMap;
    private TextView mTarget;
    private WheelView mProvinceWheel;
    private WheelView mCityWheel;
    private String mCurrentProvince;
    private String mCurrentCity;

    public SelectAddressPopupWindows(View parent, Context context, String[] provinceDatas,
                                     Map<String, String[]> citisDatasMap, TextView target) {
        super(context);
        mContext = context;
        mProvinceDatas = provinceDatas;
        mCitisDatasMap = citisDatasMap;
        mTarget = target;

        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_address, null);
        mProvinceWheel = (WheelView) view.findViewById(R.id.address_province);
        mCityWheel = (WheelView) view.findViewById(R.id.address_city);
        view.findViewById(R.id.address_cancel).setOnClickListener(this);
        view.findViewById(R.id.address_confirm).setOnClickListener(this);

        // The wheel follows the array order, so a wheel index picks the province directly.
        mProvinceWheel.setViewAdapter(new ArrayWheelAdapter<>(context, mProvinceDatas));
        mProvinceWheel.setVisibleItems(5);
        mCityWheel.setVisibleItems(5);
        mProvinceWheel.addChangingListener(this);
        mCityWheel.addChangingListener(this);
        // Run before showing, so the city wheel and both current values match the first province.
        updateCities();

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable lets outside touches close the popup; colour 0 keeps it
        // transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Refills the city wheel from the province shown and selects its first city.
     */
    private void updateCities() {
        // Reads the province wheel's index, so the province array must not be empty.
        mCurrentProvince = mProvinceDatas[mProvinceWheel.getCurrentItem()];
        String[] cities = mCitisDatasMap.get(mCurrentProvince);
        if (cities == null || cities.length == 0) {
            cities = new String[]{""};
        }
        mCityWheel.setViewAdapter(new ArrayWheelAdapter<>(mContext, cities));
        // Each province change starts the city wheel at its first city.
        mCityWheel.setCurrentItem(0);
        mCurrentCity = cities[0];
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mProvinceWheel) {
            updateCities();
        } else if (wheel == mCityWheel) {
            String[] cities = mCitisDatasMap.get(mCurrentProvince);
            // An index past the end, or a province with no cities, gives an empty city.
            mCurrentCity = cities != null && newValue < cities.length ? cities[newValue] : "";
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_confirm) {
            String address = mCurrentProvince;
            // An empty city leaves the province alone, with no trailing space.
            if (mCurrentCity != null && mCurrentCity.length() > 0) {
                address = address + " " + mCurrentCity;
            }
            mTarget.setText(address);
        }
        // Both buttons close the popup; only confirm writes to the target.
        dismiss();
    }
}
