/*
 * Pulls a list of boring records from a Bluetooth machine one by one and turns each into local
 * files, a database row and an encrypted zip. initialize_begin reads the selected items and the
 * machine, and initialize_end builds the list view and calls receiveData. mHandler receives the
 * connection and read events and routes frames to ReceiveDataAnalyze, which writes files through
 * AGMPutFile, finishes an item with AGMResClose and AGMResCheck, and moves on through
 * sendNextDataCall. Per-item state sits in instance fields that sendAGMData resets before each
 * "@SD," request, so that reset must happen before any frame of the next item is processed.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.ConstructionAnalysisReceiveData;
import jp.co.dradelor.gweb.apps.ctrl.ConstructionUtil;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.util.BinaryFileAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataBoring;
import jp.co.dradelor.gweb.data.common.DataBtAGMMachineManage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportData;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportProcessData;

//------------------------------------------------------------------------------
// Bluetoothデータ受信集計
//------------------------------------------------------------------------------
public class BoringResultActivity extends GWebBaseActivity {
	
	//-------------------------------------------------------------------------
	// 定数定義
	//-------------------------------------------------------------------------
	public static final String DELI_KEY_SELECT_DATA = "SelectedData";		
	/**
	 * Appended to "<folder>.zip" to name the encrypted copy placed in the send directory after a
	 * successful database insert.
	 */
	protected static final String FILE_EXTENSION_SEND = ".crp";
	
	//-------------------------------------------------------------------------
	// 変数定義
	//-------------------------------------------------------------------------
	protected static ComCrypt mCrypt = null;
	private static final String NAME = "PointResultActivity";	
	/**
	 * Title used by every alert and information dialog; it is loaded in initialize_begin, so
	 * dialogs shown before that would have a null title.
	 */
	private String APP_TITLE = null;
	
	/**
	 * Shared limit for checksum retries and record-count retries; the tenth failure of either kind
	 * ends the item with an error instead of asking again.
	 */
	private static final int RECEIVE_RETRY_THRESHOLD = 10;	// リトライ回数(閾値)
	/**
	 * Reset only when a connection is established, so checksum retries add up across all items of
	 * one session rather than per item.
	 */
	private int mCheckSumRetryCount = 0;					// チェックサム　リトライ回数
	private int mLineCntRetryCount = 0;						// レコード数受信　リトライ回数
	private final int DATA_LIST_INDEX_START = 0;
	/**
	 * Created lazily in receiveData with mHandler as its callback; set back to null after stop in
	 * onDestroy and previousActivity so that neither stops it twice.
	 */
	private BtCommService mCommService = null;
	/**
	 * Replaced by the caller's delivered list in initialize_begin; its size drives the progress
	 * bar maximum and the end of the item loop.
	 */
	private ArrayList<DataConstructionImportData> mImportDataList = null;
	private ResultListAdapter mDataListAdapter = null;
	/**
	 * Index of the item being received; starts at -1 so the first advance in
	 * getNextProcessingDataIndex yields 0.
	 */
	private int mProcessingDataIndex;
	private DataBtAGMMachineManage mEquipment = null;
	private ListView mMainView = null;
	private ProgressBar mProgress = null;
	private DataSystem mDataSystem = null;
	private DataInfo mDataInfo = null;
	/**
	 * Root folder for received data; each item gets a subfolder
	 * "<stOutputPath><yyMMddHHmmss>/<strID>".
	 */
	private String stOutputPath = null;

	/**
	 * Decides which final dialog sendNextDataCall shows; a value above zero keeps the user on this
	 * screen with the back button visible.
	 */
	private int mConvertErrorCount = 0;
	/**
	 * Any non-zero value makes previousActivity return RESULT_DATA_UPDATE and save mDataInfo.
	 */
	private int mConvertCount = 0;
	/**
	 * Full path of the current item's ID folder; empty until the first data frame of an item
	 * arrives, and cleared again by sendAGMData.
	 */
	private String strBaseFolder = "";
	/**
	 * Twelve-digit timestamp that names both the local parent folder and the send folder, and is
	 * split into ENTRYDATE and ENTRYTIME for the database row.
	 */
	private String strENTRYDATETIME = "";

	private String strID = null;   						// 杭No(杭No)
	/**
	 * Despite the comment, false here means the item's folder and files do not exist yet; the
	 * first "0000" frame creates them and sets it to true.
	 */
	private boolean bFilenameAvailable = false;			// ファイル名更新可否  (False:更新可  true:更新不可)
	/**
	 * Holds a GPS frame that arrived before the folder existed, so it can be written once the .gps
	 * file is created.
	 */
	private String strGPSSave = null;			// GPSデータ保持
	/**
	 * Path of the detail file that continuation frames append to; fixed by the first frame of each
	 * hole.
	 */
	private String strDDTName = null;
	/**
	 * Number of detail records the current hole should contain, read from offset 82 of its first
	 * frame; both detail loops stop once nGetPoint reaches it.
	 */
	private int nPointNumber = 0;  						// 記録点数
	private int nGetPoint = 0;  						// レコード数
	/**
	 * Counts first frames (holes) in the current item; AGMResClose writes it into the two-byte
	 * header of the .res file.
	 */
	private int nFileIndex = 0;							// Res
	/**
	 * Counts every data frame written for the item and feeds the progress percentage against
	 * mSdNumMax.
	 */
	private int nGet4KFrame = 0;
	private int linecnt = 0;							// 受信レコード数
	private ProgressDialog dlg = null;					// 進捗ダイアログ
	private String stMessage = "";						// 変換エラーメッセージ
	private String stResult = "";						// 変換エラー内容

	private String mErroeMsg = "";						// 受信エラー処理
	private boolean mErroeMsgDisp = false;				// 受信エラーメッセージダイアログ表示可否(true:表示する/false:表示しない)
	/**
	 * While true, the next handler message of any type is diverted to ReceiveErrorEnd instead of
	 * normal processing.
	 */
	private boolean mErroeReceive = false;				// 受信エラー発生区分(true:発生中/false:未発生)

	private int mSdNumMax = 0;							// @SDNUM:でのレコード数
	private DataEdit mDataEdit = null;					// 施工データ
	
	//-------------------------------------------------------------------------
	// 基本処理
	//-------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// View設定
		setContentView(R.layout.boring_result);
		// 親Activity
		super.onCreate(savedInstanceState);
		
		// スクリーンロック抑止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
	@Override
	public void onStart() {
		super.onStart();
    }

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onDestroy() {
		// 通信終了
		if (mCommService != null) {
			// Stopping here covers the case where the activity is destroyed while a transfer is
			// still running.
			mCommService.stop();
			mCommService = null;
		}
		// スクリーンロック抑止解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	//-------------------------------------------------------------------------
	// 親クラスクラスからの呼び出しメソッド
	//-------------------------------------------------------------------------
	@Override
	protected void onPreviosKeyPush() {
		// 戻る
		final Button btn = (Button) findViewById(R.id.construction_result_previous);
        // The button is hidden during a transfer, so the back key does nothing until a run
        // finishes or an error dialog is confirmed.
        if (btn.getVisibility() == View.VISIBLE) {
        	btn.performClick();
        }
	}
	
	//-------------------------------------------------------------------------
	// 画面制御
	//-------------------------------------------------------------------------
	// 初期処理(開始)
	@Override
	protected void initialize_begin() {
		
		// アプリのタイトル
		APP_TITLE = getString(R.string.boring_result_app_title);
		
		// ダウンロードしたい取込データの一覧を用意
		mImportDataList = new ArrayList<DataConstructionImportData>();

		// Data
		mDataSystem = this.getDataSystem();
		mDataInfo = getDataInfo();
		mDataEdit = new DataEdit();

		// Without system settings there is no output path, so the screen closes before any folder
		// or connection is touched.
		if (mDataSystem == null) {
			finish();
			return;
		}
		// 取込先パス
		stOutputPath = mDataSystem.getBoringLoadPath();
		// 呼び出し元より引数受け取り
		mImportDataList = getDeliveryData(BoringResultActivity.DELI_KEY_SELECT_DATA);
		// The machine supplies the Bluetooth address, PIN and type used by connect, and the
		// machine ID written into the .agm file and the database row.
		mEquipment = getDeliveryData("SelectedDeive");

		// 未処理
		mProcessingDataIndex = -1;
		// Check Directory for Import
		if (false == new File(stOutputPath).exists() ) {
			// Creating the root here lets AGMPutFile later create the timestamp folder with a
			// single mkdir.
			FileAccess.createDirectory(stOutputPath);
		}
	}
	// 初期処理(終了)
	@Override
	protected void initialize_end() {
		
		// Bluetooth
		BtCommService.activateBluetooth();

		//----------------------------
		// プログレス
		//----------------------------
		mProgress = (ProgressBar) findViewById(R.id.construction_result_condition);
		// One progress step per item; secondary progress 1 marks the first item as in progress,
		// and editReceiveDataCondition moves both markers forward as items finish.
		mProgress.setMax(mImportDataList.size());
		mProgress.setProgress(0);
		mProgress.setSecondaryProgress(1);

		//----------------------------
		// ダウンロードしたい場所の一覧を取得して描画
		//----------------------------
		// ProgressBarの右にあるListViewにデータを表示(ListView)
		mDataListAdapter = new ResultListAdapter(this);
		mMainView = (ListView) findViewById(R.id.construction_result_import_list);
		mMainView.setAdapter(mDataListAdapter);
		// 「<小規模メニューへ」ボタンのイベントを作成
		final Button btn = (Button) findViewById(R.id.construction_result_previous);
		btn.setOnClickListener(new View.OnClickListener() {						
			public void onClick(View v) {
				boring_result_previous_onclick(v);
			}
		});
		// Hidden while receiving and shown again only from an error dialog or the final error
		// summary dialog.
		btn.setVisibility(View.GONE);
		// List押下を無効とする
		ListView list = (ListView) findViewById(R.id.construction_result_import_list);
		// Kept disabled during the transfer and enabled by sendNextDataCall once all items are
		// processed.
		list.setEnabled(false);

		//----------------------------
		// 暗号準備
		//----------------------------
		try {
			// With an empty share key no cipher is made here; the encryption step creates one on
			// demand before it encrypts.
			if(!mDataInfo.getSHARE_KEY().equals("")) {
				mCrypt=new ComCrypt(mDataInfo.getSHARE_KEY());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		//----------------------------
		// Bluetooth受信
		//----------------------------
		receiveData();
	}
	// 「<小規模メニューへ」ボタン
	private void boring_result_previous_onclick(final View pView) {
		// 小規模絵メニューへ
		previousActivity();
	}
    //---------------------------------------------------------------------------
	// 受信処理
	//---------------------------------------------------------------------------
	// 受信開始
	private void receiveData(){

		// Either path ends in sendAGMData(false): directly when already connected, otherwise
		// through the STATE_CONNECTED message once connect succeeds.
		if (mCommService == null) {
			mCommService = new BtCommService(this, mHandler);
		}
		if (mCommService != null) {
			// 接続されていない場合は接続に行く
			int state = mCommService.getState();
			// STATE_CONNECTED is the same state on which the handler starts sending.
			// Otherwise only the connection is started, and sending is left to that handler
			// message.
			if (BtCommService.STATE_CONNECTED != state) {
				mCommService.connect(mEquipment.getBTADDRESS(), mEquipment.getPINCODE(), mEquipment.getBTKBN());
			} else {
				// *** データ受信 ***
				mConvertErrorCount = 0;
				mCheckSumRetryCount = 0;
				mConvertCount = 0;
				sendAGMData(false);
			}
		}
	}
	// 前画面遷移
	private void previousActivity() {
		
		// 呼出元の画面に戻る
		Intent back = new Intent(this, BoringActivity.class);
		// 引数
		if (mConvertCount == 0) {
			// 取込なし
			super.previousActivity(back, RESULT_DATA_NO_UPDATE);
		} else {
			// 取込あり
			setDataInfo(mDataInfo);
			// The connection is stopped after the transition is requested.
			super.previousActivity(back, RESULT_DATA_UPDATE);
		}

		// 通信終了
		if (mCommService != null) {
			// Clearing the field means onDestroy's check finds nothing to stop later.
			mCommService.stop();
			mCommService = null;
		}
	}
	//-------------------------------------------------------------------------
	// 受信後処理
	//-------------------------------------------------------------------------
	// Receive後の処理(Receive中断ワークエリアをセット)
	private void ReceiveError(final String pMsg, final boolean pMsgDisp) {
		// Only records the error and tells the service; the actual handling waits for the next
		// handler message so it runs after the service has reacted.
		mErroeMsg = pMsg;
		mErroeMsgDisp = pMsgDisp;
		mErroeReceive = true;
		// The service must produce another message for ReceiveErrorEnd to run, because
		// mErroeReceive is checked only when a message arrives.
		mCommService.receiveErroeEnd();
	}
	// Receive後の処理(エラーメッセージ確認)
	private void ReceiveErrorEnd() {
		// Clearing the flag first lets messages after this one be processed normally again.
		mErroeReceive = false;
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		// A displayed error (timeout) stops the whole session; otherwise only the current item is
		// marked with the message and the next item is requested.
		if (mErroeMsgDisp) {
			mCommService.stop();
			//  メッセージボックス表示
			MessageDialog.showAlertDialog(this, APP_TITLE, mErroeMsg,
				new DialogInterface.OnClickListener() {
					// 「OK」ボタン
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 「<小規模メニューへ」ボタンを表示
						final Button btn = (Button) findViewById(R.id.construction_result_previous);
						btn.setVisibility(View.VISIBLE);
					}
				}
			);
		} else {
			// 状態更新
			refreshItemCondition(mErroeMsg);
			// 次データ要求
			sendNextDataCall();
		}
	}
	/**
	 * Runs on the thread that created the activity, so every file write, dialog and list update
	 * below happens there in message order.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 異常中
			if (mErroeReceive) {
				// The triggering message is dropped, whatever its type.
				ReceiveErrorEnd();
				return;
			}
			switch (msg.what) {
			// 受信完了
			case BtCommService.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// Each read buffer is treated as one complete frame; ReceiveDataAnalyze decides
				// what it is.
				ReceiveDataAnalyze(readBuf, false);
				break;
			// 通信異常
			case BtCommService.MESSAGE_READ_ERROR:
			case BtCommService.MESSAGE_TIMEOUT:
				// Read errors and timeouts take the same path, which ends in ReceiveError with the
				// dialog shown.
				ReceiveDataAnalyze(null, true);
				break;
			// 接続状態変更
			case BtCommService.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
					case BtCommService.STATE_CONNECTED:
						// Counters are reset here as well as in receiveData because a reconnect
						// starts the item loop afresh.
						mConvertErrorCount = 0;
						mCheckSumRetryCount = 0;
						mConvertCount = 0;
						sendAGMData(false);
						break;
		            // Both codes show the timeout message and go back once it is
		            // confirmed.
		            case BtCommService.STATE_CONNECT_FAILED:
		            	// The message text is the receive-timeout string in both failure cases,
		            	// and confirming returns to BoringActivity.
		            	MessageDialog.showAlertDialog(BoringResultActivity.this, APP_TITLE, getString(R.string.boring_select_message_receive_timeout),
		            			new DialogInterface.OnClickListener() {
		            				@Override
		            				public void onClick(DialogInterface dialog, int which) {
		            					previousActivity();
		            				}
		            			});
		                break;
		            case BtCommService.STATE_CONNECTION_LOST:
		            	MessageDialog.showAlertDialog(BoringResultActivity.this, APP_TITLE, getString(R.string.boring_select_message_receive_timeout),
		            			new DialogInterface.OnClickListener() {
		            				@Override
		            				public void onClick(DialogInterface dialog, int which) {
		            					previousActivity();
		            				}
		            			});
		                break;
					default:
						break;
				}
				break;
			// データ再送要求
			case BtCommService.MESSAGE_CHECK_ERROR:
				// リトライ回数が一定数を超えている場合エラー
				mCheckSumRetryCount++;
				// With a threshold of 10, the first nine checksum errors send "@ONEMORE"; the
				// tenth reports an error for the current item.
				if (RECEIVE_RETRY_THRESHOLD <= mCheckSumRetryCount) {
					// チェックサム不正なのでエラー
					String resultMsg = getString(R.string.boring_result_message_checsum_error);
					ReceiveError(resultMsg, false);
					break;
				} else {
					// Asks the machine to resend the last frame; nothing is written or counted for
					// the bad frame.
					sendData("@ONEMORE");
				}
				break;
			default:
				break;
			}
		}
	};
	//-------------------------------------------------------------------------
	// 受信データ解析
	//-------------------------------------------------------------------------
	// 受信データ解析処理
	private void ReceiveDataAnalyze(byte[] pData, boolean pCommErr) {
		
		// Stays null unless a non-empty frame is parsed, so every branch that uses it relies on
		// condition having been set from a real frame.
		AnalysisData anaData = null;
		// Codes: 100 data frame, 800 @END count matches, 900 @END count differs, 810 @SDNG, 820
		// @SDNUM, 970 timeout; a null buffer or one whose first byte is 0 keeps 999 and falls into
		// the timeout branch.
		int condition = 999;

		// *** データの有無確認 ***
		if (!pCommErr) {
			// 通信エラー発生無し
			if (pData == null) {
				// データなし
			} else {
				// 先頭が0の場合は解析しない
				if (pData[0] == 0) {
					// 解析なし
				} else {
					// 受信データ解析
					try {
						// An encoding failure abandons the frame silently: no reply is sent and no
						// state changes.
						anaData = new AnalysisData(pData);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
				    }
					// データに応じての処理
					if (anaData.isEnd()) {
						// @ENDデータだった場合
						if (Integer.parseInt(anaData.getAnalyzeData()[1]) == linecnt) {
							// Field 1 of @END must equal linecnt; for example 40 written frames
							// and "@END,40" gives 800, while "@END,39" gives 900.
							condition = 800;	// @ENDデータ　正常終了
						} else {
							condition = 900;	// @ENDデータ 異常終了(受信レコードが異なる）
						}
					}else if (anaData.isSDNG()){
							condition = 810;		// データ異常
					}else if (anaData.isSDNUM()){
						condition = 820;		// @SDNUM:
					} else {
							// 受信データ処理
							condition = 100;	//正常処理
					}
				}
			}
		}else{
			// Reached only through MESSAGE_READ_ERROR or MESSAGE_TIMEOUT.
			condition = 970;		// タイムアウト
		}

		// @SDNUM opens the item's progress dialog and asks for the first data frame; it is not
		// counted in linecnt.
		if (condition == 820) {
			// @SDNUM:で受信したレコード数を進捗表示に使う
			// 送信予定データ数
			mSdNumMax = Integer.parseInt(anaData.getAnalyzeData()[1]);
			// 進捗ダイアログ
			dlg = new ProgressDialog(BoringResultActivity.this);
			dlg.setTitle(getString(R.string.boring_result_progress_load_title));
			dlg.setMessage(getString(R.string.boring_result_progress_load_message));
			// The dialog works in percent, not in frames, so mSdNumMax is scaled below.
			dlg.setMax(100);
			dlg.setCancelable(false);
			dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dlg.show();
			// 次のデータ依頼
			sendData("@NEXT");
		} else {
			String resultMsg = null;
			if (condition == 100) {
				// Res Fileに記録
				if (AGMPutFile(anaData)) {
					// 次のデータ依頼
					linecnt++;
					// "@NEXT" is sent only after the frame is safely written, so the machine never
					// gets ahead of the files.
					sendData("@NEXT");
					// 進捗表示
					int iValueNow = nGet4KFrame * 100 / mSdNumMax;
					if (iValueNow > 100){
						iValueNow = 100;
					}
					dlg.setProgress(iValueNow);
				}else {
					// 変換エラー
					stMessage = getString(R.string.boring_result_message_convert_error1) + "(" + stResult +")";
					// A write failure ends the item through ReceiveError; linecnt is not increased
					// and "@NEXT" is not sent.
					resultMsg = getString(R.string.boring_result_message_convert_error1);
					ReceiveError(resultMsg, false);
					return;
				}
			} else if (condition == 800) {
				// Res　OKFileに記録
				if (!AGMResClose()) {
					// 変換エラー
					stMessage = getString(R.string.boring_result_message_convert_error2);
					// Without the frame count in the .res header the consistency check below could
					// not pass, so the item stops here.
					resultMsg = getString(R.string.boring_result_message_convert_error2);
					ReceiveError(resultMsg, false);
					return;
				} else {
					// *** 受信正常確認 ***
					// @ENDを受信後データ送受チェック
					String sreSubRet = AGMResCheck();
					// A non-empty string means the .res header, its entry count and the number of
					// detail files disagree; "@COMPLETE" is then never sent.
					if (!sreSubRet.equals("")) {
						stMessage = sreSubRet;
						resultMsg = sreSubRet;
						ReceiveError(resultMsg, false);
						return;
					}
					// 送信記録送信
					sendData("@COMPLETE");
				}
				// 進捗ダイアログクローズ
				if (dlg != null) {
					// The dialog is closed only on the success path; error paths leave it to
					// ReceiveErrorEnd.
					dlg.dismiss();
					dlg = null;
				}
				// 取込結果情報をDataBoringに挿入
				int result;
				String wDate = null;
				String wTime = null;
				DataBoring lDataBoring = new DataBoring();
				// Matches only detail files: everything in the folder except .res, .gps, .mtd,
				// .upd, .agm, "Sended" and "Error.sts", compared in upper case.
				FileFilter sekouFileFilter = new FileFilter() {
					@Override
					public boolean accept(File file) {
						return (file.isFile()
								&& !file.getName().toUpperCase().endsWith(".RES")
								&& !file.getName().toUpperCase().endsWith(".GPS")
								&& !file.getName().toUpperCase().endsWith(".MTD")
								&& !file.getName().toUpperCase().endsWith(".UPD")
								&& !file.getName().toUpperCase().endsWith(".AGM")
								&& !file.getName().toUpperCase().equals("Sended".toUpperCase())
								&& !file.getName().toUpperCase().equals("Error.sts".toUpperCase())				
								);
					}
				};
				lDataBoring.setSEQ_NO(0);
					// 本数
				File[] sekouFiles =FileAccess.GetFileList(strBaseFolder,sekouFileFilter, FileAccess.SORT_ASC);
				// The number of detail files becomes HONSU in the database row.
				int wHonsu = sekouFiles.length;
					// ファイルハッシュ生成
				String hashValue = "";
				File dataFilePath = new File(strBaseFolder);
				String targetDataPath = dataFilePath.getPath() + File.separatorChar;
					// Zipファイル名
				String zipFileName = dataFilePath.getParent()
					+ File.separatorChar	+ dataFilePath.getName() + ".zip";
				// The zip sits beside the ID folder inside the timestamp folder, as
				// "<timestamp>/<strID>.zip"; an old zip of the same name is removed first.
				File zipFile = new File(zipFileName);
				if (zipFile.exists()) {
					zipFile.delete();
				}
				try {
					// A failed zip or hash is only logged, so the row can still be stored with an
					// empty HASHCODE.
					ZipUtil.ZipFolder(targetDataPath, zipFileName, true, "");
					hashValue = ComputeHash.ComputeFileHashMD5(zipFileName);
				} catch (Exception e) {
					// ZIPできなくてもエラーとしない
					e.printStackTrace();
				}
					// ENTRYDATETIME
				final String work = strENTRYDATETIME;
				// The twelve characters follow yyMMddHHmmss: "YYMMDDhhmmss" becomes ENTRYDATE
				// "20YY/MM/DD" and ENTRYTIME "hh:mm"; seconds are dropped.
				if (work.equals("")) {
					lDataBoring.setENTRYDATE("");
					lDataBoring.setENTRYTIME("");
				} else {
					// ENTRYDATE
					wDate = "20" + work.substring(0, 2);
					wDate = wDate + "/" + work.substring(2, 4);
					wDate = wDate + "/" + work.substring(4, 6);
					// ENTRYTIME
					wTime = work.substring(6, 8);
					wTime = wTime + ":" + work.substring(8, 10);
					lDataBoring.setENTRYDATE(wDate);
					lDataBoring.setENTRYTIME(wTime);
				}
				lDataBoring.setENTRYDATETIME(strENTRYDATETIME);
				lDataBoring.setHONSU(wHonsu);
				lDataBoring.setDATA_FILE(dataFilePath.getName() + ".zip");
				// LOADDATE joins the same date and time with a space.
				lDataBoring.setLOADDATE(wDate + " " + wTime);
				lDataBoring.setKOBAN(strID);
				lDataBoring.setMACHINEID(mEquipment.getMACHINEID());
				lDataBoring.setHASHCODE(hashValue);
				lDataBoring.setOUTPUT("1");
				// Both counters count every stored item; only the error counter decides whether
				// the final dialog reports errors.
				if (stMessage.equals("") || strBaseFolder.equals("")) {
					mConvertCount++;
					// 正常
					lDataBoring.setSTATUS(DataBoring.STATUS_NOTSEND);
				} else {
					// 変換エラーあり
					mConvertErrorCount++;
					mConvertCount++;
					// 異常
					lDataBoring.setSTATUS(DataBoring.STATUS_ERROR);
				}
					// データベースに追加
				result = mDataEdit.insertBoringData(mDataSystem, mDataInfo, lDataBoring);
				// Only when the insert returns 1 is the zip encrypted into the send directory.
				if (result == 1) {
						// 送信用ディレクトリ（データ）作成
					targetDataPath = mDataInfo.getDATA_PATH() + mDataSystem.getBORINGPATH();
					File dir = new File(targetDataPath);
					if (!dir.exists()) {
						dir.mkdir();
					}
					targetDataPath = targetDataPath + File.separatorChar + strENTRYDATETIME;
					dir = new File(targetDataPath);
					if (!dir.exists()) {
						dir.mkdir();
					}
						// ファイル暗号化
					try {
						// mCrypt is static, so a cipher made by an earlier instance is reused; the
						// share key is set on every pass in case it changed.
						if (mCrypt == null) {
							mCrypt=new ComCrypt(mDataInfo.getSHARE_KEY());
						}
						mCrypt.setShareKey(mDataInfo.getSHARE_KEY());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
						// 同一ファイル名が存在する場合は、削除をしておく
					File tmpFile = new File(targetDataPath + File.separatorChar + dataFilePath.getName() + ".zip" + FILE_EXTENSION_SEND);
					// A leftover file with the target name is removed before encryption writes it.
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					try {
						// The encrypted copy is made from the plain zip; an encryption failure is
						// logged and the item still counts as converted.
						mCrypt.EncryptFile(zipFileName, targetDataPath + File.separatorChar + dataFilePath.getName() + ".zip" + FILE_EXTENSION_SEND);
					} catch (Exception e1) {
						// 暗号化できなくてもエラーにしない
						e1.printStackTrace();
					}
				}
				// The row gets the completion message even when encryption failed, since those
				// failures are only logged.
				resultMsg = getString(R.string.boring_result_message_convert_complete);
				// 状態更新
				refreshItemCondition(resultMsg);
				// 次データ要求
				sendNextDataCall();
			} else if (condition == 900) {
				// This counter was reset when the item started, so each item allows ten count
				// mismatches.
				mLineCntRetryCount++;
				if (RECEIVE_RETRY_THRESHOLD <= mLineCntRetryCount) {
					// レコード数不一致なのでエラー
					resultMsg = getString(R.string.boring_result_message_response_count_disagreement);
					ReceiveError(resultMsg, false);
				} else {
					// A count mismatch requests the same item again, and sendAGMData(true) first
					// deletes the files of the failed attempt.
					// 進捗ダイアログクローズ(再要求の@SDNUMで作り直す)
					if (dlg != null) {
						dlg.dismiss();
						dlg = null;
					}
					// The retry re-sends "@SD" for the same index and first removes the timestamp
					// folder written by the failed attempt.
					sendAGMData(true);
				}
			} else if (condition == 810) {
				// @SDNG:
				resultMsg = getString(R.string.boring_result_message_sdng_command_receive);
				// @SDNG ends only the current item; the loop continues with the next one.
				ReceiveError(resultMsg, false);
			} else {
				// タイムアウト
				resultMsg = getString(R.string.boring_result_message_receive_timeout);
				// The only call with display set, so a timeout stops the connection instead of
				// moving to the next item.
				ReceiveError(resultMsg, true);
			}
		}
	}
	// 次データ要求
	private void sendNextDataCall(){
		// sendAGMData(false) returns false once every item has been requested, which is the only
		// way into the completion branch.
		if (sendAGMData(false)) {
			//	次データ要求
		} else {
			// 完了処理
			mCommService.stop();
			// 変換エラーがある場合、メッセージ表示
			if (0 < mConvertErrorCount) {
				// With conversion errors the user stays on this screen; confirming only reveals
				// the back button.
				DialogInterface.OnClickListener positiviListener =
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 「<小規模メニューへ」ボタンを表示
							Button btn = (Button) findViewById(R.id.construction_result_previous);
							btn.setVisibility(View.VISIBLE);
						}
					};

				// The error count fills placeholder {0} of the message resource.
				String msg = MessageFormat.format(getString(R.string.boring_result_message_convert_finish_error), mConvertErrorCount);
				// List押下を有効とする
				ListView list = (ListView) findViewById(R.id.construction_result_import_list);
				list.setEnabled(true);
				MessageDialog.showAlertDialog(this, APP_TITLE, msg, positiviListener);

		// 正常終了処理
			} else {
				DialogInterface.OnClickListener positiviListener =
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// 小規模絵メニューへ
							final Button btn = (Button) findViewById(R.id.construction_result_previous);
							// The button is still hidden here, but performClick runs its listener
							// anyway, so confirming returns straight to BoringActivity.
							btn.performClick();
						}
					};
				String msg = getString(R.string.boring_result_message_convert_finish_normal);
				// List押下を有効とする
				ListView list = (ListView) findViewById(R.id.construction_result_import_list);
				list.setEnabled(true);
				MessageDialog.showInformationDialog(this, APP_TITLE, msg, positiviListener);
			}
		}
	}
	// 状態更新
	private void refreshItemCondition(String pMsg) {
		//行の状態表示を更新
		int currentDataIndex = getNextProcessingDataIndex(true);
		// Uses the current index, not the next one, so the message lands on the row of the item
		// just finished.
		editReceiveDataCondition(currentDataIndex, pMsg);
	}
	// 受信データ送信
	private boolean sendAGMData(boolean pRetry){
		// pRetry false advances to the next item and adds a row; pRetry true re-requests the
		// current item without a new row.
		boolean result = false;
		// 次の送信データが存在すれば実施
		int dataIdx = getNextProcessingDataIndex(pRetry);
		// -1 means no items are left (or the list is empty), and the caller then runs completion.
		if (-1 != dataIdx) {
			result = true;
			// 状態表示行を追加
			if (!pRetry) {
				// Rows are added in step with mProcessingDataIndex, so row N always belongs to
				// item N.
				mDataListAdapter.add(new DataConstructionImportProcessData("", ""));
				mMainView.setSelection(mMainView.getCount());
				mLineCntRetryCount = 0;
			} else {
				// リトライ時は直前に作成した必要のないファイルを削除
				if(!(strBaseFolder.equals(""))) {
					// strBaseFolder is "<root><timestamp>/<strID>", so its parent is the whole
					// timestamp folder of the failed attempt, including its zip if any.
					File targetPath = new File(strBaseFolder);
					File targetParentPath = new File(targetPath.getParent());
					FileAccess.deleteFile(targetParentPath);
				}
			}
			// Every per-item field is cleared before "@SD" goes out, so frames of the new request
			// never mix with the previous item.
			bFilenameAvailable = false;			// ファイル名更新可否 (False:更新可  true:更新不可)
			strGPSSave = "";
			strBaseFolder = "";
			strENTRYDATETIME = "";
			nFileIndex =  0;
			nGet4KFrame = 0;
			linecnt = 0;						// 受信レコード数
			mErroeReceive = false;
			stMessage = "";

			// 開始通知(実データ要求)
			String dataNo = mImportDataList.get(dataIdx).getId();
			// The item's ID is sent after "@SD,"; the machine is expected to answer with @SDNUM,
			// data frames and @END.
			sendData("@SD," + dataNo);
		}
		return result;
	}
	// 次の送信データを写す(初回は0次から)
	private int getNextProcessingDataIndex(boolean pCurrent) {
		// For a list of 3 items, calls with false return 0, 1, 2 and then -1, after which the
		// index stays at 2; a call with true returns the last value unchanged.
		int result;
		if (pCurrent) {
			// 現在処理中のデータを返す
			result = mProcessingDataIndex;
		} else {
			// The index moves only when another item exists, so after the end it keeps pointing at
			// the last item.
			if (mProcessingDataIndex + 1 < mImportDataList.size()){
				// まだ残っている場合、次の番号を返す
				result = ++mProcessingDataIndex;
			} else {
				// 全て処理済の場合-1
				result = -1;
			}
		}
		return result;
	}
	// データ送信
	private void sendData(String pData){
		// Every request to the machine (@SD, @NEXT, @ONEMORE, @COMPLETE) goes through this method.
		mCommService.sendWithTerminater(pData);
	}
	// リスト項目更新
	private void editReceiveDataCondition(int pCurrentDataIndex, String pMessage){
		// リスト
		DataConstructionImportProcessData item = mDataListAdapter.getItem(pCurrentDataIndex);
		// Stores the text on the item so a row redrawn later by getView shows it as well.
		item.setCondition(pMessage);
		// ArrayAdapter returns the position as the item ID, and getView sets the condition view's
		// ID to that position, which lets findViewById reach the visible row.
		int id = (int)mDataListAdapter.getItemId(pCurrentDataIndex);
		TextView txv = (TextView) this.findViewById(id);
		txv.setText(item.getCondition());
		txv.invalidate();
		
		// プログレス
		mProgress.setProgress(pCurrentDataIndex + 1);
		// Primary progress covers the finished items and secondary progress marks the next one;
		// for index 0 they become 1 and 2.
		mProgress.setSecondaryProgress(pCurrentDataIndex + 2);
	}
    
	// 受信データからファイル(Res,GPS,MTD,AGM,孔データファイル)作成  true:正常/false:異常
	private boolean AGMPutFile(final AnalysisData pAna){
		// Returns true when the frame was stored; on false, stResult holds the error text and
		// ReceiveDataAnalyze ends the item.
		boolean bAGMPutFile = false;
		ControlRecordType CRT = new ControlRecordType();
		GPSDataType GPS = new GPSDataType();
		ControlDataType CDT = new ControlDataType();
		DetailsDataType DDT = new DetailsDataType();
		boolean gpsWriterOpen = false;
		DataOutputStream gpsWriter = null;
		boolean resWriterOpen = false;
		DataOutputStream resWriter = null;
		boolean ddtWriterOpen = false;
		DataOutputStream ddtWriter = null;
		boolean optWriterOpen = false;
		DataOutputStream optWriter = null;
		boolean agmWriterOpen = false;
		BufferedWriter agmWriter = null;
		
		// Frames are classified by text: starting with "GPS" means a GPS record, characters 4 to 7
		// equal to "0000" mean the first frame of a hole, anything else continues the current
		// hole.
		String strRecv = pAna.getData();
		try {
			// Fixed sizes of the record fields; the byte offsets below copy into exactly these
			// lengths.
			GPS.gpDateTime = new byte[12];
			GPS.gpLatitude = new byte[12];
			GPS.gpLongitude = new byte[12];
			GPS.Filler = new byte[24];
			CRT.Filler = new byte[58];
			CDT.cdID = new byte[13];
			CDT.cdStrNow = new byte[12];
			CDT.Filler = new byte[15];
			DDT.ddHNS = new byte[6];
			DDT.ddDay = new byte[2];
			DDT.Filler = new byte[40];

			// 受信データをBytes配列で変換。
			final byte[] bS = pAna.getByteData();

			// *** セパレータ種別判定 ***
			if (strRecv.substring(0, 3).equals("GPS")) {
				// GPSデータ
				if (!bFilenameAvailable) {
					// 杭毎のファイル名が未確定の場合、バッファに待避
					strGPSSave = strRecv;
					// A GPS frame before the first "0000" frame is only kept in memory; a later
					// early GPS frame replaces the earlier one.
					bAGMPutFile = true;
				}else{
					// ファイル作成完了済
					try {
						// GPSファイルに追加
						gpsWriter 
							= new DataOutputStream (new BufferedOutputStream(new FileOutputStream(strBaseFolder + File.separator + strID + ".gps",true)));
						// Three 12-byte fields are copied from frame offsets 4, 16 and 28,
						// followed by a 24-byte zero filler.
						for (int i=0; i<12; i++){
							GPS.gpDateTime[i] = bS[i + 4];
							GPS.gpLatitude[i] = bS[i + 16];
							GPS.gpLongitude[i] = bS[i + 28];
						}
						// GPSDataType 出力
						BinaryFileAccess.writeChar(gpsWriter, GPS.gpDateTime);
						BinaryFileAccess.writeChar(gpsWriter, GPS.gpLatitude);
						BinaryFileAccess.writeChar(gpsWriter, GPS.gpLongitude);
						BinaryFileAccess.writeChar(gpsWriter, GPS.Filler);
						// ファイルクローズ
						gpsWriter.close();
						gpsWriterOpen = false;
						gpsWriter = null;
						// 正常
						bAGMPutFile = true;
					} catch (Exception e) {
						Log.e("BT DATA", e.getMessage());
						stResult = "データ変換エラー";
						// エラー
						return bAGMPutFile;
					} finally {
						try {
							if (gpsWriterOpen) {
								gpsWriter.close();
							}
						} catch (IOException e) {
						}
					}
				}
			// 孔データ１回目の転送
			} else if (strRecv.substring(4, 8).equals("0000")) {
				// Only the first "0000" frame of an item builds the folders and files; later holes
				// of the same item reuse them and only append.
				if (!bFilenameAvailable) {
					bFilenameAvailable = true;
					// 杭Noを保持
					strID =  ConstructionUtil.makeID(strRecv);
					//フォルダ名作成 YYMMDDhhmmss
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddHHmmss");
					// The current time names the folder, so two items started within the same
					// second would share a timestamp folder.
					String workDate = sdf1.format(new Date());
					strENTRYDATETIME = workDate;
					// Folder nesting is "<stOutputPath><timestamp>" and then "<strID>" inside it.
					strBaseFolder = stOutputPath + workDate;
					// 親フォルダ作成
					(new File(strBaseFolder)).mkdir();
					// 同フォルダ作成
					strBaseFolder = strBaseFolder + File.separator + strID;
					(new File(strBaseFolder)).mkdir();
					// GPSデータ作成
					try {
						gpsWriter 
							= new DataOutputStream (new BufferedOutputStream(new FileOutputStream(strBaseFolder + File.separator + strID + ".gps",false)));
						// The .gps file is created even when no GPS frame arrived, and is left
						// empty in that case.
						if (!strGPSSave.equals("")) {
							// 待避したGPSデータを出力
							byte[] bGPS = strGPSSave.getBytes("Shift_JIS");
							for (int i=0; i<12; i++){
								GPS.gpDateTime[i] = bGPS[i + 4];
								GPS.gpLatitude[i] = bGPS[i + 16];
								GPS.gpLongitude[i] = bGPS[i + 28];
							}
							// GPSDataType 出力
							BinaryFileAccess.writeChar(gpsWriter, GPS.gpDateTime);
							BinaryFileAccess.writeChar(gpsWriter, GPS.gpLatitude);
							BinaryFileAccess.writeChar(gpsWriter, GPS.gpLongitude);
							BinaryFileAccess.writeChar(gpsWriter, GPS.Filler);
						}
						// ファイルクローズ
						gpsWriter.close();
						gpsWriterOpen = false;
						gpsWriter = null;
					} catch (Exception e) {
						Log.e("BT DATA", e.getMessage());
						stResult = "データ変換エラー";
						// エラー
						return bAGMPutFile;
					} finally {
						try {
							if (gpsWriterOpen) {
								gpsWriter.close();
							}
						} catch (IOException e) {
						}
					}
					// Resデータ作成
					try {
						resWriter 
							= new DataOutputStream (new BufferedOutputStream(new FileOutputStream(strBaseFolder + File.separator + strID + ".res",false)));
						// ControlRecordType 初期化
						CRT.crRecNo = 0;
						// Header with a record count of 0 and 58 zero bytes; AGMResClose later
						// overwrites the count at offset 0.
						for (int i=0; i<58; i++){
							// 0固定
							CRT.Filler[i] = 0;
						}
						
						// ControlRecordType 出力
						BinaryFileAccess.writeShort(resWriter, CRT.crRecNo);
						BinaryFileAccess.writeChar(resWriter, CRT.Filler);
						// ファイルクローズ
						resWriter.close();
						resWriterOpen = false;
						resWriter = null;
					} catch (Exception e) {
						Log.e("BT DATA", e.getMessage());
						stResult = "データ変換エラー";
						// エラー
						return bAGMPutFile;
					} finally {
						try {
							if (resWriterOpen) {
								resWriter.close();
							}
						} catch (IOException e) {
						}
					}
					// mtdデータ作成
					try {
						// Created empty so each hole can append its line to it below.
						optWriter 
							= new DataOutputStream (new BufferedOutputStream(new FileOutputStream(strBaseFolder + File.separator + strID + ".mtd",false)));
						// ファイルクローズ
						optWriter.close();
						optWriterOpen = false;
						optWriter = null;
					} catch (Exception e) {
						Log.e("BT DATA", e.getMessage());
						stResult = "データ変換エラー";
						// エラー
						return bAGMPutFile;
					} finally {
						try {
							if (optWriterOpen) {
								optWriter.close();
							}
						} catch (IOException e) {
						}
					}

					// AGM情報
					try {
						// AGMファイルを開く
						agmWriter = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(strBaseFolder + File.separator + strID + ".agm", false), "shift-jis"));
						// ENTRYDATETIME
						agmWriter.append(workDate);
						// AGM機番
						agmWriter.append("\t");
						// The .agm file is one Shift_JIS line: timestamp, tab, machine ID, tab,
						// Bluetooth address with colons removed.
						agmWriter.append(mEquipment.getMACHINEID());
						// AGMBTアドレス
						agmWriter.append("\t");
						agmWriter.append(mEquipment.getBTADDRESS().replace(":", ""));
						// クローズ
						agmWriter.flush();
						agmWriter.close();
						agmWriterOpen = false;
						agmWriter = null;

					} catch(Exception e){
						Log.e("BT DATA", e.getMessage());
						stResult = "データ変換エラー";
						return bAGMPutFile;
					} finally {
						try {
							if (agmWriterOpen) {
								agmWriter.close();
							}
						} catch (IOException e) {
						}
					}

				}
				// *** 孔データ１回目処理 ***
				boolean bPicleCheck = false;
				int iPileNo = 0;	//杭番号
				int iDasetuNo = 0;	//打設番号
				try{
					// Both numbers are read from the frame (offsets 12 and 50) and give the detail
					// file name's two three-digit parts.
					iDasetuNo = ConstructionUtil.Hex2WORD (bS, 12);			// 打設番号
					//杭番号
					iPileNo = ConstructionUtil.Hex2WORD (bS, 50);
					// 孔データのファイル名を作成(杭No + 打設番号.杭番号)
					// 同一孔ファイルが存在すれば次の孔ファイル名を試す
					for (int ii = 0; ii < 30; ii++) {
						// For strID "A", shot 5 and pile 7 the first try is "A005.007"; if it
						// exists, both numbers go up by one ("A006.008"), for at most 30 tries.
						strDDTName = 
							strBaseFolder + File.separator + strID + 
								MessageFormat.format("{0,number,000}.{1,number,000}", iDasetuNo, iPileNo);
						if (!new File(strDDTName).exists()) {
							// 存在しない(以降使われる)ファイル名
							bPicleCheck = true;
							break;
						}else{
							iDasetuNo  = iDasetuNo + 1;
							iPileNo  = iPileNo + 1;
						}
					}
					// When all 30 names are taken the frame fails, and the item ends with a
					// conversion error.
					if (!bPicleCheck) {
						// 変換エラー
						stResult = "データ変換エラー";
						// エラー
						return bAGMPutFile;
					}else{
						// Resデータ更新
						resWriter 
							= new DataOutputStream (new BufferedOutputStream(new FileOutputStream(strBaseFolder + File.separator + strID + ".res",true)));
						// ControlDataType
						byte[] bID = strID.getBytes("Shift_JIS");
						// Takes the first 13 bytes of the Shift_JIS ID; an ID shorter than 13
						// bytes makes this copy throw, which is reported as a conversion error.
						for (int i=0; i<13; i++){
							// 杭No
							CDT.cdID[i] = bID[i];
						}
						CDT.cdPileNo = iPileNo ;									// 杭番号
						for (int i=0; i<12; i++){
							CDT.cdStrNow[i] = bS[i + 54];							// 受信データからコピー
						}
						// Maximum values for the hole are read from offsets 66, 70, 74 and 78,
						// record count from 82, type from 86 and torque from 90.
						CDT.cdMaxDepth = ConstructionUtil.Hex2WORD(bS, 66);			// 杭深度
						CDT.cdMaxPress = ConstructionUtil.Hex2WORD(bS, 70);			// 杭圧
						CDT.cdMaxRev   = ConstructionUtil.Hex2WORD(bS, 74);			// 杭回転
						CDT.cdMaxFlow  = ConstructionUtil.Hex2WORD(bS, 78);			// 杭フロー
						CDT.cdDataCnt  = ConstructionUtil.Hex2WORD(bS, 82);			//　杭点数
						CDT.cdVisible  = 1;								// 表示可
						CDT.cdDataType = ConstructionUtil.Hex2WORD(bS, 86);			// 杭記録タイプ
						CDT.cdMaxTorque = ConstructionUtil.Hex2WORD(bS, 90);		// トルク
						CDT.cdNatFlag = 0;								// 0固定
						// ControlDataType 出力
						BinaryFileAccess.writeChar(resWriter, CDT.cdID);
						BinaryFileAccess.writeShort(resWriter, CDT.cdPileNo);
						BinaryFileAccess.writeChar(resWriter, CDT.cdStrNow);
						BinaryFileAccess.writeShort(resWriter, CDT.cdMaxDepth);
						BinaryFileAccess.writeShort(resWriter, CDT.cdMaxPress);
						BinaryFileAccess.writeShort(resWriter, CDT.cdMaxRev);
						BinaryFileAccess.writeShort(resWriter, CDT.cdMaxFlow);
						BinaryFileAccess.writeShort(resWriter, CDT.cdDataCnt);
						BinaryFileAccess.writeShort(resWriter, CDT.cdVisible);
						BinaryFileAccess.writeShort(resWriter, CDT.cdDataType);
						BinaryFileAccess.writeShort(resWriter, CDT.cdMaxTorque);
						BinaryFileAccess.writeShort(resWriter, CDT.cdNatFlag);
						BinaryFileAccess.writeChar(resWriter, CDT.Filler);
						// ファイルクローズ
						resWriter.close();
						resWriterOpen = false;
						resWriter = null;
						// mtdデータ更新
						optWriter 
							= new DataOutputStream (new BufferedOutputStream(new FileOutputStream(strBaseFolder + File.separator + strID + ".mtd",true)));
						// Each hole adds four bytes to the .mtd file: frame bytes 16 and 17
						// followed by CR and LF.
						byte[] optID = new byte[4];
						optID[0] = bS[16];
						optID[1] = bS[17];
						optID[2] = (byte)13;							//0D
						optID[3] = (byte)10;							//0A
						// mtdファイルに出力
						BinaryFileAccess.writeChar(optWriter, optID);
						// ファイルクローズ
						optWriter.close();
						optWriterOpen = false;
						optWriter = null;
						// *** １孔データの１回目の点数計算 ***
						// 32バイト単位の明細データを読み込む
						nPointNumber =ConstructionUtil.Hex2WORD (bS, 82);	// 記録点数
						nGetPoint = 0;										// 現在受信レコード数
						// DDTデータ作成
						strDDTName = 
							strBaseFolder + File.separator + strID + 
								MessageFormat.format("{0,number,000}.{1,number,000}", iDasetuNo, iPileNo);
						// The detail file is created fresh; detail records in a first frame start
						// at offset 0x72 and take 32 bytes each, up to 0x7a records.
						ddtWriter 
							= new DataOutputStream (new BufferedOutputStream(new FileOutputStream(strDDTName,false)));
						for (int i=0 ; i< 0x7a && nGetPoint < nPointNumber; i++ ){
							for(int j=0 ; j< 6; j++){
								DDT.ddHNS[j] = bS[(i *32 + 0x72 + 2) + j];
							}
							// Record i starts at i * 32 + 0x72, so record 0 starts at 114 and
							// record 1 at 146; depth is at +8, pressure +12, revolutions +16, flow
							// +20, torque +24, flag +28, time +2 and day +0.
							DDT.ddDepth = ConstructionUtil.Hex2WORD(bS, i *32 + 0x72 + 8);
							DDT.ddPress = ConstructionUtil.Hex2WORD(bS, i *32 + 0x72 + 12);
							DDT.ddRev = ConstructionUtil.Hex2WORD(bS, i *32 + 0x72 + 16);
							DDT.ddFlow = ConstructionUtil.Hex2WORD(bS, i *32 + 0x72 + 20);
							DDT.ddTorque = ConstructionUtil.Hex2WORD(bS, i *32 + 0x72 + 24);
							for(int j=0; j< 2; j++){
								DDT.ddDay[j] = bS[i *32 + 0x72 + j];
							}
							DDT.ddFlag = ConstructionUtil.Hex2WORD(bS, i *32 + 0x72 + 28);
							// DetailsDataType 出力
							BinaryFileAccess.writeChar(ddtWriter, DDT.ddHNS);
							BinaryFileAccess.writeShort(ddtWriter, DDT.ddDepth);
							BinaryFileAccess.writeShort(ddtWriter, DDT.ddPress);
							BinaryFileAccess.writeShort(ddtWriter, DDT.ddRev);
							BinaryFileAccess.writeShort(ddtWriter, DDT.ddFlow);
							BinaryFileAccess.writeShort(ddtWriter, DDT.ddTorque);
							BinaryFileAccess.writeChar(ddtWriter, DDT.ddDay);
							BinaryFileAccess.writeShort(ddtWriter, DDT.ddFlag);
							BinaryFileAccess.writeChar(ddtWriter, DDT.Filler);
							nGetPoint++;	//レコード加算
						}	// データ読込ループ
						// ファイルクローズ
						ddtWriter.close();
						ddtWriterOpen = false;
						ddtWriter = null;
						// Only first frames raise the hole count, while every written frame raises
						// the progress count.
						nFileIndex =  nFileIndex + 1 ;			// Res
						nGet4KFrame = nGet4KFrame + 1;			// 進捗表示
						// 正常
						bAGMPutFile = true;
					}
				}catch (Exception e) {
					Log.e("BT DATA", e.getMessage());
					stResult = "データ変換エラー";
					// エラー
					return bAGMPutFile;
				} finally {
					// ファイルがオープンしていれば閉じる
					try {
						if (gpsWriterOpen) {
							gpsWriter.close();
						}
						if (resWriterOpen) {
							resWriter.close();
						}
						if (ddtWriterOpen) {
							ddtWriter.close();
						}
						if (optWriterOpen) {
							optWriter.close();
						}
					} catch (IOException e1) {
					}
				}
			// １孔の２回目以降の転送
			} else {
				// Continuation frames append to the detail file named by the hole's first frame;
				// records start at offset 0x12, up to 125 per frame, and stop early at the hole's
				// record count.
				try{
					// 現在の孔データファイルに追加
					ddtWriter 
						= new DataOutputStream (new BufferedOutputStream(new FileOutputStream(strDDTName,true)));
					// *** ２回目からの１孔データの処理  ***
					// 32バイト単位の明細データを読み込む
					for (int i=0 ; i< 125 && nGetPoint < nPointNumber; i++ ){
						for(int j=0 ; j< 6; j++){
							DDT.ddHNS[j] = bS[(i *32 + 0x12 + 2) + j];
						}
						// Record i starts at i * 32 + 18, so record 1 starts at 50 and its depth
						// is at 58.
						DDT.ddDepth = ConstructionUtil.Hex2WORD(bS, i *32 + 0x12 + 8);
						DDT.ddPress = ConstructionUtil.Hex2WORD(bS, i *32 + 0x12 + 12);
						DDT.ddRev = ConstructionUtil.Hex2WORD(bS, i *32 + 0x12 + 16);
						DDT.ddFlow = ConstructionUtil.Hex2WORD(bS, i *32 + 0x12 + 20);
						DDT.ddTorque = ConstructionUtil.Hex2WORD(bS, i *32 + 0x12 + 24);
						for(int j=0; j< 2; j++){
							DDT.ddDay[j] = bS[i *32 + 0x12 + j];
						}
						DDT.ddFlag = ConstructionUtil.Hex2WORD(bS, i *32 + 0x12 + 28);
						// DetailsDataType 出力
						BinaryFileAccess.writeChar(ddtWriter, DDT.ddHNS);
						BinaryFileAccess.writeShort(ddtWriter, DDT.ddDepth);
						BinaryFileAccess.writeShort(ddtWriter, DDT.ddPress);
						BinaryFileAccess.writeShort(ddtWriter, DDT.ddRev);
						BinaryFileAccess.writeShort(ddtWriter, DDT.ddFlow);
						BinaryFileAccess.writeShort(ddtWriter, DDT.ddTorque);
						BinaryFileAccess.writeChar(ddtWriter, DDT.ddDay);
						BinaryFileAccess.writeShort(ddtWriter, DDT.ddFlag);
						BinaryFileAccess.writeChar(ddtWriter, DDT.Filler);
						nGetPoint++;	//レコード加算
					}
					// ファイルクローズ
					ddtWriter.close();
					ddtWriterOpen = false;
					ddtWriter = null;
					// Frames that add no records once the count is reached still count for
					// progress and are still acknowledged.
					nGet4KFrame = nGet4KFrame + 1;	// 進捗表示
					// 正常
					bAGMPutFile = true;
				}catch (Exception e) {
					Log.e("BT DATA", e.getMessage());
					stResult = "データ変換エラー";
					// エラー
					return bAGMPutFile;
				} finally {
					try {
						if (gpsWriterOpen) {
							gpsWriter.close();
						}
						if (resWriterOpen) {
							resWriter.close();
						}
						if (ddtWriterOpen) {
							ddtWriter.close();
						}
						if (optWriterOpen) {
							optWriter.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("BT DATA", e.getMessage());
			stResult = "データ変換エラー";
			// エラー
			return bAGMPutFile;
		}
		finally {
			try
			{
				// The outer cleanup closes any writer left set by an early return; writers closed
				// normally were already set to null.
				if(gpsWriter!=null){ gpsWriter.close(); }
				if(resWriter!=null){ resWriter.close(); }
				if(ddtWriter!=null){ ddtWriter.close(); }
				if(optWriter!=null){ optWriter.close(); }
				if(agmWriter!=null){ agmWriter.close(); }
			}
			catch(IOException e2){}
		}
		return bAGMPutFile;
	}
	// 「Res」データ追加(ファイルのクローズ時)    正常:true/異常:false
	private boolean AGMResClose() {
		// Writes nFileIndex as the two-byte count at the start of the .res file; returns false on
		// any exception without a message.
		boolean bAGMResClose = false;
		//　受信データのフレーム数を入れる。
		RandomAccessFile RAResfile = null;
		try {
			// AGMResファイルを開く
			RAResfile = new RandomAccessFile (strBaseFolder + File.separator + strID + ".res","rw");
			// Seeking to 0 overwrites only the count and leaves the 58-byte filler and the entries
			// after it untouched.
			RAResfile.seek(0);	// 先頭位置へ移動
			// 受信データフレーム数(number of frame)を更新
			BinaryFileAccess.writeShort(RAResfile, nFileIndex);
			// ファイルクローズ
			RAResfile.close();
			RAResfile = null;
			bAGMResClose = true;
		} catch (Exception e) {
			// エラー
		} finally {
			try
			{
				if(RAResfile!=null){ RAResfile.close(); }
			}
			catch(IOException e2){
				e2.printStackTrace();
			}
		}
		return bAGMResClose;
	}
	// Resデータチェック
	private String AGMResCheck(){
		// Returns "" when the .res file is consistent, otherwise an error text with either the
		// counts found or the exception message.
		String sreSubRet = "";
		int PileCount = 0;
		int iFileCnt = 0;
		String strError = "";
		DataInputStream dis = null;
		int iResLineCnt = 0;
		boolean bRet = false;
		//Resファイルパス
		String strPath = strBaseFolder + File.separator + strID + ".res";

		FileFilter sekouFileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return (file.isFile()
						&& !file.getName().toUpperCase().endsWith(".RES")
						&& !file.getName().toUpperCase().endsWith(".GPS")
						&& !file.getName().toUpperCase().endsWith(".MTD")
						&& !file.getName().toUpperCase().endsWith(".UPD")
						&& !file.getName().toUpperCase().endsWith(".AGM")
						&& !file.getName().toUpperCase().equals("Sended".toUpperCase())
						&& !file.getName().toUpperCase().equals("Error.sts".toUpperCase())				
						);
			}
		};
		// ReSファイルがチェック
		File aPath = new File(strPath);
		// A missing .res file leaves bRet false and both counts 0, giving the message "(Res:0
		// File:0)".
		if (aPath.exists() ) {
			try {
				dis = new DataInputStream(
						new BufferedInputStream(new FileInputStream(strPath)));
				long fileSize = new File(strPath).length();
				long readSize = 0;
				// The header is 2 bytes of count plus 58 bytes of filler, 60 bytes in all.
				if (fileSize != 0) {
					//ControlRecordType CRT
					// 2byte
					PileCount = BinaryFileAccess.readShort(dis);
					BinaryFileAccess.readChar(dis, 58);
					readSize = readSize + 60;
				}
				if (readSize < fileSize) {
					// Each entry is read as 13+2+12+2+2+2+2+2+1+1+2+2+1+1+15 = 60 bytes, matching
					// the size the loop advances by.
					while (readSize < fileSize) {
						//ControlDataType CDT
						BinaryFileAccess.readChar(dis, 13);
						BinaryFileAccess.readShort(dis);
						BinaryFileAccess.readChar(dis, 12);
						BinaryFileAccess.readShort(dis);
						BinaryFileAccess.readShort(dis);
						BinaryFileAccess.readShort(dis);
						BinaryFileAccess.readShort(dis);
						BinaryFileAccess.readShort(dis);
						dis.readByte();
						dis.readByte();
						BinaryFileAccess.readShort(dis);
						BinaryFileAccess.readShort(dis);
						dis.readByte();
						dis.readByte();
						BinaryFileAccess.readChar(dis, 15);
						iResLineCnt++;
						readSize = readSize + 60;
					}
					// Passes only when the header count, the number of entries and the number of
					// detail files are all equal; for example 3, 3 and 3.
					if (PileCount == iResLineCnt){
						// ファイル数をチェック
						File[] sekouFiles = FileAccess.GetFileList(strBaseFolder,sekouFileFilter, FileAccess.SORT_ASC);
						iFileCnt = sekouFiles.length;
						// Uses the same file filter as the database row, so HONSU and this check
						// count the same files.
						if(PileCount == iFileCnt) {
							bRet = true;
						}
					}
				}
				dis.close();
				dis = null;
			} catch (Exception e) {
				strError = (e.getMessage() != null) ? e.getMessage() : e.toString();
			} finally {
				try {
					if (dis!=null){ dis.close(); }
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		// 異常時リターン作成
		if(!bRet) {
			// With no exception the counts are shown, for example "(Res:3 File:2)"; otherwise the
			// exception text is shown instead.
			if (strError.equals("")){
				sreSubRet = getString(R.string.boring_result_message_convert_error3) +
				"(Res:" + String.valueOf(PileCount) + " File:" + String.valueOf(iFileCnt) + ")";
			}else{
				sreSubRet = getString(R.string.boring_result_message_convert_error3) + "(" + strError + ")";
			}
		}
		return sreSubRet;
	}       
	//-------------------------------------------------------------------------
    // 受信データ解析クラス
    //-------------------------------------------------------------------------
	private class AnalysisData extends ConstructionAnalysisReceiveData{
		//コンストラクタ
		public AnalysisData(final byte[] pData) throws UnsupportedEncodingException {
			// Parsing of the raw frame into text, bytes and comma fields is done entirely by the
			// superclass.
			super(pData);
		}
	}
	//	リストデータ
	private class ResultListAdapter extends ArrayAdapter<DataConstructionImportProcessData> {
		private LayoutInflater minflater;
		public ResultListAdapter(Context context) {
			// Each row is inflated from boring_result_dtl in getView, so the layout given here is
			// only what the superclass requires.
			super(context, R.layout.boring_result, R.id.construction_result_dtl_title);
			minflater = (LayoutInflater)context.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 行をインフレートする
			View view = minflater.inflate(R.layout.boring_result_dtl, null);
			// Row text is the one-based position plus the running label, so position 0 shows "1"
			// followed by that label.
			DataConstructionImportProcessData item = this.getItem(position);
			if (item != null){
				// NO
				TextView txv = (TextView)view.findViewById(R.id.construction_result_dtl_no);
				String msg = String.valueOf(position + 1);
				msg += getString(R.string.boring_result_message_import_running);
				txv.setText(msg);
				// 状態
				txv = (TextView)view.findViewById(R.id.construction_result_dtl_condition);
				// The condition view's ID is also set to the row position, which is how
				// editReceiveDataCondition finds it later.
				txv.setText(item.getCondition());

				// ID(後で状態更新に使う)
				txv.setId(position);

				// タイトル
				txv = (TextView)view.findViewById(R.id.construction_result_dtl_title);
				txv.setText("");
			}
			return view;
		}
	}
	// Res ControlRecordType CRT
	class ControlRecordType{
		/**
		 * First record of the .res file: a two-byte count followed by 58 bytes of filler.
		 */
		public int crRecNo;			// 杭数
		public byte Filler[];   	// 空白 58バイト
	}
	// GPSDataType gps
	class GPSDataType{
		/**
		 * Written as four byte arrays of 12, 12, 12 and 24 bytes per GPS record.
		 */
		public byte[] gpDateTime;	// 日時
		public byte[] gpLatitude;   // 緯度
		public byte[] gpLongitude;  // 経度
		public byte[] Filler;   	// 空白 24バイト
	}
	//Res ControlDataType CDT
	class ControlDataType{
		/**
		 * One .res entry per hole, read back by AGMResCheck in 60-byte steps.
		 */
		public byte[] cdID;			// 杭No
		public int cdPileNo;		// 杭番号
		public byte[] cdStrNow;		// 受信データからコピー
		public int cdMaxDepth;		// 杭深度
		public int cdMaxPress;		// 杭圧
		public int cdMaxRev;		// 杭回転数
		public int cdMaxFlow;		// 杭フロー
		public int cdDataCnt;		// 杭点数
		public int cdVisible;		// 1:表示可
		public int cdDataType;		// 杭記録タイプ
		public int cdMaxTorque;		// トルク
		public int cdNatFlag;		// 0固定
		
		public byte Filler[];   	// 空白 15バイト
	}
	// Res DetailsDataType DDT
	class DetailsDataType{
		/**
		 * One detail record per data point, written to the hole's detail file as 6 bytes of time,
		 * five shorts, 2 bytes of day, one short flag and a 40-byte filler.
		 */
		public byte[] ddHNS;		// 時分秒
		public int ddDepth;
		public int ddPress;
		public int ddRev;
		public int ddFlow;			// フロー流量
		public int ddTorque;
		public byte[] ddDay;		// 日
		public int ddFlag;			// フラグ
		public byte[] Filler;		// 空白 40バイト
	}
}
