/*
 * Runnable that loads the vote list through DBHandler and broadcasts it as voteBeanArray under the
 * loginBroadcast action.
 */
package com.jalnoNia.likeVote.process;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnoNia.likeVote.bean.VoteInfoListBean;
import com.jalnoNia.likeVote.util.DBHandler;

public class LoginProcess extends BaseProcess {
	private static final String TAG = "LikeVote.LoginProcess.";
	private Context c = null;
	private Intent intent = null;
	private VoteInfoListBean mVoteInfoListBean = null;

	public LoginProcess(Context c, Intent intent) {
		super(c, intent);
		if (c == null || intent == null)
			throw new IllegalArgumentException();
		this.c = c;
		this.intent = intent;
	}

	@Override
	public void run() {

		Intent it = new Intent("loginBroadcast");
		try {

			mVoteInfoListBean = DBHandler.getInstance(this.c).getVoteListBean("01"); // 根据身份主持或参与查询投票列表

				// A null result is replaced by an empty list bean, so the extra holds a list
				// object whenever the query returns.
				if (mVoteInfoListBean == null)
					mVoteInfoListBean = new VoteInfoListBean();
				it.putExtra("voteBeanArray", mVoteInfoListBean);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("LikeVote.LoginProcess.run", "login exception", e);
		} finally {
			// Sent in finally, so a failed query still yields a loginBroadcast, just without
			// voteBeanArray.
			sendBroadcast(it);
		}
	}

}
