/*
 * Login screen where the user picks a role and starts a Bluetooth vote through the vote service. A
 * sponsor with a non-empty name asks for discoverability; if granted, the adapter is renamed, the
 * name saved and the service started with sponsorStart. A participant picks a device in
 * DeviceListActivity, sees a wait dialog, and the service is started with voteTicketStart and that
 * device. Receivers registered in init and unregistered in onDestroy open VSponsor on
 * loginBroadcast and VVoteTicket on ticketBroadcast. The bluetoothAdapterName preferences keep the
 * user name and the adapter's prior name, which BaseActivity's quit path restores.
 */
package com.jalnoNia.likeVote.view.p00_login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.util.ConstantValue;
import com.jalnoNia.likeVote.view.common.BaseActivity;
import com.jalnoNia.likeVote.view.common.BaseBroadcastReceiver;
import com.jalnoNia.likeVote.view.p01_client.VVoteTicket;
import com.jalnoNia.likeVote.view.p02_server.VSponsor;

/**
 * 登录Activity，包含发起者和参与者，请选择分支按钮
 */
public class VLogin extends BaseActivity {

	private static final String TAG = "LikeVote.VLogin.";
	/**
	 * Distinct request codes route each answer in onActivityResult: 1 device pick, 2 enable
	 * Bluetooth, 3 discoverable.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_DISCOVERABLE_BT = 3;
	
	private Button mSponsorBtn;
	private Button mParticipatorBtn;
	private EditText mUsername;
	private LoginBroadcastRecevier1 receiver1 = new LoginBroadcastRecevier1();
	private LoginBroadcastRecevier2 receiver2 = new LoginBroadcastRecevier2();
	/**
	 * Null until a participant has picked a device; the ticket receiver dismisses it only when
	 * set.
	 */
	private ProgressDialog waitDia = null;

