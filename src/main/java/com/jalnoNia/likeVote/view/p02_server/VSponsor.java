/*
 * Shows the signed-in user's votes as a list, newest first, and lets them create a vote, view a
 * vote's results or act on a vote. Vote data arrives only through "sponsorBroadcast" intents. The
 * receiver is registered in init before onCreate asks the vote service for the list. Each
 * broadcast rebuilds the rows and stores the bean list and its size. The tap and long-press
 * handlers read those to turn a screen position back into a bean.
 */
package com.jalnoNia.likeVote.view.p02_server;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;
import com.jalnoNia.likeVote.view.common.BaseActivity;
import com.jalnoNia.likeVote.view.common.BaseBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VSponsor extends BaseActivity {
	
	private ListView mObjectsList;
	private Button mCreateNewVoteBtn;
	/**
	 * Backing rows for the SimpleAdapter, keyed "voteStatusImageId" and "voteName". The list is
	 * changed in place, so the adapter, which holds this same list, sees every rebuild.
	 */
	private List<Map<String,Object>> mObjectData = new ArrayList<Map<String,Object>>();
	private SimpleAdapter mObjectsAdapter = null;
	private VVoteOperateDialog mVoteOperateDialog;
	private Button mReturn_from_sponsor;
	private VoteInfoListBean mVoteInfoListBean;
	/**
	 * Built with the activity, so onDestroy always has an instance to unregister; init registers
	 * it.
	 */
	private SponsorBroadcastRecevier receiver = new SponsorBroadcastRecevier();
	private static final String TAG="LikeVote.VSponsor.";
	/**
	 * Bean count from the last broadcast, used to reverse screen positions.
	 */
	private int mSize; 
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// init registers the receiver here, so it is already listening when the service is
			// asked for the vote list below.
			init();
			Intent it = new Intent("com.jalnoNia.service.vote");
			it.putExtra("updateVoteList", "");
			startService(it);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG+"onCreate","on create exception",e);
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG+"onDestroy", "on destroy exception", e);
		}
	}
	
	class SponsorBroadcastRecevier extends BaseBroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// An end, restart or new-start notice also sends the service a "reset" request;
				// the list is still rebuilt from this same intent below.
				if (intent.hasExtra("endVote") 
						|| intent.hasExtra("restartVote") 
						|| intent.hasExtra("newVoteStart")) {
					Intent it=new Intent("com.jalnoNia.service.vote");
					it.putExtra("reset", "");
					startService(it);
				}
				// A broadcast without "voteBeanArray" empties the list instead of keeping the old
				// rows.
				updateObjectData(intent);
				mObjectsAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG+"onReceive","on Receive exception",e);
			}
		}
	}
	
	private void init(){
		setContentView(R.layout.sponsor);
		mObjectsList = (ListView)findViewById(R.id.subject_list);
		// The "voteStatusImageId" value is an Integer drawable id, which SimpleAdapter sets as the
		// image of the voteStatusImageIV ImageView.
		mObjectsAdapter = new SimpleAdapter(this,mObjectData,
				R.layout.sponsor_adapter,
				new String[] {"voteStatusImageId","voteName"},
				new int[] { R.id.voteStatusImageIV,R.id.objectNameTV});
		mObjectsList.setAdapter(mObjectsAdapter);
		mCreateNewVoteBtn = (Button)findViewById(R.id.createNewVoteBtn);
		mCreateNewVoteBtn.setOnClickListener(mCreateNewVoteBtnListener);
		mReturn_from_sponsor =  (Button)findViewById (R.id.return_from_sponsor);
		mReturn_from_sponsor.setOnClickListener(mReturn_from_sponsorListener);
		mObjectsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					popupVoteOperateDialog(position);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG+"onItemLongClick","on ItemLongClick exception",e);
				}
				// Returning true consumes the long press, so the item click does not fire after
				// the dialog opens.
				return true;
			}
		});
		mObjectsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				try {
					Intent it = new Intent(VSponsor.this,VVoteResult.class);
					// the list shows the votes in reverse order
					int voteId = mVoteInfoListBean.getVoteInfoBeanList().get(mSize-1-position).getVoteId();
					it.putExtra("voteId", voteId);
					String voteName = mVoteInfoListBean.getVoteInfoBeanList().get(mSize-1-position).getVoteName();
					it.putExtra("voteName", voteName);
					// FLAG_ACTIVITY_NO_USER_ACTION stops this in-app move from calling
					// onUserLeaveHint.
					it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG+"onItemClick","on ItemClick exception",e);
				}
			}
		});
		IntentFilter ift = new IntentFilter("sponsorBroadcast");
		// From Android 13 the flag argument exists, and RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, ift, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, ift);
		}
	}
	
	/**
	 * A new dialog is built on each long press and given the bean for that row, using the same
	 * reversed index as a tap.
	 */
	private void popupVoteOperateDialog(int position){
		mVoteOperateDialog = new VVoteOperateDialog(this);
		mVoteOperateDialog.setVoteInfoBean(
				mVoteInfoListBean.getVoteInfoBeanList().get(mSize-1-position));
		mVoteOperateDialog.show();
	}
	
	
	private View.OnClickListener mCreateNewVoteBtnListener=new View.OnClickListener(){
		public void onClick(View v){
			try {
				Intent it = new Intent(getApplicationContext(),VNewVote.class);
				// The "newVote" key opens VNewVote for creation; the operate dialog opens it with
				// "modifyVote" and a bean instead.
				it.putExtra("newVote", "");
				it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG+"onClick","on Click exception",e);
			}
		}
	};
	
	private View.OnClickListener mReturn_from_sponsorListener = new  View.OnClickListener() {
		public void onClick(View v) {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG+"onClick","on Click from VSponsor to VLogin exception",e);
			}
		}
	};
	
	private void updateObjectData(Intent i){
		// Replaces the previous bean list as a whole; when the extra is missing, an empty bean is
		// used instead.
		mVoteInfoListBean = (VoteInfoListBean) i.getSerializableExtra("voteBeanArray");
		if (mVoteInfoListBean==null||mVoteInfoListBean.equals("")) {
			mVoteInfoListBean = new VoteInfoListBean();
		}
		Map<String,Object> map;
		// Cleared before refilling, so repeated broadcasts do not duplicate rows.
		mObjectData.clear();
		mSize = mVoteInfoListBean.getVoteInfoBeanList().size();
		List<VoteInfoBean> list = mVoteInfoListBean.getVoteInfoBeanList();
		// newest vote first; stop type "02" marks a stopped vote
		for(int k=mSize-1;k>=0;k--){
			map=new HashMap<String,Object>();
			// Any other stop type, such as "01" or empty, gets icon_list_04.
			if(list.get(k).getStopType().equals("02"))
				map.put("voteStatusImageId",R.drawable.icon_list_03);
			else
				map.put("voteStatusImageId",R.drawable.icon_list_04);
			map.put("voteName",list.get(k).getVoteName());
			mObjectData.add(map);
		}
	}
	
	@Override
	protected void onUserLeaveHint(){
		// Hands this activity's class to the base class before the user leaves the app.
		setmClass(this.getClass());
		super.onUserLeaveHint();
	}
	
	/**
	 * Back closes the screen and Menu is swallowed; other keys return false whatever super
	 * returned.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent e){
		try {
			super.onKeyDown(keyCode, e);
			if(keyCode==KeyEvent.KEYCODE_BACK){
				this.finish();
				return true;
			}
			if(keyCode==KeyEvent.KEYCODE_MENU){
				return true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(TAG+"onKeyDown","onKeyDown exception",e1);
		}
		return false;
	}
	
}
