/*
 * Lets the user pick a registered Bluetooth device, connect to it, and return the chosen device to
 * whichever of three calling screens opened it. initialize_begin checks the adapter and registers
 * the discovery receiver; initialize_end then works out the caller, wires the buttons and builds
 * the first listing. If the device registry file is missing, the registry is first downloaded on a
 * background thread, and the progress handler then runs either a live discovery scan or a listing
 * built from usage history and registry, depending on a system flag. Both paths end in
 * editDeviceList, which keeps only addresses present in the registry and shows them as radio
 * buttons whose ids are their list indexes. A confirmed connection moves the device to the front
 * of a usage history of at most ten entries, saves it as the last connected device and hands an
 * upper-case, colon-separated copy back to the caller.
 */
package jp.co.dradelor.gweb.common.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.co.dradelor.gweb.apps.activity.BoringDeviceAccessActivity;
import jp.co.dradelor.gweb.apps.activity.BoringSelectActivity;
import jp.co.dradelor.gweb.apps.activity.MainListActivity;
import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataBtAGMMachineManage;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * Bluetooth機器からデバイスを選択する機能
 */
public class BtSelectActivity extends GWebBaseActivity {
	public static final String INTENT_KEY_DATA_SYSTEM = "DATA_SYSTEM";		/** intent data key : <code>DATA_SYSTEM</code> */
	public static final String INTENT_KEY_SELECT_DEVICE = "SelectedDeive";	/** intent data key : <code>SelectedDeive</code> */
	public static final String INTENT_KEY_LAST_SELECT_DEVICE = "LastSelectedDeive";	/** intent data key : <code>LastSelectedDeive</code> */
	public static final String INTENT_KEY_BT_SERVICE = "BluetoothService";	/** intent data key : <code>BluetoothService</code> */

	public static final String DELI_KEY_SELECT_DEVICE = "SelectedDeive";	/** delivery data key : <code>SelectedDeive</code> */

	/**
	 * First display index; radio button ids start here, so with 0 a checked id is also the
	 * position in mDeviceListDisp, and -1 still means nothing is checked.
	 */
	private static final int DEVICE_LIST_INDEX_START = 0;

	private static final int MENU_ITEM_PREVIOUS = Menu.FIRST;
	private static final int MENU_ITEM_SELECT = Menu.FIRST + 1;
	private static final int MENU_ITEM_LIST = Menu.FIRST + 2;

	/**
	 * Set only after both receiver registrations in Initialize, so onDestroy unregisters only when
	 * Bluetooth was usable.
	 */
	private boolean isReceiverRegist = false;
	private BluetoothAdapter mBtAdapter = null;
	//HashMap<デバイスのアドレス,デバイスの登録情報>を持っておく
	private HashMap<String, DataBtAGMMachineManage> mEquipmentList = null;
	private DataSystem mDataSystem = null;
	/**
	 * Candidates before registry filtering: either address-only entries from discovery broadcasts
	 * or history and registry rows from discoveryDeviceOfList.
	 */
	private ArrayList<DataBtAGMMachineManage> mDeviceList = null;
	/**
	 * Registry rows that editDeviceList and getUsedDeviceName match against; reloaded after each
	 * download.
	 */
	private ArrayList<DataBtAGMMachineManage> mUsedDeviceList = null;
	/**
	 * Devices actually shown, in radio order; a checked radio id indexes this list in both the
	 * select click and the connection handler.
	 */
	private ArrayList<DataBtAGMMachineManage> mDeviceListDisp = null;
	//HashMap<デバイスのアドレス,デバイスの登録情報>を持っておく
	private HashMap<String, DataBtAGMMachineManage> mEquipmentListDisp = null;
	/**
	 * Name prefix that both the bonded-device loop and the discovery receiver compare against the
	 * upper-cased device name; when null, no device passes either check.
	 */
	private String mTargetDeviceName = null;
	private BtCommService mCommService = null;
	private Context mMyContext = null;
	private String APP_TITLE = null;
	private ProgressDialog mProgressDlg;
	/**
	 * Becomes true once a download has finished or failed, after which editDeviceList no longer
	 * triggers downloads for unregistered addresses.
	 */
	private boolean mUpdateBluetoothList;
	/**
	 * True while a download started by editDeviceList is running, so further unregistered
	 * addresses in the same pass do not start a second one.
	 */
	private boolean mUpdatingBluetoothList;
	/**
	 * True only from startDiscovery in discoveryDevice until the first discovery-finished
	 * broadcast, so finish events at any other time are ignored.
	 */
	private boolean mStartDiscovery;
	/**
	 * 0 until initialize_end; 1 is MainListActivity, 2 BoringSelectActivity, 3
	 * BoringDeviceAccessActivity, and the same code picks the screen returned to.
	 */
	private int mCallerClass = 0;
	/** 接続を開始したデバイス(表示リストのインデックス) */
	private int mConnectDevice = -1;

