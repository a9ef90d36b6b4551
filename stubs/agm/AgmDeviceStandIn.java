/*
 * 【機器の代役】 AGMデータロガー(Bluetooth SPP 機器)の代役。Robolectric の Bluetooth アダプタ上で、
 * 指定の名前・アドレス・PIN の機器として検索で見つかり、アプリ(BtCommService)が開く RFCOMM ソケットに答える。
 * ShadowAgmBluetoothDevice / ShadowAgmBluetoothAdapter (src/test/resources/robolectric.properties の shadows=
 * で登録)が、接続ごとのソケット・PIN によるペアリング・検索結果の通知をこの代役につなぐ。
 */
package stubs.agm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AGMデータロガーの代役。
 * <p>
 * 使い方:
 * <pre>
 * AgmDeviceStandIn agm = new AgmDeviceStandIn("AGM-01", "00:11:22:33:44:55", "1234"); // 名前はシステム設定のAGMデバイス名で始める
 * agm.addRecord("A000000000001").gps("251215093000", "35.681236", "139.767125").hole(3, 12, 130).hole(4, 13, 5);
 * agm.start();      // 検索(startDiscovery)で見つかり、接続を受け付ける。同じアドレスの前の代役は置き換える
 * ... 画面を操作 ...
 * agm.commands();   // 受け取ったコマンドの一覧("@SD,A000000000001"、"@NEXT" など)
 * agm.stop();       // 接続を切り、登録を外す(テストの後始末)
 * </pre>
 * 未登録のアドレスへの接続は失敗し(ソケットが閉じている)、PIN が違えばペアリングに失敗する。
 * <p>
 * 通信(アプリからのコマンドは CR LF 終端。機器からのフレームは 本文 + チェック + CR LF。チェックは本文の全バイトの和の
 * 下位16ビットを4文字の16進大文字にしたもの):
 * <ul>
 * <li>"@LIST" → "@LIST:id1,id2,..."(記録なしは "@LIST:")</li>
 * <li>"@SD,id" → "@SDNUM:孔フレーム数"(その記録がなければ "@SDNG")。以後 "@NEXT" ごとに次のフレーム
 * (GPSがあれば先頭にGPSフレーム、続いて孔ごとに1回目フレームと続きフレーム)、尽きたら "@END,送ったフレーム数"</li>
 * <li>"@ONEMORE" → 直前のフレームを再送。"@COMPLETE" → 応答なし(その記録の送信を終える)</li>
 * <li>"DT-START" / "DT-END" / "MEM-CLEAR" → "DT-START:OK" など(MEM-CLEAR は記録を消す)</li>
 * </ul>
 * フレーム本文(文字はすべてASCII、数値は4文字の16進 WORD):
 * <ul>
 * <li>GPS: "GPS," + 日時(yyMMddHHmmss) + 緯度(12文字) + 経度(12文字)</li>
 * <li>孔の1回目(4018文字): 0 孔連番, 4 "0000"(フレーム番号), 8 孔のフレーム数, 12 打設番号, 16 工法(2文字), 18 杭No(13文字),
 * 31 予備, 50 杭番号, 54 開始日時(yyMMddHHmmss), 66 最大深度, 70 最大圧力, 74 最大回転, 78 最大流量, 82 記録点数,
 * 86 記録タイプ, 90 最大トルク, 94 予備, 114 から明細32文字×最大122件</li>
 * <li>続き(4018文字): 0 孔連番, 4 フレーム番号(1～), 8 孔のフレーム数, 12 予備, 18 から明細32文字×最大125件</li>
 * <li>明細(32文字): 0 日(dd), 2 時刻(HHmmss), 8 深度, 12 圧力, 16 回転, 20 流量, 24 トルク, 28 フラグ</li>
 * </ul>
 * 試験用の故障: {@link #breakChecks(int)}、{@link #miscountEnd(int)}、{@link #loseConnectionAfter(int)}。
 */
public class AgmDeviceStandIn {

	/** 孔フレームの長さ */
	private static final int FRAME_LENGTH = 4018;
	/** 起動中の代役(アドレス → 代役) */
	private static final Map<String, AgmDeviceStandIn> sStarted = new ConcurrentHashMap<String, AgmDeviceStandIn>();

	private final String mName;
	private final String mAddress;
	private final String mPin;
	private final List<Record> mRecords = new ArrayList<Record>();
	private final List<String> mCommands = new ArrayList<String>();
	private final List<BluetoothSocket> mSockets = new ArrayList<BluetoothSocket>();
	private int mBrokenChecks = 0;
	private int mMiscountEnds = 0;
	private int mFramesBeforeLoss = -1;

	/**
	 * @param pName 機器名(BtSelectActivity はシステム設定のAGMデバイス名で始まる名前だけを載せる)
	 * @param pAddress BTアドレス(XX:XX:XX:XX:XX:XX、大文字)
	 * @param pPin PINコード
	 */
	public AgmDeviceStandIn(String pName, String pAddress, String pPin) {
		mName = pName;
		mAddress = pAddress;
		mPin = pPin;
	}

	/** 記録を加える(杭No 13文字。',' と ':' は含まない) */
	public synchronized Record addRecord(String pId) {
		Record lRecord = new Record(pId);
		mRecords.add(lRecord);
		return lRecord;
	}

	/** この機器の BluetoothDevice(アダプタが返すものと同じ) */
	public BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
	}

	/** 検索で見つかり、接続を受け付けるようにする */
	public void start() {
		((ShadowBluetoothDevice) Shadow.extract(device())).setName(mName);
		AgmDeviceStandIn lOld = sStarted.put(mAddress, this);
		if (lOld != null && lOld != this) {
			lOld.closeAll();
		}
	}

	/** 接続を切り、登録を外す */
	public void stop() {
		sStarted.remove(mAddress, this);
		closeAll();
	}

	/** 受け取ったコマンドの一覧(終端を除く) */
	public synchronized List<String> commands() {
		return new ArrayList<String>(mCommands);
	}

	/** これから送る pCount 個のフレームのチェックを壊す */
	public synchronized void breakChecks(int pCount) {
		mBrokenChecks = pCount;
	}

	/** これから送る pCount 個の "@END" の数を1多くする */
	public synchronized void miscountEnd(int pCount) {
		mMiscountEnds = pCount;
	}

	/** あと pFrames 個のフレームを送ったら接続を切る */
	public synchronized void loseConnectionAfter(int pFrames) {
		mFramesBeforeLoss = pFrames;
	}

	//-------------------------------------------------------------------------
	// シャドウから呼ばれる
	//-------------------------------------------------------------------------
	/** 起動中の代役を返す(なければnull) */
	static AgmDeviceStandIn find(String pAddress) {
		return sStarted.get(pAddress);
	}

	/** 起動中の代役の一覧 */
	static List<AgmDeviceStandIn> started() {
		return new ArrayList<AgmDeviceStandIn>(sStarted.values());
	}

	/** PINが合うか */
	boolean acceptsPin(byte[] pPin) {
		return Arrays.equals(mPin.getBytes(StandardCharsets.US_ASCII), pPin);
	}

	/** 新しいソケットに答える(接続されるまで待つ) */
	synchronized void serve(final BluetoothSocket pSocket) {
		mSockets.add(pSocket);
		Thread lThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ShadowBluetoothSocket lShadow = Shadow.extract(pSocket);
				try {
					long lLimit = System.currentTimeMillis() + 10000L;
					while (!pSocket.isConnected()) {
						if (lLimit < System.currentTimeMillis()) {
							return;
						}
						Thread.sleep(20L);
					}
					new Connection(lShadow.getOutputStreamSink(), lShadow.getInputStreamFeeder()).run();
				} catch (Exception e) {
					// 接続終了
				}
			}
		}, "AgmDeviceStandIn " + mAddress);
		lThread.setDaemon(true);
		lThread.start();
	}

	private synchronized void closeAll() {
		for (BluetoothSocket lSocket : mSockets) {
			try {
				lSocket.close();
				((ShadowBluetoothSocket) Shadow.extract(lSocket)).getInputStreamFeeder().close();
			} catch (IOException e) {
				// 閉じ済み
			}
		}
		mSockets.clear();
	}

	//-------------------------------------------------------------------------
	// 記録
	//-------------------------------------------------------------------------
	/**
	 * 機器が持つ記録(1回の施工。孔をいくつか持つ)
	 */
	public static class Record {
		private final String mId;
		private String mGps = null;
		private final List<String[]> mHoleFrames = new ArrayList<String[]>();

		Record(String pId) {
			mId = pId;
		}

		/** GPSの測位を持たせる(日時 yyMMddHHmmss、緯度・経度は12文字に詰める) */
		public Record gps(String pDateTime, String pLatitude, String pLongitude) {
			mGps = "GPS," + pDateTime + fit(pLatitude, 12) + fit(pLongitude, 12);
			return this;
		}

		/**
		 * 孔を加える。明細は1秒ごと、深度は10ずつ深くなる。
		 *
		 * @param pShotNo 打設番号
		 * @param pPileNo 杭番号
		 * @param pPoints 記録点数
		 */
		public Record hole(int pShotNo, int pPileNo, int pPoints) {
			int lHoleNo = mHoleFrames.size() + 1;
			List<String> lDetails = new ArrayList<String>();
			int lMaxDepth = 0, lMaxPress = 0, lMaxRev = 0, lMaxFlow = 0, lMaxTorque = 0;
			for (int i = 0; i < pPoints; i++) {
				int lSec = 9 * 3600 + lHoleNo * 600 + i;
				int lDepth = i * 10, lPress = 100 + i % 50, lRev = 60 + i % 7, lFlow = 20 + i % 5, lTorque = 30 + i % 11;
				lDetails.add(String.format("15%02d%02d%02d", lSec / 3600, lSec / 60 % 60, lSec % 60)
						+ word(lDepth) + word(lPress) + word(lRev) + word(lFlow) + word(lTorque) + word(0));
				lMaxDepth = Math.max(lMaxDepth, lDepth);
				lMaxPress = Math.max(lMaxPress, lPress);
				lMaxRev = Math.max(lMaxRev, lRev);
				lMaxFlow = Math.max(lMaxFlow, lFlow);
				lMaxTorque = Math.max(lMaxTorque, lTorque);
			}
			int lFrames = 1 + (Math.max(0, pPoints - 122) + 124) / 125;
			String[] lResult = new String[lFrames];
			StringBuilder lFirst = new StringBuilder();
			lFirst.append(word(lHoleNo)).append(word(0)).append(word(lFrames)).append(word(pShotNo)).append("01")
					.append(fit(mId, 13)).append(fill(19)).append(word(pPileNo))
					.append(String.format("251215%02d%02d00", 9 + lHoleNo / 6, lHoleNo * 10 % 60))
					.append(word(lMaxDepth)).append(word(lMaxPress)).append(word(lMaxRev)).append(word(lMaxFlow))
					.append(word(pPoints)).append(word(1)).append(word(lMaxTorque)).append(fill(20));
			int lNext = 0;
			for (; lNext < pPoints && lNext < 122; lNext++) {
				lFirst.append(lDetails.get(lNext));
			}
			lResult[0] = padZero(lFirst.toString(), FRAME_LENGTH);
			for (int f = 1; f < lFrames; f++) {
				StringBuilder lCont = new StringBuilder();
				lCont.append(word(lHoleNo)).append(word(f)).append(word(lFrames)).append(fill(6));
				for (int i = 0; i < 125 && lNext < pPoints; i++, lNext++) {
					lCont.append(lDetails.get(lNext));
				}
				lResult[f] = padZero(lCont.toString(), FRAME_LENGTH);
			}
			mHoleFrames.add(lResult);
			return this;
		}

		/** 送るフレーム(GPS、孔ごとのフレーム) */
		List<String> frames() {
			List<String> lFrames = new ArrayList<String>();
			if (mGps != null) {
				lFrames.add(mGps);
			}
			for (String[] lHole : mHoleFrames) {
				lFrames.addAll(Arrays.asList(lHole));
			}
			return lFrames;
		}

		/** 孔フレームの数 */
		int holeFrameCount() {
			int lCount = 0;
			for (String[] lHole : mHoleFrames) {
				lCount += lHole.length;
			}
			return lCount;
		}
	}

	private static String word(int pValue) {
		return String.format("%04X", pValue & 0xFFFF);
	}

	private static String fill(int pLength) {
		return padZero("", pLength);
	}

	/** 後ろを '0' で埋める */
	private static String padZero(String pText, int pLength) {
		StringBuilder lText = new StringBuilder(pText);
		while (lText.length() < pLength) {
			lText.append('0');
		}
		return lText.toString();
	}

	private static String fit(String pText, int pLength) {
		String lText = pText.length() > pLength ? pText.substring(0, pLength) : pText;
		return String.format("%-" + pLength + "s", lText);
	}

	//-------------------------------------------------------------------------
	// 1接続の応答
	//-------------------------------------------------------------------------
	private class Connection {
		private final InputStream mIn;
		private final OutputStream mOut;
		private List<String> mFrames = null;	// 送信中の記録のフレーム
		private int mPos = 0;					// 次に送るフレーム
		private String mLast = null;			// 直前に送った本文

		Connection(InputStream pIn, OutputStream pOut) {
			mIn = pIn;
			mOut = pOut;
		}

		void run() throws IOException {
			ByteArrayOutputStream lLine = new ByteArrayOutputStream();
			int b;
			while ((b = mIn.read()) >= 0) {
				if (b == '\n') {
					String lCommand = lLine.toString("US-ASCII").replace("\r", "");
					lLine.reset();
					if (!answer(lCommand)) {
						mOut.close();
						return;
					}
				} else {
					lLine.write(b);
				}
			}
		}

		/** コマンドに答える。接続を切るときfalse */
		private boolean answer(String pCommand) throws IOException {
			synchronized (AgmDeviceStandIn.this) {
				mCommands.add(pCommand);
				if (pCommand.equals("@LIST")) {
					StringBuilder lIds = new StringBuilder();
					for (Record lRecord : mRecords) {
						lIds.append(lIds.length() == 0 ? "" : ",").append(lRecord.mId);
					}
					return send("@LIST:" + lIds);
				} else if (pCommand.startsWith("@SD,")) {
					mFrames = null;
					for (Record lRecord : mRecords) {
						if (lRecord.mId.equals(pCommand.substring(4))) {
							mFrames = lRecord.frames();
							mPos = 0;
							return send("@SDNUM:" + lRecord.holeFrameCount());
						}
					}
					return send("@SDNG");
				} else if (pCommand.equals("@NEXT") && mFrames != null) {
					if (mPos < mFrames.size()) {
						return send(mFrames.get(mPos++));
					}
					int lCount = mFrames.size();
					if (0 < mMiscountEnds) {
						mMiscountEnds--;
						lCount++;
					}
					return send("@END," + lCount);
				} else if (pCommand.equals("@ONEMORE") && mLast != null) {
					return send(mLast);
				} else if (pCommand.equals("@COMPLETE")) {
					mFrames = null;
				} else if (pCommand.equals("DT-START") || pCommand.equals("DT-END") || pCommand.equals("MEM-CLEAR")) {
					if (pCommand.equals("MEM-CLEAR")) {
						mRecords.clear();
					}
					return send(pCommand + ":OK");
				}
				return true;
			}
		}

		/** 本文にチェックと終端を付けて送る。接続を切るときfalse */
		private boolean send(String pBody) throws IOException {
			mLast = pBody;
			byte[] lBody = pBody.getBytes(StandardCharsets.US_ASCII);
			int lSum = 0;
			for (byte b : lBody) {
				lSum += b & 0xFF;
			}
			if (0 < mBrokenChecks) {
				mBrokenChecks--;
				lSum++;
			}
			mOut.write(lBody);
			mOut.write((word(lSum) + "\r\n").getBytes(StandardCharsets.US_ASCII));
			mOut.flush();
			if (0 < mFramesBeforeLoss) {
				mFramesBeforeLoss--;
			}
			return mFramesBeforeLoss != 0;
		}
	}
}
