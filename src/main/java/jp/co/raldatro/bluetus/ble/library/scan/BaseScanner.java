/*
 * Holds what every scanner subclass shares: the Bluetooth adapter, the listener and the scan mode.
 * The scan mode starts as LowLatency, and subclasses decide what setScanning does with the
 * adapter.
 */
package jp.co.raldatro.bluetus.ble.library.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;
import jp.co.raldatro.bluetus.ble.library.type.ScanMode;

/**
 * BLEデバイスのスキャナの基底クラス
 * Found devices and failures go to the listener given at construction.
 */
public abstract class BaseScanner {

	/**
	 * スキャンの結果を受け取るクラスが実装します。
	 */
	public interface Listener {
		void onFoundPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord);

		void onHappenScanningError(ScanFailedReason reason);
	}

	protected final BluetoothAdapter bluetoothAdapter;
	protected Listener peripheralListener;
	protected Listener errorListener;
	protected ScanMode scanMode = ScanMode.LowLatency;

	public BaseScanner(BluetoothAdapter adapter, Listener listener) {
		this.bluetoothAdapter = adapter;
		this.peripheralListener = listener;
		// The one listener goes into both fields, so found devices and failures reach it until a
		// subclass replaces either field.
		this.errorListener = listener;
	}

	public abstract void setScanning(boolean state);
}
