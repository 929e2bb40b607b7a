/*
 * Runs as a started Android service that coordinates a Bluetooth vote between one sponsor device
 * and voter devices. Each start intent goes through onStart to procIntent, which picks a branch by
 * the first matching extra key. That branch either hands the intent to a Process task on the
 * cached thread pool or writes Gson-serialized TransferBean JSON through BluetoothChatService.
 * Bytes and connection events from the chat service come back on mHandler on the main thread.
 * There the kbn field, set to 1 by a sponsor start and 2 by a vote-ticket start, decides whether
 * to store an incoming vote or react to the sponsor's reply.
 */
package com.jalnoNia.likeVote.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalnoNia.likeVote.BluetoothChat.BluetoothChatService;
import com.jalnoNia.likeVote.bean.MemberInfoBean;
import com.jalnoNia.likeVote.bean.TransferBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;
import com.jalnoNia.likeVote.process.CheckResultProcess;
import com.jalnoNia.likeVote.process.LoginProcess;
import com.jalnoNia.likeVote.process.NewVoteProcess;
import com.jalnoNia.likeVote.process.SponsorProcess;
import com.jalnoNia.likeVote.process.TicketProcess;
import com.jalnoNia.likeVote.process.VoteTicketProcess;
import com.jalnoNia.likeVote.util.ConstantValue;
import com.jalnoNia.likeVote.util.DBHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoteService extends Service {

	/**
	 * Method names are appended with no separator, so the warning in onStart is tagged
	 * "LikeVote.VoteServiceonStart".
	 */
	private static final String TAG = ConstantValue.SYS_TAG + VoteService.class.getSimpleName();
	
	// 线程池
	private ExecutorService es = null;
	
	// Member object for the chat services
    private BluetoothChatService mChatService = null;

   // 已连接设备的地址
    private String mConnectedAddressName = "";
    
	// 选中的设备
   private BluetoothDevice device = null;
   
   // 传输对象
   private TransferBean transferBean = null;
   
   // Json实例对象
   private Gson gson = new Gson();
   
   // 定义类型
	private Type type = new TypeToken<TransferBean>(){}.getType();
   
   // 投票区分
   private int kbn = 0;
   
   // 投票意图
   private Intent it = null;
   
	/**
	 * Returning null means clients cannot bind; every request must arrive as a startService intent
	 * handled in onStart.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		// A failure here is only logged, leaving es or mChatService null; the next onStart then
		// throws inside its own try and is logged there too.
		try{
			// 初始化
			this.init();
		}catch (Exception e) {
			Log.w(TAG + "onCreate", "error");
		}
	}

	/**
	* 初始化
	*/
	private void init(){
		
		// 实例化线程对象
		es = Executors.newCachedThreadPool();
		
        // Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(this, mHandler);
	}
	
	/**
	 * Android calls this once per startService call, always after onCreate, so the pool and chat
	 * service exist before procIntent runs.
	 */
	@Override
	public void onStart(Intent intent, int startId)  
	{  
		super.onStart(intent, startId);
		// The chat service is started only while in STATE_NONE, so repeated start intents do not
		// restart it.
		try{
			// Only if the state is STATE_NONE, do we know that we haven't started already
	        if (mChatService != null && (mChatService.getState() == BluetoothChatService.STATE_NONE)) {
	        	// Start the Bluetooth chat services
	        	mChatService.start();
	        }
	        
			// 数据处理
			this.procIntent(intent);
		}catch (Exception e) {
			Log.w(TAG + "onStart", "error");
		}
	}
	
	/**
	 * The chat service is stopped before the pool is shut down; shutdown lets queued Process tasks
	 * finish but rejects new ones.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			if(mChatService != null){
				mChatService.stop();
				mChatService = null;
			}
			if(es != null){
				es.shutdown();
				es = null;
			}
			
		}catch (Exception e) {
			Log.w(TAG + "onDestroy", "error");
		}
	}
	
	/**
	* 业务处理
	* @param intent 传递参数
	* 
	*/
	@SuppressWarnings("unchecked")
	private void procIntent(Intent intent){
		
		Log.w(TAG + "procIntent","start");
		
		// A null intent does nothing; otherwise it is kept in the it field so the handler can
		// later attach a received TransferBean to it for VoteTicketProcess.
		if(intent != null){
			it = intent;
			
			// Keys are tested in this order and only the first match acts, so an intent carrying
			// two keys runs only the earlier branch.
			if(intent.hasExtra(ConstantValue.KEY_SPONSOR_START)){
				// 投票发起者启动
				kbn = 1;
				// kbn 1 makes mHandler treat incoming data as votes to store and new connections
				// as peers that need the vote list.
				es.execute(new LoginProcess(VoteService.this, intent));
				
			}else if(intent.hasExtra(ConstantValue.KEY_NEWVOTE_START)){
				// 新建投票启动
				es.execute(new NewVoteProcess(VoteService.this, intent));
				
			}else if(intent.hasExtra(ConstantValue.KEY_SPONSOR_CHECK_RESULT)){
				// 投票发起者查看结果
				es.execute(new CheckResultProcess(VoteService.this, intent));
				
			}else if(intent.hasExtra(ConstantValue.KEY_DELETE_VOTE)){
				// 投票发起者删除投票
				es.execute(new SponsorProcess(VoteService.this, intent));
				
			}else if(intent.hasExtra(ConstantValue.KEY_VOTE_TICKET_START)){
				// Voter mode: the device is kept so a later KEY_TICKET_COMMIT can write to its
				// address. The connection result arrives afterwards as MESSAGE_DEVICE_NAME in
				// mHandler.
				kbn = 2;
				device = intent.getParcelableExtra(ConstantValue.DEVICE_NAME);
		        // Attempt to connect to the device
		        mChatService.connect(device);
			}else if(intent.hasExtra(ConstantValue.KEY_TICKET_START)){
				// 选票启动
				es.execute(new TicketProcess(VoteService.this, intent));
				
			}else if(intent.hasExtra(ConstantValue.KEY_RESTART_VOTE)){
				// 重新开始投票
				es.execute(new SponsorProcess(VoteService.this, intent));
				
			}else if(intent.hasExtra(ConstantValue.KEY_END_VOTE)){
				// 结束投票
				es.execute(new SponsorProcess(VoteService.this, intent));
				
			}else if(intent.hasExtra(ConstantValue.KEY_TICKET_COMMIT)){
				// 返回选票数据至发起者
				TransferBean transferBean = (TransferBean)intent.getSerializableExtra(ConstantValue.TRANSFER_BEAN);
				// The local transferBean shadows the field. The ticket goes to the device saved by
				// an earlier KEY_VOTE_TICKET_START intent on this service instance, and the same
				// intent is then also processed locally by TicketProcess.
				String json = gson.toJson(transferBean, type);
				if(json.length() > 0) {
					byte[] send = json.getBytes();
					mChatService.write(send, device.getAddress());
				}
				es.execute(new TicketProcess(VoteService.this, intent));
				
			}else if(intent.hasExtra(ConstantValue.KEY_RESET)){
				// 复位发送
				this.sendTransferBean(ConstantValue.KEY_RESET, intent);
				Log.v(ConstantValue.SYS_TAG + "VoteService", "transferBean---reset");

			}else if(intent.hasExtra(ConstantValue.KEY_SEND)){
				// 发送投票结果
				this.sendTransferBean(ConstantValue.KEY_SEND, intent);
				Log.v(ConstantValue.SYS_TAG + "VoteService", "transferBean---send");

			}else if(intent.hasExtra(ConstantValue.KEY_UPDATE_VOTE_LIST)){
				// 存在投票提示更新
				es.execute(new SponsorProcess(VoteService.this, intent));
			}
		}
	}
	
	/**
	 * 向所有连接发送传输对象
	 * @param action 发送类型
	 * @param intent 传递参数
	 * 
	 */
	private void sendTransferBean(String action, Intent intent){
		
		// KEY_RESET sends the full vote list with can-vote flags, and KEY_SEND sends only the
		// result string from KEY_VOTE_RES_INFO. Unlike the single-address write calls, writeAll
		// goes to every connected device.
		TransferBean tTransferBean = null;
		
		if(action.equals(ConstantValue.KEY_RESET)){
			// The can-vote flags are computed for mConnectedAddressName, the most recently
			// connected device, even though the result is sent to all devices.
			tTransferBean = this.getTranserVoteInfo();
			tTransferBean.setTransferType(ConstantValue.KEY_RESET);
		}else if(action.equals(ConstantValue.KEY_SEND)){
			tTransferBean = new TransferBean();
			tTransferBean.setTransferType(ConstantValue.KEY_SEND);
			tTransferBean.setVoteRes(intent.getStringExtra(ConstantValue.KEY_VOTE_RES_INFO));
		}
		String json = gson.toJson(tTransferBean, type);
		if(json.length() > 0) {
			byte[] send = json.getBytes();
			mChatService.writeAll(send);
		}
	}
	
	/**
	 * 取得后台传输对象
	 * @return TransferBean 传输对象
	 * 
	 */
	private TransferBean getTranserVoteInfo(){

		Log.w(TAG + "getTranserVoteInfo", "start");

		TransferBean tTransferBean = new TransferBean();
		
		// The stored vote list is read with the code "01". A null result leaves the outgoing
		// bean's vote list null.
		VoteInfoListBean tempVoteInfoListBean = DBHandler.getInstance(this).getVoteListBean("01");
		
		VoteInfoListBean voteInfoListBean = null;
		
		if(tempVoteInfoListBean != null){
			
			voteInfoListBean = new VoteInfoListBean();
			
			// For each vote, canVote is asked about this vote id and the current peer address. A
			// count of 0 gives CAN_VOTE_01, anything else gives CAN_VOTE_02. Votes whose stop type
			// is STOPTYPE_STOP are left out. For example, with three votes and the second stopped,
			// the list sent holds the first and the third.
			for(int i =0 ; i < tempVoteInfoListBean.getVoteInfoBeanList().size(); i++){
				
				MemberInfoBean tmpMemberInfoBean = new MemberInfoBean();
				
				tmpMemberInfoBean.setVoteId(tempVoteInfoListBean.getVoteInfoBeanList().get(i).getVoteId());
				tmpMemberInfoBean.setMemberId(mConnectedAddressName);	
				
				int reCnt = DBHandler.getInstance(this).canVote(tmpMemberInfoBean);
				
				if(reCnt == 0){
					tempVoteInfoListBean.getVoteInfoBeanList().get(i).setCanVote(ConstantValue.CAN_VOTE_01);
				}else{
					tempVoteInfoListBean.getVoteInfoBeanList().get(i).setCanVote(ConstantValue.CAN_VOTE_02);
				}
				if(!ConstantValue.STOPTYPE_STOP.equals(tempVoteInfoListBean.getVoteInfoBeanList().get(i).getStopType())){
					// The same bean instances are added, so the flags set above travel with them.
					voteInfoListBean.getVoteInfoBeanList().add(tempVoteInfoListBean.getVoteInfoBeanList().get(i));
				}
				
			}
		}
		
		tTransferBean.setVoteInfoListBean(voteInfoListBean);
		
		Log.w(TAG + "getTranserVoteInfo", "end");

		return tTransferBean;
		
	}

	/**
	 * 数据插入数据库处理
	 * @param transferBean 传输对象
	 * @return int 更新标志
	 * 
	 */
	private int setVoteInfo(TransferBean transferBean){
		
		Log.w(TAG + "setVoteInfo", "start");
		// Returns 0 when the member and every item were stored, 1 when any item update failed, and
		// 2 when addMemberInfo refused the member.
		int reFlg = 0;
		
		// 数据插入数据库标志
		Boolean flg = false;
		
		flg = DBHandler.getInstance(this).addMemberInfo(transferBean.getMemberInfoBean());
		if(flg == true){
			for(int i = 0; i < transferBean.getMemberInfoBean().getItemIdList().size(); i++){
				// The changeItemRes call comes before && flg, so every item is still attempted
				// after one fails. With items a, b and c where b fails, c is still updated, flg
				// ends false and 1 is returned.
				flg = DBHandler.getInstance(this).changeItemRes(transferBean.getMemberInfoBean().getVoteId(), 
						transferBean.getMemberInfoBean().getItemIdList().get(i), "01") && flg;
			}
			if(flg == true){
				// A broadcast is sent only on full success; this local it shadows the field
				// holding the last start intent.
				Intent it = new Intent(ConstantValue.BROADCAST_ACTION_VOTE_RESULT);
				it.putExtra(ConstantValue.KEY_MEMBER_INFO_BEAN, transferBean.getMemberInfoBean());
				sendBroadcast(it);
			}else{
				// 1 : 更新失败
				reFlg = 1;
			}
		}else{
			// 2 : 不能重复投票
			return 2;
		}
		Log.w(TAG + "setVoteInfo", "end");
		return reFlg;
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
        	String mAddressName ;
            switch (msg.what) {
            // State changes are ignored.
            case BluetoothChatService.MESSAGE_STATE_CHANGE:
                // 状态更改，不做处理
                break; 
            case BluetoothChatService.MESSAGE_READ: 
            	mAddressName = msg.getData().getString("address_name");
                byte[] readBuf = (byte[]) msg.obj; 
                // 构造一个基于字节数组的字符串 
                String readMessage = new String(readBuf, 0, msg.arg1).substring(5);
                try{
                	// If parsing fails, an empty TransferBean is used so the branches below still
                	// run. The field keeps the last received bean.
                	transferBean = gson.fromJson(readMessage, type);
                }catch(Exception e){
                	e.printStackTrace();
                	transferBean = new TransferBean();
                }
             
                // 后台发送处理
                String json = "";
                
                // 0 : 成功 1 : 更新失败 2 : 不能重复投票
                int reFlg = 0;
                // As sponsor, the member id is replaced by the sender's address, so the stored
                // voter identity comes from the link and not the payload.
                if(kbn == 1){
                	// 投票者身份以连接设备为准
                	if(transferBean.getMemberInfoBean() != null){
                		transferBean.getMemberInfoBean().setMemberId(mAddressName);
                	}
                	reFlg = setVoteInfo(transferBean);
                	// Only failures are answered: the sender gets a bean whose transferType is "1"
                	// or "2". Success sends nothing back.
                	if(reFlg != 0){
                		
                		TransferBean sendTransferBean = new TransferBean();
                		sendTransferBean.setTransferType(String.valueOf(reFlg));
                        json = gson.toJson(sendTransferBean, type);
						if(json.length() > 0) {
							byte[] send = json.getBytes();
							mChatService.write(send, mAddressName);
						}
                	}
                }else if(kbn == 2){
                    // As voter, "1" and "2" are the sponsor's failure codes, shown as toasts
                    // meaning "voting has ended" and "cannot vote twice".
                    if("1".equals(transferBean.getTransferType())){
                    	Toast.makeText(getApplicationContext(), "投票已终止。", Toast.LENGTH_SHORT).show();
                    }else if("2".equals(transferBean.getTransferType())){
                    	Toast.makeText(getApplicationContext(), "不能重复投票。", Toast.LENGTH_SHORT).show();
                    }else if("".equals(transferBean.getTransferType()) || ConstantValue.KEY_RESET.equals(transferBean.getTransferType())){
                    	it.putExtra(ConstantValue.TRANSFER_BEAN, transferBean);
                    	es.execute(new VoteTicketProcess(VoteService.this, it));
                    	
                    }else if(ConstantValue.KEY_SEND.equals(transferBean.getTransferType())){
                    	Intent it1 = new Intent(ConstantValue.BROADCAST_ACTION_VOTE_TICKET);
                    	it1.putExtra(ConstantValue.TRANSFER_BEAN, transferBean);
                    	sendBroadcast(it1);
                    }
                }
                break; 
            // json was declared in the MESSAGE_READ case; all cases share one switch scope, so it
            // is assigned here before use.
            case BluetoothChatService.MESSAGE_DEVICE_NAME: 
            	mConnectedAddressName = msg.getData().getString("address_name");
            	
            	// As sponsor, each new connection immediately gets the vote list with flags
            	// computed for that device's address.
            	if(kbn == 1){
                	
                    TransferBean tTransferBean = getTranserVoteInfo();
                    
					
					json = gson.toJson(tTransferBean, type);
					
					if(json.length() > 0) {
						byte[] send = json.getBytes();
						mChatService.write(send, mConnectedAddressName);
					}
                	
                }
                break; 
            // Every toast from the chat service is also treated as a lost connection. A ticket
            // broadcast carrying KEY_STOP is sent so receivers can stop.
            case BluetoothChatService.MESSAGE_TOAST: 
                Toast.makeText(getApplicationContext(), 
                		msg.getData().getString("toast"), 
                        Toast.LENGTH_SHORT).show();
                
                // 断开连接广播
                Intent stopIntent = new Intent(ConstantValue.BROADCAST_ACTION_TICKET);
        		stopIntent.putExtra(ConstantValue.KEY_STOP, ConstantValue.KEY_STOP);
        		sendBroadcast(stopIntent);
        		
                break; 
            } 
        }
	};
}