	/**
	 * 发起者按钮监听
	 */
	private OnClickListener mSponsorBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Trimmed, so a name of only spaces counts as empty and gets the toast instead of
				// the discoverable request.
				if (!"".equals(mUsername.getText().toString().trim())) {
					Intent discoverableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					discoverableIntent.putExtra(
							BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, ConstantValue.DISCOVERABLE_SECOND);
					// FLAG_ACTIVITY_NO_USER_ACTION stops the system dialog from triggering
					// onUserLeaveHint, so no background notification is posted while it covers
					// this screen.
					discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_BT);
				} else {
					Toast.makeText(VLogin.this, "用户名不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG + "onClick", "发起者点击事件 exception", e);
			}
		}
	};

	/**
	 * 参与者按钮监听
	 */
	private OnClickListener mParticipatorBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				Intent serverIntent = new Intent(VLogin.this,
						DeviceListActivity.class);
				serverIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG + "onClick", "参与者点击事件 exception", e);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			init();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onCreate", "On create exception.", e);
		}
	}

	@Override
	public void onStart() {
		try {
			super.onStart();
			// The screen is visible again, so the notification posted on leaving is removed.
			closeNotification();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onStart", "on start exception", e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// BaseActivity.onDestroy logs its own exceptions, so the unregister calls below still
			// run after it.
			super.onDestroy();
			if (receiver1 != null) {
				unregisterReceiver(receiver1);
			}
			if (receiver2 != null) {
				unregisterReceiver(receiver2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onDestroy", "on destroy exception", e);
		}
	}

	/**
	 * 初始化VLogin
	 */
	private void init() {
		setContentView(R.layout.login);

		mUsername = (EditText) findViewById(R.id.username);

		//取出保存的用户名，并保存原Bluetooth适配器名字
		SharedPreferences settings = getSharedPreferences("bluetoothAdapterName", MODE_PRIVATE);
		String userName = settings.getString("username", "");
		mUsername.setText(userName);
		if (mBluetoothAdapter != null) {
			// Stores the adapter's current name before any sponsor rename in this run, giving the
			// quit handlers the value to restore.
			String bluetoothAdapterName = mBluetoothAdapter.getName();
			settings.edit().putString("adapterName", bluetoothAdapterName).commit();
		}

		mSponsorBtn = (Button) findViewById(R.id.sponsor);
		mSponsorBtn.setOnClickListener(mSponsorBtnListener);

		mParticipatorBtn = (Button) findViewById(R.id.participator);
		mParticipatorBtn.setOnClickListener(mParticipatorBtnListener);

		// Receivers are registered before the Bluetooth check, so they exist even when the
		// activity finishes right after for lack of an adapter.
		IntentFilter ift2 = new IntentFilter("loginBroadcast");
		// 注册广播接收器
		registerReceiver(receiver2, ift2);

		IntentFilter ift1 = new IntentFilter("ticketBroadcast");
		registerReceiver(receiver1, ift1);

		// 判断蓝牙设备是否可用
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.bluetooth_disabled,
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			//判断蓝牙是否启动
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				enableIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// The answer comes back under REQUEST_ENABLE_BT; anything but RESULT_OK finishes
				// the activity.
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			Log.w(TAG + "onActivityResult", "resultCode" + resultCode);
			if (requestCode == REQUEST_CONNECT_DEVICE) {
				// 参与者
				if (resultCode == Activity.RESULT_OK) {
					// Shown before the service starts; LoginBroadcastRecevier1 dismisses it when a
					// ticketBroadcast arrives.
					showWaitDia();
					String address = data.getExtras().getString(
							DeviceListActivity.EXTRA_DEVICE_ADDRESS);
					// The address from DeviceListActivity's extras becomes a BluetoothDevice,
					// which goes into the intent under the deviceName key next to its address.
					BluetoothDevice device = mBluetoothAdapter
							.getRemoteDevice(address);
					// 发送投票消息
					Intent it = new Intent("com.jalnoNia.service.vote");
					it.putExtra("voteTicketStart", "");
					it.putExtra("userName", mUsername.getText().toString().trim());
					it.putExtra("deviceName", device);
					it.putExtra("deviceAddress", address);
					startService(it);
				}
			} else if (requestCode == REQUEST_ENABLE_BT) {
				// 请求打开Bluetooth的结果
				if (resultCode != Activity.RESULT_OK) {
					Log.w(TAG, "bluetooth undo!");
					Toast.makeText(this, R.string.bluetooth_undo, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else if (requestCode == REQUEST_DISCOVERABLE_BT) {
				//发起者
				if (resultCode == ConstantValue.DISCOVERABLE_SECOND) {
					// Own try, so a failed rename is only logged and the name is still saved and
					// the service still started.
					try {
						//改变本机Bluetooth名字
						mBluetoothAdapter.setName("发起者:"
								+ mUsername.getText().toString().trim());
					} catch (Exception e) {
						Log.e(TAG + "setBluetoothAdapterName",
								"is android 2.1 exception", e);
					}
					//保存用户名
					SharedPreferences settings = getSharedPreferences("bluetoothAdapterName", MODE_PRIVATE);
					String userName = mUsername.getText().toString().trim();
					// commit writes synchronously, so init reads this name back into the field the
					// next time the screen is created.
					settings.edit().putString("username", userName).commit();
					System.out.println("userName in onclick"+settings.getString("username", ""));
					// 发送发起者消息
					Intent it = new Intent("com.jalnoNia.service.vote");
					it.putExtra("sponsorStart", "");
					it.putExtra("userName", mUsername.getText().toString().trim());
					startService(it);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onActivityResult", "on ActivityResult exception", e);
		}
	}

	/**
	 * 参与者等待框
	 */
	private void showWaitDia() {
		waitDia = new ProgressDialog(this);
		waitDia.setMessage("等待中...");
		waitDia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDia.show();
	}

	@Override
	protected void onUserLeaveHint() {
		// Sets VLogin as the notification target before BaseActivity posts it.
		setmClass(this.getClass());
		super.onUserLeaveHint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			super.onKeyDown(keyCode, event);
			// Back opens the quit dialog with VLogin as the target for its hide button; Menu
			// returns true and is consumed; any other key returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setmClass(this.getClass());
				showDialog();
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onKeyDown", "onKeyDown exception", e);
		}
		return false;
	}

	/**
	 * 接收开始投票消息
	 */
	class LoginBroadcastRecevier1 extends BaseBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Intent it = new Intent("voteTicketBroadcast");
				String stopKey = (String) intent.getSerializableExtra("stop");
				// Literal first, so a missing stop extra just fails the test; only the value start
				// opens VVoteTicket, with voteTicket forwarded.
				if ("start".equals(stopKey)) {
					it.putExtra("voteTicket",
							intent.getSerializableExtra("voteTicket"));
					it.setClass(VLogin.this, VVoteTicket.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(it);
				}
				// Runs whether or not the ticket screen opened, so any ticketBroadcast closes the
				// participant's wait dialog.
				if (waitDia != null){
					waitDia.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG + "onReceive1", "on receive1 exception", e);
			}
		}
	}

	/**
	 * 发起者接收投票消息
	 */
	class LoginBroadcastRecevier2 extends BaseBroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Intent it = new Intent("loginBroadcast");
				// Every loginBroadcast opens VSponsor with no check, forwarding voteBeanArray
				// unchanged; setClass makes the intent an explicit launch.
				it.putExtra("voteBeanArray",
						intent.getSerializableExtra("voteBeanArray"));
				it.setClass(VLogin.this, VSponsor.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG + "onReceive2", "on receive2 exception", e);
			}
		}
	}
}
