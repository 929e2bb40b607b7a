/*
 * Drives BluetoothChatService over Robolectric's Bluetooth shadows, starting it in @Before and
 * stopping it in @After. A participant connects through the shadow server socket that the accept
 * thread holds. awaitMessage() idles the main looper until a handler message of the wanted kind
 * arrives and takes it out, so later calls see the following ones in order.
 */
package com.jalnoNia.likeVote.BluetoothChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnoNia.likeVote.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothChatServiceTest {

	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a message after handleMessage returns, so a copy with its bundle
			// is kept instead.
			Message copy = Message.obtain(msg);
			copy.setData(msg.getData());
			messages.add(copy);
		}
	};
	private BluetoothChatService chat;

	@Before
	public void startService() {
		chat = new BluetoothChatService(RuntimeEnvironment.getApplication(), handler);
		// 0 is STATE_NONE, the state before start().
		assertEquals(0, chat.getState());
		chat.start();
	}

	@After
	public void stopService() {
		chat.stop();
	}

	private BluetoothSocket participantConnects(String address) {
		// The private fields are read by name, so renaming them in the service breaks these tests.
		Object acceptThread = ReflectionHelpers.getField(chat, "mAcceptThread");
		BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "mmServerSocket");
		BluetoothSocket socket = shadowOf(server).deviceConnected(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
		// The MESSAGE_DEVICE_NAME carrying this address shows that connected() ran for the
		// accepted socket.
		assertEquals(address, awaitMessage(BluetoothChatService.MESSAGE_DEVICE_NAME).getData().getString("address_name"));
		return socket;
	}

	private Message awaitMessage(final int what) {
		Host.until(() -> messages.stream().anyMatch(m -> m.what == what));
		Message found = messages.stream().filter(m -> m.what == what).findFirst().get();
		messages.remove(found);
		return found;
	}

	private static String readFrame(BluetoothSocket socket) throws Exception {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		// Reads one frame the service wrote: five header digits, then that many bytes of UTF-8.
		byte[] header = in.readNBytes(5);
		return new String(in.readNBytes(Integer.parseInt(new String(header))), "UTF-8");
	}

	@Test
	public void acceptedParticipantIsReportedWithItsAddress() {
		participantConnects("00:11:22:33:44:55");
	}

	@Test
	public void eachMessageReachesTheHandlerWhole() throws Exception {
		BluetoothSocket socket = participantConnects("00:11:22:33:44:55");
		// Each of the 300 items takes at least 10 UTF-8 bytes, so the first message exceeds 3000
		// bytes and the split at 700 falls inside it.
		StringBuilder json = new StringBuilder("{\"voteRes\":\"");
		for (int i = 0; i < 300; i++) {
			json.append("选项").append(i).append('、');
		}
		String first = json.append("\"}").toString();
		String second = "{\"transferType\":\"2\"}";
		byte[] a = first.getBytes("UTF-8");
		byte[] b = second.getBytes("UTF-8");
		// 10 is the two five-byte headers.
		byte[] all = new byte[10 + a.length + b.length];
		System.arraycopy(String.format("%05d", a.length).getBytes(), 0, all, 0, 5);
		System.arraycopy(a, 0, all, 5, a.length);
		System.arraycopy(String.format("%05d", b.length).getBytes(), 0, all, 5 + a.length, 5);
		System.arraycopy(b, 0, all, 10 + a.length, b.length);
		// the first read ends in the middle of the first message
		shadowOf(socket).getInputStreamFeeder().write(all, 0, 700);
		// The pause lets the reader take the first 700 bytes alone, so readFully has to wait for
		// the rest.
		Thread.sleep(100);
		shadowOf(socket).getInputStreamFeeder().write(all, 700, all.length - 700);

		for (String expected : new String[] {first, second}) {
			// obj holds header and body and arg1 their length; dropping the first five characters
			// leaves the JSON.
			Message msg = awaitMessage(BluetoothChatService.MESSAGE_READ);
			assertEquals("00:11:22:33:44:55", msg.getData().getString("address_name"));
			// VoteService reads a message this way
			assertEquals(expected, new String((byte[]) msg.obj, 0, msg.arg1).substring(5));
		}
	}

	@Test
	public void writeReachesItsAddressAndWriteAllEveryConnection() throws Exception {
		BluetoothSocket one = participantConnects("00:11:22:33:44:55");
		BluetoothSocket two = participantConnects("00:11:22:33:44:66");

		chat.write("{\"a\":\"投票\"}".getBytes("UTF-8"), "00:11:22:33:44:66");
		chat.writeAll("{\"b\":1}".getBytes("UTF-8"));

		// Two gets the addressed frame and then the broadcast one, one gets only the broadcast,
		// and the empty sink at the end shows nothing else reached one.
		assertEquals("{\"a\":\"投票\"}", readFrame(two));
		assertEquals("{\"b\":1}", readFrame(two));
		assertEquals("{\"b\":1}", readFrame(one));
		assertEquals(0, shadowOf(one).getOutputStreamSink().available());
	}

	@Test
	public void closedConnectionIsReportedLost() throws Exception {
		BluetoothSocket socket = participantConnects("00:11:22:33:44:55");
		// Closing the feeder ends the socket's input, so the read fails and connectionLost() posts
		// a toast.
		shadowOf(socket).getInputStreamFeeder().close();

		Message msg = awaitMessage(BluetoothChatService.MESSAGE_TOAST);
		assertTrue(msg.getData().getString("toast").length() > 0);
	}
}
