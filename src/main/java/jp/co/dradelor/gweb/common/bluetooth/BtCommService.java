/*
 * Owns at most one connect thread and one receive thread, with all transitions guarded by this
 * object's lock. Each new connect first stops everything. A finished connect thread hands its
 * socket to connected(), which checks that the thread is still current before creating the receive
 * thread. Callbacks from threads that have been superseded are dropped by identity checks, so
 * stop() never causes a failure or lost-connection message. A send arms a one-shot timeout on the
 * main looper, and that timeout is cancelled by the next frame, a read error, a lost connection or
 * stop().
 */
package jp.co.dradelor.gweb.common.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * AGMデータロガーとのBluetooth(RFCOMM/SPP)通信サービス
 * <p>
 * 接続スレッドで接続(未ペアリングならPINでペアリング)し、受信スレッドで受信データをフレームに分けて
 * 呼び出し元のハンドラーへ通知する。
 * <ul>
 * <li>what 0 : 状態変更。arg1 が 2 接続完了、5 接続失敗、6 接続断</li>
 * <li>what 1 : フレーム受信。obj がフレーム本文(byte[]、チェック部と終端を除く)</li>
 * <li>what 7 : チェック不一致のフレームを受信(再送要求用)</li>
 * <li>what 8 : 受信エラー(終端のない長すぎるデータ)</li>
 * <li>what 9 : 受信タイムアウト(送信後、応答フレームが届かない)</li>
 * <li>what 10 : 受信エラー終了通知({@link #receiveErroeEnd()})</li>
 * </ul>
 * フレーム形式：本文 + チェック(本文の全バイトの和の下位16ビット、4文字の16進大文字) + CR LF。
 * 送信コマンドは文字列 + CR LF。
 */
public class BtCommService {

	/** SPP(シリアルポートプロファイル)のUUID */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// 状態
	public static final int STATE_NONE = 0;				// 未接続
	public static final int STATE_CONNECTING = 1;		// 接続中
	public static final int STATE_CONNECTED = 2;		// 接続完了
	public static final int STATE_CONNECT_FAILED = 5;	// 接続失敗
	public static final int STATE_CONNECTION_LOST = 6;	// 接続断

	// ハンドラーへのメッセージ種別
	public static final int MESSAGE_STATE_CHANGE = 0;		// 状態変更
	public static final int MESSAGE_READ = 1;				// フレーム受信
	public static final int MESSAGE_CHECK_ERROR = 7;		// チェック不一致
	public static final int MESSAGE_READ_ERROR = 8;			// 受信エラー
	public static final int MESSAGE_TIMEOUT = 9;			// 受信タイムアウト
	public static final int MESSAGE_RECEIVE_ERROR_END = 10;	// 受信エラー終了

	/** 送信データの終端 */
	private static final String TERMINATER = "\r\n";
	/** 送信後、応答を待つ時間(ミリ秒) */
	private static final long RECEIVE_TIMEOUT = 30000L;
	/** ペアリング完了を待つ時間(ミリ秒) */
	private static final long BOND_TIMEOUT = 30000L;
	/** 1フレームの最大バイト数(チェック部を含む) */
	private static final int FRAME_MAX = 8192;

	private static final String TAG = "BtCommService";

	private final BluetoothAdapter mAdapter;
	private final Context mContext;
	private final Handler mHandler;
	/** タイムアウト監視用(メインスレッド) */
	private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written directly by startConnect and stop without sending a message; only setState notifies
	 * the handler.
	 */
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;

	/** 受信タイムアウト */
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			// Runs on the main looper and fires once per send that gets no frame back within
			// RECEIVE_TIMEOUT.
			mHandler.obtainMessage(MESSAGE_TIMEOUT).sendToTarget();
		}
	};

	/**
	 * @param pContext コンテキスト
	 * @param pHandler 通知先ハンドラー
	 */
	public BtCommService(Context pContext, Handler pHandler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// The application context lets the pairing receiver work even if the calling screen is
		// destroyed while bonding.
		mContext = pContext.getApplicationContext();
		mHandler = pHandler;
	}

	//-------------------------------------------------------------------------
	// Bluetoothアダプタ操作
	//-------------------------------------------------------------------------
	/** 端末のBluetoothが有効か */
	public static boolean isBluetoothEnabled() {
		return isBluetoothEnabled(BluetoothAdapter.getDefaultAdapter());
	}

	/** 指定アダプタが有効か(アダプタなしは無効) */
	public static boolean isBluetoothEnabled(BluetoothAdapter pAdapter) {
		return pAdapter != null && pAdapter.isEnabled();
	}

	/** 端末のBluetoothを有効にする */
	public static boolean activateBluetooth() {
		return activateBluetooth(BluetoothAdapter.getDefaultAdapter());
	}

	/**
	 * 指定アダプタを有効にする
	 *
	 * @return 有効(または有効化を開始できた)ならtrue、アダプタなしはfalse
	 */
	public static boolean activateBluetooth(BluetoothAdapter pAdapter) {
		if (pAdapter == null) {
			return false;
		}
		// enable() is called only when the adapter is off; a true result means enabling has
		// started, not that it has finished.
		return pAdapter.isEnabled() || pAdapter.enable();
	}

	/** 端末のBluetoothを無効にする */
	public static void inactivateBluetooth() {
		BluetoothAdapter lAdapter = BluetoothAdapter.getDefaultAdapter();
		if (lAdapter != null) {
			lAdapter.disable();
		}
	}

	/**
	 * ペアリングを解除する(BluetoothDevice#removeBond は非公開APIのためリフレクションで呼ぶ)
	 *
	 * @return 解除を開始できたらtrue
	 */
	public static boolean removePairing(BluetoothDevice pDevice) {
		try {
			// A Boolean result is unboxed here; any reflection failure, including a missing
			// method, logs and returns false.
			return (Boolean) pDevice.getClass().getMethod("removeBond").invoke(pDevice);
		} catch (Exception e) {
			Log.e(TAG, "removeBond", e);
			return false;
		}
	}

	//-------------------------------------------------------------------------
	// 接続
	//-------------------------------------------------------------------------
	/** 現在の状態 */
	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int pState) {
		mState = pState;
		// arg1 carries the new state and arg2 is always -1.
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, pState, -1).sendToTarget();
	}

	/**
	 * 接続して受信を開始する。結果は状態変更(2 または 5)で通知する。
	 *
	 * @param pAddress BTアドレス(XX:XX:XX:XX:XX:XX)
	 * @param pPin PINコード(未ペアリング時に使用)
	 * @param pBtKbn 区分(接続方法は区分によらない)
	 */
	public synchronized void connect(String pAddress, String pPin, int pBtKbn) {
		startConnect(pAddress, pPin, true);
	}

	/**
	 * 接続を試す(未ペアリングならPINでペアリングする)。受信は開始しない。
	 * 結果は状態変更(2 または 5)で通知する。呼び出し元は確認後 {@link #stop()} する。
	 */
	public synchronized void tryConnect(String pAddress, String pPin, int pBtKbn) {
		startConnect(pAddress, pPin, false);
	}

	private void startConnect(String pAddress, String pPin, boolean pReceive) {
		// stop() runs first so an older connect or receive thread can never report into the new
		// attempt.
		stop();
		mState = STATE_CONNECTING;
		mConnectThread = new ConnectThread(pAddress, pPin, pReceive);
		mConnectThread.start();
	}

	/** 接続完了 */
	private synchronized void connected(ConnectThread pThread, BluetoothSocket pSocket, boolean pReceive) throws IOException {
		// A different or null mConnectThread means stop() or a newer connect ran while this socket
		// was opening.
		if (mConnectThread != pThread) {
			// 接続中に停止された
			pSocket.close();
			return;
		}
		// The thread object is built even in try mode, so the open socket stays reachable and
		// stop() can close it.
		mConnectedThread = new ConnectedThread(pSocket);
		mConnectThread = null;
		if (pReceive) {
			mConnectedThread.start();
		}
		setState(STATE_CONNECTED);
	}

	/** 接続失敗 */
	private synchronized void connectionFailed(ConnectThread pThread) {
		if (mConnectThread == pThread) {
			mConnectThread = null;
			setState(STATE_CONNECT_FAILED);
		}
	}

	/** 接続断 */
	private synchronized void connectionLost(ConnectedThread pThread) {
		// This identity check makes a read failure caused by stop() closing the socket produce no
		// message.
		if (mConnectedThread == pThread) {
			mTimerHandler.removeCallbacks(mTimeout);
			mConnectedThread.cancel();
			mConnectedThread = null;
			setState(STATE_CONNECTION_LOST);
		}
	}

	/**
	 * 通信を終了する(状態変更は通知しない)
	 */
	public synchronized void stop() {
		mTimerHandler.removeCallbacks(mTimeout);
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		// Reset silently so callers of stop() get no state-change message.
		mState = STATE_NONE;
	}

	//-------------------------------------------------------------------------
	// 送受信
	//-------------------------------------------------------------------------
	/**
	 * 終端(CR LF)を付けて送信し、応答のタイムアウト監視を始める
	 *
	 * @param pData 送信コマンド
	 */
	public void sendWithTerminater(String pData) {
		ConnectedThread lThread;
		synchronized (this) {
			// Sending is ignored unless connected, so a send during connecting or after a failure
			// does nothing and arms no timeout.
			if (mState != STATE_CONNECTED) {
				return;
			}
			// The thread is captured under the lock, and the write happens outside it so a slow
			// write does not block state changes.
			lThread = mConnectedThread;
		}
		// The timeout is re-armed before writing, so a very fast reply that cancels it cannot be
		// followed by a stale timeout.
		mTimerHandler.removeCallbacks(mTimeout);
		mTimerHandler.postDelayed(mTimeout, RECEIVE_TIMEOUT);
		// Write errors are only logged; a broken link is reported through the receive thread's
		// read failure instead.
		lThread.write((pData + TERMINATER).getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * 受信エラー終了を通知する(取込画面は、エラー後に届いた最初のメッセージでエラー処理を終える)
	 */
	public void receiveErroeEnd() {
		mHandler.obtainMessage(MESSAGE_RECEIVE_ERROR_END).sendToTarget();
	}

	/**
	 * 受信した1行(LFを除く)から CR とチェックを外し、チェックが合えば本文を、合わなければチェック不一致を通知する
	 */
	private void receiveFrame(byte[] pLine) {
		// Any line, valid or not, counts as a reply and stops the timeout.
		mTimerHandler.removeCallbacks(mTimeout);
		// Trailing bytes are 4 check characters and CR. For example, "AB0083" followed by CR is 7
		// bytes, so lLength is 2 and pLine[6] must be CR.
		int lLength = pLine.length - 5;
		// A line with no body (lLength 0 or less) or without a final CR is reported as a check
		// error.
		if (0 < lLength && pLine[lLength + 4] == '\r') {
			int lSum = 0;
			for (int i = 0; i < lLength; i++) {
				lSum += pLine[i] & 0xFF;
			}
			String lCheck = new String(pLine, lLength, 4, StandardCharsets.US_ASCII);
			// For body "AB", the sum is 65+66=131, which formats as "0083" and matches; lowercase
			// hex check characters would not match.
			if (lCheck.equals(String.format("%04X", lSum & 0xFFFF))) {
				byte[] lBody = new byte[lLength];
				System.arraycopy(pLine, 0, lBody, 0, lLength);
				mHandler.obtainMessage(MESSAGE_READ, lLength, -1, lBody).sendToTarget();
				return;
			}
		}
		// Reached both for a wrong check value and for a malformed line.
		mHandler.obtainMessage(MESSAGE_CHECK_ERROR).sendToTarget();
	}

	//-------------------------------------------------------------------------
	// スレッド
	//-------------------------------------------------------------------------
	/**
	 * 接続スレッド
	 */
	private class ConnectThread extends Thread {
		private final String mmAddress;
		private final String mmPin;
		private final boolean mmReceive;
		/**
		 * Volatile because this thread writes the socket while cancel() may be called from another
		 * thread through stop().
		 */
		private volatile BluetoothSocket mmSocket = null;

		ConnectThread(String pAddress, String pPin, boolean pReceive) {
			mmAddress = pAddress;
			mmPin = pPin;
			mmReceive = pReceive;
		}

		@Override
		public void run() {
			try {
				// 検索中は接続が遅くなるため止める
				mAdapter.cancelDiscovery();
				// getRemoteDevice throws IllegalArgumentException for a malformed address, which
				// lands in the catch below as a connection failure.
				BluetoothDevice lDevice = mAdapter.getRemoteDevice(mmAddress);
				// 未ペアリングならPINでペアリングし、完了を待つ(PINはペアリング要求を受けてから入力する)
				if (lDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
					BroadcastReceiver lPairing = new BroadcastReceiver() {
						@Override
						public void onReceive(Context pContext, Intent pIntent) {
							BluetoothDevice lRequested = pIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							if (lRequested != null && mmAddress.equals(lRequested.getAddress())) {
								// Replies only to pairing requests for this device's address, so
								// other devices pairing at the same time are not given this PIN.
								lRequested.setPin(mmPin.getBytes(StandardCharsets.US_ASCII));
							}
						}
					};
					// Registered before createBond so the pairing request broadcast cannot arrive
					// before the receiver exists.
					mContext.registerReceiver(lPairing, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
					try {
						if (!lDevice.createBond()) {
							throw new IOException("createBond failed");
						}
						// Polls every 100 ms for up to BOND_TIMEOUT; the finally block unregisters
						// the receiver on success, timeout or interrupt.
						long lLimit = System.currentTimeMillis() + BOND_TIMEOUT;
						while (lDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
							if (lLimit < System.currentTimeMillis()) {
								throw new IOException("bond timeout");
							}
							Thread.sleep(100L);
						}
					} finally {
						mContext.unregisterReceiver(lPairing);
					}
				}
				// Reached for already-bonded devices directly, and after bonding completes for new
				// ones.
				mmSocket = lDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
				connected(this, mmSocket, mmReceive);
			} catch (Exception e) {
				Log.e(TAG, "connect", e);
				// The socket is closed before reporting, so a failed connect leaves nothing open;
				// connectionFailed reports only if this thread is still current.
				cancel();
				connectionFailed(this);
			}
		}

		void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
		}
	}

	/**
	 * 接続中スレッド(受信)
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket pSocket) throws IOException {
			mmSocket = pSocket;
			mmInStream = pSocket.getInputStream();
			mmOutStream = pSocket.getOutputStream();
		}

		@Override
		public void run() {
			// lLine holds the bytes of the current line across reads, because one frame can arrive
			// split over several read calls.
			byte[] lBuffer = new byte[1024];
			ByteArrayOutputStream lLine = new ByteArrayOutputStream();
			boolean lOverflow = false;
			while (true) {
				int lRead;
				try {
					lRead = mmInStream.read(lBuffer);
				} catch (IOException e) {
					lRead = -1;
				}
				// End of stream and IOException are handled the same way; both end the loop after
				// reporting a lost connection if this thread is still current.
				if (lRead < 0) {
					connectionLost(this);
					break;
				}
				for (int i = 0; i < lRead; i++) {
					byte b = lBuffer[i];
					if (b == '\n') {
						// CR LF で1フレーム
						byte[] lData = lLine.toByteArray();
						lLine.reset();
						// The LF that ends an overflowed line only clears the flag, so the tail of
						// an oversized line is never parsed as a frame.
						if (lOverflow) {
							lOverflow = false;
						} else {
							receiveFrame(lData);
						}
					} else if (!lOverflow) {
						lLine.write(b);
						// This triggers at 8193 bytes; the read error is sent once per oversized
						// line, and the pending timeout is cancelled.
						if (FRAME_MAX < lLine.size()) {
							// 終端のないまま長すぎるデータは、次の終端まで読み捨てる
							lLine.reset();
							lOverflow = true;
							mTimerHandler.removeCallbacks(mTimeout);
							mHandler.obtainMessage(MESSAGE_READ_ERROR).sendToTarget();
						}
					}
				}
			}
		}

		void write(byte[] pData) {
			try {
				mmOutStream.write(pData);
				mmOutStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "write", e);
			}
		}

		void cancel() {
			// Closing the socket is what actually unblocks a pending read(); interrupt() alone
			// does not stop it.
			interrupt();
			try {
				mmOutStream.close();
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
		}
	}
}
