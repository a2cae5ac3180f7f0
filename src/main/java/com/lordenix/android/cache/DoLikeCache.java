/*
 * Lazily created singleton that remembers the like count last accepted for each dynamic id and
 * reconciles it with counts fetched from the network. A stored count that is larger than the
 * network value, or within one of it, is kept.
 */
package com.lordenix.android.cache;

import android.util.SparseArray;

import java.io.Serializable;

public class DoLikeCache implements Serializable{

    /**保存 动态id 到 赞总数 的映射*/
    private SparseArray<Integer> likeHashMap;

    public static final int DEVIATION = 2;

    private DoLikeCache(){
        likeHashMap = new SparseArray<>();
    }

    private static class SingletonHolder{
        static final DoLikeCache INSTANCE = new DoLikeCache();
    }

    public static DoLikeCache getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Deserialization returns the existing singleton instead of a new copy, so the map stays
     * shared.
     */
    private Object readResolve(){
        return getInstance();
    }

    public void clear(){
        likeHashMap.clear();
    }

    /**
     * 以 dynamicId 为key, 插如like num
     * @param dynamicId  动态 id
     * @param likeNumber  赞的总数
     */
    public void putHashMapValue(int dynamicId, int likeNumber){
        likeHashMap.put(dynamicId,likeNumber);
    }

    /**
     * 获取准确的kiek赞的总数
     * @param keyDynamicId 动态id
     * @param netLikeNum 从网络端获取的总数
     * @return 真实的数值
     */
    public int getActualValue(int keyDynamicId, int netLikeNum) {

        // Example with 10 stored: network 11 keeps 10 because the difference is under 2; network 8
        // keeps 10 because the stored count is larger; network 12 or 15 is stored and returned. A
        // missing key stores and returns the network value.
        Integer integer = likeHashMap.get(keyDynamicId);
        if(integer == null){
            likeHashMap.put(keyDynamicId, netLikeNum);
            return netLikeNum;
        }else if(Math.abs(integer - netLikeNum) < 2){
            return integer;
        }else if(integer > netLikeNum){
            return integer;
        }else{
            likeHashMap.put(keyDynamicId, netLikeNum);
            return netLikeNum;
        }
    }
}
