package jp.co.raldatro.bluetus.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bluetus 受信クラス (Android 5.0 より前、Bluetooth の探索)
 * A search finds the nearby devices; each Bluetus beacon (a device named by its Bluetus id, two
 * hexadecimal and six decimal digits) is handed to discoveredMsg as [3] RSSI, [4] the time
 * found, [9] error information ("" when none) and [11] its Bluetus id. searchStop comes when the
 * search ends, after maxTime seconds or maxNum devices. Classic discovery carries no frames, so
 * the beacon key is not needed here.
 */
public class BluReceive {

	private static final int FIELD_COUNT = 12;
	private final Context context;
	private final Handler handler = new Handler();
	private final BroadcastReceiver receiver;
	private boolean searching;
	private int found;
	private int maxNum;
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			endSearch();
		}
	};

	public BluReceive(Context context, String key) {
		this.context = context;
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					onFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
							intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
					endSearch();
				}
			}
		};
	}

	/** Starts a search; nothing happens while one is running. */
	public void searchStart(int maxTime, int maxNum) throws Exception {
		if (searching) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new IllegalStateException("Bluetooth is off");
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, filter);
		searching = true;
		found = 0;
		this.maxNum = maxNum;
		adapter.startDiscovery();
		handler.postDelayed(timeout, maxTime * 1000L);
	}

	public void releaseBluReceive() {
		if (searching) {
			searching = false;
			handler.removeCallbacks(timeout);
			context.unregisterReceiver(receiver);
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		}
	}

	/** One Bluetus device found: fields as described above. */
	public void discoveredMsg(String[] data) {
	}

	/** The search has ended. */
	public void searchStop() {
	}

	private void onFound(BluetoothDevice device, short rssi) {
		String name = device == null ? null : device.getName();
		if (name == null || !name.matches("[0-9A-F]{2}[0-9]{6}")) {
			return;
		}
		String[] fields = new String[FIELD_COUNT];
		java.util.Arrays.fill(fields, "");
		fields[3] = String.valueOf(rssi);
		fields[4] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		fields[11] = name;
		discoveredMsg(fields);
		if (++found >= maxNum) {
			endSearch();
		}
	}

	private void endSearch() {
		if (searching) {
			releaseBluReceive();
			searchStop();
		}
	}
}
