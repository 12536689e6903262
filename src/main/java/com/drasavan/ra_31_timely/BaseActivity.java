/*
 * Identifies the device and registers a push registration ID with the app server, sharing results
 * through static fields that every subclass sees. sendRegistrationIdToAppServer fills postData
 * from resources, registrationId, preRegistrationId, the stored member code and deviceId, then
 * starts RegistIDTask. That task's background thread resolves TopActivity.accessPoint when it is
 * empty, posts postData if the device is connected, and records OK or NG in a file. Device ID
 * lookup goes through getDeviceId_2, which may ask for READ_PHONE_STATE;
 * onRequestPermissionsResult then finishes the lookup. Cookie syncing runs only between onResume
 * and onPause.
 */
package com.drasavan.ra_31_timely;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.drasavan.ra_31_timely.xmlclass.Members;
import com.drasavan.ra_31_timely.xmlclass.MyMakeApp;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ベースとなるActivityクラスです。
 * デバイスIDの取得やプッシュ通知用の登録IDのサーバー登録などを行います。
 */
public class BaseActivity extends FragmentActivity{
	static public String deviceId = "";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	protected static String registrationId = "";
	protected static String preRegistrationId = "";
	protected static String memberInfoExists = "0";
	protected static final String MEMBER_INFO_NOT_EXISTS = "0";
	protected static final String MEMBER_INFO_EXISTS = "1";
	public static String introduceCode = "";
	protected static boolean useIntroduction = false;
	/**
	 * Built per instance and reused: each sendRegistrationIdToAppServer call overwrites the same
	 * keys, and "g" keeps an earlier value if no member code is found this time.
	 */
	private HashMap<String, String> postData = new HashMap<String, String>();
	private HashMap<String,String> postDataSub = new HashMap<String,String>();
	
	/** イントロ表示の状態 */
	protected static int introduceMode;
	/** イントロ初期 */
	protected static final int INTRODUCE_MODE_INIT = 0;
	/** イントロ表示:二度目以降 */
	protected static final int INTRODUCE_MODE_AFTER = 1;
	/** イントロ表示:使用済み */
	protected static final int INTRODUCE_MODE_USED = 2;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static Context context;
	public static boolean isRegistSuccess = false;
	public static boolean fromTopActivity = false;
	public static List<HttpCookie> cookies;
	
	public static int retry = 0;
	private static final int RETRY_MAX = 5;
	
	//許諾用のID
    //電話情報の許諾ID
    public final static int PERMISSION_READ_PHONE_STATE = 0;

    //位置情報の許諾ID
    public final static int PERMISSION_ACCESS_FINE_LOCATION = 1;
    
