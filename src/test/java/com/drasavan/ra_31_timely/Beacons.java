package com.drasavan.ra_31_timely;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.raldatro.bluetus.ble.library.frame.MeasurementRecord;

/**
 * Bluetus beacons for a run: advertising frames built with the app's beacon key in the layout
 * that the library's parsers read, handed to the device's scanner as Robolectric's Bluetooth plays it.
 */
public final class Beacons {

	private Beacons() {
	}

	public static byte[] key() {
		return MeasurementRecord.parseHex(RuntimeEnvironment.getApplication().getString(R.string.bluetus_key), 16);
	}

	private static byte[] encrypt(byte[] block) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"));
		return cipher.doFinal(block);
	}

	private static byte[] label(int value) {
		return new byte[] { (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/** A 22-byte frame of the type (1, 4, 5, 6; flag in the top bit) with its 9 bytes of data. */
	public static byte[] frame22(int type, int prefix, int labelValue, byte[] data, int status, int channel) throws Exception {
		byte[] plain = new byte[16];
		System.arraycopy(data, 0, plain, 0, Math.min(9, data.length));
		plain[9] = (byte) prefix;
		System.arraycopy(label(labelValue), 0, plain, 10, 3);
		plain[13] = (byte) 0x9C;
		plain[14] = (byte) 0xDC;
		plain[15] = 0x6B;
		byte[] frame = new byte[22];
		frame[0] = 0x0B;
		frame[1] = 0x01;
		frame[2] = 22;
		frame[3] = (byte) ((status << 4) | channel);
		frame[5] = (byte) type;
		System.arraycopy(encrypt(plain), 0, frame, 6, 16);
		return frame;
	}

	/** A 25-byte frame: type 1 data in bytes 0-7 and a memo in bytes 8-12 of its block. */
	public static byte[] frame25(int prefix, int labelValue, byte[] data, int status) throws Exception {
		byte[] plain = new byte[16];
		System.arraycopy(data, 0, plain, 0, Math.min(13, data.length));
		System.arraycopy(label(labelValue), 0, plain, 13, 3);
		byte[] frame = new byte[25];
		frame[0] = 0x42;
		frame[1] = 0x5A;
		frame[2] = 25;
		frame[3] = (byte) (status << 4);
		frame[5] = (byte) prefix;
		System.arraycopy(label(labelValue), 0, frame, 6, 3);
		System.arraycopy(encrypt(plain), 0, frame, 9, 16);
		return frame;
	}

	/** Advertising data: a flags structure, then the frame as manufacturer data. */
	public static byte[] advertisement(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		out.write(0x01);
		out.write(0x06);
		out.write(frame.length + 1);
		out.write(0xFF);
		out.write(frame, 0, frame.length);
		return out.toByteArray();
	}

	/** Bluetooth on, with BLE, as the device has it. */
	public static void bluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/**
	 * A beacon with the "0A000001"-style id (two hex digits, six decimal) in range at the signal
	 * strength: the device reports it to each running scan. (Robolectric's own delivery takes an
	 * empty filter list as matching nothing, where Android matches everything.)
	 */
	public static void advertise(String id, int rssi) throws Exception {
		int prefix = Integer.parseInt(id.substring(0, 2), 16);
		int value = Integer.parseInt(id.substring(2));
		byte[] adv = advertisement(frame22(1, prefix, value, new byte[] { 7, 0x67, 0x5A, 0, 0 }, 1, 1));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		deliver(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(adv), rssi, SystemClock.elapsedRealtimeNanos()));
	}

	/** The device reports the scan result to each running scan. */
	public static void deliver(ScanResult result) {
		ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
		for (ScanCallback callback : scanner.getScanCallbacks()) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}
}
