/*
 * Renders each VoteInfoBean as a numbered row with its name followed by a question mark and an
 * icon showing whether it was already voted. Row views are reused through a VoteTicket holder
 * stored as the view tag. The holder for the row being bound is kept in the voteTicket field and
 * filled from rows at that position.
 */
package com.jalnoNia.likeVote.view.p01_client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.VoteInfoBean;

import java.util.List;

/**
 * 投票界面Adapter 扩展BaseAdaper 自定义适配器
 */
public class VVoteTicketAdapter extends BaseAdapter
{
	private View view;
	/**
	 * 定义布局渲染器LayoutInflater
	 */
	private LayoutInflater inflater = null;
	/**
	 * 列表项视图
	 */
	private VoteTicket voteTicket = null;
	/**
	 * 定义集合 用于查询VoteInfoList
	 */
	private List<VoteInfoBean> rows;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param rows1
	 */
	public VVoteTicketAdapter(Context context, List<VoteInfoBean> rows1)
	{
		rows = rows1;
		/**
		 * 获取布局渲染服务
		 */
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		view = convertView;
		VoteTicket voteticket;
		if (null != view)
		{
			voteticket = (VoteTicket) view.getTag();
			voteTicket = voteticket;
		}
		else
		{
			view = inflater.inflate(R.layout.voteticket_adapter, null);
			voteticket = new VoteTicket();
			voteticket.text = (TextView) view.findViewById(R.id.voteticketname);
			voteticket.textsq = (TextView) view.findViewById(R.id.voteticketid);
			//用于显示投票选项可用状态
			voteticket.image = (ImageView) view.findViewById(R.id.image);
			voteTicket = voteticket;
		}
		
		VoteInfoBean voteinfo = rows.get(position);
		// Status 02 gets icon_list_01; any other value, including a null status, gets
		// icon_list_02.
		if ("02".equals(voteinfo.getCanVote()))
		{
			//已投票
			voteTicket.image.setImageResource(R.drawable.icon_list_01);
		}
		//可投票
		else
		{
			voteTicket.image.setImageResource(R.drawable.icon_list_02);
		}
		// Numbering is 1-based: position 0 shows 1、.
		voteTicket.textsq.setText((position + 1) + "、");
		//投票的说明
		voteTicket.text.setText(voteinfo.getVoteName() + "?");
		// The tag lets a recycled convertView reuse its holder instead of looking the views up
		// again.
		view.setTag(voteTicket);
		return view;
		
	}

	/**
	 * 
	 * 描述：列表项视图
	 */
	class VoteTicket
	{
		/**
		 * 文本信息
		 */
		TextView text;
		/**
		 * 序号文本
		 */
		TextView textsq;
		/**
		 * 状态图标
		 */
		ImageView image;
	}
}
