/*
 * Serializable wrapper around a list of VoteInfoBean, so a whole vote list travels as one intent
 * extra such as voteBeanArray.
 */
package com.jalnoNia.likeVote.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteInfoListBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<VoteInfoBean> voteInfoBeanList = new ArrayList<VoteInfoBean>();

	public void setVoteInfoBeanList(List<VoteInfoBean> voteInfoBeanList)
	{
		// Stores the reference as given, including null.
		this.voteInfoBeanList = voteInfoBeanList;
	}
	public List<VoteInfoBean> getVoteInfoBeanList()
	{
		return this.voteInfoBeanList;
	}
	
}