	//ストレージ情報の許諾ID
    //外部ストレージ
    public final static int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    
    public final static int PERMISSION_ACCESS_COARSE_LOCATION = 3;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopSync in onPause, so cookies are synced only while this activity is in
		// the foreground.
		CookieSyncManager.getInstance().startSync();
	}
	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		FileManager fileManager = new FileManager(getApplicationContext());
		switch(requestCode) {
			case PERMISSION_READ_PHONE_STATE:
				// grantResults can be empty when the request is interrupted, so its length is
				// checked before the first entry is read.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getDeviceIdProcess();
			    } else {
					// When the permission is denied, the hardware serial is used instead, and it
					// is saved only when it is non-empty.
					deviceId = android.os.Build.SERIAL;
					if (null != deviceId && !deviceId.equals("")) {
						fileManager.setStringToText(deviceId,getString(R.string.save_device_id));
					}
			    }
				break;
		}
	}

	/**
	 * デバイスIDを取得します。
	 */
	public void getDeviceId_2() {
		// Runtime permissions exist from API 23; on older versions READ_PHONE_STATE is granted at
		// install time, so the lookup runs directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int permission=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
			if (permission == PackageManager.PERMISSION_GRANTED) {
				getDeviceIdProcess();
			} else {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
					// The answer arrives asynchronously in onRequestPermissionsResult, so deviceId
					// is not updated when this method returns.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},PERMISSION_READ_PHONE_STATE);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},PERMISSION_READ_PHONE_STATE);
				}
			}
		} else {
			getDeviceIdProcess();
		}
	}

	private void getDeviceIdProcess() {
		FileManager fileManager = new FileManager(getApplicationContext());
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		// This method is also reached on pre-23 devices and from the permission callback; without
		// the permission, deviceId keeps its previous value before the fallback below.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			deviceId = tm.getDeviceId();
		}
		// The telephony ID can be null, for example on a device without a phone radio, so the
		// serial is the fallback.
		if (null == deviceId || deviceId.equals("")) {
			deviceId = android.os.Build.SERIAL;
		}
		if (null != deviceId && !deviceId.equals("")) {
			fileManager.setStringToText(deviceId,getString(R.string.save_device_id));
		}
	}
	

	/**
	 * 登録したキーの取得
	 * @return 保存されている登録ID。無い場合は空文字
	 */
	protected String getRegistrationId() {
		// Returns the first line of the saved file, or "" when the file is missing, unreadable
		// (null) or empty.
		FileManager fileManager = new FileManager(getApplicationContext());
		ArrayList<String> tmp;
		String epcstr = "";
		if (fileManager.fileExists(getApplicationContext().getString(R.string.save_registration_id))) {
			tmp = fileManager.getStringToText(getString(R.string.save_registration_id));
			if (null != tmp && tmp.size() > 0) {
				epcstr = tmp.get(0);
			}
		}
		return epcstr;
	}
	/**
	 * 登録したキーの保存
	 */
	private void setRegistrationId() {
		FileManager fileManager = new FileManager(getApplicationContext());
		// A null ID is not written, which leaves the previously saved ID in place.
		if (null != registrationId) {
			fileManager.setStringToText(
					registrationId,getApplicationContext().getString(R.string.save_registration_id));
		}
	}
	
	/**
	 * IDをアプリサーバー上に登録
	 */
	protected void sendRegistrationIdToAppServer() {
		postData.put("a", getString(R.string.a));
		postData.put("b", getString(R.string.b));
		postData.put("c", "a");
		postData.put("d", getString(R.string.push_regist_type));

		//登録ID
		postData.put("e", registrationId);
		//前回の登録ID
		postData.put("f", preRegistrationId);
		
		try {
			Members member = (new XmlManager("Members")).deserializeMembers();
			if (null != member) {
				if (null != member.getCd()) {
					postData.put("g", member.getCd());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the permission dialog is shown, the lookup finishes later, so "h" gets whatever
		// deviceId holds now, which may be "" on a first launch.
		getDeviceId_2();
		postData.put("h", deviceId);


		// The network work runs off the main thread, so this method returns before the server
		// replies.
		new RegistIDTask().execute();
	}
	
	private class RegistIDTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			registRegistrationID();
			return null;
		}
	}
	
	/**
	 * Runs on the RegistIDTask background thread. It first resolves the shared server access point
	 * if no earlier call has set it, then sends postData.
	 */
	private void registRegistrationID() {
		FileManager fileManager = new FileManager(getApplicationContext());
		if (null == TopActivity.accessPoint || TopActivity.accessPoint.equals("")) {
			String url = getString(R.string.get_url);
			postDataSub.put("a", getString(R.string.a));
			postDataSub.put("b", getString(R.string.b));
			if (null != fileManager.getStringToText(getString(R.string.c))) {
				postDataSub.put("c", fileManager.getStringToText(getString(R.string.c)).get(0));
			}
			String b = "";
			// The app_started marker file is created here, so "d" is "a" only on the call that
			// creates it and "" while the file exists.
			if (!fileManager.fileExists(getString(R.string.app_started))) {
				fileManager.setStringToText("started", getString(R.string.app_started));
				b = "a";
			}
			postDataSub.put("d", b);

			String c = "";
			if (fileManager.fileExists(getString(R.string.geo_member_code))) {
				c = fileManager.getStringToText(getString(R.string.geo_member_code)).get(0);
			}
			postDataSub.put("e", c);
			postDataSub.put("f", "1");

			// Stored in a static field of TopActivity, so later calls skip this block while the
			// field is non-empty.
			TopActivity.accessPoint = new SendServer(this,url,postDataSub).getAccessPoint();
		}
		
		
		//接続状態の場合のみサーバーへ登録IDを送信
		if(fileManager.isConnect()) {
		
			MyMakeApp make = new SendServer(
					getApplicationContext(),
					getString(R.string.xml_send_push),
					postData).getGenericXml();

			if(null != make && null != make.getResult()){
				// A result of "0" means the ID was accepted: it is saved and becomes
				// preRegistrationId, so the next send reports it as the previous ID in "f". Any
				// other result, a null response or no connection is recorded as NG.
				if (make.getResult().equals("0")) {
					setRegistrationId();
					preRegistrationId = registrationId;
					setRegistStatus(true);
				} else {
					setRegistStatus(false);
				}
			} else {
				setRegistStatus(false);
			}
		} else {
			setRegistStatus(false);
		}
	}
	
	/**
	 * Writes "OK" or "NG" to the save_registration_success file through the application context,
	 * so the status outlives this activity.
	 */
	private void setRegistStatus(boolean success) {
		FileManager fileManager = new FileManager(RepeatAppApplication.getContext());
		fileManager.setStringToText(success ? "OK" : "NG", getString(R.string.save_registration_success));

	}
}
