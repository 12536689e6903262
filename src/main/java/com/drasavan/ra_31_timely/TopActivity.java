/*
 * Runs the app's home screen: it posts a set of stored parameters to the server, receives the app
 * definition as a MyMakeApp and draws a menu from it in one of three layouts. When no usable
 * definition arrives, it falls back to a locally saved copy. onCreate fills postData from small
 * text files kept by FileManager and starts BackgroundTask. That task fetches through getMymakeapp
 * on a worker thread, then calls setPostprocessing on the UI thread. setPostprocessing builds the
 * menu, reconciles the stored member with the server's, and schedules or removes the location and
 * geofence jobs. Taps on tiles and carousel pages resolve an Items entry, and setIntent maps its
 * numeric type to a screen. Member data lives in public static fields shared with other screens
 * and is saved through XmlManager.
 */
package com.drasavan.ra_31_timely;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.firebase.iid.FirebaseInstanceId;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.drasavan.ra_31_timely.fcm.FcmMessagingService;
import com.drasavan.ra_31_timely.screens.CommunityActivity;
import com.drasavan.ra_31_timely.screens.CouponActivity;
import com.drasavan.ra_31_timely.screens.DetailActivity;
import com.drasavan.ra_31_timely.screens.EMailActivity;
import com.drasavan.ra_31_timely.screens.GalleryActivity;
import com.drasavan.ra_31_timely.screens.IntroduceDialogFragment;
import com.drasavan.ra_31_timely.screens.ListViewActivity;
import com.drasavan.ra_31_timely.screens.LotteryCouponActivity;
import com.drasavan.ra_31_timely.screens.MapsV2Activity;
import com.drasavan.ra_31_timely.screens.MemberActivity;
import com.drasavan.ra_31_timely.screens.MovieActivity;
import com.drasavan.ra_31_timely.screens.PointActivity;
import com.drasavan.ra_31_timely.screens.PrActivity;
import com.drasavan.ra_31_timely.screens.PrivacyPolicyActivity;
import com.drasavan.ra_31_timely.screens.ReserveActivity;
import com.drasavan.ra_31_timely.screens.ReserveMapActivity;
import com.drasavan.ra_31_timely.screens.ScheduleActivity;
import com.drasavan.ra_31_timely.screens.TelephoneActivity;
import com.drasavan.ra_31_timely.screens.WebViewActivity;
import com.drasavan.ra_31_timely.services.GeofencingSettingJobService;
import com.drasavan.ra_31_timely.services.LocationInformationJobService;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.MapDetail;
import com.drasavan.ra_31_timely.xmlclass.MapSubs;
import com.drasavan.ra_31_timely.xmlclass.MemberIntroduction;
import com.drasavan.ra_31_timely.xmlclass.MemberOption;
import com.drasavan.ra_31_timely.xmlclass.MemberParseSegment;
import com.drasavan.ra_31_timely.xmlclass.MemberType;
import com.drasavan.ra_31_timely.xmlclass.Members;
import com.drasavan.ra_31_timely.xmlclass.MyMakeApp;
import com.drasavan.ra_31_timely.xmlclass.Sections;
import com.drasavan.ra_31_timely.xmlclass.TopData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Runnable side is the PDF download body started from createDialogPDF. The
 * View.OnClickListener side handles every menu tile built by the three setViewMenuType methods.
 */
public final class TopActivity extends BaseActivity implements View.OnClickListener, Runnable, OnCustomScrollListener {

	/**
	 * Returns false for every type passed in, whatever the caller asks.
	 */
	@Override
	public boolean canScroll(int type) {
		return false;
	}
	
	/**
	 * Caps the image loader's disk cache at this many files.
	 */
	public static final int FILE_COUNT = 100;
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, passed to the image loader as its disk cache size
	 * limit.
	 */
	public static final int DISC_CACHE = 50 * 1024 * 1024;
	/**
	 * One MiB, used as a unit: onCreate multiplies it by the memory class in megabytes and divides
	 * by 8 to size the memory cache.
	 */
	public static final int MEMORY_CACHE = 1 * 1024 * 1024;
	
