package jp.co.raldatro.bluetus.ble.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import jp.co.raldatro.bluetus.ble.library.adapter.BluetoothStateMonitor;
import jp.co.raldatro.bluetus.ble.library.frame.Frame22Parser;
import jp.co.raldatro.bluetus.ble.library.frame.Frame25Parser;
import jp.co.raldatro.bluetus.ble.library.frame.FrameParser;
import jp.co.raldatro.bluetus.ble.library.frame.MeasurementRecord;
import jp.co.raldatro.bluetus.ble.library.scan.BaseScanner;
import jp.co.raldatro.bluetus.ble.library.scan.BleScanner;
import jp.co.raldatro.bluetus.ble.library.type.BluetoothState;
import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;

/**
 * Bluetus Beacon の BLE 受信クラス (Android 5.0 以降)
 * Scans for advertisements, takes the manufacturer data out of each, parses it as a 22- or
 * 25-byte Bluetus frame under the beacon key, and hands each record's fields to discoveredMsg on
 * the main thread: [0] the device id, [1] RSSI, [2] the time found, and the rest as
 * MeasurementRecord.toFields lays them out. The scan stops when Bluetooth is turned off.
 */
public class BleReceive implements BaseScanner.Listener {

	private static final int FIELD_COUNT = 17;
	private final Context context;
	private final byte[] key;
	private final BluetoothStateMonitor monitor;
	private final Frame22Parser frame22Parser;
	private final Frame25Parser frame25Parser;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BleScanner scanner;
	private boolean scanning;

	/**
	 * @param key the beacon key: 16 bytes in hexadecimal
	 */
	public BleReceive(Context context, String key) {
		this.context = context;
		byte[] keyBytes = null;
		try {
			keyBytes = MeasurementRecord.parseHex(key, 16);
		} catch (RuntimeException e) {
			Log.w("BleReceive", "bad beacon key");
		}
		this.key = keyBytes;
		this.frame22Parser = new Frame22Parser(keyBytes, "");
		this.frame25Parser = new Frame25Parser(keyBytes, "");
		this.monitor = new BluetoothStateMonitor(context);
		this.monitor.setListener(new BluetoothStateMonitor.StateListener() {
			@Override
			public void onUpdateBluetoothState(BluetoothState state) {
				if (state == BluetoothState.PoweredOff) {
					stopLeScan();
				}
			}
		});
	}

	/** Whether the library can work here: a beacon key, BLE, an adapter and the location permission. */
	public boolean checkBleLibrary() {
		// the permission may have been granted since the monitor was made
		monitor.checkLocationPermission();
		return key != null && monitor.isBleSupported() && BluetoothAdapter.getDefaultAdapter() != null && monitor.isLocationPermitted();
	}

	/** Starts scanning; nothing happens while a scan is running. */
	public void startLeScan() {
		if (scanning) {
			return;
		}
		if (scanner == null) {
			scanner = new BleScanner(BluetoothAdapter.getDefaultAdapter(), this);
		}
		scanner.setScanning(true);
		scanning = true;
	}

	public void stopLeScan() {
		if (scanner != null && scanning) {
			scanner.setScanning(false);
		}
		scanning = false;
	}

	public void releaseBleReceive() {
		stopLeScan();
		scanner = null;
		monitor.dispose();
	}

	/** One beacon found: fields as described above. */
	public void discoveredMsg(String[] data) {
	}

	@Override
	public void onFoundPeripheral(BluetoothDevice device, final int rssi, byte[] scanRecord) {
		byte[] frame = scanRecord == null ? null : MeasurementRecord.unpackFrame(scanRecord, 0);
		if (frame == null) {
			return;
		}
		FrameParser parser = null;
		if (Frame22Parser.isValidFrame(frame)) {
			parser = frame22Parser;
		} else if (Frame25Parser.isValidFrame(frame)) {
			parser = frame25Parser;
		}
		MeasurementRecord record = parser == null ? null : parser.parseFrame(frame);
		if (record == null) {
			return;
		}
		final String[] fields = record.toFields(new String[FIELD_COUNT], rssi, parser.getComment());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				discoveredMsg(fields);
			}
		});
	}

	@Override
	public void onHappenScanningError(ScanFailedReason reason) {
		Log.w("BleReceive", "scan failed: " + reason);
		scanning = false;
	}
}
