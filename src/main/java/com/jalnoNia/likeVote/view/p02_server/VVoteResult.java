/*
 * Shows the per-item results of one vote as a list with a vote count and a percentage bar, and
 * lets the user publish a text summary of them. onCreate calls init, which reads the vote name and
 * id from the launching intent, loads rows from the database into mOptionData and binds an adapter
 * that reads that list. A receiver for "voteResultBroadcast" reloads the rows whenever a member
 * broadcast names the same vote id. Leaving by the return button or the back key asks the vote
 * service to update its vote list. Confirming the publish dialog builds a summary sorted by count,
 * sends it to the same service and finishes.
 */
package com.jalnoNia.likeVote.view.p02_server;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.ItemInfoBean;
import com.jalnoNia.likeVote.bean.MemberInfoBean;
import com.jalnoNia.likeVote.util.DBHandler;
import com.jalnoNia.likeVote.view.common.BaseActivity;
import com.jalnoNia.likeVote.view.common.BaseBroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VVoteResult extends BaseActivity{
	
	
	private static final String TAG = "LikeVote.VVoteResult.";
	
	private TextView mVoteNameTV;
	private Button mReturnFromVoteResultBtn;
	private ListView mVoteResultListLV;
	private Button mSendVoteResultBtn;
	private ItemAdapter mItemAdapter;
	private int mVoteId;
	private List<ItemInfoBean> mItemInfoList = null;
	/**
	 * Rows keyed "itemInfo", "itemResultNum" and, from loadItemInfoList, "itemProgressNum"; the
	 * adapter and createVoteResInfo both read this one list.
	 */
	private List<Map<String , Object>> mOptionData = new ArrayList<Map<String , Object>>();
	/**
	 * Total votes over all items, held as a double so each item's share divides to a fraction
	 * instead of truncating to 0.
	 */
	private double mSum;
	private String mVoteResInfo;
	
	private VoteResultBroadcastReceiver mVoteResultBroadcastReceiver = new VoteResultBroadcastReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			this.init();
			
			// Registered after init so mVoteId and the adapter exist before the first broadcast
			// can arrive; onDestroy unregisters it.
			IntentFilter itf = new IntentFilter("voteResultBroadcast");
			registerReceiver(mVoteResultBroadcastReceiver, itf);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onCreate", "on create exception", e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			
			if(mVoteResultBroadcastReceiver != null){
				this.unregisterReceiver(mVoteResultBroadcastReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onDestroy", "on destroy exception", e);
		}
	}

	private void init(){
		
		this.setContentView(R.layout.voteresult);
		mVoteNameTV = (TextView)this.findViewById(R.id.voteNameTV);
		mVoteNameTV.setText(this.getIntent().getStringExtra("voteName"));
		
		// Without this extra nothing is loaded here and mVoteId keeps its default of 0.
		if(this.getIntent().hasExtra("voteId")){
			mVoteId = this.getIntent().getIntExtra("voteId", -1);
			this.loadItemInfoList();
		}

		mReturnFromVoteResultBtn = (Button)this.findViewById(R.id.returnFromVoteResultBtn);
		mReturnFromVoteResultBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Same request as the back key in onKeyDown, so both ways out refresh the vote
					// list.
					Intent it = new Intent("com.jalnoNia.service.vote");
					it.putExtra("updateVoteList", "");
					VVoteResult.this.startService(it);
					VVoteResult.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG + "onClick", "on click from VVoteResult to VVSponsor exception", e);
				}
			}
		});
		
		mVoteResultListLV = (ListView)this.findViewById(R.id.voteResultListLV);
		mItemAdapter = new ItemAdapter(this);
		mVoteResultListLV.setAdapter(mItemAdapter);
		
		mSendVoteResultBtn = (Button)findViewById(R.id.sendResultBtn);
		mSendVoteResultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					popupDialog();
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG + "onClick", "on click sendVoteResult exception", e);
				}
			}

			private void popupDialog() {
				new AlertDialog.Builder(VVoteResult.this)
						.setMessage("是否公布投票结果给参与者？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										
										// The summary is built only on confirmation; it may
										// replace mOptionData with rows sorted by count.
										mVoteResInfo = createVoteResInfo();
										 
										Intent it = new Intent("com.jalnoNia.service.vote");
										it.putExtra("send", "");
										it.putExtra("voteResInfo", mVoteResInfo);
										VVoteResult.this.startService(it);
										VVoteResult.this.finish();
									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}
	
	
	/**
	 * Rebuilds mOptionData from the database. For results 3 and 1 the sum is 4, giving bars of 75
	 * and 25; for 1, 1, 1 each bar is 33, because the int cast truncates.
	 */
	private void loadItemInfoList(){
		mOptionData.clear();
		mItemInfoList = DBHandler.getInstance(this).getItemInfoList(mVoteId, "01");
		int size = mItemInfoList.size();
		
		mSum = 0;
		for(int i=0; i<size; i++){
			mSum += mItemInfoList.get(i).getItemRes();
		}
		
		for(int index=0; index < size; index++){
			
			Map<String , Object> itemMap = new HashMap<String,Object>();
			
			// An empty name leaves only the item id as the label.
			if("".equals(mItemInfoList.get(index).getItemName())){
				itemMap.put("itemInfo", mItemInfoList.get(index).getItemId());
			}else{
				itemMap.put("itemInfo", mItemInfoList.get(index).getItemId() + "、" + mItemInfoList.get(index).getItemName());
			}
			
			// With no votes at all, every bar is set to 0 instead of dividing by zero.
			if(mSum == 0){
				itemMap.put("itemProgressNum", 0);
			}else{
				itemMap.put("itemProgressNum", (int)((mItemInfoList.get(index).getItemRes() / mSum) * 100));
			}
            itemMap.put("itemResultNum", mItemInfoList.get(index).getItemRes() + "票");
            mOptionData.add(itemMap);
		}
	}
	
	/**
	 * Builds a header with the vote name and a blank line, then for each row an option line, a
	 * result line and a separator.
	 */
	private String createVoteResInfo(){
		
		StringBuilder voteResInfo = new StringBuilder();
		
		voteResInfo.append("主题：" + this.getIntent().getStringExtra("voteName")).append("\n")
					.append("\n");
		
		// Rows are re-sorted only when some vote exists; with no votes they keep database order.
		if(mSum != 0){
		    mOptionData = this.getSortedOptionData();
		}
		
		int size = mOptionData.size();
		for(int i = 0; i < size; i++){
			voteResInfo.append("选项："
						+ mOptionData.get(i).get("itemInfo")).append("\n")
					   .append("结果："
						+ mOptionData.get(i).get("itemResultNum")).append("\n")
					   .append("===============").append("\n");
				
		}
		
		Log.v(TAG + "voteResInfo", voteResInfo.toString());
		
		return voteResInfo.toString();
	}
	
	/**
	 * Refills mOptionData in place and returns that same list, so the adapter and the summary
	 * share it. The map key joins id, name and result with ":" so that items with equal counts
	 * stay separate entries; after sorting, the id is read before the first ":" and the result
	 * after the last, so a name may hold ":" too.
	 */
	private List<Map<String , Object>> getSortedOptionData(){
		mOptionData.clear();
		mItemInfoList = DBHandler.getInstance(this).getItemInfoList(mVoteId, "01");
		int size = mItemInfoList.size();
		int index = 0;
		Map<String,Integer> map= new HashMap<String,Integer>();
		
		for(index = 0; index < size; index++){	
			String result = mItemInfoList.get(index).getItemId() + ":" + mItemInfoList.get(index).getItemName() + ":" + mItemInfoList.get(index).getItemRes();
			map.put(result, mItemInfoList.get(index).getItemRes());
		}
		
		List<Map.Entry<String,Integer>> list = new ArrayList<Map.Entry<String,Integer>>(map.entrySet());
		
		// Sorts descending by count. Items with equal counts follow the HashMap's iteration order,
		// not database order.
		Collections.sort(list,new Comparator<Map.Entry<String,Integer>>() {
			//降序排序
			public int compare(Map.Entry<String, Integer> o1,
					Map.Entry<String, Integer> o2) {
				return o2.getValue() - o1.getValue();
			}
		});
		
		for(index = 0; index < size; index++){	
			String key = list.get(index).getKey();
			String [] s = key.split(":");
			Map<String , Object> itemMap = new HashMap<String,Object>();
			
			// For key "2:Red:5", s[0] is "2" and the substring from index 2 to the last ":" at
			// index 5 is "Red", giving "2、Red" and "5票". A name "a:b" in "2:a:b:5" still yields
			// "a:b".
			itemMap.put("itemInfo", s[0] + "、" + key.substring(s[0].length() + 1, key.lastIndexOf(":")));
			itemMap.put("itemResultNum", s[s.length - 1] + "票");
			mOptionData.add(itemMap);
		}
		
		return mOptionData;
	}

	/**
	 * Broadcasts for other votes are ignored; for this vote the rows are rebuilt from the database
	 * and the list is redrawn.
	 */
	private void updateVoteResult(MemberInfoBean memberInfoBean){
		int voteId = memberInfoBean.getVoteId();
		if(voteId == mVoteId){
			this.loadItemInfoList();
			mItemAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Records this activity's class with the base class before the user leaves.
		this.setmClass(this.getClass());
		super.onUserLeaveHint();
	}

	/**
	 * super runs first for every key. Back does the same as the return button, menu is consumed
	 * with no action, and other keys return false whatever super returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			super.onKeyDown(keyCode, event);
			if(keyCode == KeyEvent.KEYCODE_BACK){
				Intent it = new Intent("com.jalnoNia.service.vote");
				it.putExtra("updateVoteList", "");
				this.startService(it);
				this.finish();
				return true;
			}else if (keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onKeyDown", "onKeyDown exception", e);
		}
		return false;
	}
	
	class ItemAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		 
        public ItemAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Counts the shared list, so notifyDataSetChanged after a reload shows the new number
            // of rows.
            return mOptionData.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when there is no view to recycle, and keeps its child views in a
         * ViewHolder tag so recycled rows skip the lookups.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
             
                holder=new ViewHolder();  
                
                convertView = mInflater.inflate(R.layout.voteresult_adapter, null);
                holder.itemInfoTV = (TextView) convertView.findViewById(R.id.itemInfoTV);
                holder.itemProgressNumPB = (ProgressBar) convertView.findViewById(R.id.itemResultProgressBar);
                holder.itemResultNumTV = (TextView) convertView.findViewById(R.id.itemResultNumTV);
                
                convertView.setTag(holder);
             
            }else {
              holder = (ViewHolder)convertView.getTag();
           }
            
            holder.itemInfoTV.setText(mOptionData.get(position).get("itemInfo").toString());
            
            // Reset to 0 before incrementing, so a recycled bar shows this row's percentage and
            // not a sum with the previous row's.
            holder.itemProgressNumPB.setProgress(0);
            holder.itemProgressNumPB.incrementProgressBy((Integer) mOptionData.get(position).get("itemProgressNum"));
                        
            holder.itemResultNumTV.setText("" + mOptionData.get(position).get("itemResultNum"));
               
            return convertView;
        }
        
        public final class ViewHolder{
            public TextView itemInfoTV;
            public ProgressBar itemProgressNumPB;
            public TextView itemResultNumTV;
        } 
	}
	
	class VoteResultBroadcastReceiver extends BaseBroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A missing or null extra makes the call below throw, which the catch block logs.
				MemberInfoBean memberInfoBean = (MemberInfoBean)intent.getSerializableExtra("memberInfoBean");
				VVoteResult.this.updateVoteResult(memberInfoBean);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG + "onReceive", "on receive exception", e);
			}
		}
	}
}
