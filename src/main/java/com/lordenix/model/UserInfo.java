/*
 * Plain holder of the member's profile. The string fields start as "" so their getters return
 * non-null unless a setter stores null. mobile and the four counts have setters only, and the
 * avatar bitmap is kept in memory alongside.
 */
package com.lordenix.model;

import android.graphics.Bitmap;

/** The logged-in member as the old screens keep it in YXQAapplication. */
public class UserInfo {

	private int memberId;
	/**
	 * A long, because an 11-digit mobile number exceeds int's maximum of 2,147,483,647.
	 */
	private long mobile;
	/**
	 * The strings start empty rather than null, so callers can compare them or append to them
	 * without a null check until a setter passes null.
	 */
	private String memberName = "";
	private String address = "";
	private String areaId = "";
	private String gender = "";
	private String sign = "";
	private String gameId = "";
	private String headerUrl = "";
	/**
	 * These counts start at 0 and can only be written here; no getter reads them back.
	 */
	private int attentionNum;
	private int dynamicNum;
	private int fansNum;
	private int goodNum;
	/**
	 * Held by reference. The class never copies or recycles it, so whoever replaces it decides
	 * when the old bitmap is freed.
	 */
	private Bitmap bitmap;

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/** The member's signature line (memberSign). */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public void setAttentionNum(int attentionNum) {
		this.attentionNum = attentionNum;
	}

	public void setDynamicNum(int dynamicNum) {
		this.dynamicNum = dynamicNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	/** The avatar as last loaded or cropped. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
