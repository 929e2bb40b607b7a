/*
 * Launches the app the way the launcher does, through Launch.launch(), and checks that the first
 * screen is VLogin with an editable username field and the two entry buttons labelled as shown.
 */
package com.jalnoNia.likeVote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.jalnoNia.likeVote.view.p00_login.VLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		// Bluetooth is switched on in the adapter shadow before launching, so the screen starts
		// with it enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity activity = Launch.launch().get();

		assertTrue(activity instanceof VLogin);
		assertTrue(activity.findViewById(R.id.username) instanceof EditText);
		assertEquals("发起投票", ((Button) activity.findViewById(R.id.sponsor)).getText().toString());
		assertEquals("参与投票", ((Button) activity.findViewById(R.id.participator)).getText().toString());
	}
}
