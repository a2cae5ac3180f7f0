package com.lordenix.activity.attention;

/**
 * A member in the follow and fan lists. attentionType: 0 not followed, 1 followed, 2 follows
 * me, 3 mutual.
 */
public class SortModel {

	private int memberId;
	private String name;
	private String sortLetters;
	private int attentionType;
	private String bitHeader;

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The capital first letter of the name, or "#". */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getAttentionType() {
		return attentionType;
	}

	public void setAttentionType(int attentionType) {
		this.attentionType = attentionType;
	}

	/** The avatar URL. */
	public String getBitHeader() {
		return bitHeader;
	}

	public void setBitHeader(String bitHeader) {
		this.bitHeader = bitHeader;
	}
}
