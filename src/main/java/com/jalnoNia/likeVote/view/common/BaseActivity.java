/*
 * Base activity for the app's screens that handles leaving, hiding and quitting the app. Leaving
 * by Home, by a user-leave hint or by the dialog's hide button posts one notification whose tap
 * reopens the class held in mClass, and closeNotification cancels it by the same shared id.
 * Quitting, from showDialog or from the menu's item 1, restores the Bluetooth name saved in the
 * bluetoothAdapterName preferences, stops the vote service, finishes and calls restartPackage.
 * Service start and stop calls are limited to this app's own package.
 */
package com.jalnoNia.likeVote.view.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.jalnoNia.likeVote.R;

public class BaseActivity extends Activity {

	private static final String TAG = "LikeVote.BaseActivity.";
	/**
	 * Notification id used by both showNotification and closeNotification; it reuses the login
	 * layout's resource id, and both methods must read this one field so a cancel hits the posted
	 * entry.
	 */
	private static int notificationsId = R.layout.login;

	/**
	 * Null on a device without Bluetooth; the quit handlers call setName on it inside their own
	 * try, so a failure there is only logged.
	 */
	protected BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	private NotificationManager mManager;
	/**
	 * A single Notification object that each showNotification call refills and reposts.
	 */
	private Notification mNotification = new Notification();

	/**
	 * Activity class the notification reopens, read when showNotification builds its intent;
	 * VLogin sets it to itself before the calls that lead there.
	 */
	protected Class<?> mClass = null;

	protected void setmClass(Class<?> mClass) {
		this.mClass = mClass;
	}

	/**
	 * 服务意图只有action时，限定为本应用的包（Android 5.0起必须显式）
	 */
	@Override
	public ComponentName startService(Intent service) {
		// setPackage changes the caller's intent itself and returns it, so the intent passed in
		// keeps this package afterwards.
		return super.startService(service.setPackage(getPackageName()));
	}

	/**
	 * Same package limit as startService, so the quit handlers' action-only stop intent is
	 * resolved within this app.
	 */
	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name.setPackage(getPackageName()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Exceptions are logged rather than rethrown, so a subclass's onCreate goes on with
			// its own setup after this returns.
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onCreate", "on create exception", e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Home is handled: it opens the launcher, posts the notification and then defers to
		// Activity; any other key, and any exception here, returns false, which reports the key as
		// not consumed.
		if (keyCode == KeyEvent.KEYCODE_HOME) {//执行Home操作
			try {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				showNotification();
				return super.onKeyDown(keyCode, event);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG + "onKeyDown", "onKeyDown exception", e);
			}
		}
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
		// Launches flagged FLAG_ACTIVITY_NO_USER_ACTION, as VLogin's are, suppress this callback,
		// so they post no notification.
		showNotification();
	}

	/**
	 * 退出确认对话框
	 */
	protected void showDialog() {
		new AlertDialog.Builder(this).setMessage(
				"是否退出程序？").setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();

							// 恢复系统BluetoothAdapter名字
							SharedPreferences sharedPreferences = getSharedPreferences(
									"bluetoothAdapterName", MODE_PRIVATE);
							// Inner try so a failed rename, including one with no adapter, is only
							// logged and the service stop and finish still run.
							try {
								String adapterName = sharedPreferences
										.getString("adapterName", "");
								mBluetoothAdapter.setName(adapterName);
							} catch (Exception e) {
								Log.e(TAG + "android2.1", "android 2.1", e);
							}

							// Action-only intent; the stopService override above adds this package
							// before the system sees it.
							BaseActivity.this
									.stopService(new Intent(
											"com.jalnoNia.service.vote"));
							//退出系统
							finish();
					        ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
					        am.restartPackage(getPackageName()); 
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG + "onClick",
									"onKeyDown click positivebtn", e);
						}
					}
				}).setNeutralButton("隐藏", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
					// true lets the task move back even when this activity is not its root; the
					// activity stays alive so the notification can bring it forward.
					moveTaskToBack(true);
					showNotification();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG + "onClick", "onKeyDown click neutralbtn", e);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG + "onClick", "onKeyDown click negativebtn", e);
				}
			}
		}).show();
	}

	/**
	 * 显示后台运行的Notification
	 */
	protected void showNotification() {
		mNotification.icon = R.drawable.icon1;
		mNotification.when = System.currentTimeMillis();
		// The target class is read from mClass at this moment, so it must be set before the call.
		PendingIntent pt = PendingIntent.getActivity(this, 0, new Intent(this,
				mClass), 0);
		mNotification.setLatestEventInfo(this, "likevote", "likevote", pt);
		// Ongoing keeps the entry through a clear-all; auto-cancel removes it once the user taps
		// it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONGOING_EVENT;
		mManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again under the same id replaces the earlier entry instead of adding a second
		// one.
		mManager.notify(notificationsId, mNotification);
	}

	/**
	 * 取消Notification
	 */
	protected void closeNotification() {
		mManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes whatever was last posted under the shared id.
		mManager.cancel(notificationsId);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Item id 1 is the value onOptionsItemSelected checks to open the quit dialog.
			menu.add(0,1,0,"退出").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		} catch (Exception e) {
			e.printStackTrace();
			
			Log.e(TAG+""+"onCreateOptionsMenu","on createOptionsMenu exception",e); 
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Same confirm and cancel handling as showDialog, without the hide button; other item
			// ids fall through to return false.
			if (item.getItemId() == 1) {
				new AlertDialog.Builder(this).setMessage(
						"是否退出程序？").setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									dialog.dismiss();

									// 恢复系统BluetoothAdapter名字
									SharedPreferences sharedPreferences = getSharedPreferences(
											"bluetoothAdapterName", MODE_PRIVATE);
									try {
										String adapterName = sharedPreferences
												.getString("adapterName", "");
										mBluetoothAdapter.setName(adapterName);
									} catch (Exception e) {
										Log.e(TAG + "android2.1", "android 2.1", e);
									}

									BaseActivity.this
											.stopService(new Intent(
													"com.jalnoNia.service.vote"));
									//退出系统
									finish();
							        ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
							        am.restartPackage(getPackageName()); 
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG + "onClick",
											"onKeyDown click positivebtn", e);
								}
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG + "onClick",
											"onKeyDown click negativebtn", e);
								}
							}
						}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG+""+"onOptionsItemSelected","onOptionsItemSelected exception",e);
		}
	    return false;
	}

	@Override
	public void onAttachedToWindow() {
		// Sets the keyguard-dialog window type each time the window is attached, before the
		// superclass handler runs.
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

		super.onAttachedToWindow();
	}

	@Override
	protected void onDestroy() {
		try {
			// Exceptions are logged here, so cleanup a subclass runs after calling super.onDestroy
			// still happens.
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "onDestroy", "onDestroy exception", e);
		}

	}



}
