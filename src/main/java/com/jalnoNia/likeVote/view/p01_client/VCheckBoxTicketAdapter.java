/*
 * Backs the checkbox list: each row shows one label from rows and a checkbox whose state is kept
 * in mCheckBoxStatus, one Boolean per row by index. The activity reads and replaces that list to
 * select all, invert or collect the ticks, and the checkbox listener writes the user's changes
 * back into it.
 */
package com.jalnoNia.likeVote.view.p01_client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;

import java.util.ArrayList;
import java.util.List;

public class VCheckBoxTicketAdapter extends BaseAdapter {
	private static final String TAG = "LikeVote.VLogin";
	public ArrayList<Integer> idlist = null;

	private List rows; // 记录列表显示的数据
	private List<VoteInfoListBean> list;
	// 记录用户当前的checkBox的选择情况
	private ArrayList<Boolean> mCheckBoxStatus = null;
	private LayoutInflater inflater = null;
	private View view;

	/**
	 * Returns the live list, not a copy, so a caller that changes it changes the state getView
	 * redraws from.
	 */
	public ArrayList<Boolean> getmCheckBoxStatus() {
		return mCheckBoxStatus;
	}

	/**
	 * The new list must have at least as many entries as rows, since getView and the checkbox
	 * listener index it by row position.
	 */
	public void setmCheckBoxStatus(ArrayList<Boolean> mCheckBoxStatus) {
		this.mCheckBoxStatus = mCheckBoxStatus;
	}

	public ArrayList<Integer> getIdlist() {
		return idlist;
	}

	public void setIdlist(ArrayList<Integer> idlist) {
		this.idlist = idlist;
	}

	public VCheckBoxTicketAdapter() {
	}

	public VCheckBoxTicketAdapter(Context context, List rows) {

		this.rows = rows;
		// 获得视图加载器
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every row starts unticked, e.g. three labels give [false, false, false].
		mCheckBoxStatus = new ArrayList<Boolean>(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			mCheckBoxStatus.add(i, false);
		}
	}



	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// position:当前元素的索引值
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call, so convertView is never reused and each row
		// gets a fresh checkbox and listener.
		view = inflater.inflate(R.layout.checkbox_adapter, null);
		final Ticket ticket = new Ticket();
		ticket.text = (TextView) view.findViewById(R.id.ticketname);
		ticket.ticketcheckbox = (CheckBox) view.findViewById(R.id.checkticket);
		// 获得元素position位置的值
		String str = (String) rows.get(position);
		ticket.text.setText(str);
		ticket.ticketcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					ticket.ticketcheckbox.setChecked(isChecked);
					if (isChecked) {
						String s = (String) rows.get(position);
						Log.w(TAG, "ItemPosition" + position);
						if (idlist == null) {
							idlist = new ArrayList<Integer>();
						}

						Intent intent = new Intent();
						intent.putIntegerArrayListExtra("nameid", idlist);
					}
					// Stores each tick or untick at the row's index, which is what select-all,
					// invert and commit later read.
					mCheckBoxStatus.set(position, isChecked);
				} catch (Exception e) {
					Log.w(TAG + "ticketcheckboxonClick", "error");
				}

			}
		});
		// Restores the saved state after the listener is attached; a row saved as ticked fires the
		// listener, which writes the same true back.
		if (mCheckBoxStatus.get(position) != null) {
			Log.w(TAG + "mCheckBoxStatus", "mCheckBoxStatus" + mCheckBoxStatus.size());
			ticket.ticketcheckbox.setChecked(mCheckBoxStatus.get(position));
		}
		view.setTag(ticket);
		return view;
	}

	// 定义一个内部类
	class Ticket {
		TextView text;
		CheckBox ticketcheckbox;

	}

	

}
