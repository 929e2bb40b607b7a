/*
 * A pop-up with stop, restart, modify and delete options for one vote. The caller must pass the
 * vote through setVoteInfoBean before show(), because onCreate runs init, which reads the vote's
 * stop type to decide which options are enabled. Each tapped option goes to doAction, keyed by an
 * action string. Modify opens VNewVote, stop and restart send a request to the vote service, and
 * delete asks for confirmation before sending its request.
 */
package com.jalnoNia.likeVote.view.p02_server;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.VoteInfoBean;

public class VVoteOperateDialog extends AlertDialog {
	
	private TextView mStopVoteTV;
	private TextView mAgainVoteTV;
	private TextView mModifyVoteTV;
	private TextView mDeleteVoteTV;
	private VoteInfoBean mVoteInfoBean;
	/**
	 * Only the one-argument constructor sets this; doAction and showDialog start activities and
	 * services through it.
	 */
	private Context mContext;
	private static final String TAG = "LikeVote.VVoteOperateDialog.";
	
	
	/**
	 * VSponsor uses this constructor, from within the same package.
	 */
	protected VVoteOperateDialog(Context context) {
		super(context);
		mContext = context;
	}
	public VVoteOperateDialog(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context,cancelable,cancelListener);
	}
	public VVoteOperateDialog(Context context, int theme) {
		super(context, theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			init();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG+"onCreate","on Create exception",e);
		}
	}
	/**
	 * Runs on the first show. A stop type other than "01", "02" or empty leaves all four options
	 * at their layout defaults.
	 */
	private void init(){
		setContentView(R.layout.voteoperatedialog);
		mStopVoteTV = (TextView)findViewById(R.id.stopVoteTV);
		mStopVoteTV.setOnClickListener(mVoteOperateDialogListener);
		mAgainVoteTV = (TextView)findViewById(R.id.againVoteTV);
		mAgainVoteTV.setOnClickListener(mVoteOperateDialogListener);
		mModifyVoteTV = (TextView)findViewById(R.id.modifyVoteTV);
		mModifyVoteTV.setOnClickListener(mVoteOperateDialogListener);
		mDeleteVoteTV = (TextView)findViewById(R.id.deleteVoteTV);
		mDeleteVoteTV.setOnClickListener(mVoteOperateDialogListener);
		// "02" = stopped, "01" or empty = running
		if(mVoteInfoBean.getStopType().equals("02")){
			mStopVoteTV.setEnabled(false);
			mAgainVoteTV.setEnabled(true);
			mModifyVoteTV.setEnabled(true);
			mDeleteVoteTV.setEnabled(true);
		} else if (mVoteInfoBean.getStopType().equals("01")||mVoteInfoBean.getStopType().equals("")) {
			mStopVoteTV.setEnabled(true);
			mAgainVoteTV.setEnabled(false);
			mModifyVoteTV.setEnabled(false);
			mDeleteVoteTV.setEnabled(false);
		}
	}
	
	private View.OnClickListener mVoteOperateDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch(v.getId()){
				case R.id.stopVoteTV:
					doAction("endVote");
					break;
				case R.id.againVoteTV:
					doAction("restartVote");
					break;
				case R.id.modifyVoteTV:
					doAction("modifyVote");
					break;
				case R.id.deleteVoteTV:
					doAction("deleteVote");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG+"onClick","打开投票选项对话框 exception",e);
			}
		}
	};
	
	/**
	 * The action string picks the branch and is also put as an extra key with an empty value.
	 */
	private void doAction(String action){
		Intent it = new Intent();
		if (action.equals("modifyVote")) {
			it.setClass(mContext, VNewVote.class);
			it.putExtra(action, "");
			it.putExtra("voteBean",mVoteInfoBean);
			mContext.startActivity(it);
			dismiss();
		} else if (action.equals("deleteVote")) {
			// No intent is filled in or sent until the user confirms.
			showDialog(action, it);
		} else if (action.equals("endVote")) {
			it.setAction("com.jalnoNia.service.vote");
			it.putExtra(action,"");
			it.putExtra("stopType", "02");
			it.putExtra("voteId", mVoteInfoBean.getVoteId());
			// The dialog stays open and switches to the stopped state, so the user can modify or
			// delete next without opening it again.
			mStopVoteTV.setEnabled(false);
			mAgainVoteTV.setEnabled(true);
			mModifyVoteTV.setEnabled(true);
			mDeleteVoteTV.setEnabled(true);
			mContext.startService(it);
		} else if (action.equals("restartVote")) {
			it.setAction("com.jalnoNia.service.vote");
			it.putExtra(action, "");
			it.putExtra("stopType", "01");
			it.putExtra("voteId", mVoteInfoBean.getVoteId());
			// Modify and delete are left unchanged because the dialog closes right away.
			mStopVoteTV.setEnabled(true);
			mAgainVoteTV.setEnabled(false);
			mContext.startService(it);
			dismiss();
		}
	}
	
	private void showDialog(final String action,final Intent it){
		new AlertDialog.Builder(mContext)
					   .setMessage("确定删除本投票么？")
					   .setPositiveButton("确定",new DialogInterface.OnClickListener(){
					   public void onClick(DialogInterface dialog,int whichButton){
						   try {
							   	dialog.dismiss();
								it.setAction("com.jalnoNia.service.vote");
								it.putExtra(action,"");
								// Delete sends the whole bean, while stop and restart send only
								// voteId.
								it.putExtra("voteBean", mVoteInfoBean);
								mContext.startService(it);
								// After confirming, the operate dialog closes as well.
								dismiss();
						   } catch (Exception e) {
								e.printStackTrace();
								Log.e(TAG+"onClick","on Click in show Dialog positivebtn",e);
						   }
					   }
				   })
				   .setNegativeButton("取消",new DialogInterface.OnClickListener(){
					   public void onClick(DialogInterface dialog,int whichButton){
						   try {
							   // Cancel closes only the confirmation, so the operate dialog stays
							   // open.
							   dialog.dismiss();
						   } catch (Exception e) {
							   e.printStackTrace();
							   Log.e(TAG+"onClick","on Click in show Dialog negativebtn",e);
						   }
					   }
				   })
				   .create()
				   .show();
	}
	
	/**
	 * Must be called before the first show(), because init reads the stop type from this bean.
	 */
	public void setVoteInfoBean(VoteInfoBean voteInfoBean){
		mVoteInfoBean = voteInfoBean;
	}
}
