/*
 * Robolectric tests that drive DeviceListActivity against the shadowed default Bluetooth adapter.
 * They cover three cases: bonded devices listed when the screen opens, a scan whose
 * broadcast-found device can be picked to return its address, and a finished discovery with no
 * devices, which fills both lists with placeholder rows. The adapter is switched on before each
 * test. Helpers build named remote devices, read a list row as text, and deliver system broadcasts
 * by draining the main looper.
 */
package com.jalnoNia.likeVote.view.p00_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoNia.likeVote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

	/**
	 * The tests set state on this adapter's shadow and expect the activity to see that same state
	 * through the default adapter.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@Before
	public void bluetoothOn() {
		// Runs before each test, so every screen starts with the adapter reporting Bluetooth as
		// on.
		shadowOf(adapter).setEnabled(true);
	}

	/**
	 * The address must be a well-formed MAC string, since getRemoteDevice rejects anything else.
	 * The name goes on the shadow because nothing else supplies one.
	 */
	private BluetoothDevice device(String name, String address) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * Returns the adapter item's text, which the tests expect to be the name, a newline, then the
	 * address, e.g. "发起者:张三\n00:11:22:33:44:55".
	 */
	private static String row(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter().getItem(position).toString();
	}

	private static void systemSends(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Receivers run on the main looper, so the looper is drained here; otherwise the
		// assertions would run before the broadcast is handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pairedDevicesAreListed() {
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(
				Collections.singleton(device("发起者:张三", "00:11:22:33:44:55"))));
		// The bonded set is configured before the activity is built, so it is already in place
		// while the screen is being created.
		Activity activity = Robolectric.setupActivity(DeviceListActivity.class);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.title_paired_devices).getVisibility());
		assertEquals("发起者:张三\n00:11:22:33:44:55", row(activity, R.id.paired_devices, 0));
	}

	@Test
	public void foundDeviceIsAddedAndPickingItReturnsItsAddress() {
		Activity activity = Robolectric.setupActivity(DeviceListActivity.class);
		activity.findViewById(R.id.button_scan).performClick();
		assertEquals("正在扫描设备…", activity.getTitle().toString());
		assertTrue(adapter.isDiscovering());

		systemSends(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				device("发起者:李四", "00:11:22:33:44:66")));
		ListView list = (ListView) activity.findViewById(R.id.new_devices);
		assertEquals("发起者:李四\n00:11:22:33:44:66", row(activity, R.id.new_devices, 0));

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("00:11:22:33:44:66", shadowOf(activity).getResultIntent()
				.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		// Picking a device is expected to stop the discovery that the scan button started.
		assertTrue(!adapter.isDiscovering());
	}

	@Test
	public void noDeviceShowsBothNoneTexts() {
		Activity activity = Robolectric.setupActivity(DeviceListActivity.class);
		activity.findViewById(R.id.button_scan).performClick();
		systemSends(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		assertEquals("没有已配对的设备", row(activity, R.id.paired_devices, 0));
		assertEquals("没有找到设备", row(activity, R.id.new_devices, 0));
		assertEquals("选择发起者的设备", activity.getTitle().toString());
		// a "none" row is no device: picking it does not end the screen
		ListView list = (ListView) activity.findViewById(R.id.new_devices);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(!activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
