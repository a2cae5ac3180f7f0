package com.lordenix.android.models.request;

// SKELETON: to be written from its callers
public class AddVoteRequest {
}
