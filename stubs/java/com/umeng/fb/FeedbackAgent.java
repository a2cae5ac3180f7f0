package com.umeng.fb;

// SKELETON: to be written from its callers
public class FeedbackAgent {
}
