/*
 * 【機器の代役】 AgmDeviceStandIn(AGMデータロガーの代役)のための BluetoothAdapter のシャドウ。
 * startDiscovery で、起動中の代役それぞれを ACTION_FOUND で知らせ、続けて ACTION_DISCOVERY_FINISHED を送る
 * (Robolectric の ShadowBluetoothAdapter は検索中の印を立てるだけ)。
 * getBondedDevices は起動中の代役のうちペアリング済みのものを返す。ペアリングの解除(removeBond)は
 * Robolectric の ShadowBluetoothDevice が createBond でできたペアリングを未ペアリングに戻す。
 * src/test/resources/robolectric.properties の shadows= で登録している。
 */
package stubs.agm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * 検索で AGM機器の代役を見つける BluetoothAdapter のシャドウ
 */
@Implements(BluetoothAdapter.class)
public class ShadowAgmBluetoothAdapter extends ShadowBluetoothAdapter {

	@Implementation
	@Override
	protected Set<BluetoothDevice> getBondedDevices() {
		Set<BluetoothDevice> lBonded = new HashSet<BluetoothDevice>();
		for (AgmDeviceStandIn lStandIn : AgmDeviceStandIn.started()) {
			if (lStandIn.device().getBondState() == BluetoothDevice.BOND_BONDED) {
				lBonded.add(lStandIn.device());
			}
		}
		return lBonded;
	}

	/**
	 * Unlike Android, where discovery goes on after this returns, every ACTION_FOUND and the
	 * ACTION_DISCOVERY_FINISHED broadcast go out inside this call, and no ACTION_DISCOVERY_STARTED
	 * is sent.
	 */
	@Implementation
	@Override
	protected boolean startDiscovery() {
		super.startDiscovery();
		for (AgmDeviceStandIn lStandIn : AgmDeviceStandIn.started()) {
			BluetoothDevice lDevice = lStandIn.device();
			Intent lFound = new Intent(BluetoothDevice.ACTION_FOUND);
			lFound.putExtra(BluetoothDevice.EXTRA_DEVICE, lDevice);
			lFound.putExtra(BluetoothDevice.EXTRA_NAME, lDevice.getName());
			RuntimeEnvironment.getApplication().sendBroadcast(lFound);
		}
		super.cancelDiscovery();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		return true;
	}
}
