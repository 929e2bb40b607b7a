/*
 * Runnable whose constructor pulls a TransferBean, a position and a vote id from the starting
 * intent, and whose run broadcasts that TransferBean's vote list as votekey, plus the voteId,
 * under commitTicketBroadcast.
 */
package com.jalnoNia.likeVote.process;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnoNia.likeVote.bean.TransferBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;

public class TicketProcess extends BaseProcess {
	private static final String TAG = "LikeVote.VLogin";
	private Intent intent = null;
	private VoteInfoListBean mVoteInfoListBean = null;
	private TransferBean transferbean = null;
	private int position = 0;
	private int voteId = 0;

	public TicketProcess(Context c, Intent intent) {
		super(c, intent);
		Log.w(TAG, "TicketProcess");
		if (c == null || intent == null)
			throw new IllegalArgumentException();
		this.intent = intent;
		// All reads share one try, so a failure leaves the later fields at their defaults (for
		// example a missing voteSure leaves voteId 0 and transferbean null), and only a warning is
		// logged.
		try {
			VoteInfoListBean infoList = (VoteInfoListBean) intent.getSerializableExtra("transfer");
			position = (Integer) intent.getSerializableExtra("voteSure");
			voteId = (Integer) intent.getSerializableExtra("voteId");
			transferbean = (TransferBean) intent.getSerializableExtra("transferBean");
			// Sets canVote to "02" on the entry at position in the transfer extra's list; an index
			// out of range lands in the catch below.
			infoList.getVoteInfoBeanList().get(position).setCanVote("02");
			
		} catch (Exception e) {
			Log.w(TAG + "TicketProcess", "error");
		}
		

	}

	@Override
	public void run() {
		Intent it = new Intent("commitTicketBroadcast");

		try {
			// With transferbean null this throws, and the broadcast goes out with no extras.
			mVoteInfoListBean = transferbean.getVoteInfoListBean();
			it.putExtra("votekey", mVoteInfoListBean);
			it.putExtra("voteId", voteId);
		} catch (Exception e) {
			Log.w(TAG + "TicketProcess" + "run", "error");

		} finally {
			sendBroadcast(it);
		}

	}
}
