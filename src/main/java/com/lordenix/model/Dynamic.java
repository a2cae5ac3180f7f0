/*
 * Holds one post's fields as plain getters and setters with no checks. memberId has a setter but
 * no getter, and no field is validated against the type codes.
 */
package com.lordenix.model;

/** A post in the recommended list. dynamicType: 1 pictures, 2 video, 3 text, 4 gif. */
public class Dynamic {

	private int dynamicId;
	/**
	 * Written by setMemberId but read by no method of this class.
	 */
	private int memberId;
	private String coverUrl;
	private String caption;
	private int goodNum;
	private int dynamicType;

	public int getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(int dynamicId) {
		this.dynamicId = dynamicId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public int getDynamicType() {
		return dynamicType;
	}

	public void setDynamicType(int dynamicType) {
		this.dynamicType = dynamicType;
	}
}
