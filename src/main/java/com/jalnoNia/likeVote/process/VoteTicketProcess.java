/*
 * Runnable that reads a TransferBean from the transferBean extra and rebroadcasts its vote list as
 * voteTicket, with stop set to start. The transfer type picks the action: an empty string gives
 * ticketBroadcast, and any other value gives voteTicketBroadcast.
 */
package com.jalnoNia.likeVote.process;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnoNia.likeVote.bean.TransferBean;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;

import java.util.List;

public class VoteTicketProcess extends BaseProcess {
	private static final String TAG = "LikeVote.VoteTicketProcess";
	private Context c = null;
	private Intent intent = null;
	private VoteInfoListBean mVoteInfoListBean = null;
	private TransferBean transferbean = null;
	private VoteInfoListBean beanlist = null;
	private List<VoteInfoBean> infolist = null;

	public VoteTicketProcess(Context c, Intent intent) {
		super(c, intent);
		Log.w(TAG, "VoteTicketProcess");
		if (c == null || intent == null)
			throw new IllegalArgumentException();
		this.c = c;
		this.intent = intent;
		try {
			// A failed read is only logged, which leaves transferbean null for run.
			transferbean = (TransferBean) intent.getSerializableExtra("transferBean");


		} catch (Exception e) {
			Log.w(TAG + "VoteTicketProcess", "error");
		}

	}

	@Override
	public void run() {
		Intent it = null;
		try {
			String transferType = transferbean.getTransferType();
			// Calls equals on the constant, so a null type counts as non-empty and picks
			// voteTicketBroadcast.
			if ("".equals(transferType)) {
				it = new Intent("ticketBroadcast");
			} else {
				it = new Intent("voteTicketBroadcast");
			}
			// The vote list comes from the TransferBean itself, not from DBHandler, so the
			// broadcast carries whatever the sender packed.
			mVoteInfoListBean = transferbean.getVoteInfoListBean();
			it.putExtra("voteTicket", mVoteInfoListBean);
			it.putExtra("stop", "start");

		} catch (Exception e) {
			Log.w(TAG + "VoteTicketProcess" + "run", "error");

		} finally {
			sendBroadcast(it);
		}

	}

}
