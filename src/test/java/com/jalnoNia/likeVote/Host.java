package com.jalnoNia.likeVote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalnoNia.likeVote.bean.MemberInfoBean;
import com.jalnoNia.likeVote.bean.TransferBean;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.service.VoteService;
import com.jalnoNia.likeVote.util.DBHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: what Android and the radio do between the app's components.
 */
public class Host {

	public static final String OWN_ADDRESS = "00:11:22:33:44:00";

	public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private ServiceController<VoteService> service = null;
	private Pool pool = null;
	private int startId = 0;

	/** A second VoteService on this phone, started only through {@link #start}: the other side. */
	public Host(Host phone) {
	}

	/** A new phone: Bluetooth on, and no database left from another test. */
	public Host() {
		ReflectionHelpers.setStaticField(DBHandler.class, "me", null);
		ReflectionHelpers.setStaticField(DBHandler.class, "db", null);
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress(OWN_ADDRESS);
		adapter.setName("Pixel");
	}

	public static DBHandler db() {
		return DBHandler.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A vote as the new-vote screen fills it in. */
	public static VoteInfoBean vote(String name, String type, int num, String... items) {
		VoteInfoBean bean = new VoteInfoBean();
		bean.setServerType("01");
		bean.setVoteName(name);
		bean.setVoteType(type);
		bean.setVoteNum(num);
		bean.setStopType("01");
		for (int i = 0; i < items.length; i++) {
			bean.getItemIdList().add(i + 1);
			bean.getItemNameList().add(items[i]);
			bean.getItemResList().add(0);
		}
		return bean;
	}

	/** A participant's ballot, as the ballot screens fill it in. */
	public static MemberInfoBean ballot(String member, int voteId, Integer... itemIds) {
		MemberInfoBean bean = new MemberInfoBean();
		bean.setMemberId(member);
		bean.setVoteId(voteId);
		bean.setItemIdList(Arrays.asList(itemIds));
		return bean;
	}

	/** The screen that the latest notification reopens. */
	public static String reopened() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		return shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent()
				.getComponent().getClassName();
	}

	/** Runs the main looper, while the app's background threads work, until the condition holds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public VoteService service() {
		return service.get();
	}

	public boolean serviceRunning() {
		return service != null;
	}

	/**
	 * Hands each intent that the app started or stopped its service with to VoteService, and runs
	 * the looper until the processes it started have broadcast, as long as new intents come.
	 */
	public void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (true) {
			Intent intent = app.getNextStartedService();
			if (intent != null) {
				start(intent);
			} else if (app.getNextStoppedService() != null) {
				if (service != null) {
					service.destroy();
					service = null;
				}
			} else {
				return;
			}
		}
	}

	/** Hands one intent to this host's VoteService, and runs the looper until its process is done. */
	public void start(Intent intent) {
		if (service == null) {
			service = Robolectric.buildService(VoteService.class, intent).create();
			// the service's thread pool, counting its tasks so that the host can wait for them
			pool = new Pool();
			ReflectionHelpers.setField(service.get(), "es", pool);
		}
		service.withIntent(intent).startCommand(0, ++startId);
		until(() -> pool.pending.get() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static class Pool extends ThreadPoolExecutor {
		final AtomicInteger pending = new AtomicInteger();

		Pool() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable command) {
			pending.incrementAndGet();
			super.execute(command);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			pending.decrementAndGet();
		}
	}

	/** Starts the next activity the app started, if it is of the given class. */
	public static <T extends Activity> ActivityController<T> open(Class<T> activity) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertTrue("no " + activity.getSimpleName() + " started", intent != null);
		} while (intent.getComponent() == null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(activity.getName()));
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** The row views a list shows now. */
	public static List<View> rows(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		// the next frame lays the list out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < view.getChildCount(); i++) {
			rows.add(view.getChildAt(i));
		}
		return rows;
	}

	/** A participant's phone connecting to the listening sponsor service: the accepted socket. */
	public BluetoothSocket accept(String address) {
		Object chat = ReflectionHelpers.getField(service(), "mChatService");
		Object acceptThread = ReflectionHelpers.getField(chat, "mAcceptThread");
		BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "mmServerSocket");
		return shadowOf(server).deviceConnected(adapter.getRemoteDevice(address));
	}

	public Peer participantConnects(String address) {
		return new Peer(accept(address));
	}

	/** The radio between two sockets: what one writes, the other reads. */
	public static void link(BluetoothSocket a, BluetoothSocket b) {
		pump(shadowOf(a).getOutputStreamSink(), shadowOf(b).getInputStreamFeeder());
		pump(shadowOf(b).getOutputStreamSink(), shadowOf(a).getInputStreamFeeder());
	}

	private static void pump(final InputStream in, final OutputStream out) {
		Thread pump = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try {
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
					out.flush();
				}
			} catch (Exception e) {
				// the link is cut
			}
		});
		pump.setDaemon(true);
		pump.start();
	}

	/** Delivers the result of a screen started for a result to the screen that started it. */
	public static void returnResult(Activity caller, Activity callee) {
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The far end of a Bluetooth socket: reads the app's messages and sends its own. */
	public static class Peer {
		public final BluetoothSocket socket;
		private final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();

		public Peer(BluetoothSocket socket) {
			this.socket = socket;
			final InputStream in = shadowOf(socket).getOutputStreamSink();
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						int length = Integer.parseInt(new String(in.readNBytes(5), "US-ASCII"));
						frames.add(new String(in.readNBytes(length), "UTF-8"));
					}
				} catch (Exception e) {
					// the socket is gone
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		/** The next message the app sent, as the TransferBean it carries. */
		public TransferBean next() {
			until(() -> !frames.isEmpty());
			return new Gson().fromJson(frames.poll(), TransferBean.class);
		}

		/** Sends a TransferBean the way VoteService and the chat service send one. */
		public void send(TransferBean bean) throws Exception {
			byte[] json = new Gson().toJson(bean).getBytes("UTF-8");
			byte[] message = Arrays.copyOf(String.format("%05d", json.length).getBytes("US-ASCII"), 5 + json.length);
			System.arraycopy(json, 0, message, 5, json.length);
			OutputStream out = shadowOf(socket).getInputStreamFeeder();
			out.write(message);
			out.flush();
		}
	}
}
