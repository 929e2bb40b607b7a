/*
 * Base for the Runnable tasks below: each one builds a reply intent in run and hands it to
 * sendBroadcast, which carries over the tokenId extra from the starting intent.
 */
package com.jalnoNia.likeVote.process;

import android.content.Context;
import android.content.Intent;

public abstract class BaseProcess implements Runnable{
	private static final String TAG = "LikeVote.BaseProcess.";
	
	private Context c = null;
	private Intent it = null;
		
	public BaseProcess() {
	}
	
	
	public BaseProcess(Context c, Intent it)
	{
		this.c = c;
		this.it = it;
	}
	/**
	 * Needs the context and intent from the two-argument constructor, because the no-argument one
	 * leaves both null.
	 */
	protected void sendBroadcast(Intent intent) {
		if (intent == null)
			throw new IllegalArgumentException();
		
		String tokenId = this.it.getStringExtra("tokenId");
		intent.putExtra("tokenId", tokenId);
		intent.putExtra("fromBaseProcess", "fromBaseProcess");
		this.c.sendBroadcast(intent);
	}
	
}
