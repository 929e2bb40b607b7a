/*
 * Lists the votes carried in the voteTicket intent extra and routes each tap to a voting screen.
 * onCreate loads the list bean first, then init sets the layout, registers
 * SponsorBroadcastRecevier and builds a VVoteTicketAdapter from mVoteInfoBeanList. An open row
 * (canVote 01) starts VCheckBoxTicket for type mulit or VRadioTicket for type single; a closed row
 * shows an already-voted dialog. When a voting screen returns, onActivityResult takes the returned
 * list, marks the voted id as 02 and rebuilds the adapter. Broadcasts either show a vote result or
 * replace the list with new data.
 */
package com.jalnoNia.likeVote.view.p01_client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.TransferBean;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;
import com.jalnoNia.likeVote.view.common.BaseActivity;
import com.jalnoNia.likeVote.view.common.BaseBroadcastReceiver;
import com.jalnoNia.likeVote.view.p00_login.VLogin;

import java.util.List;

/**
 * 投票列表界面 继承BaseActivity
 */
public class VVoteTicket extends BaseActivity
{
	/**
	 * 日志输出
	 */
	private static final String TAG = "LikeVote.VLogin";
	/**
	 * 投票项列表
	 */
	private ListView commitObjectsList;
	/**
	 * 定义一个回退按钮
	 */
	private Button mReturn_from_commit;
	/**
	 * 投票列表标题文本
	 */
	private TextView tickets_list;
	/**
	 * 广播接收器
	 */
	private SponsorBroadcastRecevier receiver = new SponsorBroadcastRecevier();
	/**
	 * VVoteTicket的Adapter
	 */
	private VVoteTicketAdapter voteTicketsAdapter;
	/**
	 * 定义投票变量
	 */
	private int voteId = 0;
	/**
	 * Passed to the multiple-choice screen as votenum.
	 */
	private int voteNum = 0;
	private int voteposition = 0;
	/**
	 * 存单适配器投票的投票集合
	 */
	private List<VoteInfoBean> mVoteInfoBeanList;
	/**
	 * 用于投票的VoteInfoListBean对象
	 */
	private VoteInfoListBean mVoteInfoListBean;
	/**
	 * 定义回退按钮
	 */
	private View.OnClickListener mReturn_from_commitListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				Intent it = new Intent();
				it.setClass(VVoteTicket.this, VLogin.class);
				// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing for this launch,
				// so setmClass is not called when leaving through this button.
				it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(it);
				VVoteTicket.this.finish();
			}
			catch (Exception e)
			{
				Log.w(TAG + "returnListener" + "onClick", "error");
			}
		}
	};

	/**
	 * 重写onCreate onResume onRestart onStop onDestroy
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Must run before init, which builds the adapter from mVoteInfoBeanList; a missing
			// voteTicket extra makes this throw, the catch logs it, and init never runs, so no
			// layout is set.
			updateObjectData(getIntent());
			// 调用此方法来加载布局界面
			init();
		}
		catch (Exception e)
		{
			Log.w(TAG + "onCreate", "error");
			Log.w(TAG + "init", "error");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		try
		{
			super.onRestart();
		}
		catch (Exception e)
		{
			Log.w(TAG + "onRestart", "error");
		}
	}

	protected void onStop()
	{
		try
		{
			super.onStop();
		}
		catch (Exception e)
		{
			Log.w(TAG + "onStop", "error");
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			super.onDestroy();
			if (receiver != null)
			{
				// receiver is created with the field, so unregistering is tried even if init
				// failed before registering it; the exception this raises is logged by the catch.
				unregisterReceiver(receiver);
			}
		}
		catch (Exception e)
		{
			Log.w(TAG + "onDestroy", "error");
		}
	}

	/**
	 * 功能： 初始化 useage： 扩展函数
	 */
	private void init()
	{
		setContentView(R.layout.vote_ticket);
		commitObjectsList = (ListView) findViewById(R.id.commit_list);
		tickets_list = (TextView) findViewById(R.id.tickets_list);
		// 注册广播接收器
		IntentFilter ift = new IntentFilter("voteTicketBroadcast");
		// Broadcasts with action voteTicketBroadcast reach the receiver until onDestroy
		// unregisters it.
		registerReceiver(receiver, ift);
		// ListViewItem点击事件
		commitObjectsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 取得数据中ListView显示的选项类型
				final String type = mVoteInfoListBean.getVoteInfoBeanList().get(position)
						.getVoteType();
				// 取得该选项ID
				voteId = mVoteInfoListBean.getVoteInfoBeanList().get(position).getVoteId();
				Log.w(TAG, "voteId" + voteId);
				// 取得投票数
				voteNum = mVoteInfoListBean.getVoteInfoBeanList().get(position).getVoteNum();
				Log.w(TAG, "voteNum" + voteNum);
				// 取得当前点击的投票项的名字
				final String name = mVoteInfoListBean.getVoteInfoBeanList().get(position)
						.getVoteName();
				// Only canVote 01 opens a voting screen; any other value, including 02 set after
				// voting, shows the dialog. An open row whose type is neither mulit nor single
				// does nothing.
				voteposition = position;
				// 判断该投票选项为可投票状态则执行正常流程
				if ("01".equals(mVoteInfoListBean.getVoteInfoBeanList().get(position).getCanVote()))
				{
					// 多选 将VoteCheckBoxId 和votenum传到VCheckBoxTicket多选投票界面
					if ("mulit".equals(type))
					{
						Log.w(TAG, "CheckBoxTicket");
						// The multiple-choice screen receives the vote id, its vote count, the row
						// position, the whole list bean, and the row's name and type.
						Intent it = new Intent("checkBoxTicketBroadcast");
						it.putExtra("voteCheckBoxID", voteId);
						it.putExtra("votenum", voteNum);
						it.putExtra("positionid", position);
						it.putExtra("votekey", mVoteInfoListBean);
						it.putExtra("ticketName", name);
						it.putExtra("ticketType", type);
						it.setClass(VVoteTicket.this, VCheckBoxTicket.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivityForResult(it, 1);
					}
					// 单选 将VoteRadioId传到VRadioTicket单选投票界面
					else if ("single".equals(type))
					{
						Log.w(TAG, "RadioTicket");
						Intent it = new Intent("commitTicketBroadcast");
						it.putExtra("positionid", position);
						it.putExtra("voteRadioID", voteId);
						it.putExtra("votekey", mVoteInfoListBean);
						it.putExtra("ticketName", name);
						it.putExtra("ticketType", type);
						it.setClass(VVoteTicket.this, VRadioTicket.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// Request codes 1 and 2 tell the two screens apart, but onActivityResult
						// handles both the same way.
						startActivityForResult(it, 2);
					}
				}
				// 如果投票选项为不可投票状态则不执行流程并提示
				else
				{
					// AlertDialog提醒
					Log.w(TAG, "Dialogshow");
					AlertDialog.Builder builder = new AlertDialog.Builder(VVoteTicket.this);
					builder.setMessage("该投票已经投过,请点确认参与其他投票或者退出投票.").setTitle("提示").setPositiveButton("确认",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									// User clicked OK button
									dialog.cancel();
								}
							});
					// Create the AlertDialog
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
		// 判断投票列表非空
		if (mVoteInfoBeanList != null)
		{
			// The click listener reads rows from mVoteInfoListBean, while the adapter shows the
			// list taken from that bean in updateObjectData.
			voteTicketsAdapter = new VVoteTicketAdapter(VVoteTicket.this, mVoteInfoBeanList);
			commitObjectsList.setAdapter(voteTicketsAdapter);
		}
		// 返回按钮
		mReturn_from_commit = (Button) findViewById(R.id.return_from_commit);
		mReturn_from_commit.setOnClickListener(mReturn_from_commitListener);
	}

	/**
	 * 功能：多选、单选结束后重新返回刷新投票界面
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked; any non-null result must carry both voteId
		// and voteTicket.
		if (data != null)
		{
			// 取得投过票的投票ID
			int id = (Integer)data.getSerializableExtra("voteId");
			// 取得VVoteTicket中最新的VoteInfoListBean
			mVoteInfoListBean = (VoteInfoListBean)data.getSerializableExtra("voteTicket");
			// 将投过票的投票项的CanVote属性值更改为已投票
			for (int i = 0; i < mVoteInfoListBean.getVoteInfoBeanList().size(); i++ )
			{
				if (mVoteInfoListBean.getVoteInfoBeanList().get(i).getVoteId() == id)
				{
					// Marks every entry with the returned id as voted. With ids 5 and 7 and voteId
					// 7, the first keeps its value and the second becomes 02, so the adapter shows
					// it with icon_list_01 and a tap opens the dialog.
					mVoteInfoListBean.getVoteInfoBeanList().get(i).setCanVote("02");
				}
			}
			// 取得voteTickets的投票列表
			mVoteInfoBeanList = mVoteInfoListBean.getVoteInfoBeanList();
			if (mVoteInfoBeanList != null)
			{
				// A new adapter replaces the old one, so the ListView redraws from the returned
				// list.
				voteTicketsAdapter = new VVoteTicketAdapter(VVoteTicket.this, mVoteInfoBeanList);
				commitObjectsList.setAdapter(voteTicketsAdapter);
			}
		}
	}

	/**
	 * 功能：由Intent更新数据 useage：创建界面及广播时调用
	 */
	private void updateObjectData(Intent intent)
	{
		// 取得投票列表数据
		mVoteInfoListBean = (VoteInfoListBean) intent
				.getSerializableExtra("voteTicket");
		// Throws NullPointerException when the intent has no voteTicket extra; both callers catch
		// and log it.
		mVoteInfoBeanList = mVoteInfoListBean.getVoteInfoBeanList();
	}

	/**
	 * 功能：重置VoteInfolist useage： 扩展函数
	 */
	private void resetData()
	{
		if (mVoteInfoBeanList != null)
		{
			voteTicketsAdapter = new VVoteTicketAdapter(this, mVoteInfoBeanList);
			commitObjectsList.setAdapter(voteTicketsAdapter);
		}
	}

	@Override
	protected void onUserLeaveHint()
	{   
		setmClass(this.getClass());
		super.onUserLeaveHint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 如果 返回 键按下则提示是否退出
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			try
			{
				// AlertDialog
				AlertDialog.Builder builder = new AlertDialog.Builder(VVoteTicket.this);
				// setCancelable(false) forces a choice between the two buttons; confirm stops the
				// service for action com.jalnoNia.service.vote and then closes this screen.
				builder.setMessage("是否要退出本次投票?").setTitle("提示").setCancelable(false)
						.setPositiveButton("确认", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// User clicked OK button
								dialog.dismiss();
								stopService(new Intent("com.jalnoNia.service.vote"));
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// User cancelled the dialog
								dialog.cancel();
							}
						});
				// Create the AlertDialog
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG + "onKeyDown", "onKeyDown exception", e);
			}
			break;
		}
		// Returns true only for the back key, consuming it so the dialog replaces the default
		// close; other keys return false without calling super.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * 定义广播接收器
	 */
	class SponsorBroadcastRecevier extends BaseBroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// A transferBean with type send shows its voteRes as the result. Any other
				// broadcast, including one without transferBean, is treated as new list data and
				// must carry voteTicket.
				TransferBean transferBean = (TransferBean) intent
						.getSerializableExtra("transferBean");
				//显示投票结果
				if (null != transferBean
						&& "send".equals(transferBean.getTransferType()))
				{
					// AlertDialog
					AlertDialog.Builder builder = new AlertDialog.Builder(VVoteTicket.this);
					builder.setMessage(transferBean.getVoteRes()).setTitle("投票结果").setPositiveButton(
							"确认", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									// User clicked OK button
									dialog.cancel();
								}
							});
					// Create the AlertDialog
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else
				{
					//更新界面数据源
					updateObjectData(intent);
					//重置界面
					resetData();
				}
			}
			catch (Exception e)
			{
				// Exceptions, such as one from a missing extra, are logged and swallowed.
				Log.w(TAG + "onReceive", "error");
			}
		}

	}
}
