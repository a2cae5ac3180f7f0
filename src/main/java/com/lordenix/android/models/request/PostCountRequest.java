package com.lordenix.android.models.request;

/**
 * Body of POST /etc/count (RetrofitService.postCount). Nothing in the app calls that method, so
 * no field is set on it.
 */
public class PostCountRequest {
}
