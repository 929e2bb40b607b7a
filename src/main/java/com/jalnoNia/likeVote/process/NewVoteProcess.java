/*
 * Runnable that saves a vote received as the voteBean extra, rereads the whole vote list and
 * broadcasts it under sponsorBroadcast. The modifyVoteReturn extra marks a save without a new
 * start: it suppresses the insert for new votes, the member deletion for existing ones, and the
 * newVoteStart flag.
 */
package com.jalnoNia.likeVote.process;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;
import com.jalnoNia.likeVote.util.DBHandler;

public class NewVoteProcess extends BaseProcess{

	private static final String TAG = "LikeVote.NewVoteProcess.";
	private Context c = null;
	private Intent intent = null;
	private VoteInfoBean mVoteInfoBean ;
	private VoteInfoListBean mVoteInfoListBean ;

	public NewVoteProcess(Context c, Intent intent) {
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
			mVoteInfoBean = (VoteInfoBean)intent.getSerializableExtra("voteBean");
			// voteId 0 means a new vote, which is inserted when it is published; leaving the screen
			// (modifyVoteReturn) stores nothing. Any other id updates the stored vote.
			if(mVoteInfoBean.getVoteId() == 0)
			{
				if (!intent.hasExtra("modifyVoteReturn"))
					DBHandler.getInstance(c).addVoteInfo(mVoteInfoBean);
			}
			else
			{
				// The edit runs for every existing vote; only a publish without modifyVoteReturn
				// also deletes the member rows for that vote id.
				DBHandler.getInstance(c).editVoteInfo(mVoteInfoBean);
				if (!intent.hasExtra("modifyVoteReturn")) {
					boolean flag = DBHandler.getInstance(c).deleteMemberInfo(mVoteInfoBean.getVoteId());
					System.out.println(flag);
				}
			}
			// Reread after the write, so the broadcast list includes the change.
			mVoteInfoListBean = DBHandler.getInstance(c).getVoteListBean("01"); //根据身份主持或参与查询投票列表
			it.putExtra("voteBeanArray", mVoteInfoListBean);
			// The flag has an empty value and lies in the key alone.
			if (!intent.hasExtra("modifyVoteReturn"))
				it.putExtra("newVoteStart", "");

		}
		catch(Exception e) {
			e.printStackTrace();
			Log.e("LikeVote.NewVoteProcess.run", "newVote exception", e);
		}
		finally {
			// If voteBean is missing, the call on it throws, and this broadcast still goes out
			// without voteBeanArray.
			sendBroadcast(it);
		}	
	}

}
