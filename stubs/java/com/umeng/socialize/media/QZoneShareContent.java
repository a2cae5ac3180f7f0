package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the old Umeng social SDK's Qzone share content (not the library). */
public class QZoneShareContent extends BaseShareContent {
    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QZONE;
    }
}
