/*
 * Runnable that applies one sponsor action chosen by an extra on the starting intent (deleteVote,
 * restartVote or endVote, checked in that order), then rereads the vote list and broadcasts it
 * under sponsorBroadcast. With none of these extras it only refreshes the list.
 */
package com.jalnoNia.likeVote.process;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;
import com.jalnoNia.likeVote.util.DBHandler;

public class SponsorProcess extends BaseProcess{

	private static final String TAG = "LikeVote.SponsorProcess.";
	private Context c = null;
	private Intent intent = null;
	private VoteInfoBean mVoteInfoBean ;
	private VoteInfoListBean mVoteInfoListBean ;
	public SponsorProcess(Context c, Intent intent) {
		super(c, intent);
		if (c == null || intent == null)
			throw new IllegalArgumentException();
		this.c = c;
		this.intent = intent;
	}

	@Override
	public void run() {
		Intent it = new Intent("sponsorBroadcast");	
		try {
			if (intent.hasExtra("deleteVote")) {
				mVoteInfoBean = (VoteInfoBean)intent.getSerializableExtra("voteBean");
				DBHandler.getInstance(c).deleteVoteInfo(mVoteInfoBean.getVoteId(), "01");
			}
			else if (intent.hasExtra("restartVote")) {
				// Restart takes three steps on one voteId: set the stop type from the stopType
				// extra, delete the member rows, then clear item results; a missing voteId reads
				// as -1 each time.
				DBHandler.getInstance(c).changeStopType(intent.getIntExtra("voteId",-1),"01",intent.getStringExtra("stopType"));
				DBHandler.getInstance(c).deleteMemberInfo(intent.getIntExtra("voteId",-1));
				DBHandler.getInstance(c).clearItemRes(intent.getIntExtra("voteId",-1),"01");
				// Echoes the action as a key with an empty value; the delete branch adds none.
				it.putExtra("restartVote", "");
				
			}
			else if (intent.hasExtra("endVote")) {
				// Ending only changes the stop type, so members and item results stay.
				DBHandler.getInstance(c).changeStopType(intent.getIntExtra("voteId",-1),"01",intent.getStringExtra("stopType"));
				it.putExtra("endVote", "");
			}

			mVoteInfoListBean = DBHandler.getInstance(c).getVoteListBean("01"); //根据身份主持或参与查询投票列表
			it.putExtra("voteBeanArray", mVoteInfoListBean);			

		}
		catch(Exception e) {
			e.printStackTrace();
			Log.e("LikeVote.SponsorProcess.run", "sponsor exception", e);
		}
		finally {
			sendBroadcast(it);
		}	
	}

}
