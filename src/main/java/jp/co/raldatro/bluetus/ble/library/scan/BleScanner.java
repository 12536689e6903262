/*
 * Adapts Android's BLE scan API to the BaseScanner listeners. The constructor builds one
 * ScanCallback that passes each result's device, RSSI and raw advertising bytes to the peripheral
 * listener. The same callback turns scan failure codes into ScanFailedReason values for the error
 * listener. setScanning starts or stops a scan with that same callback, which is why it is kept in
 * a field: Android stops a scan by matching the callback object passed to startScan.
 */
package jp.co.raldatro.bluetus.ble.library.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import java.util.ArrayList;

import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;

/**
 * Androidのバージョンが21以上の場合利用可能なBLEデバイスのスキャナ
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class BleScanner extends BaseScanner {
	private ScanCallback scanCallback;

	public BleScanner(BluetoothAdapter adapter, BaseScanner.Listener listener) {
		super(adapter, listener);
		final BleScanner scanner = this;
		this.scanCallback = new ScanCallback() {


			@Override
			public final void onScanFailed(int errorCode) {
				super.onScanFailed(errorCode);

				// Both listeners are read when each event arrives and may be null; with no error
				// listener the failure is dropped.
				if (scanner.errorListener != null) {

					// translate the errorCode.
					final ScanFailedReason r;

					switch (errorCode) {
						case SCAN_FAILED_ALREADY_STARTED 					: r = ScanFailedReason.AlreadyStarted; break;
						case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED 	: r = ScanFailedReason.ApplicationRegistrationFailed; break;
						case SCAN_FAILED_FEATURE_UNSUPPORTED 				: r = ScanFailedReason.FeatureUnsupported; break;
						case SCAN_FAILED_INTERNAL_ERROR 					: r = ScanFailedReason.InternalError; break;
						default 											: r = ScanFailedReason.Unknown; break;
					}

					scanner.errorListener.onHappenScanningError(r);
				}
			}

			@Override
			public final void onScanResult(int callbackType, ScanResult result) {
				super.onScanResult(callbackType, result);

				BluetoothDevice d = result.getDevice();
				int rssi = result.getRssi();

				// A result may come without its advertising data: there is nothing to read then.
				if (scanner.peripheralListener != null && result.getScanRecord() != null) {
					scanner.peripheralListener.onFoundPeripheral(d, rssi, result.getScanRecord().getBytes());
				}
			}
		};
	}


	@Override
	public final void setScanning(boolean state) {
		final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();

		// Without a BluetoothLeScanner from the adapter, neither start nor stop happens and no
		// error is reported.
		if (scanner == null) return;

		int mode = ScanSettings.SCAN_MODE_BALANCED;

		if (state) {

			// Only LowPower and LowLatency change the mode; any other scanMode keeps
			// SCAN_MODE_BALANCED.
			switch (scanMode) {
				case LowPower 	: mode = ScanSettings.SCAN_MODE_LOW_POWER; break;
				case LowLatency : mode = ScanSettings.SCAN_MODE_LOW_LATENCY; break;
				default 		: break;
			}

			// An empty filter list applies no filtering, so every advertisement seen reaches
			// onScanResult.
			scanner.startScan(new ArrayList<ScanFilter>(), new ScanSettings.Builder().setScanMode(mode).build(), scanCallback);
		} else {
			scanner.stopScan(scanCallback);
		}
	}
}
