/*
 * Serializable record of one vote: its id, name, type, voteNum, stop and can-vote status strings,
 * an edit flag, and three lists of item ids, names and results, passed between components as an
 * intent extra under keys such as voteBean.
 */
package com.jalnoNia.likeVote.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteInfoBean implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Boolean, so setIsChange(null) is stored and returned as null, and unboxing that result
	 * would throw.
	 */
	private Boolean isChange=false; //是否修改发起投票
	/**
	 * Zero is the default, and NewVoteProcess reads it as a vote not yet stored, so a fresh bean
	 * is inserted rather than edited.
	 */
	private int voteId=0;
	private String serverType="";
	private String voteName="";
	private String voteType="";
	private int voteNum=0;
	private String stopType="";
	private String canVote="";
	/**
	 * Nothing here ties the three item lists together or checks that their sizes match.
	 */
	private List<Integer> itemIdList=new ArrayList<Integer>();
	private List<String> itemNameList=new ArrayList<String>();
	private List<Integer> itemResList=new ArrayList<Integer>();
	
	
	public Boolean getIsChange() {
		return isChange;
	}
	public void setIsChange(Boolean isChange) {
		this.isChange = isChange;
	}
	public int getVoteId() {
		return voteId;
	}
	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}
	public String getServerType() {
		return serverType;
	}
	public void setServerType(String serverType) {
		this.serverType = serverType;
	}
	public String getVoteName() {
		return voteName;
	}
	public void setVoteName(String voteName) {
		this.voteName = voteName;
	}
	public String getVoteType() {
		return voteType;
	}
	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}
	public int getVoteNum() {
		return voteNum;
	}
	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}
	/**
	 * Returns the live list, not a copy, so a caller's changes show up in this bean.
	 */
	public List<Integer> getItemIdList() {
		return itemIdList;
	}
	/**
	 * Keeps the given reference; a List implementation that is not Serializable would make
	 * serializing the bean fail.
	 */
	public void setItemIdList(List<Integer> itemIdList) {
		this.itemIdList = itemIdList;
	}
	
	public List<String> getItemNameList() {
		return itemNameList;
	}
	public void setItemNameList(List<String> itemNameList) {
		this.itemNameList = itemNameList;
	}
	
	public List<Integer> getItemResList() {
		return itemResList;
	}
	public void setItemResList(List<Integer> itemResList) {
		this.itemResList = itemResList;
	}
	public void setStopType(String stopType) {
		this.stopType = stopType;
	}
	public String getStopType() {
		return this.stopType;
	}


	public void setCanVote(String canVote) {
		this.canVote = canVote;
	}
	public String getCanVote() {
		return this.canVote;
	}
	
}
