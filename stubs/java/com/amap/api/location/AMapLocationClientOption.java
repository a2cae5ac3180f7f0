package com.amap.api.location;

// SKELETON: to be written from its callers
public class AMapLocationClientOption {
}
