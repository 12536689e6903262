/*
 * Polls for Bluetooth devices through BluReceive: a Handler reposts a runnable every 100 ms that
 * calls searchStart. Found addresses and stop events go to the context, which must implement
 * OnBluetusListener or the constructor throws ClassCastException. chkSupportBluetooth must run
 * before chkEnableBluetooth because it assigns bluetoothAdapter. startBluts and stopBluts start
 * and cancel the polling; setDestroyBluetooth also drops the runnable and releases the receiver.
 */
package com.drasavan.ra_31_timely;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import jp.co.raldatro.bluetus.library.BluReceive;

/**
 * Bluetusライブラリを使ってBluetoothのスキャンを行うクラスです。
 */
public class Bluetus extends BluReceive {
	//ハンドラーのメッセージ定義
	public static final int MESSAGE_BLUETUS_INFO = 1;
	//ハンドラーのメッセージ定義
	public static final int MESSAGE_BLUETUS_END = 2;
	
	public static final int REQUEST_ENABLE_BT = 7;
	private OnBluetusListener bluetusListener;
	//searchStartに渡す値
	private final int MAXTIME = 1;
	//searchStartに渡す値
	private final int MAXNUM = 1;
	private Handler hanbler;
	private Runnable runnable;
	private Context context;
	//スキャン間隔
	private final int INTERVAL = 100;
	private BluetoothAdapter bluetoothAdapter;
	
	public Bluetus(Context context, String key) {
		super(context, key);
		bluetusListener = (OnBluetusListener)context;
		this.context = context;
		setRunnable();
	}
	
	/**
	 * Bluetoothチェック
	 * Bluetoothに対応していればtrueが返ってくる。
	 */
	public boolean chkSupportBluetooth() {
		//BluetoothAdapterの取得
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth, so the user is told by a
		// dialog and false is returned.
		if (bluetoothAdapter == null) {
			//Bluetooth機能使用不可の場合
			createDialog();
			return false;
		}
		return true;
	}
	
	/**
	 * Bluetoothがオンになっているか
	 */
	public boolean chkEnableBluetooth() {
		// Returns true only when the adapter is enabled and also reports STATE_ON; any other state
		// gives false.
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
		// Pending runs are cancelled before the release, so no search starts on a released
		// receiver.
		hanbler.removeCallbacks(runnable);
		runnable =null;
		super.releaseBluReceive();
	}
	
	public void startBluts() {
		hanbler.post(runnable);
	}
	
	public void stopBluts() {
		hanbler.removeCallbacks(runnable);
	}

	private void setRunnable() {
		// The no-argument Handler binds to the constructing thread's Looper, so this object must
		// be created on a thread that has one, such as the main thread.
		hanbler =new Handler();
		runnable = new Runnable(){
            public void run(){
            	try{
            		// Each run starts one search and schedules the next after INTERVAL ms. If
            		// searchStart throws, the repost is skipped and polling ends until startBluts
            		// is called again.
            		searchStart(MAXTIME,MAXNUM);

            		hanbler.postDelayed(this,INTERVAL);
            	}catch(Exception e){
            	}	
            }
		};
	}
	
	@Override
	public void discoveredMsg(String[] macAddress) {
		bluetusListener.bluetusReceive(macAddress);
	}
	
	@Override
	public void searchStop() {
		bluetusListener.bluetusStop();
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