	private static final int GEOFENCE_EXPIRATION_IN_HOURS = 12;
	/**
	 * 12 * 60 * 60 = 43,200 seconds; this is the upper end of the geofencing job's execution
	 * window.
	 */
	private static final int GEOFENCE_EXPIRATION_IN_SECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60;
	/**
	 * Created in onCreate after the refresh listener is registered. That order is fine because the
	 * listener only runs after a pull, by which time onCreate has finished. Several dialog
	 * callbacks recreate it if it is null.
	 */
	private FileManager filemanager;
	private MyMakeApp xmlTags;
	/**
	 * Parameters sent with every definition request. onCreate fills keys a to f, and a pull
	 * refresh rereads c and e from their files before sending.
	 */
	private HashMap<String, String> postData = new HashMap<String, String>();
	private HashMap<String, String> postItem = new HashMap<String, String>();
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * The access-point request URL, read from resources once in onCreate and reused by both
	 * loading tasks.
	 */
	private String sendurl;
	/**
	 * Folder for the downloaded PDF. The OK button in createDialogPDF sets it before the download
	 * thread starts, and both run() and handler read it afterwards.
	 */
	private File sdDir;
	/**
	 * URL that run() downloads; createDialogPDF stores it just before the thread starts.
	 */
	private String pdf_url;
	/**
	 * A PDF URL held while the storage permission request is pending on API 23. The permission
	 * callback reopens the download dialog with it. setIntent clears it on every PDF tap.
	 */
	private String pdf_url_sub;
	private DialogFragment introduceDialog;
	private final int LISTMARGIN = 20;
	/**
	 * The row chosen in the popup setting dialog: 0 for ON, 1 for OFF. It is a field because the
	 * choice listener and the OK listener both need it.
	 */
	private int selectItem;
	/**
	 * Tap detector shared by the three carousel touch listeners. A press and release with little
	 * movement lifts it to 1.5 or more. onResume resets it so a half-counted gesture does not
	 * carry over.
	 */
	private float state = 0;
	/**
	 * One progress dialog reused for the initial load, pull refresh and PDF download. Every show
	 * is preceded by a dismiss check so it is never shown twice.
	 */
	private ProgressDialog Dialog;
    /**
     * The static fields below are shared with other screens. The definition and member objects are
     * replaced in getMymakeapp and setPostprocessing, and onDestroy clears most of the member
     * ones.
     */
    public static MyMakeApp mymakeapp;
    public static Members member;
    public static MemberOption member_option;
    public static MemberType member_type;
    public static MemberIntroduction member_introduction;
    public static MemberParseSegment member_parse_segment;
    /**
     * Result of the first server request in getMymakeapp. When it is null or empty, the XML
     * definition is not requested at all.
     */
    public static String accessPoint;
    /**
     * True when getMymakeapp did not get a definition with items from the server and tried the
     * saved copy instead. It blocks the member reset and triggers the offline dialog.
     */
    public static boolean offLine;
	/**
	 * Daemon timer that pages the carousel. timerStop cancels it and sets it to null so the next
	 * timerStart builds a fresh one.
	 */
	private Timer timer = null;
	/**
	 * Created on the UI thread in timerStart. The timer thread posts page changes through it,
	 * because the ViewPager may only be changed on the UI thread.
	 */
	private Handler mainThread = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(Dialog.isShowing()){
				Dialog.dismiss();
			}
			if ( msg.arg1 == 1 ) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The file URI is the download folder plus the configured PDF name, the same path
				// run() passed to getPDFFile.
				intent.setDataAndType(Uri.parse("file://" + sdDir + "/" + getString(R.string.pdf_name)), "application/pdf");
				startActivity(intent);

			} else {
				createDialogNotConnect();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		Dialog = new ProgressDialog(this);
		sendurl = getString(R.string.get_url);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.wrap);
		mPullRefreshScrollView.setBackgroundColor(Color.BLACK);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull refresh shows the loading dialog and runs GetDataTask. The c and e values
				// are reread from their files so the request carries what is stored now, not what
				// was stored at launch.
				if(Dialog.isShowing()){
					Dialog.dismiss();
				}
				Dialog.setMessage("Now Loading");
				Dialog.setCancelable(false);
				Dialog.show();
				if ( filemanager.getStringToText(getString(R.string.c)) != null ) {
					postData.put("c", filemanager.getStringToText(getString(R.string.c)).get(0));
				}
				if ( filemanager.fileExists(getString(R.string.geo_member_code)) ) {
					postData.put("e", filemanager.getStringToText(getString(R.string.geo_member_code)).get(0));
				}
				new GetDataTask().execute(sendurl);				
			}
		});
		filemanager = new FileManager(this);
		XmlManager.activity = this;		
		postData.put("a", getString(R.string.a));
		postData.put("b", getString(R.string.b));
		if ( filemanager.getStringToText(getString(R.string.c)) != null ) {
			postData.put("c", filemanager.getStringToText(getString(R.string.c)).get(0));
		}
		// d is "a" only on the very first launch. Writing the started file here makes every later
		// launch send an empty string instead.
		String d = "";
		if ( !filemanager.fileExists(getString(R.string.app_started)) ) {
			filemanager.setStringToText("started", getString(R.string.app_started));
			d = "a";
		}
		postData.put("d", d);
		String e = "";
		if ( filemanager.fileExists(getString(R.string.geo_member_code)) ) {
			e = filemanager.getStringToText(getString(R.string.geo_member_code)).get(0);
		}
		postData.put("e", e);
		postData.put("f", "1");
		// Introduction data is stored as "mode@code". For example "2@X1" gives mode 2 and code
		// "X1". The default written below, INTRODUCE_MODE_INIT + "@" with an empty code, splits to
		// a single element because split drops trailing empty strings, so the code reads back as
		// "". A non-numeric mode makes parseInt throw.
		if ( filemanager.fileExists(getString(R.string.introduce_data)) ) {
			String[] introduce_data = filemanager.getStringToText(getString(R.string.introduce_data)).get(0).split("@");
			introduceMode = introduce_data.length >= 1 ? Integer.parseInt(introduce_data[0]) : INTRODUCE_MODE_INIT;
			introduceCode = introduce_data.length == 2 ? introduce_data[1] : "";
		} else {
			introduceMode = INTRODUCE_MODE_INIT;
			introduceCode = "";
			filemanager.setStringToText(introduceMode + "@" + introduceCode, getString(R.string.introduce_data));
		}
		// A missing file, or a file whose first line is null or empty, counts as
		// MEMBER_INFO_NOT_EXISTS. The missing case also writes that value so the file exists from
		// now on.
		if ( filemanager.fileExists(getString(R.string.member_info_exist)) ) {
			String mie = filemanager.getStringToText(getString(R.string.member_info_exist)).get(0);
			memberInfoExists = mie == null || mie.equals("") ? MEMBER_INFO_NOT_EXISTS : mie;
		} else {
			memberInfoExists = MEMBER_INFO_NOT_EXISTS;
			filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
		}
		// BackgroundTask shows the progress dialog, fetches, and then lays out the screen.
		// Everything that reads mymakeapp on the UI thread runs from its onPostExecute.
		new BackgroundTask().execute(sendurl);
		getDeviceId_2();
		
		// ImageLoader is a process-wide singleton. It is initialised here on a background thread,
		// separately from the definition download.
		new Thread(new Runnable() {				
			@Override
			public void run() {
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		        .delayBeforeLoading(0)
		    	.cacheInMemory(true)
		    	.cacheOnDisk(true)
		    	.imageScaleType(ImageScaleType.EXACTLY)
		    	.bitmapConfig(Bitmap.Config.ARGB_8888)
		    	.build();
				int memoryCacheSize;
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				memoryCacheSize = activityManager.getMemoryClass();
				 
				// The memory class is the heap limit in megabytes. For example 64 * 1,048,576 / 8
				// = 8,388,608 bytes, so the LRU cache gets one eighth of the heap.
				int memoryClass = memoryCacheSize * MEMORY_CACHE / 8;
				File  cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
						.memoryCache(new LruMemoryCache(memoryClass))
						.memoryCacheSize(memoryClass)
						.diskCache(new UnlimitedDiskCache(cacheDir))
						.diskCacheSize(DISC_CACHE)
						.diskCacheFileCount(FILE_COUNT)
						.defaultDisplayImageOptions(defaultOptions)
						.build();					 
				ImageLoader.getInstance().init(config);
				
			}
		}).start();

	}
	
	/**
	 * Runs each time the screen resumes, on a new thread. It first reads the saved registration
	 * result; only a file whose first line is exactly "OK" counts as success. It stops early when
	 * the token is null or empty, or when registration already succeeded. Otherwise it reads the
	 * previous id and sends the token to the app server through the inherited helpers. Any
	 * exception is printed and swallowed.
	 */
	private void sendRegistlationId() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					isRegistSuccess = false;
					if ( filemanager.fileExists(getString(R.string.save_registration_success)) ) {
						String registSuccess = filemanager.getStringToText(getString(R.string.save_registration_success)).get(0);
						if ( registSuccess == null || registSuccess.equals("") ) {
							isRegistSuccess = false;
						} else {
							isRegistSuccess = registSuccess.equals("OK");
						}
					}
					// getToken returns null while a token has not yet been generated, which is why
					// the null return below simply waits for a later resume.
					registrationId = FirebaseInstanceId.getInstance().getToken();
					if ( registrationId == null ) { 
						return; 
					} else if ( registrationId.equals("") ) {
						return;
					}
					if ( isRegistSuccess ) { return; }
					preRegistrationId = getRegistrationId();
					sendRegistrationIdToAppServer();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				
			}
		}).start();	
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		
		switch (requestCode) {
			// Location is asked from setPostprocessing; storage for the PDF download
			// on API 23. An empty grant array from a cancelled request counts as denied.
			case PERMISSION_ACCESS_FINE_LOCATION: {
				// A grant opens the consent dialog, which writes OK or NG into the geo_is_use
				// file. Until that choice is made, the flag stays unset.
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					createDialogLocationService();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getText(R.string.msg_gps_permission))
	               		   .setPositiveButton(getText(R.string.btn_close), new DialogInterface.OnClickListener() {
	               			public void onClick(DialogInterface dialog, int id) {
	               				// A refusal of the permission is stored as NG so setPostprocessing
	               				// does not ask again. Any running location updates and geofences
	               				// are stopped at once.
	               				if ( filemanager == null ) {
	               					filemanager = new FileManager(getApplicationContext());
	               				}
	               				filemanager.setStringToText("NG", getString(R.string.geo_is_use));
	               				LocationInformationJobService.removeLocationUpdates();
	               				GeofencingSettingJobService.removeGeofences(null);
	               			}
	               		   }).show();					
				}
				return;
				}
			case PERMISSION_WRITE_EXTERNAL_STORAGE: {
				// Resumes the PDF offer that setIntent parked in pdf_url_sub while the permission
				// was being asked.
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					if ( pdf_url_sub != null && !pdf_url_sub.equals("") ) { createDialogPDF(pdf_url_sub); }					
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getText(R.string.msg_pdf_permission))
	               		   .setPositiveButton(getText(R.string.btn_close), null).show();					
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// BackgroundTask hides the home view while jumping to a push or geofence target. It is
		// shown again only once both pending messages have been cleared.
		if ( GeofenceReceiver.parseMsg == null && FcmMessagingService.parseMsg == null && mPullRefreshScrollView.getVisibility() == View.GONE ) {
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
		}
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", getString(R.string.screen_top));
		easyTracker.send(MapBuilder.createAppView().build());
		state = 0;
		// Geofencing needs a member with an id and a geofence list in the definition. Without
		// both, or when the stored choice is anything but "OK", all location work is stopped.
		if ( member != null && member.getId() != null && mymakeapp != null && mymakeapp.getGeofencing_list() != null ) {
			if ( filemanager == null ) {
				filemanager = new FileManager(this);
			}
			String geo_is_use = null;
			if ( filemanager.fileExists(getString(R.string.geo_is_use)) ) {
				geo_is_use = filemanager.getStringToText(getString(R.string.geo_is_use)).get(0);
			}
			if ( geo_is_use != null && geo_is_use.equals("OK") ) {
				setGeofencingProcess();
			} else {
				LocationInformationJobService.removeLocationUpdates();
				GeofencingSettingJobService.removeGeofences(null);
			}
		} else {
			LocationInformationJobService.removeLocationUpdates();
			GeofencingSettingJobService.removeGeofences(null);
		}
		sendRegistlationId();
		
	}
	
	/**
	 * Rewrites the member code, geofence list and access point files before scheduling, so the
	 * three files hold the current values when the jobs start. It repeats the member and list
	 * check because it is called from both onResume and setPostprocessing.
	 */
	private void setGeofencingProcess() {
		
		if ( member != null && member.getId() != null && mymakeapp != null && mymakeapp.getGeofencing_list() != null ) {
			filemanager.fileDelete(getString(R.string.geo_member_code));
			filemanager.fileDelete(getString(R.string.geo_list));
			filemanager.fileDelete(getString(R.string.geo_access_point));
			filemanager.setStringToText(member.getCd(), getString(R.string.geo_member_code));
			filemanager.setStringToText(mymakeapp.getGeofencing_list().getGeoListStrings(), getString(R.string.geo_list));
			filemanager.setStringToText(accessPoint, getString(R.string.geo_access_point));
			// 位置情報取得設定
			FirebaseJobDispatcher dispatcherLocationInformation = new FirebaseJobDispatcher(new GooglePlayDriver(this));
			// A recurring job with no end that may run anywhere from 0 to 180 seconds after each
			// trigger. setReplaceCurrent together with the fixed tag means a repeat call replaces
			// the scheduled job instead of adding another one.
			Job myJobLocationInformation = dispatcherLocationInformation.newJobBuilder()
					.setService(LocationInformationJobService.class)
					.setTag("repeatapp_location_information_job_service_tag")
					.setRecurring(true)
					.setLifetime(Lifetime.FOREVER)
					.setTrigger(Trigger.executionWindow(0, 3 * 60))
					.setReplaceCurrent(true)
					.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
					.build();
			// mustSchedule throws if the dispatcher cannot schedule the job, unlike schedule,
			// which returns a result code.
			dispatcherLocationInformation.mustSchedule(myJobLocationInformation);
			// ジオフェンシング設定
			FirebaseJobDispatcher dispatcherGeofencing = new FirebaseJobDispatcher(new GooglePlayDriver(this));
			// Same pattern as the location job, but with a window of up to 43,200 seconds and a
			// requirement for any network connection.
			Job myJobGeofencing = dispatcherGeofencing.newJobBuilder()
					.setService(GeofencingSettingJobService.class)
					.setTag("repeatapp_geofencing_setting_job_Service_tag")
					.setRecurring(true)
					.setLifetime(Lifetime.FOREVER)
					.setTrigger(Trigger.executionWindow(0, GEOFENCE_EXPIRATION_IN_SECONDS))
					.setReplaceCurrent(true)
					.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
					.setConstraints(Constraint.ON_ANY_NETWORK)
					.build();
			dispatcherGeofencing.mustSchedule(myJobGeofencing);
		} else {
			LocationInformationJobService.removeLocationUpdates();
			GeofencingSettingJobService.removeGeofences(null);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(Dialog.isShowing()){
			Dialog.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		member = null;
		member_option = null;
		member_type = null;
		member_parse_segment = null;
		accessPoint = null;
		timerStop();
		handler = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DBHelper dbh = new DBHelper(this);
		ArrayList<HashMap<String, String>> m_popup = dbh.selectPopup("1");
		dbh.close();
		int selectItems = 0;
		if (!m_popup.get(0).get("popup").equals("")) {
			if (Integer.parseInt(m_popup.get(0).get("popup")) != 1) {
				selectItems = 1;
			}
		}
		if (item.getItemId() == R.id.menu_push_setting) {
			selectItem = selectItems;
			CharSequence[] items = { "ON", "OFF" };
			new AlertDialog.Builder(this)
					.setTitle("ポップアップ表示")
					.setSingleChoiceItems(items, selectItems,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									selectItem = which;
								}
							})
					.setPositiveButton(getText(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Maps the choice back to the stored flag: ON becomes 1 and
									// OFF becomes 0. A new row is inserted when none was stored,
									// otherwise the existing row is updated.
									int setNumber = 0;
									if (selectItem == 0) {
										setNumber = 1;
									}
									HashMap<String, String> popup = new HashMap<String, String>();
									popup.put("id", "1");
									popup.put("flg", String.valueOf(setNumber));
									DBHelper dbh2 = new DBHelper(TopActivity.this);
									if (m_popup.get(0).get("popup").equals("")) {
										dbh2.insertPopup(popup);
									} else {
										dbh2.updatePopup(popup);
									}
									dbh2.close();
									dialog.cancel();
								}
							}).show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		String tag = v.getTag().toString();
			String[] sep = tag.split("%");
			int section = Integer.parseInt(sep[0]);
			int itemNum = Integer.parseInt(sep[1]);
			Sections sectionData = mymakeapp.getItems().getSections().get(section);
			Items item = sectionData.getItems().get(itemNum);
			setIntent(item);

	}

	/**
	 * Maps an item's numeric type to the screen that opens it; a null type does nothing. Each case
	 * either picks a class or leaves cls null. Several cases require a member with a non-null id.
	 * A null result then drives the warning dialogs at the end of the method, while other null
	 * cases do nothing. Type 16 handles the PDF and returns early.
	 */
	private void setIntent(Items itemData) {
		
		Class<?> cls = null;
		String itemCd = itemData.getCd() != null ? itemData.getCd() : "";
		String type = itemData.getType();
		if ( type != null ){
			int itemType = Integer.parseInt(type);
			switch (itemType) {
				case 1: // インフォメーション
					cls = ListViewActivity.class;
					break;
				case 2: // リンク
					// For type 2, an external_system of "0" always opens the web view. "1" opens
					// it only for a member with an id. Any other value leaves cls null, which
					// shows the warning below.
					if ( itemData.getExternal_system() != null ) {
						if ( itemData.getExternal_system().equals("0") || (itemData.getExternal_system().equals("1") && member != null && member.getId() != null) ) {
							cls = WebViewActivity.class;
						}
					} else {
						cls = WebViewActivity.class;
					}
					break;
				case 3: // 詳細
					// Contents type "1", or no contents type at all, opens the detail screen. "2"
					// opens reservation, but only for a member with an id.
					if ( itemData.getContents_type() != null ) {
						if ( itemData.getContents_type().equals("1") ) {
							cls = DetailActivity.class;
						} else if ( itemData.getContents_type().equals("2") && member != null && member.getId() != null ) {
							cls = ReserveActivity.class;
						}
					} else {
						cls = DetailActivity.class;
					}
					break;
				case 4: // 電話
					if ( itemData.getTel() != null && !itemData.getTel().equals("") ) {
						cls = TelephoneActivity.class;
					}
					break;
				case 5: // メール
					if ( itemData.getMail() != null && !itemData.getMail().equals("") ) {
						cls = EMailActivity.class;
					}
					break;
				case 6: // ギャラリー
					cls = GalleryActivity.class;
					break;
				case 7: // クーポン
					cls = CouponActivity.class;				
					break;
				case 8:
					if ( member != null && member.getId() != null ) {
						cls = PointActivity.class;
					}
					break;
				case 9:
					if ( member != null && member.getId() != null ) {
						cls = PointActivity.class;
					}
					break;
				// A member object without an id is sent to the privacy policy first, but only when
				// the item has both a privacy title and detail. Otherwise the member screen opens.
				// fromTopActivity is set to false in both cases.
				case 10: // 会員
					cls = MemberActivity.class;
					fromTopActivity = false;
					if ( member != null && member.getId() == null ) {
						if ( itemData.getPrivacy_title() != null && itemData.getPrivacy_detail() != null ) {
							cls = PrivacyPolicyActivity.class;
						}
					}
					break;
				case 11: // マップ
					if ( itemData.getContents_type() != null ) {
						if ( itemData.getContents_type().equals("1") ) {
							cls = MapsV2Activity.class;
						} else if ( itemData.getContents_type().equals("2") ) {
							cls = ReserveMapActivity.class;
						}
					} else {
						cls = MapsV2Activity.class;
					}
					break;
				case 12: // コミュニティ
					// The community opens for a member with an id when is_use is 1. It also opens
					// when is_use is 0 and the member's id equals the item's manager id. getIs_use
					// must hold a number, or parseInt throws.
					if ( member != null ) {
						if ( member.getId() != null && Integer.parseInt(itemData.getIs_use()) == 1 ) {
							cls = CommunityActivity.class;
						}
						if ( Integer.parseInt(itemData.getIs_use()) == 0 && itemData.getManager_id().equals(member.getId()) ) {
							cls = CommunityActivity.class;
						}
					}
					break;
				case 13: // ムービー
					cls = MovieActivity.class;
					break;
				case 14: // PR
					cls = PrActivity.class;
					break;
				case 15: // スケジュール
					cls = ScheduleActivity.class;
					break;
				// PDF items never start an activity through cls. On API 24 and above, the URL is
				// handed straight to a PDF viewer, and a missing viewer or any other failure shows
				// the not-installed dialog. API 23 needs the storage permission first and parks
				// the URL for the callback. Older versions go straight to the download dialog.
				case 16: // PDF
					pdf_url_sub = null;
					if ( itemData.getPdf_url() != null ) {
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(itemData.getPdf_url()), "application/pdf");
								startActivity(intent);
							} catch (android.content.ActivityNotFoundException ae) {
								ae.printStackTrace();
								createDialogPDFwarning();
							} catch (Exception e) {
								e.printStackTrace();
								createDialogPDFwarning();
							}
						} else if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.M ) {
							pdf_url_sub = itemData.getPdf_url();
							if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
								createDialogPDF(itemData.getPdf_url());
							} else if ( ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
								ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
							} else {
								ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
							}
						} else {
							createDialogPDF(itemData.getPdf_url());
						}
					}
					return;
				case 17: // 予約
					if ( member != null && member.getId() != null ) {
						cls = ReserveActivity.class;
					}
					break;
				case 18: // 抽選クーポン
					if ( member != null && member.getId() != null ) {
						cls = LotteryCouponActivity.class;
					}
					break;
			}
			if ( cls != null ) {
				Intent items_intent = new Intent(this, cls);
				// List items, and type 3 items resolved to the detail screen, get the whole Items
				// object only when their contents type is "1". Otherwise they get just the item
				// code. Every other type gets the whole object.
				if ( itemType == 1 || (itemType == 3 && cls == DetailActivity.class) ) {
					if ( itemData.getContents_type() != null && itemData.getContents_type().equals("1") ) {
						items_intent.putExtra("items", itemData);
					} else {
						items_intent.putExtra("itemsCd", itemCd);
					}
				} else {
					items_intent.putExtra("items", itemData);
				}
				// Point screens also get the location as latitude, longitude and region, the
				// member's point as an int, and three coupon and location settings. The bluetus
				// parameters are added only when location_device_type is "1".
				if ( itemType == 8 ||  itemType == 9) {
					items_intent.putExtra("gp", new String[] {mymakeapp.getLatitude(), mymakeapp.getLongitude(), mymakeapp.getRegion()});
					items_intent.putExtra("point", Integer.parseInt(member.getPoint()));
					HashMap<String, String> pp = new HashMap<String, String>();
					pp.put("coupon_change_type", mymakeapp.getCoupon_change_type());
					pp.put("coupon_used_type", mymakeapp.getCoupon_used_type());
					pp.put("location_device_type", mymakeapp.getLocation_device_type());
					items_intent.putExtra("pp", pp);
					if ( mymakeapp.getLocation_device_type() != null && mymakeapp.getLocation_device_type().equals("1") && mymakeapp.getBluetus_params() != null ) {
						items_intent.putExtra("bluetus_params", mymakeapp.getBluetus_params());
					}
				} 
				items_intent.putExtra("android_url", mymakeapp.getAndroid_url());
				items_intent.putExtra("iphone_url", mymakeapp.getIphone_url());
				if ( (itemType == 1 || itemType == 2) && member != null && member.getId() != null ) {
					items_intent.putExtra("member_cd", member.getId());
				}
				startActivity(items_intent);
			}
			// Warnings after a null result. Types 2, 8 and 9, and a community item without a
			// logged-in member, get the general warning. Types 3, 17 and 18 get it when no member
			// id exists. A community item with is_use 0 that this member does not manage gets the
			// community warning. pushDisplayErr runs first so a pending jump does not leave the
			// home view hidden under the dialog.
			if ( cls == null && (itemType == 2 || itemType == 8 || itemType == 9 || (itemType == 12 && (member == null || member.getId() == null))) ) {
				pushDisplayErr();
				createDialogWarning();
			} else if ( cls == null && (itemType == 3 || itemType == 17 || itemType == 18) && (member == null || member.getId() == null) ) {
				pushDisplayErr();
				createDialogWarning();
			} else if ( cls == null && itemType == 12 && Integer.parseInt(itemData.getIs_use()) == 0 ) {
				pushDisplayErr();
				createDialogCommunityWarning();
			}
		}
		
	}
	
	/**
	 * General warning shown by setIntent when an item needs a logged-in member or cannot be
	 * opened; OK only closes it.
	 */
	private void createDialogWarning() {
		
		new AlertDialog.Builder(TopActivity.this)
        .setTitle(getText(R.string.msg_err_point_title))
        .setMessage(getText(R.string.msg_err_point_detail))
        .setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		
	}
	
	/**
	 * Shown by setPostprocessing whenever the definition came from the saved copy.
	 */
	private void createDialogOffLine() {
		
		new AlertDialog.Builder(TopActivity.this)
		.setTitle(getText(R.string.msg_offline_tilte))
		.setMessage(getText(R.string.msg_offline_detail))
		.setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		
	}
	
	/**
	 * Shown when a community item is switched off and the member is not its manager.
	 */
	private void createDialogCommunityWarning() {
		
		new AlertDialog.Builder(TopActivity.this)
        .setTitle(getText(R.string.msg_err_stop_community_title))
        .setMessage(getText(R.string.msg_err_stop_community_msg))
        .setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		
	}
	
	/**
	 * Stores the URL for run() and asks before downloading. OK needs mounted external storage: it
	 * creates the download folder, shows the progress dialog and starts a thread on this
	 * activity's run(). handler later closes the dialog and opens or reports the file.
	 */
	private void createDialogPDF(String pdfUrl) {
		
		pdf_url = pdfUrl;
		AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
        builder.setMessage(getText(R.string.chk_download_pdf))
        	   .setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
               	public void onClick(DialogInterface dialog, int id) {
               		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
               			sdDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.pdf_foider));
               			sdDir.mkdirs();
               			Dialog.setMessage("Now download");
               			Dialog.setCancelable(false);
               			Dialog.show();
               			new Thread(TopActivity.this).start();
               		} else {
               			new AlertDialog.Builder(TopActivity.this)
               			.setMessage(getString(R.string.msg_err_not_sdcard))
               			.setPositiveButton("OK", null).show();
               		}
               	}
               }).setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
		
	}
	
	/**
	 * Tells the user that no app could open the PDF on API 24 and above.
	 */
	private void createDialogPDFwarning() {
		
		AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
		alertbox1.setTitle(getString(R.string.send_note_title));
		alertbox1.setMessage(getString(R.string.pdf_app_not_installed))
		.setPositiveButton(getText(R.string.btn_ok), null)
		.show();
		return;
		
	}
	
	/**
	 * Shown by handler when getPDFFile reported failure.
	 */
	private void createDialogNotConnect() {

		AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
		builder.setMessage(getString(R.string.http_connect_err))
			   .setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				   }
			   }).show();
		
	}
	
	/**
	 * The title inserts the app name into the message format. Accept stores OK; the jobs are
	 * scheduled the next time onResume or setPostprocessing reads that flag. Decline stores NG and
	 * opens the system location settings, so onResume on return stops location work.
	 */
	private void createDialogLocationService() {
		
		String msg = String.format(getString(R.string.msg_accept_location_title), getString(R.string.app_name));
		new AlertDialog.Builder(this)
		.setTitle(msg)
	    .setMessage(getString(R.string.msg_accept_location_detail))
	    .setPositiveButton(getText(R.string.btn_accept),
	          new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  if ( filemanager == null ) {
	            		  filemanager = new FileManager(getApplicationContext());
	            	  }
	            	  filemanager.setStringToText("OK", getString(R.string.geo_is_use));
	              }
	          })
	    .setNegativeButton(getText(R.string.btn_not_accept),
	           new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	            	   if ( filemanager == null ) {
	            		   filemanager = new FileManager(getApplicationContext());
	            	   }
	            	   filemanager.setStringToText("NG", getString(R.string.geo_is_use));
	            	   Intent intent = new Intent();
	            	   intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            	   TopActivity.this.startActivity(intent);
	              }
	           })
	    .show();
		
	}
	
	@Override
	public void run() {
		SendServer sendServer = new SendServer();
		boolean dl = sendServer.getPDFFile(pdf_url, sdDir + "/" + getString(R.string.pdf_name));
		Message msg = Message.obtain();
		msg.arg1 = 0;
		if ( dl ) {
			msg.arg1 = 1;
		}
		// onDestroy nulls handler: a download that ends after the screen is gone tells no one.
		Handler handler = this.handler;
		if ( handler != null ) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * Pull-refresh loader. The carousel timer is stopped before fetching because timerStart reuses
	 * an existing timer and would otherwise add a second paging task. The dialog is closed before
	 * the layout is rebuilt, and onRefreshComplete ends the pull animation.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... urls) {
			timerStop();
			getMymakeapp(urls[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(Dialog.isShowing()){
				Dialog.dismiss();
			}
			setPostprocessing();
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * First load after onCreate. onPreExecute shows the loading dialog on the UI thread, and
	 * onPostExecute lays out the screen and then checks two cases in order: the first-run
	 * introduction dialog, then any pending push or geofence jump.
	 */
	private class BackgroundTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			if(Dialog.isShowing()){
				Dialog.dismiss();
			}
			Dialog.setMessage("Now Loading");
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			getMymakeapp(urls[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			setPostprocessing();
			// The introduction dialog is shown only when no member code exists, introductions are
			// on, and the stored mode is still the initial one. It receives the progress dialog
			// and is not cancelable. Returning here leaves that dialog showing and skips any
			// pending jump.
			if ( (member == null || member.getCd() == null) && useIntroduction) {
				if ( introduceMode == INTRODUCE_MODE_INIT ) {
					introduceDialog = new IntroduceDialogFragment();
					((IntroduceDialogFragment) introduceDialog).context = TopActivity.this;
					((IntroduceDialogFragment) introduceDialog).member_introduction = member_introduction;
					((IntroduceDialogFragment) introduceDialog).introduceMode = BaseActivity.introduceMode;
					((IntroduceDialogFragment) introduceDialog).progressDialog = Dialog;
					((IntroduceDialogFragment) introduceDialog).introduceDialog = introduceDialog;
					introduceDialog.show(getSupportFragmentManager(), "introduce first");
					introduceDialog.setCancelable(false);
					return;
				}
			}
			// A pending message is "itemCd" or "itemCd%sub", searched among section 0's items. The
			// home view is hidden while the jump is resolved. A sub part on a map item (type "11")
			// is split on "-". A second piece of "0" picks the item's own map detail; any other
			// second piece is matched against the map sub codes, so "12%7-3" selects sub code "3".
			if ( ( GeofenceReceiver.parseMsg != null ) || ( FcmMessagingService.parseMsg != null) ) {
				mPullRefreshScrollView.setVisibility(View.GONE);
				String[] sep = null;
				if ( GeofenceReceiver.parseMsg != null ) {
					sep = GeofenceReceiver.parseMsg.split("%");
				} else if ( FcmMessagingService.parseMsg != null ){
					sep = FcmMessagingService.parseMsg.split("%");
				}
				Items jumpItem = null;
				loop: for(Items items : mymakeapp.getItems().getSections().get(0).getItems()) {
					if ( items != null && items.getCd() != null ) {
						if ( sep[0].equals(items.getCd()) ) {
							jumpItem = items;
							if ( sep.length == 2 ) {
								if ( items.getType().equals("11") ) { // マップの場合
									String[] mapItem = sep[1].split("-");
									MapDetail map_detail = null;
									if ( mapItem[1].equals("0") ) {
										map_detail = items.getMap_detail();
									} else {
										List<MapSubs> mapSubs = items.getItem_map_sub().getMapSubs();
										for ( int i = 0; i < mapSubs.size(); i++) {
											if ( mapSubs.get(i).getSub_cd().equals(mapItem[1]) ) {
												map_detail = mapSubs.get(i).getMap_detail();
											}
										}
									}
									// Contents type "1" turns the map detail into a synthetic
									// detail item of type 3. Type "2" turns it into a reservation
									// item of type 17, carrying the shop fields instead.
									if ( map_detail != null ) {
										if ( items.getContents_type().equals("1") ) {
											jumpItem = new Items();
											jumpItem.setCd(map_detail.getCd());
											jumpItem.setTitle_bg_color(map_detail.getTitle_bg_color());
											jumpItem.setTitle_color(map_detail.getTitle_color());
											jumpItem.setBg_color(map_detail.getBg_color());
											jumpItem.setColor(map_detail.getColor());
											jumpItem.setImg_url(map_detail.getImg_url());
											jumpItem.setName(map_detail.getName());
											jumpItem.setDetail(map_detail.getDetail());
											jumpItem.setDetail_rich(map_detail.getDetail_rich());
											jumpItem.setTel(map_detail.getTel());
											jumpItem.setMail(map_detail.getMail());
											jumpItem.setUpd_date(map_detail.getIssue_date());
											jumpItem.setType("3");
											jumpItem.setContents_type("1");
										} else if ( items.getContents_type().equals("2") ) {
											jumpItem = new Items();
											jumpItem.setCd(map_detail.getCd());
											jumpItem.setTitle_bg_color(map_detail.getTitle_bg_color());
											jumpItem.setTitle_color(map_detail.getTitle_color());
											jumpItem.setBg_color(map_detail.getBg_color());
											jumpItem.setColor(map_detail.getColor());
											jumpItem.setStrong_color(map_detail.getStrong_color());
											jumpItem.setShop_no(map_detail.getShop_no());
											jumpItem.setShop_name(map_detail.getShop_name());
											jumpItem.setType("17");
										}
									}
								} else { // マップ以外の場合
									// For other item types, the sub part names a child item in the
									// item's own sections. For example "12%34" opens child "34" of
									// item "12". Without a matching child, the top-level item is
									// kept.
									loop2: for (Sections sections : items.getSections()) {
										if ( sections != null && sections.getItems() != null ) {
											for (Items items2 : sections.getItems()) {
												if ( items2 != null && items2.getCd() != null ) {
													if ( sep[1].equals(items2.getCd()) ) {
														jumpItem = items2;
														break loop2;
													}
												}
											}
										}
									}
								}
							}
							break loop;
						}
					}
				}
				// The messages are cleared after setIntent, not before, so pushDisplayErr can
				// still see them if setIntent ends in a warning. Clearing both in either branch
				// means a message is used only once.
				if ( jumpItem != null ) {
					setIntent(jumpItem);
					GeofenceReceiver.parseMsg = null;
					FcmMessagingService.parseMsg = null;
				} else {
					if ( Dialog.isShowing() ) {
						Dialog.dismiss();
					}
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
					GeofenceReceiver.parseMsg = null;
					FcmMessagingService.parseMsg = null;
				}
				return;
			}
			if(Dialog.isShowing()){
				Dialog.dismiss();
			}
		}

	}
	
	/**
	 * Starts automatic paging only when the definition lists at least one extra top image;
	 * imgCount is that count plus the main image. Each tick moves forward one page, and the page
	 * change listener in the menu builders handles the wrap-around.
	 */
	private void timerStart() {
		final ViewPager vp = (ViewPager)findViewById(R.id.top_images);
		final int imgCount = mymakeapp.getItems().getTop_list() != null ? (mymakeapp.getItems().getTop_list().size() + 1) : 1;
		if ( imgCount > 1 ) {
			// Seconds become milliseconds by appending "000" to the text. For example "5" becomes
			// 5,000 ms, used for both the first delay and the period.
			final long displayTime = Long.parseLong(mymakeapp.getItems().getChange_second() + "000"); 
			if ( mainThread == null ) {
				mainThread = new Handler();
			}
			if ( timer == null ) {
				timer = new Timer(true);
			} 
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mainThread.post(new Runnable() {
						public void run() {							 
							vp.setCurrentItem(vp.getCurrentItem() + 1, true);
						}
					});
				}
			}, displayTime, displayTime);
		}
	}
	
	/**
	 * A cancelled Timer rejects new tasks, so the field is set to null so that timerStart creates
	 * a new one.
	 */
	private void timerStop() {
		try {
			if ( timer != null ) {
				timer.cancel();
				timer = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on a worker thread. It first asks for the access point, and only when that is non-empty
	 * requests the XML definition from the xml_url with the same parameters. With an empty access
	 * point, the previous static definition is kept. offLine stays false as long as that
	 * definition has items.
	 */
	private void getMymakeapp(String urlStr) {
		offLine = false;
		SendServer sendServer = new SendServer(this, urlStr, postData);
		accessPoint = sendServer.getAccessPoint();
		if ( accessPoint != null && !accessPoint.equals("") ) {
			sendServer = new SendServer(this, getString(R.string.xml_url), postData);
			mymakeapp = sendServer.getXml();
		}
		// Without items, the saved copy is deserialized instead. If that also throws, mymakeapp
		// keeps whatever value it had, and setPostprocessing then shows the maintenance view.
		if ( mymakeapp == null || mymakeapp.getItems() == null ) {
			offLine = true;
			try {
				mymakeapp = new XmlManager("mymakeapp").deserializeMyMakeApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When maintenance is "0", images are checked against their update dates. The check uses
		// the last SendServer created, which is the XML one when the definition was requested.
		if ( mymakeapp != null && mymakeapp.getMaintenance() != null && mymakeapp.getItems() != null && Integer.parseInt(mymakeapp.getMaintenance()) == 0 ) {
			if ( mymakeapp != null && mymakeapp.getMaintenance() != null && Integer.parseInt(mymakeapp.getMaintenance()) == 0) {
				UpdateImages updateImages = new UpdateImages(this, sendServer);
				updateImages.chkUpd_date_Image(mymakeapp.getItems());
			}
		}
	}
	
	/**
	 * Runs on the UI thread after every load. With maintenance "0" and items present, it builds
	 * the menu and reconciles members, then reads introduction settings and handles location
	 * consent. Otherwise it shows the maintenance panel with the server's message or the built-in
	 * default.
	 */
	private void setPostprocessing() {
		if ( mymakeapp != null && mymakeapp.getMaintenance() != null && mymakeapp.getItems() != null && Integer.parseInt(mymakeapp.getMaintenance()) == 0 ) {
			// Menu types 1, 2 and 3 build a list, a three-column grid and a bottom strip over the
			// carousel. Any other number builds nothing.
			switch ( Integer.parseInt(mymakeapp.getItems().getMenu_type()) ) {
				case 1:
					setViewMenuType1();
					break;
				case 2:
					setViewMenuType2();
					break;
				case 3:
					setViewMenuType3();
					break;				
			}
			// Loads the saved member objects into the statics first, so the comparisons below see
			// what was stored on the device.
			getCurrentMembers();
			if ( mymakeapp.getMember() != null ) {
				String newMemberCd = "";
				String currentMemberCd = "";
				if ( mymakeapp.getMember().getCd() != null) {
					newMemberCd = mymakeapp.getMember().getCd();
				}
				if ( filemanager.fileExists(getString(R.string.c)) ) {
					currentMemberCd = filemanager.getStringToText(getString(R.string.c)).get(0);
				}
				// Once a member code file holds a value, the member-info flag is promoted to
				// EXISTS and written back. It never returns to NOT_EXISTS here.
				if ( memberInfoExists.equals(MEMBER_INFO_NOT_EXISTS) && currentMemberCd != null && !currentMemberCd.equals("") ) {
					memberInfoExists = MEMBER_INFO_EXISTS;
					filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
				}
				// A reset is the default. It is cancelled when member info exists and the server
				// sent no member code, or when working offline.
				boolean is_allReset = true;
				if ( memberInfoExists.equals(MEMBER_INFO_EXISTS) && newMemberCd.equals("") ) {
					is_allReset = false;
				}
				if ( offLine ) {
					is_allReset = false;
				}
				// Even without a reset, a stored code that differs from the server member's id
				// forces one. For example stored "100" against server id "200" resets. With equal
				// ids, a server point differing from the cached point also resets, such as "30"
				// against "45".
				if ( !is_allReset ) {
					if ( currentMemberCd != null && !currentMemberCd.equals("") ) {
						if ( mymakeapp.getMember().getId() != null && !currentMemberCd.equals(mymakeapp.getMember().getId()) ) {
							is_allReset = true;
						} else if ( mymakeapp.getMember().getPoint() != null ) {
							if (  member != null && member.getPoint() != null ) { 
								if ( !member.getPoint().equals(mymakeapp.getMember().getPoint()) ) {
									is_allReset = true;
								}
							}
						}
					}
				}
				// Blanks the existing member objects in place so other holders of the same
				// references see empty values. It then replaces the statics with the server's
				// objects and saves them.
				if ( !offLine && is_allReset ) {
					if ( member != null ) {
						member.setCd("");
						member.setId("");
						member.setName("");
						member.setBirthday("");
						member.setGender("0");
						member.setPoint("");
						member.setUse_coupon(null);
					}
					if ( member_option != null ) {
						member_option.setIs_info("0");
						member_option.setIs_special("0");
					}
					if ( member_type != null ) {
						member_type.setUpd_date("");
						member_type.setSub_cd("");
						member_type.setType_name("");
						member_type.setThreshold("");
						member_type.setMember_img_url("");
					}
					if ( member_parse_segment != null ){
						member_parse_segment.setSegment_list(null);
					}
					member = mymakeapp.getMember();
					member_option = mymakeapp.getMember_option();
					member_type = mymakeapp.getMember_type();
					member_parse_segment = mymakeapp.getMember_parse_segment();
					saveCurrentMembers();
				}
			}
			member_introduction = mymakeapp.getMember_introduction();
			// Introductions count as on only when use_introduction is exactly "1".
			// member_introduction must be present in the definition, since its getter is called
			// without a check.
			useIntroduction = member_introduction.getUse_introduction() != null && member_introduction.getUse_introduction().equals("1") ? true : false;
			if ( offLine ) { createDialogOffLine(); }
			if ( member != null && member.getId() != null && mymakeapp != null && mymakeapp.getGeofencing_list() != null ) {
				if ( filemanager == null ) {
					filemanager = new FileManager(this);
				}
				String geo_is_use = null;
				if ( filemanager.fileExists(getString(R.string.geo_is_use)) ) {
					geo_is_use = filemanager.getStringToText(getString(R.string.geo_is_use)).get(0);
				}
				// A null flag means the user was never asked. On API 23 and above, a granted
				// permission goes straight to the consent dialog; otherwise the permission is
				// requested and onRequestPermissionsResult continues. Older versions grant
				// location at install, so the dialog shows directly.
				if ( geo_is_use == null ) {
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
						if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
							createDialogLocationService();
						} else if ( ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ) {
							ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
						} else {
							ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
						}
					} else {
						createDialogLocationService();
					}
				} else if ( geo_is_use.equals("OK") ) {
					setGeofencingProcess();
				} else {
					LocationInformationJobService.removeLocationUpdates();
					GeofencingSettingJobService.removeGeofences(null);
				}
			} else {
				LocationInformationJobService.removeLocationUpdates();
				GeofencingSettingJobService.removeGeofences(null);
			}
			RelativeLayout maintenance = (RelativeLayout) findViewById(R.id.maintenance);
			if ( maintenance != null ) {
				maintenance.setVisibility(View.GONE);
			}
		} else {
			// The message passes through removeCR before display. The default text is used when
			// there is no definition or no maintenance message.
			TextView txtMaintenance = (TextView)findViewById(R.id.txt_maintenance);
			String maintenance = "メンテナンス中";
			if ( mymakeapp != null && mymakeapp.getMaintenance_msg() != null ) {
				maintenance = mymakeapp.getMaintenance_msg();
			}
			txtMaintenance.setText(filemanager.removeCR(maintenance));
			RelativeLayout maintenance_view = (RelativeLayout) findViewById(R.id.maintenance);
			maintenance_view.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setViewMenuType1() {
		mPullRefreshScrollView.setBackgroundColor(Color.parseColor(mymakeapp.getItems().getBg_color()));
		FrameLayout.LayoutParams slmlp = new FrameLayout.LayoutParams(0, 0);
		View slideMenu = findViewById(R.id.slide_menu);
		slideMenu.setLayoutParams(slmlp);
		final ImagePagerAdapter imgPgAdapter = new ImagePagerAdapter(this);
		final Bitmap bit = filemanager.getBitmapToPng(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()));
		int width = filemanager.getDisplayWidth();
		int height = width;
		if ( bit != null ) {
			height = filemanager.getImageHeight(bit, width);
		}
		imgPgAdapter._width = width;
		imgPgAdapter._height = height;
		imgPgAdapter._menuType = mymakeapp.getItems().getMenu_type();
		// A missing top_index becomes "_", which matches no item code, so tapping that page only
		// reshows the home view.
		String topImg = mymakeapp.getItems().getTop_index() != null ? mymakeapp.getItems().getTop_index() : "_";
		imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topImg);
		// Pages are padded for endless paging. One extra image T1 gives [T1, M, T1], 3 pages. Two
		// extras T1 and T2 give [T2, M, T1, T2, M], 5 pages. No extras give just [M].
		if ( mymakeapp.getItems().getTop_list() != null ) {			
			for (int j = 0; j < mymakeapp.getItems().getTop_list().size(); j++) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(j);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.add(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
			}
			int length = mymakeapp.getItems().getTop_list().size();
			if ( length == 1 ) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(length - 1);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.addFirst(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
			} else if ( length > 1 ) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(length - 1);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.addFirst(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
				topImg = mymakeapp.getItems().getTop_index() != null ? mymakeapp.getItems().getTop_index() : "_";
				imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topImg);
			}
		}
		final CustomViewPager viewPager = (CustomViewPager)findViewById(R.id.top_images);
		final int imgCount = imgPgAdapter.getCount();
		viewPager.setAdapter(imgPgAdapter);
		// Starts on page 1, the real main image, whenever copies exist.
		viewPager.setCurrentItem(imgCount == 1 ? 0 : 1, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// When paging settles on an edge copy, it jumps without animation to the real
				// page. With 5 pages, page 0 goes to 3 and page 4 goes to 1. With 3 pages, page 0
				// goes to 2 and page 2 goes to 0.
				if ( state == ViewPager.SCROLL_STATE_IDLE ) {
					int cp = viewPager.getCurrentItem();
					if ( imgCount == 3 ) {
						if ( cp == 0 ) {
							viewPager.setCurrentItem(cp + imgCount - 1, false);
						} else if ( cp == imgCount - 1 ) {
							viewPager.setCurrentItem(cp - imgCount + 1, false);
						}
					} else if ( imgCount > 1 ) {
						if ( cp == 0 ) {
							viewPager.setCurrentItem(cp + imgCount - 2, false);
						} else if ( cp == imgCount - 1 ) {
							viewPager.setCurrentItem(cp - imgCount + 2, false);
						}
					}
				}
			}			
			@Override
			public void onPageScrolled(int positopm, float positionOffset,int positionOffsetPix) {}			
			@Override
			public void onPageSelected(int position) {}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tells a tap from a swipe. A press adds 1, each move takes off 0.5 down to 0, and
				// a release adds 1. Press then release reaches 2 and clicks. Press, two moves and
				// release reaches only 1. Returning false lets the pager still handle the swipe.
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						state++;
						break;
					case MotionEvent.ACTION_UP:
						state++;
						if ( state >= 1.5f ) {
							state = 0;
							v.performClick();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						state = state > 0 ? state - 0.5f : 0;
						break;
				}				
				return false;
			}
		});
		// Resolves the current page's index the same way as the push jump, but builds only a
		// detail item for map pages. Here the map sub code is matched against the whole sub part,
		// so "12%0" selects the item's own map detail and "12%3" selects sub "3".
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					int currentPage = viewPager.getCurrentItem();
					String page_index = imgPgAdapter.getPageIndex(currentPage);
					String[] sep = page_index.split("%");
					Items homeData = null;
					loop: for (Items items : mymakeapp.getItems().getSections().get(0).getItems()) {
						if ( sep[0].equals(items.getCd()) ) {
							homeData = items;
							if ( sep.length == 2 ) {
								if ( items.getType().equals("11") ) { // マップの場合
									String[] mapItem = (sep[0] + "-" + sep[1]).split("-");
									MapDetail map_detail = null;
									if ( mapItem[1].equals("0") ) {
										map_detail = items.getMap_detail();
									} else {
										List<MapSubs> mapSubs = items.getItem_map_sub().getMapSubs();
										for ( int i = 0; i < mapSubs.size(); i++) {
											if ( mapSubs.get(i).getSub_cd().equals(sep[1]) ) {
												map_detail = mapSubs.get(i).getMap_detail();
											}
										}
									}
									homeData = new Items();
									homeData.setCd(map_detail.getCd());
									homeData.setTitle_bg_color(map_detail.getTitle_bg_color());
									homeData.setTitle_color(map_detail.getTitle_color());
									homeData.setBg_color(map_detail.getBg_color());
									homeData.setColor(map_detail.getColor());
									homeData.setImg_url(map_detail.getImg_url());
									homeData.setName(map_detail.getName());
									homeData.setDetail(map_detail.getDetail());
									homeData.setDetail_rich(map_detail.getDetail_rich());
									homeData.setTel(map_detail.getTel());
									homeData.setMail(map_detail.getMail());
									homeData.setUpd_date(map_detail.getIssue_date());
									homeData.setType("3");
									homeData.setContents_type("1");
								} else {
									for (Sections sections : items.getSections()) {
										for (Items items2 : sections.getItems()) {
											if ( sep[1].equals(items2.getCd()) ) {
												homeData = items2;
												break loop;
											}
										}
									}
								}
							}
							break loop;
						}
					}
					if ( homeData == null ) {
						mPullRefreshScrollView.setVisibility(View.VISIBLE);
						return;
					}
					setIntent(homeData);
			}
		});
		timerStart();
		
		LinearLayout content = (LinearLayout)findViewById(R.id.lne_content);
		// removeAllViews also detaches the pager, so it can be added back as the first child.
		// Without the clear, each refresh would stack another menu under the old one.
		if ( content.getChildCount() != 0 ) {
			content.removeAllViews();
			System.gc();
		}
		LinearLayout.LayoutParams viewPagerLp = new LinearLayout.LayoutParams(width, height);
		viewPager.setLayoutParams(viewPagerLp);
		content.addView(viewPager);
		RelativeLayout baseLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		baseLayout.setLayoutParams(rlLp);
		content.addView(baseLayout);
		RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		svLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		CustomScrollView scrollView = new CustomScrollView(this);
		scrollView.setLayoutParams(svLp);
		baseLayout.addView(scrollView);
		RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(llLp);
		scrollView.addView(layout);
		// page_index is a comma-separated list of item codes allowed on this screen. Items whose
		// code is not listed are skipped.
		List<String> list = Arrays.asList(mymakeapp.getPage_index().split(","));
		if ( mymakeapp.getItems().getSections() != null ) {
			int displayWidth = filemanager.getDisplayWidth();
			int displayHeight = filemanager.getDisplayHeight();
			int borderPix = filemanager.getPixel(3);
			// Rows are 8% of the display height plus the border. Icons are 10% of the width, and
			// the text size is 5% of the width in pixels. A 1080-pixel-wide display gives a
			// 108-pixel icon and 54-pixel text.
			int itemHeight = (int) (displayHeight * 0.08f);
			int iconSize = (int) (displayWidth * 0.1f);

			for(int i = 0; i < mymakeapp.getItems().getSections().size(); i++){
				Sections section = mymakeapp.getItems().getSections().get(i);
				if ( section.getItems() != null ) {
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(displayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.gravity = Gravity.CENTER;
					LinearLayout itemLayout = new LinearLayout(this);
					itemLayout.setLayoutParams(llp);
					itemLayout.setOrientation(LinearLayout.VERTICAL);
					layout.addView(itemLayout);
					int setId = 1;
					int currentItem = 1;
	
					for(Items items : section.getItems()){
						String itemType = items.getType();
						String cd = items.getCd();
						if ( itemType != null && cd != null ) {
							if ( list.contains(cd) ) {
								boolean vf = true;
								// A list item (type "1") is shown only if at least one of its
								// children, across all its sections, has a listed code. Point
								// items (types "8" and "9") are shown only when they carry a point
								// value.
								if ( itemType.equals("1") ) {
									List<Sections> itemSections = items.getSections();
									if ( itemSections == null || itemSections.size() == 0 ) {
										vf = false;
									} else {
										int sectionsCount = 0;
										for (int j = 0; j < itemSections.size(); j++) {
											Sections itemSection = itemSections.get(j);
											if ( itemSection != null && itemSection.getItems() != null ) {
												for (Items itemItems : itemSection.getItems()) {
													if ( itemItems != null ) {
														String itemTypeSub = itemItems.getType();
														String cdSub = itemItems.getCd();
														if ( itemTypeSub != null && cdSub != null ) {
															if ( list.contains(cdSub) ) {
																sectionsCount++;
															}
														}
													}
												}
												
											}
										}
										if ( sectionsCount == 0 ) {
											vf = false;
										}
									}
								}
								if ( itemType.equals("8") || itemType.equals("9") ) {
									if ( items.getPoint() == null ) {
										vf = false;
									}
								}
								if ( vf ) {
									GradientDrawable normal = new GradientDrawable();
									normal.setStroke(borderPix, Color.parseColor(items.getItem_icon_bg_color()));
									normal.setColor(Color.parseColor(items.getItem_icon_bg_color()));
									GradientDrawable select = new GradientDrawable();
									select.setStroke(borderPix, Color.parseColor(items.getItem_icon_bg_color()));
									select.setColor(Color.parseColor("#dddddd"));
									StateListDrawable sld = new StateListDrawable();
									int[] pressed = new int[] { android.R.attr.state_pressed };
									int[] focused = new int[] { android.R.attr.state_focused };
									int[] enabled = new int[] { android.R.attr.state_enabled };
									sld.addState(pressed, select);
									sld.addState(focused, select);
									sld.addState(enabled, normal);
									LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams( displayWidth, itemHeight + borderPix);
									rlp.setMargins(0, 0, 0, 0);
									RelativeLayout rl = new RelativeLayout(this);
									// currentItem counts every entry, hidden ones included, so the
									// tag index equals the item's position in the section's list
									// as onClick reads it.
									rl.setTag(i + "%" + (currentItem - 1));
									rl.setLayoutParams(rlp);
									rl.setBackgroundDrawable(sld);
									rl.setOnClickListener(this);

									RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams( iconSize, iconSize);
									ivLp.addRule(RelativeLayout.CENTER_VERTICAL);
									ivLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
									ivLp.setMargins(filemanager.getPixel(10), 0, 0, 0);
									ImageView imageView = new ImageView(this);
									// Each icon gets a view id from setId + 1000, which goes up
									// only for shown rows. The text view is placed to the right of
									// that id.
									imageView.setId(setId + 1000);
									imageView.setLayoutParams(ivLp);
									Bitmap iconBit = filemanager.getBitmapToPng(items.getCd());
									imageView.setImageBitmap(iconBit);
									rl.addView(imageView);

									RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									tvLp.addRule(RelativeLayout.CENTER_VERTICAL);
									tvLp.addRule(RelativeLayout.RIGHT_OF, setId + 1000);
									tvLp.setMargins(filemanager.getPixel(5), 0, 0, 0);
									TextView textView = new TextView(this);
									textView.setLayoutParams(tvLp);
									textView.setText(items.getName());
									textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (displayWidth * 0.05));
									textView.setTextColor(Color.parseColor(items.getItem_icon_color()));							
									rl.addView(textView);
									RelativeLayout.LayoutParams vLp = new RelativeLayout.LayoutParams( displayWidth, borderPix);
									vLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									View view = new View(this);
									view.setLayoutParams(vLp);
									view.setBackgroundColor(Color.parseColor(items.getItem_icon_border_color()));
									rl.addView(view);
									itemLayout.addView(rl);
									setId++;
								}
								
							}
						}
						currentItem++;
					}
					
				}
				
			}
			
		}
		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setViewMenuType2() {
		mPullRefreshScrollView.setBackgroundColor(Color.parseColor(mymakeapp.getItems().getBg_color()));
		FrameLayout.LayoutParams slmlp = new FrameLayout.LayoutParams(0, 0);
		View slideMenu = findViewById(R.id.slide_menu);
		slideMenu.setLayoutParams(slmlp);
		final ImagePagerAdapter imgPgAdapter = new ImagePagerAdapter(this);
		final Bitmap bit = filemanager.getBitmapToPng(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()));
		int width = filemanager.getDisplayWidth();
		int height = width;
		if ( bit != null ) {
			height = filemanager.getImageHeight(bit, width);
		}
		imgPgAdapter._width = width;
		imgPgAdapter._height = height;
		imgPgAdapter._menuType = mymakeapp.getItems().getMenu_type();
		String topImg = mymakeapp.getItems().getTop_index() != null ? mymakeapp.getItems().getTop_index() : "_";
		imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topImg);
		if ( mymakeapp.getItems().getTop_list() != null ) {			
			for (int j = 0; j < mymakeapp.getItems().getTop_list().size(); j++) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(j);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.add(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
			}
			int length = mymakeapp.getItems().getTop_list().size();
			if ( length == 1 ) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(length - 1);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.addFirst(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
			} else if ( length > 1 ) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(length - 1);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.addFirst(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
				topImg = mymakeapp.getItems().getTop_index() != null ? mymakeapp.getItems().getTop_index() : "_";
				imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topImg);
			}
		}
		final CustomViewPager viewPager = (CustomViewPager)findViewById(R.id.top_images);
		final int imgCount = imgPgAdapter.getCount();
		viewPager.setAdapter(imgPgAdapter);
		viewPager.setCurrentItem(imgCount == 1 ? 0 : 1, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if ( state == ViewPager.SCROLL_STATE_IDLE ) {
					int cp = viewPager.getCurrentItem();
					if ( imgCount == 3 ) {
						if ( cp == 0 ) {
							viewPager.setCurrentItem(cp + imgCount - 1, false);
						} else if ( cp == imgCount - 1 ) {
							viewPager.setCurrentItem(cp - imgCount + 1, false);
						}
					} else if ( imgCount > 1 ) {
						if ( cp == 0 ) {
							viewPager.setCurrentItem(cp + imgCount - 2, false);
						} else if ( cp == imgCount - 1 ) {
							viewPager.setCurrentItem(cp - imgCount + 2, false);
						}
					}
				}
			}			
			@Override
			public void onPageScrolled(int positopm, float positionOffset,int positionOffsetPix) {}			
			@Override
			public void onPageSelected(int position) {}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						state++;
						break;
					case MotionEvent.ACTION_UP:
						state++;
						if ( state >= 1.5f ) {
							state = 0;
							v.performClick();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						state = state > 0 ? state - 0.5f : 0;
						break;
				}				
				return false;
			}
		});
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					int currentPage = viewPager.getCurrentItem();
					String page_index = imgPgAdapter.getPageIndex(currentPage);
					String[] sep = page_index.split("%");
					Items homeData = null;
					loop: for (Items items : mymakeapp.getItems().getSections().get(0).getItems()) {
						if ( items != null && sep[0].equals(items.getCd()) ) {
							if ( sep.length == 2 ) {
								if ( items.getType().equals("11") ) { // マップの場合
									String[] mapItem = (sep[0] + "-" + sep[1]).split("-");
									MapDetail map_detail = null;
									if ( mapItem[1].equals("0") ) {
										map_detail = items.getMap_detail();
									} else {
										List<MapSubs> mapSubs = items.getItem_map_sub().getMapSubs();
										for ( int i = 0; i < mapSubs.size(); i++) {
											if ( mapSubs.get(i).getSub_cd().equals(sep[1]) ) {
												map_detail = mapSubs.get(i).getMap_detail();
											}
										}
									}
									homeData = new Items();
									homeData.setCd(map_detail.getCd());
									homeData.setTitle_bg_color(map_detail.getTitle_bg_color());
									homeData.setTitle_color(map_detail.getTitle_color());
									homeData.setBg_color(map_detail.getBg_color());
									homeData.setColor(map_detail.getColor());
									homeData.setImg_url(map_detail.getImg_url());
									homeData.setName(map_detail.getName());
									homeData.setDetail(map_detail.getDetail());
									homeData.setDetail_rich(map_detail.getDetail_rich());
									homeData.setTel(map_detail.getTel());
									homeData.setMail(map_detail.getMail());
									homeData.setUpd_date(map_detail.getIssue_date());
									homeData.setType("3");
									homeData.setContents_type("1");
								} else {
									if ( items.getSections() != null ) {
										loop2: for (Sections sections : items.getSections()) {
											if ( sections.getItems() != null ) {
												for (Items items2 : sections.getItems()) {
													if ( sep[1].equals(items2.getCd()) ) {
														homeData = items2;
														break loop2;
													}
												}
											}
										}
									}
								}
							} else {
								homeData = items;
							}
							break loop;
						}
					}
					if ( homeData == null ) {
						mPullRefreshScrollView.setVisibility(View.VISIBLE);
						return;
					}
					setIntent(homeData);
			}
		});
		timerStart();
		
		LinearLayout content = (LinearLayout)findViewById(R.id.lne_content);
		if ( content.getChildCount() != 0 ) {
			content.removeAllViews();
			System.gc();
		}
		LinearLayout.LayoutParams viewPagerLp = new LinearLayout.LayoutParams(width, height);
		viewPager.setLayoutParams(viewPagerLp);
		content.addView(viewPager);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		llp.setMargins(0, filemanager.getPixel(10), 0, filemanager.getPixel(20));
		LinearLayout svLayout = new LinearLayout(this);
		svLayout.setOrientation(LinearLayout.VERTICAL);
		svLayout.setLayoutParams(llp);
		content.addView(svLayout);		
		List<String> list = Arrays.asList(mymakeapp.getPage_index().split(","));
		if ( mymakeapp.getItems().getSections() != null ) {
			for(int i = 0; i < mymakeapp.getItems().getSections().size(); i++){
				Sections section = mymakeapp.getItems().getSections().get(i);
				if ( section.getItems() != null ) {
					// The usable width is the display width minus LISTMARGIN, rounded up to a
					// multiple of 3. For example 1080 - 20 = 1060, which becomes 1062 and gives
					// 354-pixel columns before padding.
					int displayWidth = filemanager.getDisplayWidth() - LISTMARGIN;
					int mod = displayWidth % 3;
					if ( mod != 0 ) {
						displayWidth = displayWidth + (3 - mod);
					}
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(displayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp1.gravity = Gravity.CENTER;
					LinearLayout itemLayout = new LinearLayout(this);
					itemLayout.setLayoutParams(lp1);
					itemLayout.setOrientation(LinearLayout.VERTICAL);
					svLayout.addView(itemLayout);

					int borderPix = filemanager.getPixel(3);
					int padding = filemanager.getPixel(2);
					// Each tile is one column minus padding on both sides. The icon box is 68% of
					// that, and the label size is 11% of it.
					int imageSize = displayWidth / 3 - padding * 2;
					float ivSize = (int) (imageSize * 0.68f);
					LinearLayout rowLayout = null;
					int currentItem = 1;
					
					int rowItem = 1;
					for(Items items : section.getItems()){
						String itemType = items.getType();
						String cd = items.getCd();
						if ( itemType != null && cd != null ) {
							if ( list.contains(cd) ) {
								boolean vf = true;
								if ( itemType.equals("1") ) {
									List<Sections> itemSections = items.getSections();
									if ( itemSections == null || itemSections.size() == 0 ) {
										vf = false;
									}  else {
										int sectionsCount = 0;
										for (int j = 0; j < itemSections.size(); j++) {
											Sections itemSection = itemSections.get(j);
											if ( itemSection != null && itemSection.getItems() != null ) {
												for (Items itemItems : itemSection.getItems()) {
													if ( itemItems != null ) {
														String itemTypeSub = itemItems.getType();
														String cdSub = itemItems.getCd();
														if ( itemTypeSub != null && cdSub != null ) {
															if ( list.contains(cdSub) ) {
																sectionsCount++;
															}
														}
													}
												}
												
											}
										}
										if ( sectionsCount == 0 ) {
											vf = false;
										}
									}
								}
								if ( itemType.equals("8") || itemType.equals("9") ) {
									if ( items.getPoint() == null ) {
										vf = false;
									}
								}
								if ( vf ) {
									// pos counts only the tiles shown so far. A new row starts at
									// every third tile. A row is attached at its third tile, or
									// when pos reaches the section's last index; that can fail to
									// happen when items were hidden.
									int pos = rowItem - 1;
									int mod2 = pos % 3;
									if ( mod2 == 0 ) {
										LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										rowLayout = new LinearLayout(this);
										rowLayout.setLayoutParams(lp2);
										rowLayout.setOrientation(LinearLayout.HORIZONTAL);
									}
									GradientDrawable normal = new GradientDrawable();
									normal.setStroke(borderPix, Color.parseColor(items.getItem_icon_border_color()));
									normal.setColor(Color.parseColor(items.getItem_icon_bg_color()));
									GradientDrawable select = new GradientDrawable();
									select.setStroke(borderPix, Color.parseColor(items.getItem_icon_border_color()));
									select.setColor(Color.parseColor("#dddddd"));
									StateListDrawable sld = new StateListDrawable();
									int[] pressed = new int[] { android.R.attr.state_pressed };
									int[] focused = new int[] { android.R.attr.state_focused };
									int[] enabled = new int[] { android.R.attr.state_enabled };
									sld.addState(pressed, select);
									sld.addState(focused, select);
									sld.addState(enabled, normal);
									LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams( imageSize, imageSize);
									rlp.setMargins(padding, padding, padding, padding);
									RelativeLayout rl = new RelativeLayout(this);
									rl.setTag(i + "%" + (currentItem - 1));
									rl.setLayoutParams(rlp);
									rl.setBackgroundDrawable(sld);
									rl.setOnClickListener(this);
									RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									tvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
									tvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									tvLp.setMargins(0, 0, 0, filemanager.getPixel(7));
									TextView textView = new TextView(this);
									textView.setLayoutParams(tvLp);
									// The label id is the section index plus 1000, repeated across
									// tiles of a section. Each tile is its own RelativeLayout, so
									// the icon's ABOVE rule resolves within its tile.
									textView.setId(i + 1000);
									textView.setText(items.getName());
									textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (imageSize * 0.11));
									textView.setTextColor(Color.parseColor(items.getItem_icon_color()));							
									rl.addView(textView);
									RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams((int) ivSize, (int) ivSize);
									ivLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
									ivLp.addRule(RelativeLayout.ABOVE, i + 1000);
									ivLp.setMargins(0, 0, 0, filemanager.getPixel(3));
									RelativeLayout ivRelay = new RelativeLayout(this);
									ivRelay.setLayoutParams(ivLp);
									rl.addView(ivRelay);
									RelativeLayout.LayoutParams ivLp2 = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
									ivLp2.addRule(RelativeLayout.CENTER_IN_PARENT);
									ImageView imageView = new ImageView(this);
									imageView.setLayoutParams(ivLp2);
									Bitmap iconBit = filemanager.getBitmapToPng(items.getCd());
									imageView.setImageBitmap(iconBit);
									ivRelay.addView(imageView);
									rowLayout.addView(rl);
									if ( mod2 == 2 || pos == section.getItems().size() - 1 ) {
										itemLayout.addView(rowLayout);
									}							
									rowItem++;
								}
								
							}
						}
						currentItem++;
					}

					// 未追加の最終行を追加する
					if ( rowLayout != null && itemLayout.indexOfChild(rowLayout) == -1 ) {
						itemLayout.addView(rowLayout);
					}
					
				}
				
			}
			
		}
		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setViewMenuType3() {
		mPullRefreshScrollView.setBackgroundColor(Color.parseColor(mymakeapp.getItems().getBg_color()));
		final ImagePagerAdapter imgPgAdapter = new ImagePagerAdapter(this);
		int width = mPullRefreshScrollView.getWidth();
		int height = mPullRefreshScrollView.getHeight();		
		imgPgAdapter._width = width;
		imgPgAdapter._height = height;
		imgPgAdapter._menuType = mymakeapp.getItems().getMenu_type();
		String topImg = mymakeapp.getItems().getTop_index() != null ? mymakeapp.getItems().getTop_index() : "_";
		imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topImg);
		if ( mymakeapp.getItems().getTop_list() != null ) {
			for (int j = 0; j < mymakeapp.getItems().getTop_list().size(); j++) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(j);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.add(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
			}
			int length = mymakeapp.getItems().getTop_list().size();
			if ( length == 1 ) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(length - 1);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.addFirst(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
			} else if ( length > 1 ) {
				TopData topData = mymakeapp.getItems().getTop_list().getTop_data().get(length - 1);
				topImg = topData.getTop_index() != null ? topData.getTop_index() : "_";
				imgPgAdapter.addFirst(filemanager.getImageFileName(topData.getImg_top_url()), topImg);
				topImg = mymakeapp.getItems().getTop_index() != null ? mymakeapp.getItems().getTop_index() : "_";
				imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topImg);
			}
		}
		final CustomViewPager viewPager = (CustomViewPager)findViewById(R.id.top_images);
		final int imgCount = imgPgAdapter.getCount();
		viewPager.setAdapter(imgPgAdapter);
		viewPager.setCurrentItem(imgCount == 1 ? 0 : 1, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if ( state == ViewPager.SCROLL_STATE_IDLE ) {
					int cp = viewPager.getCurrentItem();
					if ( imgCount == 3 ) {
						if ( cp == 0 ) {
							viewPager.setCurrentItem(cp + imgCount - 1, false);
						} else if ( cp == imgCount - 1 ) {
							viewPager.setCurrentItem(cp - imgCount + 1, false);
						}
					} else if ( imgCount > 1 ) {
						if ( cp == 0 ) {
							viewPager.setCurrentItem(cp + imgCount - 2, false);
						} else if ( cp == imgCount - 1 ) {
							viewPager.setCurrentItem(cp - imgCount + 2, false);
						}
					}
				}
			}			
			@Override
			public void onPageScrolled(int positopm, float positionOffset,int positionOffsetPix) {}			
			@Override
			public void onPageSelected(int position) {}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						state++;
						break;
					case MotionEvent.ACTION_UP:
						state++;
						if ( state >= 1.5f ) {
							state = 0;
							v.performClick();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						state = state > 0 ? state - 0.5f : 0;
						break;
				}				
				return false;
			}
		});
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					int currentPage = viewPager.getCurrentItem();
					String page_index = imgPgAdapter.getPageIndex(currentPage);
					String[] sep = page_index.split("%");
					Items homeData = null;
					loop: for (Items items : mymakeapp.getItems().getSections().get(0).getItems()) {
						if ( sep[0].equals(items.getCd()) ) {
							homeData = items;
							if ( sep.length == 2 ) {
								if ( items.getType().equals("11") ) { // マップの場合
									String[] mapItem = (sep[0] + "-" + sep[1]).split("-");
									MapDetail map_detail = null;
									if ( mapItem[1].equals("0") ) {
										map_detail = items.getMap_detail();
									} else {
										List<MapSubs> mapSubs = items.getItem_map_sub().getMapSubs();
										for ( int i = 0; i < mapSubs.size(); i++) {
											if ( mapSubs.get(i).getSub_cd().equals(sep[1]) ) {
												map_detail = mapSubs.get(i).getMap_detail();
											}
										}
									}
									homeData = new Items();
									homeData.setCd(map_detail.getCd());
									homeData.setTitle_bg_color(map_detail.getTitle_bg_color());
									homeData.setTitle_color(map_detail.getTitle_color());
									homeData.setBg_color(map_detail.getBg_color());
									homeData.setColor(map_detail.getColor());
									homeData.setImg_url(map_detail.getImg_url());
									homeData.setName(map_detail.getName());
									homeData.setDetail(map_detail.getDetail());
									homeData.setDetail_rich(map_detail.getDetail_rich());
									homeData.setTel(map_detail.getTel());
									homeData.setMail(map_detail.getMail());
									homeData.setUpd_date(map_detail.getIssue_date());
									homeData.setType("3");
									homeData.setContents_type("1");
								} else {
									for (Sections sections : items.getSections()) {
										for (Items items2 : sections.getItems()) {
											if ( sep[1].equals(items2.getCd()) ) {
												homeData = items2;
												break loop;
											}
										}
									}
								}
							}
							break loop;
						}
					}
					if ( homeData == null ) {
						mPullRefreshScrollView.setVisibility(View.VISIBLE);
						return;
					}
					setIntent(homeData);
			}
		});
		timerStart();
		
		LinearLayout content = (LinearLayout)findViewById(R.id.lne_content);
		if ( content.getChildCount() != 0 ) {
			content.removeAllViews();
			System.gc();
		}
		LinearLayout.LayoutParams viewPagerLp = new LinearLayout.LayoutParams(width, height);
		viewPager.setLayoutParams(viewPagerLp);
		content.addView(viewPager);
		RelativeLayout slm = (RelativeLayout) findViewById(R.id.slide_menu);		
		HorizontalScrollView scrollView = new HorizontalScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		slm.removeAllViews();
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(width, height);
		lp1.gravity = Gravity.BOTTOM;
		slm.setLayoutParams(lp1);
		RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		scrollView.setLayoutParams(llp2);
		scrollView.setHorizontalScrollBarEnabled(false);
		slm.addView(scrollView);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollView.addView(layout);
		List<String> list = Arrays.asList(mymakeapp.getPage_index().split(","));
		if ( mymakeapp.getItems().getSections() != null ) {
			// The width is rounded up to a multiple of 4 so four tiles span the screen. For
			// example 1080 gives 270-pixel tiles, 189-pixel icons and a 27-pixel label size.
			int mod = width % 4;
			if ( mod != 0 ) {
				width = width + (4 - mod);
			}
			int rectangle4 = width / 4;
			float ivSize = rectangle4 * 0.7f;
			for(int i = 0; i < mymakeapp.getItems().getSections().size(); i++){
				Sections section = mymakeapp.getItems().getSections().get(i);
				if ( section.getItems() != null ) {
					int currentItem = 1;
					for(Items items : section.getItems()){
						String itemType = items.getType();
						String cd = items.getCd();
						if ( itemType != null && cd != null ) {
							if ( list.contains(cd) ) {
								boolean vf = true;
								if ( itemType.equals("1") ) {
									List<Sections> itemSections = items.getSections();
									if ( itemSections == null || itemSections.size() == 0 ) {
										vf = false;
									}  else {
										int sectionsCount = 0;
										for (int j = 0; j < itemSections.size(); j++) {
											Sections itemSection = itemSections.get(j);
											if ( itemSection != null && itemSection.getItems() != null ) {
												for (Items itemItems : itemSection.getItems()) {
													if ( itemItems != null ) {
														String itemTypeSub = itemItems.getType();
														String cdSub = itemItems.getCd();
														if ( itemTypeSub != null && cdSub != null ) {
															if ( list.contains(cdSub) ) {
																sectionsCount++;
															}
														}
													}
												}
												
											}
										}
										if ( sectionsCount == 0 ) {
											vf = false;
										}
									}
								}
								if ( itemType.equals("8") || itemType.equals("9") ) {
									if ( items.getPoint() == null ) {
										vf = false;
									}
								}
								if ( vf ) {
									GradientDrawable normal = new GradientDrawable();
									// Replacing "#" with "#44" turns a #RRGGBB background into
									// #44RRGGBB, the same color at alpha 0x44. The tiles are drawn
									// semi-transparent over the carousel. A value in any other
									// form does not get that result.
									normal.setStroke(0, Color.parseColor(mymakeapp.getItems().getBg_color().replace("#", "#44")));
									normal.setColor(Color.parseColor(mymakeapp.getItems().getBg_color().replace("#", "#44")));
									GradientDrawable select = new GradientDrawable();
									select.setStroke(0, Color.parseColor(mymakeapp.getItems().getBg_color().replace("#", "#44")));
									select.setColor(Color.parseColor("#dddddd"));
									StateListDrawable sld = new StateListDrawable();
									int[] pressed = new int[] { android.R.attr.state_pressed };
									int[] focused = new int[] { android.R.attr.state_focused };
									int[] enabled = new int[] { android.R.attr.state_enabled };
									sld.addState(pressed, select);
									sld.addState(focused, select);
									sld.addState(enabled, normal);
									LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams( rectangle4, rectangle4);
									RelativeLayout rl = new RelativeLayout(this);
									rl.setTag(i + "%" + (currentItem - 1));
									rl.setLayoutParams(rlp);
									rl.setBackgroundDrawable(sld);
									rl.setOnClickListener(this);

									RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams( (int) ivSize, (int) ivSize);
									ivLp.setMargins(0, filemanager.getPixel(5), 0, 0);
									ivLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
									ivLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									ImageView imageView = new ImageView(this);
									imageView.setLayoutParams(ivLp);
									Bitmap bit = filemanager.getBitmapToPng(items.getCd());
									imageView.setImageBitmap(bit);
									rl.addView(imageView);

									RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									tvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
									tvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									tvLp.setMargins(0, 0, 0, filemanager.getPixel(7));
									TextView textView = new TextView(this);
									textView.setLayoutParams(tvLp);
									textView.setText(items.getName());
									textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (rectangle4 * 0.1));
									textView.setTextColor(Color.parseColor(items.getItem_icon_color()));							
									rl.addView(textView);
									layout.addView(rl);
								}								
								
							}
						}
						currentItem++;
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Acts only while a push or geofence jump is pending. It closes the loading dialog and shows
	 * the hidden home view, so a warning dialog appears over a usable screen.
	 */
	private void pushDisplayErr() {
		
		if ( ( GeofenceReceiver.parseMsg != null ) || ( FcmMessagingService.parseMsg != null) ) {
			if ( Dialog.isShowing() ) {
				Dialog.dismiss();
			}		
			if ( mPullRefreshScrollView.getVisibility() == View.GONE ) {
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Writes the four shared member objects and the member code file through XmlManager. An
	 * exception stops the remaining writes, is printed and is not passed on. Being public static,
	 * it can be called without this activity.
	 */
	public static void saveCurrentMembers() {
		
		try {
			new XmlManager("Members").serializeMembers(member);
			new XmlManager("MemberOption").serializeMemberOption(member_option);
			new XmlManager("MemberType").serializeMemberType(member_type);
			new XmlManager("MemberParseSegment").serializeMemberParseSegment(member_parse_segment);
			new XmlManager("c.txt").setCtxt(member);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Replaces the four statics with the saved copies. If one read throws, the fields after it
	 * keep their previous values.
	 */
	private void getCurrentMembers() {

		try {
			member = new XmlManager("Members").deserializeMembers();
			member_option = new XmlManager("MemberOption").deserializeMemberOption();
			member_type = new XmlManager("MemberType").deserializeMemberType();
			member_parse_segment = new XmlManager("MemberParseSegment").deserializeMemberParseSegment();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
