/*
 * Shows the items of one single-choice vote in a list, submits the item picked through
 * VRadioTicketAdapter to a vote service, and returns the service's answer as the activity result.
 * init reads the vote list, the vote's index and the vote id from the launching Intent and builds
 * one label per item. commitListener1 turns the index reported by the adapter into an item id, and
 * the "commitTicketBroadcast" receiver, registered in init and unregistered in onDestroy, closes
 * the screen once the service replies.
 */
package com.jalnoNia.likeVote.view.p01_client;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.ItemInfoBean;
import com.jalnoNia.likeVote.bean.MemberInfoBean;
import com.jalnoNia.likeVote.bean.TransferBean;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;
import com.jalnoNia.likeVote.view.common.BaseActivity;
import com.jalnoNia.likeVote.view.common.BaseBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class VRadioTicket extends BaseActivity {

	private static final String TAG = "LikeVote.VLogin";
	// 声明单选组件
	private RadioGroup group;
	private Button commit;
	private Button returnchoose;
	private TextView textTicket;
	// 全局变量声明
	private List<ItemInfoBean> mItemInfoList = null;
	private VoteInfoListBean mVoteInfoListBean;
	// 声明存放voteId的变量
	private int voteId;
	private int position;
	private ListView ticketlists;
	// 声明投票的数组
	private List<String> commitObjectsData = new ArrayList<String>();
	private VRadioTicketAdapter commitObjectsAdapter3;
	// 声明radio的ID数组
	private List<Integer> idlist = null;
	private MemberInfoBean memberInfobean = null;
	/** 接收服务返回的提交结果 */
	private CommitTicketBroadcastRecevier receiver = new CommitTicketBroadcastRecevier();
	private TransferBean transferbean = null;

	private String memberId;

	/**
	 * 初始化 <p>
	 * 注册broadcast接收器接收从服务返回数据
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Exceptions from init are only logged under the "init" tag, leaving the activity open.
		try {
			super.onCreate(savedInstanceState);
			init();
		} catch (Exception e) {
			Log.w(TAG + "init", "error");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			if (receiver != null) {
				this.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			Log.w(TAG + "onDestroy", "error");
		}
	}

	/**
	 * 
	 * RadioGroup <p>
	 * 声明组件 <p>
	 * 接收Intent值 <p>
	 * 显示投票对象信息 <p>
	 * 
	 */
	private void init() {

		setContentView(R.layout.radio_ticket);
		IntentFilter ift = new IntentFilter("commitTicketBroadcast");
		// Registered for the same action as the checkbox screen and removed again in onDestroy.
		this.registerReceiver(receiver, ift);

		ticketlists = (ListView) findViewById(R.id.ticket_list);

		mVoteInfoListBean = (VoteInfoListBean) this.getIntent().getSerializableExtra("votekey");
		// Read from "voteRadioID", a different extra name from the checkbox screen's; -1 when
		// absent.
		voteId = getIntent().getIntExtra("voteRadioID", -1);
		Log.w(TAG, "voteId" + voteId);
		// Index of this vote in the vote list; the labels and the submitted item id are both taken
		// from that entry.
		position = getIntent().getIntExtra("positionid", -1);
		Log.w(TAG, "position" + position);
		// One label per item id in id order, with an empty name replaced by the id, e.g. id 4 with
		// name "" gives "4"; row i thus stands for item id i.
		for (int i = 0; i < mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemIdList().size(); i++) {
			if (mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemNameList().get(i).equals("")) {
				commitObjectsData.add(""
						+ String.valueOf(mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemIdList().get(i)));

			} else {

				commitObjectsData.add(mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemNameList().get(i));
			}
		}
		textTicket = (TextView) findViewById(R.id.tickettext);
		String ticketname = (String) this.getIntent().getSerializableExtra("ticketName");
		textTicket.setText(ticketname);

		commit = (Button) findViewById(R.id.commit_ticket);
		group = (RadioGroup) findViewById(R.id.group);
		returnchoose = (Button) findViewById(R.id.return_from_commit);

		/**
		 * 返回 <p>
		 * 
		 */
		returnchoose.setOnClickListener(returnchooseListener);
		commit.setOnClickListener(commitListener1);

		if (commitObjectsData == null) {

		} else {
			Intent intent1 = new Intent("votekey");
			mVoteInfoListBean = (VoteInfoListBean) this.getIntent().getSerializableExtra("votekey");
			intent1.putExtra("votekey", mVoteInfoListBean);
			commitObjectsAdapter3 = new VRadioTicketAdapter(VRadioTicket.this, commitObjectsData);
			ticketlists.setAdapter(commitObjectsAdapter3);

		}

	}

	/**
	 * 提交 <p>
	 * 取得选中项的ID，通过服务提交投票
	 * 
	 */
	private View.OnClickListener commitListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Index returned by the adapter; it must index this vote's item id list, or the
				// lookup below throws, the exception is only logged and nothing is sent.
				int radioId = commitObjectsAdapter3.getId();
				Log.w(TAG, "radioId" + radioId);
				idlist = new ArrayList<Integer>();
				// Exactly one item id is submitted, e.g. index 2 sends the id at position 2;
				// unlike the checkbox screen there is no count check.
				int itemId = mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemIdList().get(radioId);
				idlist.add(itemId);
				memberInfobean = new MemberInfoBean();
				memberInfobean.setItemIdList(idlist);
				memberInfobean.setVoteId(voteId);
				// The voter is identified by this device's Bluetooth adapter address.
				memberId = BluetoothAdapter.getDefaultAdapter().getAddress();
				memberInfobean.setMemberId(memberId);
				transferbean = new TransferBean();
				transferbean.setMemberInfoBean(memberInfobean);
				transferbean.setVoteInfoListBean(mVoteInfoListBean);

				Intent it = new Intent("com.jalnoNia.service.vote");
				it.putExtra("ticketCommit", "");
				it.putExtra("transferBean", transferbean);
				// Besides the extras the checkbox screen sends, this request also carries the vote
				// list under "transfer".
				it.putExtra("transfer", mVoteInfoListBean);
				it.putExtra("voteSure", position);
				it.putExtra("voteId", voteId);
				startService(it);

			} catch (Exception e) {
				Log.w(TAG + "commitListeneronClick", "error");
			}

		}
	};

	class CommitTicketBroadcastRecevier extends BaseBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				Intent it = new Intent();
				it.putExtra("voteTicket", intent.getSerializableExtra("votekey"));
				it.putExtra("voteId", intent.getSerializableExtra("voteId"));
				// Result code 2 marks a reply from this screen, against 1 from VCheckBoxTicket;
				// the vote data and id come straight from the broadcast.
				VRadioTicket.this.setResult(2, it);
				// The screen closes only when the service's broadcast arrives, not when commit is
				// pressed.
				finish();
			} catch (Exception e) {
				Log.w(TAG + "onReceive", "error");
			}

		}
	}

	/**
	 * 返回 <p>
	 * 
	 * 返回上一页
	 * 
	 */
	private View.OnClickListener returnchooseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				finish();
			} catch (Exception e) {
				Log.w(TAG + "returnListeneronClick", "error");
			}

		}
	};

	@Override
	protected void onUserLeaveHint() {
		setmClass(this.getClass());
		super.onUserLeaveHint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// 如果按下的是回退按键
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onKeyDown", "onKeyDown exception", e);
		}
		// Only back is consumed; other keys, such as volume, go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

}