	@Override
	protected void initialize_begin() {
		// Initialize needs mDataSystem for the registry list and target name, and it re-reads it
		// itself.
		APP_TITLE = super.getString(R.string.bt_select_app_title);
		mDataSystem = getDataSystem();
		Initialize();
	}

	@Override
	protected void initialize_end() {
		DataCalledCondition lConditon = getCalledCondition();
		// The checks run from the most specific caller down, and the first match wins.
		if (lConditon.isCallerClass(BoringDeviceAccessActivity.class)) {
			mCallerClass = 3;
		} else if (lConditon.isCallerClass(BoringSelectActivity.class)) {
			mCallerClass = 2;
		} else if (lConditon.isCallerClass(MainListActivity.class)) {
			mCallerClass = 1;
		}
		windowDesign();

		// The registry file lives under the settings path; without it no address can pass
		// editDeviceList, so it is downloaded first while the search header is shown and the radio
		// list is emptied.
		File fileCheck = new File(mDataSystem.getSettingsPath() + mDataSystem.getAGMDEVICEFILE());
		if (!fileCheck.exists()) {
			findViewById(R.id.bt_select_head1).setVisibility(LinearLayout.VISIBLE);
			findViewById(R.id.bt_select_head2).setVisibility(LinearLayout.GONE);
			((RadioGroup) findViewById(R.id.bt_select_device_group)).removeAllViews();
			downloadGeoKarteList();
		} else {
			// The flag chooses between a live scan and a listing of registered devices without
			// scanning.
			if (mDataSystem.getBtDiscoveryFlg()) {
				discoveryDevice();
			} else {
				discoveryDeviceOfList(true);
			}
		}
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_select);

