/*
 * Shows a shop's live reservation status and lets the user reserve a place or cancel one. Every 30
 * seconds GetCurrentDataTask posts postData to the server. On success it stores the reply in
 * mymakeapp_saved and calls setView, which themes the boxes from the Items extra, chooses which
 * boxes to show from the wait status, and wires the button. The button stops the refresh and then
 * opens either the cancel dialog or the reservation dialog. When the shop has beacon checking on,
 * the reservation dialog only opens after a Bluetooth scan has received the shop's device at or
 * above a signal strength before a timeout expires. ExecuteReservationTask posts the reservation
 * or cancellation and restarts the refresh; the shared fields Dialog, timerRedraw, timerBluetus
 * and postData link these steps.
 */
package com.drasavan.ra_31_timely.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.drasavan.ra_31_timely.Bluetus;
import com.drasavan.ra_31_timely.BluetusLE;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.OnBluetusListener;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.SendServer;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.MyMakeApp;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 予約画面
 * @file		ReserveActivity.java
 * @brief		予約画面
 */

/**
 * 予約画面
 */
public class ReserveActivity extends Activity implements OnBluetusListener{
	/** デバッグ用TAG */
	private final String TAG="ReserveActivity";
	/** プログレスダイアログのインスタンスを保持 */
	private ProgressDialog Dialog;
	/** マイメイクアプリ設定のインスタンスを保持 */
	private MyMakeApp mymakeapp;
	/** マイメイクアプリ設定のインスタンスを保持(保持用) */
	private MyMakeApp mymakeapp_saved;
	/** ファイラのインスタンスを保持 */
	private FileManager filemanager;
	/** 再描画タイマーのインスタンスを保持 */
	private Timer timerRedraw;
	/** 受信タイマーのインスタンスを保持 */
	private Timer timerBluetus;
	/** POSTデータ */
	private HashMap<String, String> postData = new HashMap<String, String>();
	/** チェック回数カウント用 */
	private int cnt = 0;
	/** BULTUS参照回数用 */
	private int hit = 0;
	/** VERSION_SDK_INT(LOLLIPOP) */
	private static final int VERSION_SDK_INT_LOLLIPOP = 21;

	
	/** 対象デバイスID */
	private String deviceId="";
	/** 閾値 */
	private int strength=0;
	/** チェック時間 */
	private int locationTimeout=30;
	/** チェック回数 */
	private int locationCheckCnt=2;

	/** アイテム */
	private Items item;
	/** 実行結果タイトル */
	private String executeTitle="";
	/** 実行結果メッセージ */
	private String executeMessage="";
	/** 選択番号 */
	private int selected=0;
	/** アクション名 */
	private String actionName="";
	/** Bluetus機能(LOLLIPOP未満) */
	private Bluetus bluetus;
	/** BluetusLE機能(LOLLIPOP以降) */
	private BluetusLE bluetusLE;
	

