/*
 * Smooths a stream of floats: sum holds N times the last output, so each step yields (2 * previous
 * + input) / 3, and inputs 3 then 6 give 3 then 4. setFirstFlag makes the next input seed the
 * filter again.
 */
package com.lordenix.android.utils;

/**
 * Description : 滤波算法的实现类
 */

public class MeanFilter {

    private static String TAG = "MeanFilter";

    static int N = 3;  //滤波的阶数

    boolean isFirst = true;

    float average = 0;

    float sum = 0;

    public float getMeanFilter(float input){

        if (isFirst) {
            isFirst = false;
            average = input;
            sum = average * N;
        } else {
            sum = sum - average + input;
            input = average = sum / N;
        }
        return input;
    }

    /**
     * 设置滤波第一个数据
     */
    public void setFirstFlag(){
        isFirst = true;
    }



}
