/*
 * Runnable that passes the voteBean extra from its starting intent straight into a
 * voteResultBroadcast, without touching the database.
 */
package com.jalnoNia.likeVote.process;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CheckResultProcess extends BaseProcess {
	private static final String TAG = "LikeVote.CheckResultProcess.";
	private Context c = null;
	private Intent intent = null;
	
	public CheckResultProcess(Context c, Intent it) {
		super(c, it);
		if (c == null || it == null)
			throw new IllegalArgumentException();
		this.c = c;
		this.intent = it;
	}

	@Override
	public void run() {
		Intent it = new Intent("voteResultBroadcast");
		try {
			it.putExtra("voteBean", intent.getSerializableExtra("voteBean"));
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.e("LikeVote.CheckResultProcess.run", "checkResult exception", e);
		}
		finally {
			// Runs in finally, so the broadcast goes out even when copying the extra failed, then
			// without voteBean.
			sendBroadcast(it);
		}
		
	}

}