	/**
	 * Activity生成
	 * 
	 * @param savedInstanceState Bundle
	 * @return なし
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);
		
		// プログレスダイアログを初期化
		Dialog = new ProgressDialog(this);
		
		// ファイラのインスタンスを生成
		filemanager = new FileManager(this);
		
		//Itemの取得
		Intent intent = getIntent();
		// Every later method reads theme colours, the shop name and the item name from this
		// object, so the screen relies on the caller putting an Items under the "items" extra.
		item = (Items) intent.getSerializableExtra("items");
		
		//タイトルヘッダーの表示位置を設定
		RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((double)filemanager.getDisplayHeight()*0.07));
		// The layout params built above give the title bar 7% of the display height, truncated by
		// the int cast; for example, a 1920-pixel display gives 1920 * 0.07 = 134.4, so 134
		// pixels.
		LinearLayout hd =(LinearLayout)findViewById(R.id.title_bar);
		hd.setLayoutParams(layoutparam);
		
		//タイトルヘッダーのテーマカラーを設定
		hd.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		//タイトルテキストのカスタマイズ
		TextView t =(TextView)findViewById(R.id.title);
		t.setText(item.getShop_name());
		t.setTextColor(Color.parseColor(item.getTitle_color()));
		// Limits the shop name to one line so a long name cannot push the header taller than the
		// fixed height set above.
		t.setMaxLines(1);
		
		
		//POSTデータの保持
		postData.put("a", getString(R.string.a));
		postData.put("b", getString(R.string.b));
		// Keys a to d stay fixed for the life of the screen, and both tasks post this same map;
		// doReservation and doCancel add e, f and g before a reservation call.
		postData.put("c", item.getShop_no());
		//ユーザーコードの取得
		String mcd="";
		// The member code falls back to an empty string when there is no member object, its code
		// is null, or its code is empty.
		if (TopActivity.member != null && TopActivity.member.getCd() != null && !TopActivity.member.getCd().equals("")){
			mcd=TopActivity.member.getCd();
		};
		postData.put("d", mcd);
	}
	
	/**
	 * onResume runs after onCreate and after every return to the screen, so the 30-second refresh
	 * starts again each time onPause has stopped it.
	 */
	protected void onResume() {
		super.onResume();
		//アナリティクス
		EasyTracker easyTracker=EasyTracker.getInstance(this);
		// The analytics screen name is the reserve-screen label followed by the item name, so each
		// shop is tracked as its own screen.
		easyTracker.set("&cd", getString(R.string.screen_reserve) + item.getName());
		easyTracker.send(MapBuilder.createAppView().build());
		
		//画面の描画
		taskReboot();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Stops the periodic refresh while the screen is hidden; onResume starts it again.
		taskKill();
		if(Dialog != null){
			if(Dialog.isShowing()){
				Dialog.dismiss();
			}
			// Dialog is set to null here. onActivityResult and the button handler build a new one
			// when they find null, but ExecuteReservationTask.onPreExecute skips showing progress
			// in that case.
			Dialog=null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A beacon check still waiting ends with the screen: its timeout would alert and refresh.
		if(timerBluetus != null){
			timerBluetus.cancel();
			timerBluetus=null;
		}
		// The button handler builds bluetus only below API 21 and bluetusLE only from API 21 on,
		// so only the field matching the running version can be non-null.
		if(android.os.Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
			//Bluetoothスキャンが残っている場合は止める
			if(bluetus != null){
				bluetus.setDestroyBluetooth();
				bluetus=null;
			}
		}
		else{
			//Bluetoothスキャンが残っている場合は止める
			if(bluetusLE != null){
				bluetusLE.setDestroyBluetooth();
				bluetusLE=null;
			}
		}
	}

	/**
	 * 画面の再描画を停止
	 * 
	 * @param なし
	 * @return なし
	 */
	private void taskKill(){
		// 画面再描画を停止
		if(timerRedraw != null){
			// Cancelling stops future runs. Nulling the field is what lets taskKill and taskBoot
			// find out whether a timer exists.
			timerRedraw.cancel();
			timerRedraw = null;
		}
	    Log.i(TAG, "taskKill()");
	}
	
	/**
	 * 画面の再描画を再開
	 * 
	 * @param なし
	 * @return なし
	 */
	private void taskBoot(){
		// One refresh runs at a time: the one before is stopped first.
		taskKill();
		//0.5秒後に30秒間隔で起動
		timerRedraw = new Timer(); 
		// The first fetch runs 500 ms after scheduling, then one runs every 30000 ms until
		// taskKill cancels the timer.
		timerRedraw.schedule(new TimerTask(){
			@Override
			public void run () {
				// The TimerTask runs on the Timer's own thread, so the AsyncTask is started from
				// the UI thread, where execute is expected to be called.
				runOnUiThread(new Runnable(){
					public void run() {
						//タイマーを起動してデータを取得する
						new GetCurrentDataTask().execute();
					}
				});
			}
		}, 500, 30000);
		Log.i(TAG, "taskBoot()");
	}
	
	/**
	 * 画面の再描画を再作成
	 * 
	 * @param なし
	 * @return なし
	 */
	private void taskReboot(){
		// taskBoot stops the previous redraw timer itself, so a single timer runs.
		taskKill();
		// taskReboot is called from onResume; the other callers use taskBoot directly.
		taskBoot();
	}
	
	
	/**
	 * ONACTIVITYRESULT
	 * 
	 * @param requestCode 
	 * @param resultCode 
	 * @param data 
	 * @return なし
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. REQUEST_ENABLE_BT, from the enable-Bluetooth prompt, is
		// the only request this screen sends. Scanning starts on the instance built in the button
		// handler, so that instance must already exist.
		switch(resultCode){
			case RESULT_OK: // OKボタンを押した時
				//Bluetooth開始
				if(android.os.Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
					// The prompt's result reaches onActivityResult before onResume, and onPause
					// has already cleared Dialog while the prompt covered the screen.
					if (bluetus.chkEnableBluetooth()) {
						bluetus.startBluts();
					}
				}
				else{
					if (bluetusLE.chkEnableBluetooth()) {
						bluetusLE.startBluts();
					}
				}

				// プログレスダイアログを初期化
				if(Dialog != null){
					if(Dialog.isShowing()){
						Dialog.dismiss();
					}
				}else{
					// Dialog is normally null here because onPause ran while the enable-Bluetooth
					// prompt was in front, so a fresh ProgressDialog is built.
					Dialog = new ProgressDialog(this);
				}
				//メッセージ、非キャンセルを設定
				Dialog.setMessage(getText(R.string.bluetus_confirm));
				// The progress dialog cannot be cancelled, so it stays up until a matching packet,
				// the timeout or a lifecycle method dismisses it.
				Dialog.setCancelable(false);
				Dialog.show();
				// the check and its timeout, as the button starts them
				bluetusCheckStart();
				break;
		}
	}
	
	
	
	
	/**
	 * 予約実行タスク
	 */
	private class ExecuteReservationTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Runs on the UI thread before the request. It reuses the shared Dialog and shows "Now
		 * Loading" only if Dialog has not been cleared by onPause.
		 */
		@Override
		protected void onPreExecute() {
			//ダイアログを再作成
			if(Dialog != null){
				if(Dialog.isShowing()){
					Dialog.dismiss();
				}
				//タイトル、非キャンセルを設定
				Dialog.setMessage("Now Loading");
				Dialog.setCancelable(false);
				Dialog.show();
			}
		}

		@Override
		protected String[] doInBackground(Void... params) {
			
			// Reset first so that, when no access point is known or the server returns nothing,
			// the success test below sees null and no alert is shown.
			mymakeapp=null;
			
			//アクセスポイントが見つかった場合
			if(!TopActivity.accessPoint.equals("")){
				//Send用インスタンスを生成
				SendServer server=new SendServer(ReserveActivity.this,
						getString(R.string.xml_send_reserve), postData);
				//xml解析してResultを取得
				mymakeapp=server.getGenericXml();
			}

			// A result of "1" marks success. The alert is posted to the UI thread because
			// doInBackground runs off it; the refresh restarts in onPostExecute whatever the answer.
			if(mymakeapp != null && mymakeapp.getResult() != null && mymakeapp.getResult().equals("1")){
				//アナリティクス
				EasyTracker easyTracker=EasyTracker.getInstance(ReserveActivity.this);
				// The event uses the same category as the screen name in onResume, and the action
				// is the actionName that doReservation or doCancel set just before starting this
				// task.
				easyTracker.send(MapBuilder.createEvent(
							getString(R.string.screen_reserve) + item.getName(),
							actionName,
							null,
							null	).build());
				
				runOnUiThread(new Runnable(){
		        	public void run(){
			        	//実行した旨のアラートを表示
		        		freeAlert(executeTitle, executeMessage , getString(R.string.btn_ok));
		        	}
		        });
			}
			
			// The return value is not used; onPostExecute only dismisses the dialog and restarts
			// the refresh.
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] params) {
            // プログレスダイアログを停止
            if(Dialog != null && Dialog.isShowing()){
            	// onPostExecute runs on the UI thread after doInBackground whatever the outcome,
            	// so the refresh stopped by the button handler always resumes after a reservation
            	// call.
            	Dialog.dismiss();
            }
            // 再描画を再開
            taskBoot();
            
			super.onPostExecute(params);
		}
	}
	
	/**
	 * 予約データ取得タスク
	 */
	private class GetCurrentDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * The periodic fetch shows no progress dialog, so a refresh does not interrupt the user.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(Void... params) {
			
			// Cleared so that a skipped or failed request leaves the success test below false.
			mymakeapp=null;
			
			//アクセスポイントが見つかった場合
			if(!TopActivity.accessPoint.equals("")){
				//Send用インスタンスを生成
				SendServer server=new SendServer(ReserveActivity.this,
						getString(R.string.xml_receive_reserve), postData);
				//xml解析してResultを取得
				mymakeapp=server.getGenericXml();
			}

			// Only a reply with result "1" replaces mymakeapp_saved, so after a failure the screen
			// keeps the last good data and setView is not called. Until the first success, setView
			// has not run and the button has no click handler.
			if(mymakeapp != null && mymakeapp.getResult() != null && mymakeapp.getResult().equals("1")){
				//取得結果を保持
				mymakeapp_saved=mymakeapp;
				
				//画面の再描画を実施
				runOnUiThread(new Runnable(){
		        	public void run(){
		        			// setView touches views, so it is posted to the UI thread from this
		        			// background method.
		        			setView();
		        	}
		        });
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] params) {
			super.onPostExecute(params);
		}
		
	}
	
	/**
	 * アラート表示
	 * @param title タイトル
	 * @param message メッセージ
	 * @param btn1 ボタン
	 * @return なし
	 */
	private void freeAlert(String title, String message, String btn1){

		// A null listener on the positive button means pressing it just closes the alert.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(title)
			.setMessage(message)
			.setPositiveButton(btn1, null)
			.show();
	}
	
	/**
	 * @function bluetusReceive
	 * Bluetus受信時に呼び出される(インタフェースOnBluetusListenerの実装)
	 * @access public
	 * @param bluetoothData String型の配列	Bluetoothの受信データを入れる配列
	 */
	public void bluetusReceive(String[] bluetoothData) {
        // These four reads run on every version, so the array must hold at least 12 entries even
        // when the BLE indexes below replace them.
        String mRssi = bluetoothData[3];
        String mDate = bluetoothData[4];
        String mErrorMessage = bluetoothData[9];
        String mBluetusId = bluetoothData[11];
		//LOLLIPOP以降はBLEの受信データ配列を参照
	if(android.os.Build.VERSION.SDK_INT >= VERSION_SDK_INT_LOLLIPOP) {
        // From API 21 on, BluetusLE delivers a different layout: id at index 0, RSSI at 1, time at
        // 2 and error at 6, against 11, 3, 4 and 9 for the older scanner.
        mRssi = bluetoothData[1];
        mDate = bluetoothData[2];
        mErrorMessage = bluetoothData[6];
        mBluetusId = bluetoothData[0];
	}
        Log.d("bluetus", "RSSI:"+mRssi);
        Log.d("bluetus", "発見時刻:"+mDate);
        Log.d("bluetus", "BlutusID:"+mBluetusId);
        Log.d("bluetus", "エラー情報:"+mErrorMessage);
        Log.d("bluetus", deviceId + "でチェック");
		// deviceId and strength come from bluetusCheckInit. With strength -70, an RSSI of "-65"
		// counts as a hit and "-80" does not; a non-numeric RSSI makes Integer.parseInt throw
		// NumberFormatException. hit is only logged.
		if(mBluetusId.equals(deviceId)){
			//RSSI値が設定値以上の場合に処理
			if(Integer.parseInt(mRssi) >= strength){
				hit=hit + 1;
				Log.d("bluetus", "HIT"+hit+"回");
			}	
		}
		Log.d("bluetus", "------------------------------------------------------------");

		Log.d("mymakeapp", "ブルータスチェック中");
		//ブルータス設定が利用可能な場合
		if(mymakeapp_saved != null && mymakeapp_saved.getBluetus_params() != null){
			//指定のデバイスを受信した場合
			if(mymakeapp_saved.getBluetus_params().getBluetus_device_id().equals(mBluetusId) && Integer.parseInt(mRssi) >= strength){
				
				// The reservation dialog opens on the first packet whose id equals the saved
				// device id at or above the shop's strength, as the hit counter above counts. The
				// timeout timer, the scanner and the progress dialog are torn down first, so the
				// timeout task cannot raise its failure alert once the dialog is up.
				if(timerBluetus != null){
					//タイマーを削除
					timerBluetus.cancel();
					timerBluetus=null;
				}
				//Bluetooth機能のインスタンスに対し、Bluetooth終了を呼び出す
				if(bluetus != null){
					// The scanner is stopped, released and nulled so that onDestroy and the
					// timeout task find nothing left to stop.
					bluetus.stopBluts();
					bluetus.setDestroyBluetooth();
					bluetus=null;
				}
				//Bluetooth機能のインスタンスに対し、Bluetooth終了を呼び出す
				if(bluetusLE != null){
					bluetusLE.stopBluts();
					bluetusLE.setDestroyBluetooth();
					bluetusLE=null;
				}
				// プログレスダイアログを初期化
				if(Dialog != null && Dialog.isShowing()){
					// Only the progress dialog is dismissed here; the reservation dialog that
					// follows replaces it on screen.
					Dialog.dismiss();
				}
				
				//予約の確認ダイアログ
				doReservation();
			}//受信チェック
			
		//ブルータス設定が利用不可の場合
		}else{
			
			// With no beacon settings saved, the first packet tears down the timer, the scanner
			// and the progress dialog, and neither the reservation dialog nor an alert follows.
			if(timerBluetus != null){
				//タイマーを削除
				timerBluetus.cancel();
				timerBluetus=null;
			}
			//Bluetooth機能のインスタンスに対し、Bluetooth終了を呼び出す
			if(bluetus != null){
				bluetus.stopBluts();
				bluetus.setDestroyBluetooth();
				bluetus=null;
			}
			//Bluetooth機能のインスタンスに対し、Bluetooth終了を呼び出す
			if(bluetusLE != null){
				bluetusLE.stopBluts();
				bluetusLE.setDestroyBluetooth();
				bluetusLE=null;
			}


			// プログレスダイアログを初期化
			if(Dialog != null && Dialog.isShowing()){
				Dialog.dismiss();
			}
			
		}

	}

	/**
	 * ストップを受信
	 * 
	 */
	@Override
	public void bluetusStop() {
	}

	/**
	 * 接続チェック設定を取得
	 * 
	 */
	private void bluetusCheckInit(){
		//ブルータス設定が利用可能な場合
		if(mymakeapp_saved != null && mymakeapp_saved.getBluetus_params() != null){
			//値を取得
			deviceId = mymakeapp_saved.getBluetus_params().getBluetus_device_id();
			// These values come from the last successful fetch; Integer.parseInt throws if the
			// server sends a non-numeric strength, timeout or count. Without beacon settings the
			// fields keep their last values or the defaults "", 0, 30 and 2.
			strength = Integer.parseInt(mymakeapp_saved.getBluetus_params().getBluetus_strength());
			locationTimeout = Integer.parseInt(mymakeapp_saved.getBluetus_params().getBluetus_timeout());
			locationCheckCnt = Integer.parseInt(mymakeapp_saved.getBluetus_params().getBluetus_check_count());
			Log.i("ReserveActivity", "Bluetus初期化");
			Log.d("bluetus", "機器:"+deviceId+"でチェック、電波強度:"+strength+"、チェック回数:"+locationCheckCnt+"、タイムアウト:"+locationTimeout);
		}
	}

	
	/**
	 * 接続チェックを開始: the shop's settings and the timeout that ends the scan with the
	 * no-reception alert, as the reserve button and the Bluetooth prompt's result start it.
	 */
	private void bluetusCheckStart(){
		//Bluetuth初期化、受信チェックを呼び出す
		bluetusCheckInit();
		//タイマーの準備
		final int checkcount =  Integer.parseInt(mymakeapp_saved.getBluetus_params().getBluetus_check_count());
		// The server timeout is in seconds. With timeout "30" and check count "2", the task fires
		// at 30, 60 and 90 seconds; cnt reaches 3 > 2 on the third run, so the scan gives up after
		// (count + 1) * timeout = 90 seconds.
		long timeout = Long.parseLong(mymakeapp_saved.getBluetus_params().getBluetus_timeout()) * 1000;
		// Kept in a field so that bluetusReceive and onDestroy can cancel the pending timeout once
		// the device is found or the screen ends.
		timerBluetus = new Timer();
		//データの設定
		timerBluetus.schedule(

				// タイムアウトごとにチェック回数を数える
				new TimerTask() {
					@Override
					public void run() {
						// cnt is reset to 0 only in the button handler, before the Bluetooth
						// prompt, so the path through onActivityResult relies on that earlier
						// reset.
						cnt = cnt + 1;
						//チェック回数を超えた場合
						if (cnt > checkcount) {
							//タイマーを削除
							timerBluetus.cancel();
							// Cancelling inside run stops further firings. Because the field is
							// cleared here on the timer thread, the null check on the UI thread
							// below only finds a timer if a new check has started in between.
							timerBluetus = null;
							runOnUiThread(new Runnable() {
								public void run() {
									//タイマーを削除
									if (timerBluetus != null) {
										timerBluetus.cancel();
										timerBluetus = null;
									}
									//Bluetooth機能のインスタンスに対し、Bluetooth終了を呼び出す
									if (bluetus != null) {
										// The same teardown as a successful match: stop and
										// release whichever scanner exists, then drop the progress
										// dialog. The shop's no-reception message is then shown
										// and the refresh restarted.
										bluetus.stopBluts();
										bluetus.setDestroyBluetooth();
										bluetus = null;
									}
									if (bluetusLE != null) {
										bluetusLE.stopBluts();
										bluetusLE.setDestroyBluetooth();
										bluetusLE = null;
									}
									// プログレスダイアログを初期化
									if (Dialog != null && Dialog.isShowing()) {
										Dialog.dismiss();
									}
									//アラートの表示
									freeAlert(getString(R.string.msg_check), mymakeapp_saved.getNo_reception_bluetus_msg(), getString(R.string.btn_ok));

									//タイマーを再起動
									taskBoot();
								}
							});
						}
					}
				}
				//設定タイムアウト分の時間をミリ秒に変更
				, timeout
				//設定タイムアウト分の時間をミリ秒に変更
				, timeout
		);
	}

	/**
	 * ビュー設定
	 *
	 */
	private void setView(){
		
		//ルートレイアウト
		RelativeLayout root_parent = (RelativeLayout) findViewById(R.id.rel_root_parent);
		
		//ボックス：予約関連
		LinearLayout box1 = (LinearLayout) findViewById(R.id.box_description);
		//テキストビュー：予約関連
		TextView reserve_description = (TextView) findViewById(R.id.reserve_description);
		
		//ボックス：予約件数
		LinearLayout box2 = (LinearLayout) findViewById(R.id.box_reservation_number);
		//テキストビュー：予約件数
		TextView label_now_reservation = (TextView) findViewById(R.id.label_now_reservation);
		TextView number_reservation = (TextView) findViewById(R.id.number_reservation);
		TextView unit_reservation = (TextView) findViewById(R.id.unit_reservation);
		
		//ボックス：待ち時間
		LinearLayout box3 = (LinearLayout) findViewById(R.id.box_reservation_wait);
		//テキストビュー：待ち時間
		TextView label_wait = (TextView) findViewById(R.id.label_wait);
		TextView number_wait = (TextView) findViewById(R.id.number_wait);
		TextView unit_wait = (TextView) findViewById(R.id.unit_wait);
		
		//ボックス：受付時間
		LinearLayout box4 = (LinearLayout) findViewById(R.id.box_reservation_receive);
		//テキストビュー：受付時間
		TextView label_open_close = (TextView) findViewById(R.id.label_open_close);
		TextView open = (TextView) findViewById(R.id.open);
		TextView to_the = (TextView) findViewById(R.id.to_the);
		TextView close = (TextView) findViewById(R.id.close);
		
		//ボックス：注意事項
		LinearLayout box5 = (LinearLayout) findViewById(R.id.box_notice);
		//テキストビュー：注意事項
		TextView reserve_notice = (TextView) findViewById(R.id.reserve_notice);
		
		//ボタンレイアウト
		LinearLayout btn_wrap =(LinearLayout) findViewById(R.id.btn_wrap);
		//ボタン
		Button btn1 =(Button) findViewById(R.id.btn_reservation);


		//ボックスの高さ(画面の高さの20%)
		int boxHeight = (int)((double)filemanager.getDisplayHeight()*0.2);

		//予約関連ボックスの位置を設定
		RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, boxHeight);
		// boxHeight is 20% of the display height, so 384 pixels on a 1920-pixel display. The
		// description box sits under the title bar with a 10-pixel top margin.
		layoutparam.addRule(RelativeLayout.BELOW, R.id.title_bar);
		layoutparam.setMargins(0, 10, 0, 0);
		box1.setLayoutParams(layoutparam);

		//注意事項ボックスの位置を設定
		layoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, boxHeight);
		// The notice box is held between box_contents and the button row, and bottom gravity keeps
		// its text next to the button.
		layoutparam.addRule(RelativeLayout.BELOW, R.id.box_contents);
		layoutparam.addRule(RelativeLayout.ABOVE, R.id.btn_wrap);
		layoutparam.setMargins(0, 10, 0, 10);
		box5.setLayoutParams(layoutparam);
		box5.setGravity(Gravity.BOTTOM);
		
		
		//テーマ：メインカラーを取得
		int main_color = Color.parseColor(item.getBg_color());
		
		//テーマ：背景色を設定
		root_parent.setBackgroundColor(main_color);
		//その他の色も変更
		box1.setBackgroundColor(main_color);
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot read, so
		// the item's colours must be in a format it accepts.
		box2.setBackgroundColor(main_color);
		box3.setBackgroundColor(main_color);
		box4.setBackgroundColor(main_color);
		box5.setBackgroundColor(main_color);
		
		int txt_color = Color.parseColor(item.getColor());
		//テーマ色に変更
		reserve_description.setTextColor(txt_color);
		label_now_reservation.setTextColor(txt_color);
		unit_reservation.setTextColor(txt_color);
		
		label_wait.setTextColor(txt_color);
		unit_wait.setTextColor(txt_color);
		
		label_open_close.setTextColor(txt_color);
		to_the.setTextColor(txt_color);
		
		
		int strong_color = Color.parseColor(item.getStrong_color());
		//強調色に変更
		number_reservation.setTextColor(strong_color);
		number_wait.setTextColor(strong_color);
		
		open.setTextColor(strong_color);
		close.setTextColor(strong_color);

		reserve_notice.setTextColor(strong_color);
		
		// The button keeps white text on the emphasis colour in every status.
		btn1.setTextColor(Color.WHITE);
		btn1.setBackgroundColor(strong_color);

		//ステータスに応じた表示切替
		switch (Integer.parseInt(mymakeapp_saved.getWait_status())){
		//1:休店中
		case 1:
				
				//休店中テキストを取得・表示
				reserve_description.setText(filemanager.removeCR(mymakeapp_saved.getMsg_none()));
				
				// Closed: only the description box shows and the button row is hidden, so nothing
				// can be booked.
				box1.setVisibility(View.VISIBLE);
				box2.setVisibility(View.GONE);		
				box3.setVisibility(View.GONE);
				box4.setVisibility(View.GONE);	
				box5.setVisibility(View.GONE);
				btn_wrap.setVisibility(View.GONE);
				
				break;
		//2:予約
		case 2:
				
				//予約可能テキストを取得・表示
				reserve_description.setText(filemanager.removeCR(mymakeapp_saved.getMsg_wait()));
				
				//予約件数
				number_reservation.setText(mymakeapp_saved.getWait_group_count());
				unit_reservation.setText(getText(R.string.reservation_unit_reserve));
				
				//最大待ち時間
				number_wait.setText(mymakeapp_saved.getWait_time());
				unit_wait.setText(getText(R.string.reservation_unit_minutes));
				
				//注意事項
				reserve_notice.setText(filemanager.removeCR(mymakeapp_saved.getMsg_notice()));
				
				//ボタンのテキストを変更
				btn1.setText(getText(R.string.btn_reservation_regist));

				// Reservable: the count box shows the number of waiting groups but hides its
				// label, and the wait box shows the maximum wait.
				box1.setVisibility(View.VISIBLE);
				box2.setVisibility(View.VISIBLE);		
				label_now_reservation.setVisibility(View.GONE);		
				box3.setVisibility(View.VISIBLE);
				box4.setVisibility(View.GONE);	
				box5.setVisibility(View.VISIBLE);
				btn_wrap.setVisibility(View.VISIBLE);
				
				break;
		//予約済み
		case 3:

				//予約済みテキストを取得・表示
				label_now_reservation.setText(String.format(getString(R.string.reservation_label_now_reservation),mymakeapp_saved.getWait_group_count()));
				
				//自分の順番
				number_reservation.setText(mymakeapp_saved.getMy_turn());
				unit_reservation.setText(getText(R.string.reservation_unit_oder));
				
				//自分の待ち時間
				number_wait.setText(mymakeapp_saved.getMy_wait_time());
				unit_wait.setText(getText(R.string.reservation_unit_minutes));
				
				//注意事項
				reserve_notice.setText(filemanager.removeCR(mymakeapp_saved.getMsg_notice()));
				
				//ボタンのテキストを変更
				btn1.setText(getText(R.string.btn_reservation_cancel));

				// Already reserved: the description is hidden, the label shows the total group
				// count through the format string, and the number shows this user's own turn and
				// wait.
				box1.setVisibility(View.GONE);
				box2.setVisibility(View.VISIBLE);
				label_now_reservation.setVisibility(View.VISIBLE);		
				box3.setVisibility(View.VISIBLE);
				box4.setVisibility(View.GONE);	
				box5.setVisibility(View.VISIBLE);
				btn_wrap.setVisibility(View.VISIBLE);
				
				break;
		//案内中
		case 4:
		
				//案内中テキストを取得・表示
				reserve_description.setText(filemanager.removeCR(mymakeapp_saved.getMsg_guide()));
				//ボタンのテキストを変更
				btn1.setText(getText(R.string.btn_reservation_cancel));

				// Being served: only the description and a cancel button remain.
				box1.setVisibility(View.VISIBLE);
				box2.setVisibility(View.GONE);	
				label_now_reservation.setVisibility(View.GONE);	
				box3.setVisibility(View.GONE);
				box4.setVisibility(View.GONE);					
				box5.setVisibility(View.GONE);
				btn_wrap.setVisibility(View.VISIBLE);
				break;
		//時間外
		case 5:
				//時間外テキストを取得・表示
				reserve_description.setText(filemanager.removeCR(mymakeapp_saved.getMsg_after()));
				
				//開き時間
				open.setText(mymakeapp_saved.getOpening());
				
				//閉じる時間
				close.setText(mymakeapp_saved.getClosing());
				

				// Outside hours: the hours box shows the opening and closing times, and there is
				// no button.
				box1.setVisibility(View.VISIBLE);
				box2.setVisibility(View.GONE);	
				label_now_reservation.setVisibility(View.GONE);	
				box3.setVisibility(View.GONE);
				box4.setVisibility(View.VISIBLE);					
				box5.setVisibility(View.GONE);
				btn_wrap.setVisibility(View.GONE);
				
				break;
		}

		
		// A new listener replaces the previous one on every successful refresh. It reads the
		// status again at click time rather than using the value drawn here.
		btn1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Stopping the refresh keeps mymakeapp_saved and the layout still while the user
				// is in a dialog; the dialogs and ExecuteReservationTask call taskBoot when they
				// finish.
				taskKill();
				// Only statuses 2, 3 and 4 act, matching the states in which setView shows the
				// button row.
				switch (Integer.parseInt(mymakeapp_saved.getWait_status())){
				case 2:
					//予約の場合・ブルータス設定が利用可能な場合
					if(mymakeapp_saved.getIs_bluetus() != null && mymakeapp_saved.getIs_bluetus().equals("1")){
						//Bluetooth機能のインスタンスを生成。（Bluetooth機能利用の為にアクティビティを渡します。）
						if(android.os.Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
							// A new scanner is built on every press; cnt and hit are cleared so
							// the timeout count and the hit log start from zero for this check.
							bluetus = new Bluetus(ReserveActivity.this, getString(R.string.bluetus_key));

							//機器接近チェックの開始
								cnt = 0;
								hit = 0;

							//Bluetoothが使えない場合は何もしない
							if(!bluetus.chkSupportBluetooth()){
							}else
							//Bluetoothが使用可能か確認
							if (bluetus.chkEnableBluetooth()) {
								//Bluetooth開始
								bluetus.startBluts();

								// プログレスダイアログを初期化
								if (Dialog != null) {
									if (Dialog.isShowing()) {
										Dialog.dismiss();
									}
								} else {
									Dialog = new ProgressDialog(ReserveActivity.this);
								}
								//メッセージ、非キャンセルを設定
								Dialog.setMessage(getText(R.string.bluetus_confirm));
								Dialog.setCancelable(false);
								Dialog.show();

								//Bluetuth初期化、受信チェックとタイムアウトを開始する
								bluetusCheckStart();
								//Bluetoothが無効の場合
							} else {
								//Bluetoothの許可を出すダイアログを表示
								Intent requestBtOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								//アクティビティを呼び出す
								startActivityForResult(requestBtOn, BluetusLE.REQUEST_ENABLE_BT);
							}
						}
						else{
							// The API 21+ branch repeats the steps above with BluetusLE. Both
							// branches request with BluetusLE.REQUEST_ENABLE_BT, so
							// onActivityResult sees one request code.
							bluetusLE = new BluetusLE(ReserveActivity.this, getString(R.string.bluetus_key));

							//機器接近チェックの開始
							cnt = 0;
							hit = 0;

							//Bluetoothが使えない場合は何もしない
							if(!bluetusLE.chkSupportBluetooth()){
							}else
							//Bluetoothが使用可能か確認
							if (bluetusLE.chkEnableBluetooth()) {
								//Bluetooth開始
								bluetusLE.startBluts();

								// プログレスダイアログを初期化
								if (Dialog != null) {
									if (Dialog.isShowing()) {
										Dialog.dismiss();
									}
								} else {
									Dialog = new ProgressDialog(ReserveActivity.this);
								}
								//メッセージ、非キャンセルを設定
								Dialog.setMessage(getText(R.string.bluetus_confirm));
								Dialog.setCancelable(false);
								Dialog.show();

								//Bluetuth初期化、受信チェックとタイムアウトを開始する
								bluetusCheckStart();
								//Bluetoothが無効の場合
							} else {
								//Bluetoothの許可を出すダイアログを表示
								Intent requestBtOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								//アクティビティを呼び出す
								startActivityForResult(requestBtOn, BluetusLE.REQUEST_ENABLE_BT);
							}
						}
						
						
					//予約実行用のアラート
					}else{
						// When the shop does not ask for a beacon check, the reservation dialog
						// opens straight away.
						doReservation();
					}
					break;
				// Reserved and being-served both lead to the cancel confirmation.
				case 3:
				case 4:
					//予約キャンセルのアラート
					doCancel();
					break;
				}
			}
		});
	}
	
	
	/**
	 * 予約確認ダイアログ
	 * 
	 */
	private void doReservation(){
		
		// レイアウトファイルからレイアウトを呼び出す
        LayoutInflater laInflater=LayoutInflater.from(this);
        final View dialogView =(View)laInflater.inflate(R.layout.dialog_reservation, (ViewGroup)findViewById(R.id.dialog_reservation_top));

        LinearLayout box_b =(LinearLayout)dialogView.findViewById(R.id.box_background);
        TextView label_name = (TextView)dialogView.findViewById(R.id.label_name);
        TextView label_count = (TextView)dialogView.findViewById(R.id.label_count);
        TextView unit_reservation = (TextView)dialogView.findViewById(R.id.unit_reservation);

        Button btn_cancel = (Button)dialogView.findViewById(R.id.btn_cancel);
        Button btn_set = (Button)dialogView.findViewById(R.id.btn_set);
        // Declared final so the party-size chooser's Set button can update it from its inner
        // listener.
        final TextView number_reservation = (TextView) dialogView.findViewById(R.id.number_reservation);

        final EditText edit_name = (EditText)dialogView.findViewById(R.id.edit_name);
        ImageButton open_dialog = (ImageButton)dialogView.findViewById(R.id.open_dialog);


        //テーマから色を取得
		box_b.setBackgroundColor(Color.parseColor(item.getBg_color()));
		btn_cancel.setBackgroundColor(Color.parseColor(item.getColor()));
		btn_set.setBackgroundColor(Color.parseColor(item.getStrong_color()));
		label_name.setTextColor(Color.parseColor(item.getColor()));
		label_count.setTextColor(Color.parseColor(item.getColor()));
		unit_reservation.setTextColor(Color.parseColor(item.getColor()));
		number_reservation.setTextColor(Color.parseColor(item.getStrong_color()));
		btn_cancel.setTextColor(Color.WHITE);
		btn_set.setTextColor(Color.WHITE);

        // selected is a field, so the party size chosen last on this screen carries over. It is
        // 0-based: selected 2 shows "3".
        number_reservation.setText(String.valueOf(selected + 1));
        
        //ファイルが存在していれば設定する
        if(filemanager.fileExists(getString(R.string.reservation_def_name))){
        	// The name is restored from the first line of the file that the Set button writes, so
        	// a returning user need not type it again.
        	edit_name.setText(filemanager.getStringToText(getString(R.string.reservation_def_name)).get(0));
        }
        
		// Kept in a final local so that the Yes confirmation and the cancel button can close this
		// input dialog.
		final AlertDialog alert = new AlertDialog.Builder(ReserveActivity.this)
		    .setView(dialogView)
		    .show();

		//人数選択ダイアログを表示
		open_dialog.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View arg0) {
    			
    			// The server's possible count n gives choices "1" to n; for n = 4 the list is "1",
    			// "2", "3", "4", and a tap on index 2 means a party of 3.
    			int n=Integer.parseInt(mymakeapp_saved.getPossible_count());
    			
    			String[] str_li = new String[n];

    			for(int i = 0; i < n;i++){
    				str_li[i] = String.valueOf(i+1);
    			}

				new AlertDialog.Builder(ReserveActivity.this)

				// 人数の選択肢を設定します
			    .setSingleChoiceItems(str_li,
			    		selected, 
			    		new DialogInterface.OnClickListener() {
			    			// selected changes on every tap, before Set or Cancel is pressed; only
			    			// Set copies it into the number shown in the input dialog.
			    			public void onClick(DialogInterface dialog, int which) {
			    				//選択した値を保持
			    				selected = which; 
			    			}
			    		}
			    	)
			    .setPositiveButton(getText(R.string.btn_set), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		//選択した人数を表示
			    		number_reservation.setText(String.valueOf(selected + 1));
			    	}
			    })
			    .setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		//何もしない
			    	}
			    })

			    .show();
    		}
    	});

		//ボタン押下時の処理
		btn_set.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View arg0) {
    			// These look up the same views that the final locals above hold, from the same
    			// dialogView.
    			EditText edit_name = (EditText)dialogView.findViewById(R.id.edit_name);
    		    TextView number_reservation = (TextView)dialogView.findViewById(R.id.number_reservation);
    		    // An empty name shows an error and restarts the refresh, while the input dialog
    		    // stays open for a correction.
    		    if (edit_name.getText().toString().equals("")){
    		    	freeAlert(getString(R.string.reservation_title_name),getString(R.string.reservation_err_name_must),getString(R.string.btn_close));
    		    	taskBoot();
    		    	return;
    		    };
    		    
    		    //20文字を超える場合はだめ
    		    if (edit_name.getText().toString().length() > 20){
    		    	freeAlert(getString(R.string.reservation_title_name),getString(R.string.reservation_err_name_length),getString(R.string.btn_close));
    		    	taskBoot();
    		    	return;
    		    };
    		    
    		    //名前の保持
    		    filemanager.setStringToText(edit_name.getText().toString(),getString(R.string.reservation_def_name));
    		    
    			new AlertDialog.Builder(ReserveActivity.this)

    			// アラートダイアログのタイトルを設定します
    		    .setTitle(getText(R.string.reservation_title_reserve))
    		    .setMessage(getText(R.string.reservation_msg_reserve))
    		    .setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int whichButton) {
    		    		// Yesが押された場合に新規作成
        				postData.put("e", "1");
        				postData.put("f", edit_name.getText().toString());
        				postData.put("g", number_reservation.getText().toString());
        				actionName = getString(R.string.action_regist_reserve);
        				executeTitle=getString(R.string.reservation_title_reserve);
        				executeMessage=getString(R.string.reservation_msg_reserved);
        				//予約実行
        				new ExecuteReservationTask().execute();
        				// The input dialog closes only after Yes; No on the confirmation leaves it
        				// open and starts no task.
        				alert.dismiss();
    		    	}
    		    })
    		    .setNegativeButton(getText(R.string.btn_no), null)
    		    .show();
    		}
    	});
		
		//ボタン押下時の処理
		btn_cancel.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View arg0) {
    			// Cancelling the input dialog restarts the refresh that the button handler
    			// stopped.
    			alert.dismiss();
    			taskBoot();
    		}
    	});

	}
	
	/**
	 * 予約キャンセル実行
	 * 
	 */
	private void doCancel(){
		
		new AlertDialog.Builder(ReserveActivity.this)

		// アラートダイアログのタイトルを設定します
	    .setTitle(getText(R.string.reservation_title_cancel))
	    .setMessage(getText(R.string.reservation_msg_cancel))
	    .setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		// Yesが押された場合にキャンセル
				postData.put("e", "2");
				// A cancellation carries no name or party size, so f and g are overwritten with
				// empty strings and earlier values are not sent again.
				postData.put("f", "");
				postData.put("g", "");
				actionName = getString(R.string.action_cancel_reserve);
				executeTitle=getString(R.string.reservation_title_cancel);
				executeMessage=getString(R.string.reservation_msg_canceled);
				//予約キャンセル実行
				new ExecuteReservationTask().execute();
	    	}
	    })
	    .setNegativeButton(getText(R.string.btn_no), new DialogInterface.OnClickListener(){

			// Declining restarts the refresh stopped by the button handler. Accepting leaves that
			// restart to ExecuteReservationTask when the server has answered.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 再描画を再開
				taskBoot();
			}
	    	
	    })
	    .show();

	}
}
