/*
 * 【機器の代役】 AgmDeviceStandIn(AGMデータロガーの代役)のための BluetoothDevice のシャドウ。
 * Robolectric の ShadowBluetoothDevice は全接続に1つの静的ソケットを渡すため、接続ごとに新しいソケットを作り、
 * そのアドレスで起動中の代役に渡す(代役がなければ閉じたソケットを返し、接続は失敗する)。
 * createBond は Android と同じくペアリング中にしてペアリング要求(ACTION_PAIRING_REQUEST)を送り、
 * それを受けて setPin された PIN が代役の PIN と合えばペアリング済み、合わなければ未ペアリングに戻す。
 * src/test/resources/robolectric.properties の shadows= で登録している。
 */
package stubs.agm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * 接続ごとのソケットとPINによるペアリングを持つ BluetoothDevice のシャドウ(AGM機器の代役用)
 */
@Implements(BluetoothDevice.class)
public class ShadowAgmBluetoothDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice mRealDevice;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID pUuid) throws IOException {
		BluetoothSocket lSocket = Shadow.newInstanceOf(BluetoothSocket.class);
		AgmDeviceStandIn lStandIn = AgmDeviceStandIn.find(mRealDevice.getAddress());
		if (lStandIn == null) {
			// 相手がいない
			lSocket.close();
		} else {
			lStandIn.serve(lSocket);
		}
		return lSocket;
	}

	@Implementation
	@Override
	protected boolean createBond() {
		if (AgmDeviceStandIn.find(mRealDevice.getAddress()) == null) {
			return false;
		}
		setBondState(BluetoothDevice.BOND_BONDING);
		Intent lRequest = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
		lRequest.putExtra(BluetoothDevice.EXTRA_DEVICE, mRealDevice);
		lRequest.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN);
		RuntimeEnvironment.getApplication().sendBroadcast(lRequest);
		return true;
	}

	/** ペアリング中だけ受け付ける(Android と同じ) */
	@Implementation
	@Override
	protected boolean setPin(byte[] pPin) {
		super.setPin(pPin);
		if (getBondState() != BluetoothDevice.BOND_BONDING) {
			return false;
		}
		AgmDeviceStandIn lStandIn = AgmDeviceStandIn.find(mRealDevice.getAddress());
		boolean lAccepted = lStandIn != null && lStandIn.acceptsPin(pPin);
		// Unlike Android, where the bond result arrives later, the bond is settled here at once:
		// bonded on a matching PIN, back to none otherwise.
		setCreatedBond(lAccepted);
		setBondState(lAccepted ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		return true;
	}
}
