/*
 * 【機器の代役】 AgmDeviceStandIn(AGMデータロガーの代役)のための BluetoothDevice のシャドウ。
 * Robolectric の ShadowBluetoothDevice は全接続に1つの静的ソケットを渡すため、接続ごとに新しいソケットを作り、
 * そのアドレスで起動中の代役に渡す(代役がなければ閉じたソケットを返し、接続は失敗する)。
 * createBond は代役の PIN と setPin された PIN が合うときだけペアリング済みにする。
 * src/test/resources/robolectric.properties の shadows= で登録している。
 */
package stubs.agm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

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
		AgmDeviceStandIn lStandIn = AgmDeviceStandIn.find(mRealDevice.getAddress());
		setCreatedBond(lStandIn != null && lStandIn.acceptsPin(getPin()));
		return super.createBond();
	}
}
