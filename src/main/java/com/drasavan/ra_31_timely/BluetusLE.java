/*
 * Uses the same polling scheme as Bluetus, but for BLE: every 100 ms the Handler's runnable calls
 * startLeScan from BleReceive, and discovered addresses go to the context's OnBluetusListener.
 * chkSupportBluetooth assigns bluetoothAdapter, which chkEnableBluetooth needs, and also requires
 * checkBleLibrary to pass. stopBluts cancels the polling and also stops the running LE scan.
 * setDestroyBluetooth drops the runnable and releases the receiver.
 */
package com.drasavan.ra_31_timely;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import jp.co.raldatro.bluetus.ble.library.BleReceive;

/**
 * Bluetusライブラリを使ってBLEのスキャンを行うクラスです。
 */
public class BluetusLE extends BleReceive {
	
	public static final int REQUEST_ENABLE_BT = 7;
	
	private OnBluetusListener bluetusListener;
	private Handler hanbler;
	private Runnable runnable;
	//スキャン間隔
	private final int INTERVAL = 100;
	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	
	public BluetusLE(Context context, String key) {
		super(context, key);
		bluetusListener = (OnBluetusListener)context;
		this.context = context;
		setRunnable();
	}
	
	/**
	 * Bluetoothチェック
	 * BluetoothとBLEライブラリが使える状態ならtrueが返ってくる。
	 */
	public boolean chkSupportBluetooth() {
		//BluetoothAdapterの取得
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			//Bluetooth機能使用不可の場合
			createDialog();
			return false;
		}
		// With an adapter present, support depends on the library's own BLE check, and a false
		// result there shows no dialog.
		return checkBleLibrary();
	}
	
	/**
	 * Bluetoothがオンになっているか
	 */
	public boolean chkEnableBluetooth() {
		if(bluetoothAdapter.isEnabled()){
			if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * スキャンを停止して受信を解放します。
	 */
	public void setDestroyBluetooth() {
		hanbler.removeCallbacks(runnable);
		runnable =null;
		super.releaseBleReceive();
	}
	
	public void startBluts() {
		hanbler.post(runnable);
	}
	
	public void stopBluts() {
		hanbler.removeCallbacks(runnable);
		// Removing the callback only stops future runs, so the scan already started has to be
		// stopped explicitly.
		super.stopLeScan();
	}

	private void setRunnable() {
		// The Handler binds to the constructing thread's Looper, so this object must be created on
		// a thread that has one.
		hanbler =new Handler();
		runnable = new Runnable(){
            public void run(){
            	try{
            		// bluetoothによるIDの取得
            		startLeScan();

            		// The runnable reposts itself after each start; an exception skips the repost,
            		// so polling stops and only a log entry remains.
            		hanbler.postDelayed(this,INTERVAL);
            	}catch(Exception e){
            		Log.e("BleReceive", e.getStackTrace().toString());
            	}	
            }
		};
	}
	
	@Override
	public void discoveredMsg(String[] macAddress) {
		bluetusListener.bluetusReceive(macAddress);
	}
	
	
	private void createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.msg_err_bluetooth_ussupport_title));
		builder.setMessage(context.getString(R.string.msg_err_bluetooth_ussupport_detail));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {}
		});
		builder.create().show();
	}

}
