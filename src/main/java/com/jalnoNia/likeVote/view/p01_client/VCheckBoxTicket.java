/*
 * Shows the items of one multiple-choice vote as a checkbox list, lets the user tick items by
 * hand, select all or invert the selection, and submits the chosen item ids to a vote service.
 * init reads the vote list, the vote's index and the allowed number of choices from the launching
 * Intent, builds one label per item and hands the labels to VCheckBoxTicketAdapter, whose
 * checkbox-status list is the record of what is ticked. On commit the count is checked against the
 * limit before the service is started, and a later "commitTicketBroadcast" makes the receiver
 * return the vote data as the activity result and close the screen.
 */
package com.jalnoNia.likeVote.view.p01_client;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.MemberInfoBean;
import com.jalnoNia.likeVote.bean.TransferBean;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;
import com.jalnoNia.likeVote.view.common.BaseActivity;
import com.jalnoNia.likeVote.view.common.BaseBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class VCheckBoxTicket extends BaseActivity {
	private static final String TAG = "LikeVote.VLogin";
	// 声明组件
	private Button commit;
	private Button returnchoose;
	private TextView textTicket;
	private TextView textNum;
	private TextView checkText;
	private ListView ticketlists;
	private VCheckBoxTicketAdapter commitObjectsAdapter2;
	private TextView ticketVote;
	private int voteId;
	/**
	 * Index of this vote inside mVoteInfoListBean's vote list; the labels and the submitted item
	 * ids are both read from that entry, so it must be a valid index.
	 */
	private int position;
	// 声明存放投票对象的ArrayList
	private List<String> commitObjectsData = new ArrayList<String>();
	private VoteInfoListBean mVoteInfoListBean;
	private MemberInfoBean memberInfobean = null;
	private String memberId;
	private CommitTicketCheckBoxBroadcastRecevier receiver = new CommitTicketCheckBoxBroadcastRecevier();
	private TransferBean transferbean = null;
	private Button allchoose;
	private Button contrarychoose;
	// 声明投票的权数
	private int voteNum = 0;
	
	

	/**
	 * 初始化 <p>
	 * 注册broadcast接收器接收从服务返回数据 <p>
	 * 一个数组存储投票对象 <p>
	 * 声明了全选、反选、返回和提交按钮,对这些组件进行操作
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception from init is only logged, so the activity stays open with whatever part of
		// the screen was built.
		try {
			super.onCreate(savedInstanceState);
			init();
		} catch (Exception e) {
			Log.w(TAG + "onCreate", "error");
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
	 * 声明组件 <p>
	 * 接收Intent值 <p>
	 * 显示投票对象信息 <p>
	 */
	private void init() {
		setContentView(R.layout.checkbox_ticket);
		ticketlists = (ListView) findViewById(R.id.ticket_list);
		// 接收broadCast信息
		IntentFilter ift = new IntentFilter("commitTicketBroadcast");
		// Registered before commit can start the service and kept until onDestroy, so the result
		// broadcast is received while the screen is open.
		this.registerReceiver(receiver, ift);

		mVoteInfoListBean = (VoteInfoListBean) this.getIntent().getSerializableExtra("votekey");
		voteId = getIntent().getIntExtra("voteCheckBoxID", -1);
		Log.w(TAG, "voteId" + voteId);
        // Maximum number of items that may be ticked; -1 if the extra is missing, in which case
        // every commit, even with nothing ticked, fails the count check and shows the dialog.
        voteNum = getIntent().getIntExtra("votenum", -1);
        Log.w(TAG, "voteNum" + voteNum);
        position = getIntent().getIntExtra("positionid", -1);

		// Builds one label per item id in the same order as the id list, so row i, checkbox status
		// i and item id i all refer to the same item on commit.
		for (int i = 0; i < mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemIdList().size(); i++) {
			// An item with an empty name is labelled by its id instead, e.g. id 7 with name ""
			// shows as "7".
			if (mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemNameList().get(i).equals("")) {
				commitObjectsData.add(""
						+ String.valueOf(mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemIdList().get(i)));

			} else {
				commitObjectsData.add(mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemNameList().get(i));
			}
		}

		textTicket = (TextView) findViewById(R.id.checkbox_text);
		textNum = (TextView) findViewById(R.id.checkbox_num);
		checkText = (TextView) findViewById(R.id.check_text);

		// The three views read together as the prompt, the limit and the unit, e.g. a limit of 3
		// shows the prompt, then "3", then "条".
		textTicket.setText("提示:此投票为多选,最多可选择");
		textNum.setText("" + voteNum);
		checkText.setText("条 ");
		// 接收Intent值
		String ticketname = (String) this.getIntent().getSerializableExtra("ticketName");
		ticketVote = (TextView) findViewById(R.id.tickettext);
		ticketVote.setText(ticketname);

		commit = (Button) findViewById(R.id.commit_ticket);
		returnchoose = (Button) findViewById(R.id.return_from_commit);

		/**
		 * 返回 <p>
		 * 
		 */
		returnchoose.setOnClickListener(returnchooseListener);

		/**
		 * 全选
		 * 
		 */
		allchoose = (Button) findViewById(R.id.allchoose);
		contrarychoose = (Button) findViewById(R.id.contrarychoose);
		allchoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A new list with one true per label, so it has exactly as many entries as
					// there are rows.
					ArrayList<Boolean> checkAll = new ArrayList<Boolean>(commitObjectsData.size());
					for (int i = 0; i < commitObjectsData.size(); i++) {
						checkAll.add(i, true);
					}
					commitObjectsAdapter2.setmCheckBoxStatus(checkAll);
					commitObjectsAdapter2.notifyDataSetChanged();
				} catch (Exception e) {
					Log.w(TAG + "allchooseonClick", "error");
				}

			}
		});

		/**
		 * 反选
		 * 
		 * 
		 */
		contrarychoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// This is the adapter's live status list, so the loop flips it in place, e.g.
					// [true, false, true] becomes [false, true, false]; notifyDataSetChanged then
					// redraws the rows from it.
					ArrayList<Boolean> againstSelect = commitObjectsAdapter2.getmCheckBoxStatus();
					for (int i = 0; i < commitObjectsData.size(); i++) {
						if (againstSelect.get(i) == true) {
							againstSelect.set(i, false);
						} else {
							againstSelect.set(i, true);
						}
					}
					commitObjectsAdapter2.setmCheckBoxStatus(againstSelect);
					commitObjectsAdapter2.notifyDataSetChanged();
				} catch (Exception e) {
					Log.w(TAG + "contrarychooseonClick", "error");
				}

			}
		});
		commit.setOnClickListener(commitListener);
		if (commitObjectsData == null) {

		} else {
			Log.w(TAG, "commitObjectsData");
			Intent intent2 = new Intent("votekey");
			mVoteInfoListBean = (VoteInfoListBean) this.getIntent().getSerializableExtra("votekey");
			intent2.putExtra("votekey", mVoteInfoListBean);
			commitObjectsAdapter2 = new VCheckBoxTicketAdapter(VCheckBoxTicket.this, commitObjectsData);
			ticketlists.setAdapter(commitObjectsAdapter2);
		}

	}

	/**
	 * 提交 <p>
	 * 收集选中项的ID，通过服务提交
	 * 
	 * 得到投票权数，选中项不能多于投票权数， 否则提示对话框会提示用户
	 * 
	 */
	private View.OnClickListener commitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				List<Integer> listid = new ArrayList<Integer>();
				int listNum = 0;
				// Collects the ids of ticked rows by index: with statuses [true, false, true],
				// listNum is 2 and listid holds the item ids at positions 0 and 2.
				ArrayList<Boolean> list = commitObjectsAdapter2.getmCheckBoxStatus();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) == true) {
						listNum++;
						int itemId = mVoteInfoListBean.getVoteInfoBeanList().get(position).getItemIdList().get(i);
						listid.add(itemId);
					}
				}
				Log.w(TAG, "listNum" + listNum);
				Log.w(TAG, "voteNum" + voteNum);
				Log.w(TAG, "Dialogshow");
				// At or under the limit the selection is submitted, including an empty one when
				// nothing is ticked; e.g. 2 ticked with voteNum 2 passes, while 3 ticked shows the
				// dialog.
				if (listNum <= voteNum) {
					Log.w(TAG, "StartService");
					memberInfobean = new MemberInfoBean();
					memberInfobean.setItemIdList(listid);
					memberInfobean.setVoteId(voteId);
					// The member id sent with the vote is this device's Bluetooth adapter address.
					memberId = BluetoothAdapter.getDefaultAdapter().getAddress();
					memberInfobean.setMemberId(memberId);
					transferbean = new TransferBean();
					transferbean.setMemberInfoBean(memberInfobean);
					transferbean.setVoteInfoListBean(mVoteInfoListBean);
					Intent it = new Intent("com.jalnoNia.service.vote");
					it.putExtra("ticketCommit", "");
					it.putExtra("transferBean", transferbean);
					it.putExtra("voteSure", position);
					it.putExtra("voteId", voteId);
					startService(it);
				} else {
					Log.w(TAG, "Dialogshow");
					// Over the limit nothing is sent; the dialog names the limit and its button
					// only closes it, leaving the ticks as they were.
					AlertDialog.Builder builder = new AlertDialog.Builder(VCheckBoxTicket.this);
					builder.setMessage("选项不能超过" + voteNum + "个");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
			} catch (Exception e) {
				Log.w(TAG + "commitlisteneronClick", "error");
			}

		}
	};

	/**
	 * 接收服务提交结果，返回投票数据并关闭当前页面 <p>
	 * 
	 */
	class CommitTicketCheckBoxBroadcastRecevier extends BaseBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Copies the returned vote data and vote id from the broadcast into a result
				// Intent; result code 1 here differs from the 2 set by VRadioTicket.
				Intent it = new Intent();
				it.putExtra("voteTicket", intent.getSerializableExtra("votekey"));
				it.putExtra("voteId", intent.getSerializableExtra("voteId"));
				VCheckBoxTicket.this.setResult(1, it);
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
