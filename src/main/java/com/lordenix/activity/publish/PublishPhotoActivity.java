package com.lordenix.activity.publish;

// SKELETON: to be written from its callers
public class PublishPhotoActivity {
}
