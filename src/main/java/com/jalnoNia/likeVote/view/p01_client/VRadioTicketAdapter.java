/*
 * Shows each candidate name in a single-choice list with one radio button per row, and keeps the
 * chosen row exclusive. Per-row checked states live in mRadioButtonStautsList, which grows by one
 * as new positions are bound. getView restores each button from that list and attaches a
 * CheckedChangeListener; a user check calls selectIndexies, which clears every other row and
 * refreshes the list. The first bind of row 0 preselects it, and id records the position of a
 * checked row when it is bound.
 */
package com.jalnoNia.likeVote.view.p01_client;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选投票Adapter 扩展BaseAdaper 自定义适配器
 */
public class VRadioTicketAdapter extends BaseAdapter
{
	/**
	 * 日志输出
	 */
	private static final String TAG = "LikeVote.VLogin";
	/**
	 * 记住单选框的初始化状态
	 */
	private int procNum = 1;
	private View view;
	/**
	 * Set only when a row whose stored state is checked is bound, so it keeps the last such
	 * position even after the selection moves to a row not yet rebound.
	 */
	public int id;
	/**
	 * 各单选框的选中状态
	 */
	private ArrayList<Boolean> mRadioButtonStautsList = null;
	/**
	 * 选中项ID集合
	 */
	public ArrayList<Integer> idlist;
	/**
	 * 定义布局渲染器LayoutInflater
	 */
	private LayoutInflater inflater = null;
	/**
	 * 候选项名称集合
	 */
	private List rows;

	public VRadioTicketAdapter()
	{
		
	}
	/**
	 * 构造方法
	 * @param context
	 * @param rows1
	 */
	public VRadioTicketAdapter(Context context, List rows1)
	{
		rows = rows1;
		/**
		 * 获取布局渲染服务
		 */
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 初始化变量
		mRadioButtonStautsList = new ArrayList<Boolean>();
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public ArrayList<Integer> getIdlist()
	{
		return idlist;
	}

	public void setIdlist(ArrayList<Integer> idlist)
	{
		this.idlist = idlist;
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Ticket tickets;
		view = convertView;
		Ticket voteticket;
		if (view == null)
		{
			view = inflater
					.inflate(R.layout.radio_adapter, null);
			voteticket = new Ticket();
			voteticket.text = (TextView) view.findViewById(R.id.ticketname);
			voteticket.radioticket = (RadioButton) view.findViewById(R.id.radioticket);
			tickets = voteticket;
			Log.w(TAG, "position=" + position + tickets);
		}
		else
		{
			voteticket = (Ticket) view.getTag();
			tickets = voteticket;
			Log.w(TAG, "position=" + position + tickets);
		}
		// rows is an untyped List, and each element is cast to String here.
		String ticketname = (String) rows.get(position);
		tickets.text.setText(ticketname);
		/**
		 * 按提示规范动态在RadioButtonStautsList添加新的Boolean数据
		 */
		if ((position) > (mRadioButtonStautsList.size() - 1))
		{
			// Adds one unchecked entry when position equals the current size; for example, the
			// first bind of row 3 on a 3-entry list creates index 3.
			mRadioButtonStautsList.add(false);
		}
		/**
		 * 判断是否第一次加载，如果是，就默认选中第一个单选框
		 */
		if (procNum > 0)
		{
			// procNum starts at 1, so only the first bind of row 0 forces row 0 to be selected;
			// the decrement stops later rebinds from overriding the user's choice.
			if (position == 0)
			{
				Log.w(TAG, "proNum == 0");
				// 打开投票界面后，默认选中第一个
				ArrayList<Integer> selectIndexies = new ArrayList<Integer>();
				selectIndexies.add(0);
				selectIndexies(selectIndexies);
				procNum--;
			}
		}
		/**
		 * 判断是否选中
		 */
		if (mRadioButtonStautsList.get(position))
		{
			id = position;
		}
		// 为RadioButton添加事件
		CheckedChangeListener checkedChangeListener = new CheckedChangeListener();
		checkedChangeListener.setPosition(position);
		// The listener is attached before setChecked, so restoring the stored state can fire
		// onCheckedChanged, which writes back the same value and, for a checked row, reruns the
		// exclusive selection for this position.
		tickets.radioticket.setOnCheckedChangeListener(checkedChangeListener);
		// 设置RadioButton的状态
		tickets.radioticket.setChecked(mRadioButtonStautsList.get(position));
		checkedChangeListener.innerRequest(false);
		
		// Storing the holder as the tag lets a recycled convertView skip the findViewById lookups.
		view.setTag(tickets);
		return view;
	}

	/**
	 * 功能： 选择某一个RadioButton
	 * 
	 * @param selectIndexies
	 */
	public void selectIndexies(ArrayList<Integer> selectIndexies)
	{
		// Each existing index is set true only if it appears in selectIndexies, else false; [2] on
		// four entries gives false, false, true, false. Indices past the list end are ignored, and
		// a null or empty argument changes nothing and skips the refresh.
		if (selectIndexies != null && selectIndexies.size() > 0)
		{
			for (int i = 0; i < mRadioButtonStautsList.size(); i++)
			{
				for (Integer selectIndex : selectIndexies)
				{
					if (i == selectIndex)
					{
						Log.w(TAG, "selectIndex=" + i);
						mRadioButtonStautsList.set(i, true);
						break;
					}
					else
					{
						mRadioButtonStautsList.set(i, false);
					}
				}

			}
			// Makes the ListView rebind its visible rows so the buttons show the new states.
			notifyDataSetChanged();
		}
	}

	/**
	 * RadioButton选中状态变更监听器；
	 * 
	 */
	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * 对应的列表位置
		 */
		private int wPosition = 0;
		/**
		 * 控制是否系统请求
		 */
		private boolean isInnerRequest = false;

		public void setPosition(int position)
		{
			wPosition = position;
		}

		public void innerRequest(boolean iir)
		{
			isInnerRequest = iir;
		}

		public CheckedChangeListener()
		{
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			try
			{
				// 记录当前位置的选中状态
				mRadioButtonStautsList.set(wPosition, isChecked);
				// Only a check with isInnerRequest false spreads to the other rows; an uncheck
				// just records false at this position.
				if (isChecked && !isInnerRequest)
				{
					Log.w(TAG, "wPosition=" + wPosition);
					Log.w(TAG, "isChecked=" + isChecked);
					ArrayList<Integer> selectIndexies = new ArrayList<Integer>();
					selectIndexies.add(wPosition);
					selectIndexies(selectIndexies);
				}
			}
			catch (Exception e)
			{
				// Any exception is logged and swallowed, leaving the states as they were at the
				// failure.
				Log.w(TAG + "CheckChangeListener" + "onCheckChanged", "error");
			}
		}

	}

	class Ticket
	{
		TextView text;
		RadioButton radioticket;
	}

}
