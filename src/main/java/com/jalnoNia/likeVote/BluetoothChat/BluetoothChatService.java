/*
 * Keeps one listening thread and one reading thread per connected device. Accepted sockets and
 * sockets from connect() both go through connected(), which keys a ConnectedThread by remote
 * address and closes any older one for that address. Each reading thread posts frames tagged with
 * its address. It removes itself through connectionLost() when its stream fails, and events reach
 * the caller as Handler messages.
 */
package com.jalnoNia.likeVote.BluetoothChat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bluetooth RFCOMM links of the vote service. start() listens and keeps each accepted connection
 * under its remote address; connect() links a participant to the sponsor. Every message goes out
 * behind a five-digit header holding its length in bytes, and each whole message, header included,
 * is handed to the handler.
 */
public class BluetoothChatService {

	private static final String TAG = "LikeVote.BluetoothChatService.";
	private static final String NAME = "LikeVote";
	private static final UUID MY_UUID = UUID.fromString("3c5e9a71-2b4d-4f68-9e1a-7d0c6b8f2a45");
	/**
	 * The header is the body length as decimal ASCII, zero-padded to this many digits: a 42-byte
	 * body goes out as "00042", and the reader parses exactly five bytes back into 42.
	 */
	private static final int HEADER_LENGTH = 5;

	// 连接状态
	public static final int STATE_NONE = 0;
	private static final int STATE_LISTEN = 1;
	private static final int STATE_CONNECTED = 3;

	// 发送给Handler的消息
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread = null;
	// 已连接设备的地址 -> 连接线程
	private final Map<String, ConnectedThread> mConnectedThreads = new ConcurrentHashMap<String, ConnectedThread>();
	/**
	 * Only STATE_NONE, STATE_LISTEN and STATE_CONNECTED are ever assigned, and reads and writes go
	 * through synchronized methods.
	 */
	private int mState = STATE_NONE;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	/**
	 * Every change is also posted as MESSAGE_STATE_CHANGE with the new state in arg1.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * 开始监听参与者的连接
	 */
	public synchronized void start() {
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/**
	 * 连接发起者的设备
	 * @param device 发起者的设备
	 */
	public void connect(final BluetoothDevice device) {
		// socket.connect() blocks, so the attempt runs on its own thread; a failure is reported
		// only by a toast.
		new Thread() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					mAdapter.cancelDiscovery();
					socket = device.createRfcommSocketToServiceRecord(MY_UUID);
					socket.connect();
				} catch (IOException e) {
					Log.e(TAG + "connect", "unable to connect", e);
					// socket is still null when creating it threw, and close() skips null.
					close(socket);
					sendToast("无法连接设备");
					return;
				}
				connected(socket, device.getAddress());
			}
		}.start();
	}

	/**
	 * If the address already has a connection, the old thread is cancelled. Its read then fails,
	 * but connectionLost() finds the map no longer pointing at it and posts no toast.
	 */
	private synchronized void connected(BluetoothSocket socket, String address) {
		ConnectedThread thread = new ConnectedThread(socket, address);
		ConnectedThread old = mConnectedThreads.put(address, thread);
		if (old != null) {
			old.cancel();
		}
		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("address_name", address);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// Started after the address message is queued, so the handler sees MESSAGE_DEVICE_NAME
		// before any MESSAGE_READ from this connection.
		thread.start();
		setState(STATE_CONNECTED);
	}

	/**
	 * 向指定地址的连接发送
	 */
	public void write(byte[] out, String address) {
		// A write to an address with no connection is dropped silently.
		ConnectedThread thread = mConnectedThreads.get(address);
		if (thread != null) {
			thread.write(out);
		}
	}

	/**
	 * 向所有连接发送
	 */
	public void writeAll(byte[] out) {
		for (ConnectedThread thread : mConnectedThreads.values()) {
			thread.write(out);
		}
	}

	/**
	 * 关闭监听和所有连接
	 */
	public synchronized void stop() {
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		// Cancelled threads call connectionLost(), which waits on this lock; by then the map is
		// cleared, so no toast follows.
		for (ConnectedThread thread : mConnectedThreads.values()) {
			thread.cancel();
		}
		mConnectedThreads.clear();
		setState(STATE_NONE);
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		// The two-argument remove succeeds only while this address still maps to this very thread,
		// so a replaced or stopped connection is ignored.
		if (!mConnectedThreads.remove(thread.mmAddress, thread)) {
			return;
		}
		thread.cancel();
		sendToast("设备连接已断开");
		// Falls back to STATE_LISTEN only when the last connection is gone.
		if (mConnectedThreads.isEmpty()) {
			setState(STATE_LISTEN);
		}
	}

	private void sendToast(String text) {
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			Log.w(TAG + "close", "close failed", e);
		}
	}

	/**
	 * 监听线程：接受任意个参与者的连接
	 */
	private class AcceptThread extends Thread {
		private BluetoothServerSocket mmServerSocket = null;

		AcceptThread() {
			try {
				mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (IOException e) {
				Log.e(TAG + "AcceptThread", "listen failed", e);
			}
		}

		@Override
		public void run() {
			try {
				// Stays null if listening failed, so the thread ends at once; otherwise accept()
				// throws once cancel() closes the server socket.
				while (mmServerSocket != null) {
					BluetoothSocket socket = mmServerSocket.accept();
					connected(socket, socket.getRemoteDevice().getAddress());
				}
			} catch (IOException e) {
				Log.w(TAG + "AcceptThread", "accept ended", e);
			}
		}

		/**
		 * Closing the server socket makes a blocked accept() throw, which ends run().
		 */
		void cancel() {
			close(mmServerSocket);
			interrupt();
		}
	}

	/**
	 * 连接线程：逐条读取消息（5位长度头 + 内容）
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final String mmAddress;

		ConnectedThread(BluetoothSocket socket, String address) {
			mmSocket = socket;
			mmAddress = address;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(mmSocket.getInputStream());
				byte[] header = new byte[HEADER_LENGTH];
				while (true) {
					in.readFully(header);
					// A header that is not a number throws here and, like end of stream, ends the
					// loop as a lost connection.
					int length = Integer.parseInt(new String(header, "US-ASCII"));
					// The frame keeps its header: a "00042" header yields a 47-byte array, and
					// arg1 carries 47.
					byte[] buffer = Arrays.copyOf(header, HEADER_LENGTH + length);
					in.readFully(buffer, HEADER_LENGTH, length);
					Message msg = mHandler.obtainMessage(MESSAGE_READ, buffer.length, -1, buffer);
					Bundle bundle = new Bundle();
					bundle.putString("address_name", mmAddress);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Log.w(TAG + "ConnectedThread", "connection ended", e);
				connectionLost(this);
			}
		}

		/**
		 * Synchronized so that write() and writeAll() on different threads never interleave two
		 * frames on one socket.
		 */
		synchronized void write(byte[] buffer) {
			try {
				byte[] header = String.format(Locale.US, "%05d", buffer.length).getBytes("US-ASCII");
				byte[] message = Arrays.copyOf(header, HEADER_LENGTH + buffer.length);
				System.arraycopy(buffer, 0, message, HEADER_LENGTH, buffer.length);
				mmSocket.getOutputStream().write(message);
			} catch (IOException e) {
				Log.e(TAG + "write", "write failed", e);
			}
		}

		/**
		 * Closing the socket makes a blocked readFully() throw, which runs connectionLost().
		 */
		void cancel() {
			close(mmSocket);
			interrupt();
		}
	}
}