		mMyContext = this;
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// 念のため処理
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}

		// レシーバー登録を解除します。
		if (isReceiverRegist) {
			unregisterReceiver(receiver);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean lReturn;

		// Only the release of Back is intercepted and is not passed to the superclass; it is
		// routed through the previous button so discovery and the comm service are stopped the
		// same way as a tap.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_UP) {
			Button btnPrevious = (Button) findViewById(R.id.bt_select_previous);
			btnPrevious.performClick();
			lReturn = false;
		} else {
			lReturn = super.dispatchKeyEvent(e);
		}

		return lReturn;
	}

	/**
	 * 他のActivityへの操作を終え、その結果を受け取ります。
	 * <p>
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
	}

	/**
	 * メニューの生成をします。
	 * <P>
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		pMenu.add(Menu.NONE, MENU_ITEM_PREVIOUS, Menu.NONE, getString(R.string.bt_select_previous)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(Menu.NONE, MENU_ITEM_SELECT, Menu.NONE, getString(R.string.bt_select_select)).setIcon(android.R.drawable.ic_menu_add);
		pMenu.add(Menu.NONE, MENU_ITEM_LIST, Menu.NONE, getString(R.string.bt_select_list)).setIcon(android.R.drawable.ic_menu_rotate);

		return super.onCreateOptionsMenu(pMenu);
	}

	/**
	 * メニューの準備を行います。
	 * <P>
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		boolean lEnable = false;

		View vwButton = findViewById(R.id.bt_select_head2);
		// head2 is visible only after editDeviceList has drawn a result, so all three items are
		// disabled while a search or download is running.
		lEnable = vwButton.getVisibility() == View.VISIBLE;

		pMenu.findItem(MENU_ITEM_PREVIOUS).setEnabled(lEnable);
		pMenu.findItem(MENU_ITEM_SELECT).setEnabled(lEnable);
		pMenu.findItem(MENU_ITEM_LIST).setEnabled(lEnable);

		return super.onPrepareOptionsMenu(pMenu);
	}

	/**
	 * メニューの選択の時に呼び出されます。
	 * <P>
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		int lButtonId = -1;

		// Each menu item simulates a tap on the matching button, so menu and buttons share one
		// code path.
		switch (pItem.getItemId()) {
		case MENU_ITEM_PREVIOUS:
			lButtonId = R.id.bt_select_previous;
			break;
		case MENU_ITEM_SELECT:
			lButtonId = R.id.bt_select_select;
			break;
		case MENU_ITEM_LIST:
			lButtonId = R.id.bt_select_list;
			break;
		default:
			break;
		}

		if (lButtonId != -1) {
			Button btButton = (Button) findViewById(lButtonId);
			btButton.performClick();
		}

		return super.onOptionsItemSelected(pItem);
	}

	/**
	 * 初期化の実行
	 */
	private void Initialize() {
		// Reads the registry list used for filtering and the name prefix used for discovery.
		mDataSystem = getDataSystem();

		if (mDataSystem != null) {
			mUsedDeviceList = (ArrayList<DataBtAGMMachineManage>) mDataSystem.getListBtAGMMachineManage();
			mTargetDeviceName = mDataSystem.getAGMDeviceName();
		}

		// ローカルデバイスのBluetoothアダプタを取得します。
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// 使用できない場合は、警告の表示
		if (!BtCommService.isBluetoothEnabled(mBtAdapter)
				&& !BtCommService.activateBluetooth(mBtAdapter)) {
			// Reached when Bluetooth is off and activation also fails; the receiver stays
			// unregistered, and closing the alert leaves through the previous button.
			MessageDialog.showAlertDialog(this, this.getText(R.string.common_alert_title_warning), this.getText(R.string.bt_select_dialog_message_bt_notusable),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Button btnPrevious = (Button) BtSelectActivity.this.findViewById(R.id.bt_select_previous);
							btnPrevious.performClick();
						}
					}
			);
		} else {
			// Both actions go to the same receiver, and the single unregisterReceiver in onDestroy
			// removes both registrations.
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			registerReceiver(receiver, filter);
			// Bluetooth 検索完了
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(receiver, filter);
			isReceiverRegist = true;
			// Cleared here so a discovery-finished broadcast before discoveryDevice runs is not
			// treated as this screen's result.
			mStartDiscovery = false;
		}
	}

	/**
	 * 画面の設定
	 */
	private void windowDesign() {
		Button lButton = null;

		// All three buttons are also the targets of the Back key, the options menu and the
		// Bluetooth-unusable alert.
		lButton = (Button) findViewById(R.id.bt_select_select);
		lButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_select_onclick(v);
			}
		});

		lButton = (Button) findViewById(R.id.bt_select_previous);
		lButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_previous_onclick(v);
			}
		});

		lButton = (Button) findViewById(R.id.bt_select_list);
		lButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_list_onclick(v);
			}
		});
	}

	/**
	 * 選択ボタン押下時にコールされるイベント
	 */
	private void bt_select_onclick(View pView) {
		// 残っている場合は検索を終了します。
		mBtAdapter.cancelDiscovery();

		// 選択されたBluetoothデバイスの情報を取得します。
		RadioGroup rgDevice = (RadioGroup) findViewById(R.id.bt_select_device_group);
		// getCheckedRadioButtonId gives -1 when nothing is checked; because ids were set from 0 in
		// editDeviceList, adding 0 turns a checked id such as 2 into display index 2.
		int lRadioId = rgDevice.getCheckedRadioButtonId();
		int lDevice = lRadioId + BtSelectActivity.DEVICE_LIST_INDEX_START;
		if (lDevice != -1) {
			// Any earlier service is stopped and replaced, so each attempt runs on a fresh
			// BtCommService bound to mDeviceHandler.
			if (mCommService== null) {
				mCommService = new BtCommService(this, mDeviceHandler);
			} else {
				mCommService.stop();
				mCommService= null;
				mCommService = new BtCommService(this, mDeviceHandler);
			}

			// 選択されたデバイスに対してPin(PASS)コードを自動的に入力しペアリングします。
			mConnectDevice = lDevice;
			// mConnectDevice is recorded before the asynchronous attempt; the outcome arrives
			// later on mDeviceHandler, which uses this index rather than the current radio
			// selection.
			mCommService.tryConnect(editBtAddress(mDeviceListDisp.get(lDevice).getBTADDRESS()),
										mDeviceListDisp.get(lDevice).getPINCODE(),
										mDeviceListDisp.get(lDevice).getBTKBN());
		} else {
			// Bluetoothデバイスを選択してください。
			MessageDialog.showAlertDialog(this, this.getText(R.string.common_alert_title_warning), this.getText(R.string.bt_select_dialog_message_bt_select_device));
		}
	}

	/**
	 * 戻るボタン押下時にコールされるイベント
	 */
	private void bt_previous_onclick(View pView) {
		Intent intent = null;
		// Discovery and any connection attempt are stopped before leaving so no broadcast or
		// handler message reaches a finished screen.
		mBtAdapter.cancelDiscovery();

		if (mCommService!= null) {
			mCommService.stop();
			mCommService = null;
		}

		if (mCallerClass == 1) {
			intent = new Intent(this, MainListActivity.class);
		} else if (mCallerClass == 2) {
			intent = new Intent(this, BoringSelectActivity.class);
		} else if (mCallerClass == 3) {
			intent = new Intent(this, BoringDeviceAccessActivity.class);
		}
		// Returns with no-update, unlike selectToPreviousActivity, and delivers no device.
		previousActivity(intent, RESULT_DATA_NO_UPDATE);
	}

	/**
	 * リストボタン押下時にコールされるイベント
	 */
	private void bt_list_onclick(View pView) {
		downloadGeoKarteList();
	}

	/**
	 * リストボタン押下時にダウンロード開始
	 */
	private void downloadGeoKarteList() {
		// The dialog cannot be cancelled, so the user waits until progressbarHandler dismisses it.
		mProgressDlg = ProgressDialog.show(this, "", this.getText(R.string.bt_select_message_downloading));
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listUpdateThreadMain();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent in finally, so the dialog is dismissed and the listing continues even
					// when the download throws.
					progressbarHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * 選択ボタン押下時
	 * 登録を完了して前画面に戻ります。
	 */
	private void selectToPreviousActivity(DataBtAGMMachineManage pSelectDevice) {
		if (mCommService!= null) {
			mCommService.stop();
			mCommService = null;
		}

		Intent intent = null;
		if (mCallerClass == 1) {
			intent = new Intent(this, MainListActivity.class);
			// Delivery data is keyed by the destination class, so the device reaches only the
			// screen being returned to.
			setDeliveryData(MainListActivity.class, DELI_KEY_SELECT_DEVICE, pSelectDevice);
		} else if (mCallerClass == 2) {
			intent = new Intent(this, BoringSelectActivity.class);
			setDeliveryData(BoringSelectActivity.class, DELI_KEY_SELECT_DEVICE, pSelectDevice);
		} else if (mCallerClass == 3) {
			intent = new Intent(this, BoringDeviceAccessActivity.class);
			setDeliveryData(BoringDeviceAccessActivity.class, DELI_KEY_SELECT_DEVICE, pSelectDevice);
		}
		// RESULT_DATA_UPDATE tells the caller that a device was delivered.
		previousActivity(intent, RESULT_DATA_UPDATE);
	}

	/**
	 * GeoKarteリストをダウンロード
	 */
	private void listUpdateThreadMain() {
		try {
			setupGeoKarteList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * リストの設定をする
	 */
	private void setupGeoKarteList() {
		try {
			// Fetches the registry file from the server with the mode parameter below, then
			// replaces the local copy and reloads it into DataSystem.
			InternetAccess lInternetAccess = new InternetAccess(mDataSystem, true);
			HashMap<String,String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", "dagmta");
			String downloadFileName = mDataSystem.getAGMDEVICEFILE();
			String lPathFile = lInternetAccess.downloadData(downloadFileName, paraMap);

			// テンポラリーファイルを設定ファイル名の名前に移動させる。
			String destFile = mDataSystem.getSettingsPath();
			// The downloaded temporary file is moved into the settings directory, overwriting an
			// existing file, so the path checked in initialize_end then exists.
			FileAccess.moveFile(lPathFile, destFile, true);

			// 再読み込み
			ArrayList<DataBtAGMMachineManage> BtMachineManage = new ArrayList<DataBtAGMMachineManage>();
			// Each row read from the file becomes one registry entry, in file order.
			List<String[]> listGEOKARTDevice = DataSystemAccess.readSettingFile(mDataSystem.getSettingsPath() + mDataSystem.getAGMDEVICEFILE());
			for (int cntDevice=0 ; cntDevice < listGEOKARTDevice.size() ; cntDevice++) {
				BtMachineManage.add(new DataBtAGMMachineManage(listGEOKARTDevice.get(cntDevice)));
			}

			// システムに再登録
			mDataSystem.setListBtAGMMachineManage(BtMachineManage);
			// The list used for filtering is refreshed so later editDeviceList calls see the new
			// registry.
			mUsedDeviceList = (ArrayList<DataBtAGMMachineManage>) mDataSystem.getListBtAGMMachineManage();
			mUpdatingBluetoothList = false;
			// Marks a finished refresh so editDeviceList does not start another download for
			// unregistered addresses. A failed download sets it too, so an unreachable server is
			// not asked again on every pass.
			mUpdateBluetoothList = true;
		} catch (Exception e) {
			mUpdatingBluetoothList = false;
			mUpdateBluetoothList = true;
			e.printStackTrace();
		}
	}

	/**
	 * Runs after each download; it is guarded by mProgressDlg, and it restarts the listing in the
	 * mode chosen by the system flag, now with mUpdateBluetoothList set.
	 */
	Handler progressbarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				if (mDataSystem.getBtDiscoveryFlg()) {
					discoveryDevice();
				} else {
					discoveryDeviceOfList(true);
				}
			}
		}
	};

	/**
	 * リストのアドレスに登録されているBluetoothを使用可能か判断する
	 */
	private void discoveryDeviceOfList(boolean pFlg) {
		// Builds the candidate list without scanning: registry devices from the usage history come
		// first, in history order, then the rest of the registry, each address once.
		ArrayList<DataBtAGMMachineManage> deviceList = (ArrayList<DataBtAGMMachineManage>) mDataSystem.getListBtAGMMachineManage();
		ArrayList<DataBtAGMMachineManage> deviceListHist = (ArrayList<DataBtAGMMachineManage>) mDataSystem.getListBtAGMMachineManageHistory();

		// 検出されたデータで配列内に登録されたデータを再格納
		mEquipmentList = new HashMap<String, DataBtAGMMachineManage>();
		mDeviceList = new ArrayList<DataBtAGMMachineManage>();
		String devName;
		String devSerial;
		String devAddress;
		String devPinCode;
		int	devBtKbn;

		// 使用履歴上から選択
		for (DataBtAGMMachineManage itemHist : deviceListHist) {
			// A history entry is shown only if its address still exists in the registry, and it
			// takes the registry's name, serial, pin and kind; history entries missing from the
			// registry are dropped.
			for (DataBtAGMMachineManage item : deviceList) {
				if (itemHist.getBTADDRESS().equals(item.getBTADDRESS())) {
					devName = item.getMACHINEID();
					devSerial = item.getSERIALNO();
					devAddress = item.getBTADDRESS();
					devPinCode = item.getPINCODE();
					devBtKbn = item.getBTKBN();

					if (!mEquipmentList.containsKey(devAddress)) {
						mEquipmentList.put(devAddress, new DataBtAGMMachineManage(devName, devSerial, devAddress, devPinCode, devBtKbn,""));
						mDeviceList.add(new DataBtAGMMachineManage(devName, devSerial, devAddress, devPinCode, devBtKbn,""));
					}
					break;
				}
			}
		}

		// リストから選択
		for (DataBtAGMMachineManage item : deviceList) {
			// Example: history [B] and registry [A, B, C] give [B, A, C], because B is already in
			// mEquipmentList when the registry loop reaches it.
			devName = item.getMACHINEID();
			devSerial = item.getSERIALNO();
			devAddress = item.getBTADDRESS();
			devPinCode = item.getPINCODE();
			devBtKbn = item.getBTKBN();

			if (!mEquipmentList.containsKey(devAddress)) {
				mEquipmentList.put(devAddress, new DataBtAGMMachineManage(devName, devSerial, devAddress, devPinCode, devBtKbn,""));
				mDeviceList.add(new DataBtAGMMachineManage(devName, devSerial, devAddress, devPinCode, devBtKbn,""));
			}
		}

		// pFlg is passed on so the empty-list alert can offer this listing only once.
		editDeviceList(mDeviceList, pFlg);
	}

	/**
	 * Bluetooth端末アドレスの編集
	 */
	private String editBtAddress(String pAddress) {
		String lAddress;
		// 端末がアドレスにコロン(:)を使用していない場合、二桁ごとにコロン(:)セパレータで区切り設定します。
		if (pAddress.lastIndexOf(":")<=0) {
			// Applies when no colon appears after the first character; the address is upper-cased
			// and split into pairs, so 001122aabbcc becomes 00:11:22:AA:BB:CC.
			byte[] pBuffer = pAddress.toUpperCase().getBytes();
			StringBuilder sb = new StringBuilder();
			sb.append(new String(pBuffer, 0, 2));
			for (int cntMove = 2; cntMove < pBuffer.length; cntMove+=2) {
				sb.append(":" + new String(pBuffer, cntMove, 2));
			}
			lAddress= sb.toString();
		} else {
			// An address that already has colons is only upper-cased.
			lAddress = pAddress.toUpperCase();
		}
		return lAddress;
	}

	/**
	 * 周囲のBluetooth検出を開始します。
	 */
	private void discoveryDevice() {
		// Shows the search header and clears the radio list until the discovery-finished broadcast
		// reaches editDeviceList.
		findViewById(R.id.bt_select_head1).setVisibility(LinearLayout.VISIBLE);
		findViewById(R.id.bt_select_head2).setVisibility(LinearLayout.GONE);
		((RadioGroup) findViewById(R.id.bt_select_device_group)).removeAllViews();
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mEquipmentList = new HashMap<String, DataBtAGMMachineManage>();
		mDeviceList = new ArrayList<DataBtAGMMachineManage>();
		// ペアリング済みのデバイスを取得する
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// The receiver lists only unbonded devices, so paired devices matching the target prefix
		// are unpaired here to let discovery report them again; devices with no name are skipped,
		// as in the receiver.
		for (BluetoothDevice device : pairedDevices) {
			// 名前の取れないデバイスは対象外(検出時と同じ)
			if (device.getName() == null) {
				continue;
			}
			String name = device.getName().toUpperCase();
			if (mTargetDeviceName != null) {
				if (name.startsWith(mTargetDeviceName)) {
					BtCommService.removePairing(device);
				}
			}
		}
		try {
			// Waits one second on the calling thread after the unpairing calls before discovery
			// starts.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Set before startDiscovery so the discovery-finished broadcast for this scan is accepted.
		mStartDiscovery = true;
		mBtAdapter.startDiscovery();
	}

	/**
	 * 検索された端末の中で使用が許可されているものを抽出し表示
	 */
	private void editDeviceList(ArrayList<DataBtAGMMachineManage> pDeviceList, boolean pFlg) {
		// Filters candidates against the registry, merges the registry details into them and draws
		// one radio button for each address.
		DataBtAGMMachineManage selectDevice;
		findViewById(R.id.bt_select_head1).setVisibility(LinearLayout.GONE);
		findViewById(R.id.bt_select_head2).setVisibility(LinearLayout.VISIBLE);

		RadioGroup rgDevice = (RadioGroup) findViewById(R.id.bt_select_device_group);
		rgDevice.removeAllViews();
		rgDevice.clearCheck();

		// 検出されたデータで配列内に登録されたデータを再格納
		mEquipmentListDisp = new HashMap<String, DataBtAGMMachineManage>();
		mDeviceListDisp = new ArrayList<DataBtAGMMachineManage>();

		for (DataBtAGMMachineManage item : pDeviceList) {
			// The shown entry takes machine id, pin and kind from the registry row, and serial and
			// address from the candidate; for scanned devices the serial is empty.
			selectDevice = getUsedDeviceName("", item.getBTADDRESS());
			if (selectDevice != null) {
				if (!mEquipmentListDisp.containsKey(item.getBTADDRESS())) {
					mEquipmentListDisp.put(item.getBTADDRESS(), new DataBtAGMMachineManage(selectDevice.getMACHINEID(), item.getSERIALNO(), item.getBTADDRESS(), selectDevice.getPINCODE(), selectDevice.getBTKBN(),""));
					mDeviceListDisp.add(new DataBtAGMMachineManage(selectDevice.getMACHINEID(), item.getSERIALNO(), item.getBTADDRESS(), selectDevice.getPINCODE(), selectDevice.getBTKBN(),""));
				}
			} else {
				// The first unregistered address starts one registry download and abandons this
				// pass with an empty list; after the download progressbarHandler lists again, and
				// from then on unregistered addresses are skipped.
				if (!mUpdateBluetoothList && !mUpdatingBluetoothList) {
					mUpdatingBluetoothList = true;
					downloadGeoKarteList();
					return;
				}
			}
		}

		if (mDeviceListDisp == null || mDeviceListDisp.size() == 0) {
			// With the list flag set and pFlg true, the alert's OK falls back to the registry
			// listing with pFlg false; an empty result from that call shows the plain alert
			// instead of offering the fallback again.
			if (mDataSystem.getBtSelectDeviceListFlg() && pFlg) {
				MessageDialog.showAlertDialog(this, this.getText(R.string.common_alert_title_warning), this.getText(R.string.bt_select_dialog_message_bt_none2),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								discoveryDeviceOfList(false);
							}
						}
				);
			} else {
				if (mDeviceListDisp == null || mDeviceListDisp.size() == 0) {
					// 検索されたデバイスが存在しない場合は、警告を表示。
					MessageDialog.showAlertDialog(this, this.getText(R.string.common_alert_title_warning), this.getText(R.string.bt_select_dialog_message_bt_none1));
				}
			}
		} else {
			// Ids count up from the start index in mDeviceListDisp order, which is what the select
			// click relies on to read a device back.
			int lButtonId = DEVICE_LIST_INDEX_START;
			RadioButton rButton;
			for (DataBtAGMMachineManage item : mDeviceListDisp) {
				rButton = new RadioButton(this);
				rButton.setText(item.getMACHINEID());
				rButton.setChecked(false);
				// IDは表示リストのインデックスと一致させる
				rButton.setId(lButtonId);
				rgDevice.addView(rButton);
				lButtonId++;
			}
		}
	}

	/**
	 * リストに登録されている端末の中でアドレスが一致するものを返す
	 */
	private DataBtAGMMachineManage getUsedDeviceName(String pName, String pDevAddress) {
		DataBtAGMMachineManage selectDevice = null;

		// Registry addresses are compared ignoring case with the colons removed from the given
		// address, so 00:11:22:AA:BB:CC matches a row holding 001122aabbcc; the first match is
		// returned and null means unregistered.
		for (DataBtAGMMachineManage item : mUsedDeviceList) {
			if (item.getBTADDRESS().equalsIgnoreCase(pDevAddress.replace(":", ""))) {
				selectDevice = item;
				break;
			}
		}
		return selectDevice;
	}

	/**
	 * Bluetoothデバイスの検出と検出完了を受け取るレシーバー
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean lFlg = false;

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Bluetooth デバイスの情報オブジェクトを取得します。
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// アクセス可能なデバイスのみリスト
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Unnamed devices cannot be checked against the prefix and are skipped; the
					// name is upper-cased first, so the prefix check is done on the upper-case
					// name.
					if (device.getName() != null) {
						String name = device.getName().toUpperCase();
						String address = device.getAddress();

						// GWEB検査表対象のデバイス名のみ表示
						if (mTargetDeviceName != null) {
							if (name.startsWith(mTargetDeviceName)) {
								// Only the address is known here; a device reported twice is added
								// to mDeviceList twice, and editDeviceList keeps the first copy.
								mEquipmentList.put(address, new DataBtAGMMachineManage("", "", address,"", 0, ""));
								mDeviceList.add(new DataBtAGMMachineManage("", "", address,"", 0, ""));
							}
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				lFlg = true;
			}

			if (lFlg) {
				// Cleared before editDeviceList so a second finish broadcast cannot redraw the
				// list.
				if (mStartDiscovery) {
					mStartDiscovery = false;
					editDeviceList(mDeviceList, true);
				}
			}
		}
	};

	/**
	 * The Handler that gets information back from the BtCommService
	 * （Bluetoothサービスから返された情報を受け取るハンドラー）
	 */
	private final Handler mDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only state-change messages are handled; the three connection states below decide
			// whether the screen finishes or stays.
			switch (msg.what) {
			case BtCommService.MESSAGE_STATE_CHANGE: // Message is about status
				switch (msg.arg1) {
			    case BtCommService.STATE_CONNECTED:		// Successful connection
			    	// The service is stopped once the connection succeeds, so the device is free
			    	// for the screen that receives it.
			    	if (mCommService != null) {
			    		mCommService.stop();
			    		mCommService = null;
			    	}
			    	try {
			    		// Pauses one second on the handler's thread after stopping the service and
			    		// before the history and system data are written.
			    		Thread.sleep(1000L);
			    	} catch (InterruptedException e) {
			    		e.printStackTrace();
			    	}

			    	// 使用履歴に登録する
			    	// 接続中に選択が変わっても、接続を開始したデバイスを使う
			    	int lDevice = mConnectDevice;
			    	// The history list is edited in place and then stored back into DataSystem.
			    	ArrayList<DataBtAGMMachineManage> deviceHist = (ArrayList<DataBtAGMMachineManage>) mDataSystem.getListBtAGMMachineManageHistory();
			    	DataBtAGMMachineManage selectDebuce = mDeviceListDisp.get(lDevice);

			        // Any earlier entry with the same address is removed before the device is
			        // inserted at the front, so the address appears once and is the most recent
			        // entry.
			        for (DataBtAGMMachineManage item : deviceHist) {
			    		if (item.getBTADDRESS().equals(selectDebuce.getBTADDRESS())) {
				   			deviceHist.remove(item);
			    		   	break;
			            }
			        }
			        deviceHist.add(DEVICE_LIST_INDEX_START, selectDebuce);
			        // Entries at index 10 and above are removed from the end; with 11 entries only
			        // index 10 goes, leaving ten.
			        int cntDevice = deviceHist.size()-1;
			        while (10 <= cntDevice) {
			           	deviceHist.remove(cntDevice);
			            cntDevice--;
			        }
			        mDataSystem.setListBtAGMMachineManageHistory(deviceHist);
			        // The history file is written right away, so the new order is used by
			        // discoveryDeviceOfList on the next visit.
			        DataSystemAccess.createDeviceHistoryFile(mDataSystem);

			        // 呼び出し先へ返す値
			        DataBtAGMMachineManage selectDevice;
			        // The address is stored and returned in colon-separated upper-case form,
			        // whatever form the registry holds. A copy is made so the history entry keeps
			        // the form it was found in.
			        selectDevice = new DataBtAGMMachineManage(selectDebuce.getMACHINEID(), selectDebuce.getSERIALNO(),
			        		editBtAddress(selectDebuce.getBTADDRESS()), selectDebuce.getPINCODE(), selectDebuce.getBTKBN(), selectDebuce.getUSERID());

					// The formatted address, machine id and pin are saved as the last connection,
					// and the updated DataSystem is handed back before leaving.
					mDataSystem.setBoringLastConnectBTDeviceAddress(selectDevice.getBTADDRESS());
					mDataSystem.setBoringLastConnectBTDeviceName(selectDevice.getMACHINEID());
					mDataSystem.setBoringLastConnectBTDevicePin(selectDevice.getPINCODE());
					DataSystemAccess.UpdateSystemData(mDataSystem);
					setDataSystem(mDataSystem);

					selectToPreviousActivity(selectDevice);
					break;

				case BtCommService.STATE_CONNECT_FAILED:
					// The service is stopped and an error is shown; the list stays, so the user
					// can choose again.
					if (mCommService != null) {
						mCommService.stop();
						mCommService = null;
					}
					MessageDialog.showAlertDialog(mMyContext, APP_TITLE, getString(R.string.bt_select_message_device_connect_error),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					break;

				// Handled the same way as STATE_CONNECT_FAILED: the service is stopped and a connection error is
				// shown, leaving the user on this screen to choose again.
				case BtCommService.STATE_CONNECTION_LOST:
					if (mCommService != null) {
						mCommService.stop();
						mCommService = null;
					}
					MessageDialog.showAlertDialog(mMyContext, APP_TITLE, getString(R.string.bt_select_message_device_connect_error),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};
}
