/*
 * Empty abstract receiver base that VLogin's two inner receivers extend.
 */
package com.jalnoNia.likeVote.view.common;

import android.content.BroadcastReceiver;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver{
	
}
