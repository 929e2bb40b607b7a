/*
 * Serializable holder that packs a transfer type string, member info, a vote result string and a
 * vote list into one intent extra; each field starts as an empty string or a new object, so
 * getters return non-null until a setter is given null.
 */
package com.jalnoNia.likeVote.bean;

import java.io.Serializable;

public class TransferBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String transferType="";
	private MemberInfoBean memberInfoBean = new MemberInfoBean();
	private String voteResInfo="";
	private VoteInfoListBean voteInfoListBean = new VoteInfoListBean();



	public void setTransferType(String transferType) {
		this.transferType = transferType;
	}

	public String getTransferType() {
		return this.transferType;
	}

	public void setMemberInfoBean(MemberInfoBean memberInfoBean) {
		this.memberInfoBean = memberInfoBean;
	}

	public MemberInfoBean getMemberInfoBean() {
		return this.memberInfoBean;
	}

	public void setVoteInfoListBean(VoteInfoListBean voteInfoListBean) {
		this.voteInfoListBean = voteInfoListBean;
	}

	public VoteInfoListBean getVoteInfoListBean() {
		return this.voteInfoListBean;
	}

	/**
	 * Writes voteResInfo, since this accessor pair is named VoteRes rather than after its field.
	 */
	public void setVoteRes(String voteResInfo) {
		this.voteResInfo = voteResInfo;
		
	}
	public String getVoteRes()
	{
		return this.voteResInfo;
	}

}
