/*
 * Plain holder for one vote option: its id, name, result count and owning vote id, all starting at
 * zero or an empty name rather than null.
 */
package com.jalnoNia.likeVote.bean;

import java.io.Serializable;

/**
 * Serializable option of one vote, with its result count.
 */
public class ItemInfoBean implements Serializable{
	/**
	 * Fixed, so stored or sent instances keep deserializing after field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int itemId=0;
	private String itemName="";
	private int itemRes=0;
	private int voteId=0;
	
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public int getItemRes() {
		return itemRes;
	}
	public void setItemRes(int itemRes) {
		this.itemRes = itemRes;
	}
	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}
	
}
