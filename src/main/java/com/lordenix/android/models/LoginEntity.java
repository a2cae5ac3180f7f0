/*
 * Carries the member data and token from the login reply and persists them through Sugar ORM,
 * which maps each field not marked @Ignore to a column of this record's table. Profile fields have
 * setters so edited values can be saved back. Identity, token and the counts have only getters, so
 * they keep whatever the reply or the stored row supplied.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

/**
 * The logged-in member as the login calls return it (with the auth-token of its requests), kept as a
 * Sugar row by "memberId".
 */
public class LoginEntity extends SugarRecord {

    /**
     * Mapped to the explicit column name memberId; any query that filters on the member has to use
     * this exact column name.
     */
    @Column(name = "memberId")
    private int memberId;
    private String token;
    /**
     * Has no setter, so it stays false unless the reply or the stored row sets it.
     */
    private boolean isNew;
    private String memberName;
    private String headerUrl;
    private int genderCode;
    private String memberSign;
    private String address;
    private String gameId;
    private int serverCode;
    private String serverName;
    /**
     * Outer copy of the message setting, and the only receiveBarMessage that reaches the table,
     * because config is ignored.
     */
    private int receiveBarMessage;
    private int fansNum;
    private int attentionNum;
    private int laudNum;
    @Ignore
    private Config config;

    public int getMemberId() {
        return memberId;
    }

    public String getToken() {
        return token;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public int getGenderCode() {
        return genderCode;
    }

    public void setGenderCode(int genderCode) {
        this.genderCode = genderCode;
    }

    public String getMemberSign() {
        return memberSign;
    }

    public void setMemberSign(String memberSign) {
        this.memberSign = memberSign;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getServerCode() {
        return serverCode;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getReceiveBarMessage() {
        return receiveBarMessage;
    }

    public void setReceiveBarMessage(int receiveBarMessage) {
        this.receiveBarMessage = receiveBarMessage;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public int getLaudNum() {
        return laudNum;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Nested settings block of the reply. Its receiveBarMessage is separate from the outer field
     * and has no setter, so nothing here copies one value into the other.
     */
    public static class Config {
        private int receiveBarMessage;

        public int getReceiveBarMessage() {
            return receiveBarMessage;
        }
    }
}
