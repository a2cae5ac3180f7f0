package com.lordenix.android.utils;

import com.lordenix.android.models.LoginEntity;

import java.util.List;

/**
 * The logged-in member. It is kept in memory and, as the LoginEntity row the login saved, in the
 * database, from where it is read again on the next start. Changes made through the setters are
 * saved to that row.
 */
public class UserUtil {

    private static LoginEntity user;
    private static boolean loaded = false;

    /** The member, or null when nobody is logged in. */
    public static synchronized LoginEntity getUser() {
        if (!loaded) {
            loaded = true;
            List<LoginEntity> users = LoginEntity.listAll(LoginEntity.class);
            if (users != null && users.size() > 0) {
                user = users.get(users.size() - 1);
            }
        }
        return user;
    }

    /** After a login the saved member; null after a logout. */
    public static synchronized void refreshUser(LoginEntity loginEntity) {
        user = loginEntity;
        loaded = true;
    }

    public static boolean isLogin() {
        return getMemberId() > 0;
    }

    public static int getMemberId() {
        LoginEntity u = getUser();
        return u == null ? 0 : u.getMemberId();
    }

    /** The auth-token of the member's requests; "" when logged out. */
    public static String getToken() {
        LoginEntity u = getUser();
        return u == null ? "" : StringUtils.noNull(u.getToken());
    }

    /** A circle's name as the tabs show it; an unnamed circle gets an empty title. */
    public static String dealCircleTitle(String title) {
        return StringUtils.noNull(title);
    }

    public static String getMemberName() {
        LoginEntity u = getUser();
        return u == null ? "" : StringUtils.noNull(u.getMemberName());
    }

    public static void setMemberName(String memberName) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setMemberName(memberName);
            u.save();
        }
    }

    public static String getHeaderUrl() {
        LoginEntity u = getUser();
        return u == null ? "" : StringUtils.noNull(u.getHeaderUrl());
    }

    public static void setHeaderUrl(String headerUrl) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setHeaderUrl(headerUrl);
            u.save();
        }
    }

    /** 0 female, 1 male. */
    public static int getGenderCode() {
        LoginEntity u = getUser();
        return u == null ? 0 : u.getGenderCode();
    }

    public static void setGenderCode(int genderCode) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setGenderCode(genderCode);
            u.save();
        }
    }

    public static String getAddress() {
        LoginEntity u = getUser();
        return u == null ? "" : StringUtils.noNull(u.getAddress());
    }

    public static void setAddress(String address) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setAddress(address);
            u.save();
        }
    }

    public static String getMemberSign() {
        LoginEntity u = getUser();
        return u == null ? "" : StringUtils.noNull(u.getMemberSign());
    }

    public static void setMemberSign(String memberSign) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setMemberSign(memberSign);
            u.save();
        }
    }

    /** The bound game account; "" when none is bound. */
    public static String getGameId() {
        LoginEntity u = getUser();
        return u == null ? "" : StringUtils.noNull(u.getGameId());
    }

    public static void setGameId(String gameId) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setGameId(gameId);
            u.save();
        }
    }

    public static int getServerCode() {
        LoginEntity u = getUser();
        return u == null ? 0 : u.getServerCode();
    }

    public static void setServerCode(int serverCode) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setServerCode(serverCode);
            u.save();
        }
    }

    public static String getServerName() {
        LoginEntity u = getUser();
        return u == null ? "" : StringUtils.noNull(u.getServerName());
    }

    public static void setServerName(String serverName) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setServerName(serverName);
            u.save();
        }
    }

    /** 1 when the member takes notifications, 0 when not. */
    public static int getReceiveBarMessage() {
        LoginEntity u = getUser();
        return u == null ? 0 : u.getReceiveBarMessage();
    }

    public static void setReceiveBarMessage(int receiveBarMessage) {
        LoginEntity u = getUser();
        if (u != null) {
            u.setReceiveBarMessage(receiveBarMessage);
            u.save();
        }
    }

    public static int getFansNum() {
        LoginEntity u = getUser();
        return u == null ? 0 : u.getFansNum();
    }

    public static int getAttentionNum() {
        LoginEntity u = getUser();
        return u == null ? 0 : u.getAttentionNum();
    }

    public static int getLaudNum() {
        LoginEntity u = getUser();
        return u == null ? 0 : u.getLaudNum();
    }
}
