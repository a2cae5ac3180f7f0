package com.lordenix.network;

// SKELETON: to be written from its callers
public class NetTask {
    public static class INetComplete {}
}
