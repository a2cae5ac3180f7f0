package com.tencent.tauth;

// SKELETON: to be written from its callers
public class Tencent {
}
