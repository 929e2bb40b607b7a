package com.jalnoNia.likeVote.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable ballot of one participant: the vote and the item ids chosen. The sponsor keys it
 * by memberId, the participant's Bluetooth address.
 */
public class MemberInfoBean implements Serializable{
	private static final long serialVersionUID = 1L;

	private String memberId="";
	private int voteId=0;
	private List<Integer> itemIdList=new ArrayList<Integer>();
	
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public int getVoteId() {
		return voteId;
	}
	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}
	public List<Integer> getItemIdList() {
		return itemIdList;
	}
	public void setItemIdList(List<Integer> itemIdList) {
		this.itemIdList = itemIdList;
	}
	
}
