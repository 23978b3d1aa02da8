/*
 * Holds one shared BluetoothGatt and the SPOTA memory info characteristic in static fields so
 * other classes can reach them; setGatt disconnects and closes the previous connection whenever a
 * different value replaces it, including null.
 */
package com.dialog.suota.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothGattSingleton {
	
	private static BluetoothGatt gatt;

	public static BluetoothGatt getGatt() {
		return gatt;
	}

	public static void setGatt(BluetoothGatt newGatt) {
		if(gatt != null && newGatt != gatt) {
			gatt.disconnect();
			gatt.close();
		}
		gatt = newGatt;
	}
	
	private static BluetoothGattCharacteristic spotaMemInfoCharacteristic;
	
	public static BluetoothGattCharacteristic getSpotaMemInfoCharacteristic() {
		return spotaMemInfoCharacteristic;
	}

	public static void setSpotaMemInfoCharacteristic(
			BluetoothGattCharacteristic spotaMemInfoCharacteristic) {
		BluetoothGattSingleton.spotaMemInfoCharacteristic = spotaMemInfoCharacteristic;
	}
	
	
}
