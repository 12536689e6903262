/*
 * Runs a stamp-card screen: a grid of point stamps, an optional member-card image and a list of
 * coupons that can be exchanged for points. Before a tap on the card may add a stamp, a one-second
 * check loop counts location hits, either GPS fixes inside a radius or Bluetooth readings from a
 * configured device above a signal strength. onCreate builds the views and queues image jobs, then
 * starts this class as a Runnable. run() downloads images, posting arg1=1 messages, and if url is
 * set it launches GetXmlTask, which fills xmlTag from the server and posts arg1=0. Any request
 * must set url, postData, xmlTag and downloadList before starting the thread, because the handler
 * picks its branch from the keys preloaded into xmlTag.
 */
package com.drasavan.ra_31_timely.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.drasavan.ra_31_timely.Bluetus;
import com.drasavan.ra_31_timely.BluetusLE;
import com.drasavan.ra_31_timely.DBHelper;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.OnBluetusListener;
import com.drasavan.ra_31_timely.OnCustomScrollListener;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.SendServer;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.UpdateImages;
import com.drasavan.ra_31_timely.xmlclass.BluetusParams;
import com.drasavan.ra_31_timely.xmlclass.BluetusValues;
import com.drasavan.ra_31_timely.xmlclass.ChangePoint;
import com.drasavan.ra_31_timely.xmlclass.CouponMember;
import com.drasavan.ra_31_timely.xmlclass.Coupons;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.MemberType;
import com.drasavan.ra_31_timely.xmlclass.UseCoupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One activity serves as the click listener, the background Runnable, the GPS LocationListener and
 * the Bluetooth callback target. Much mutable state is therefore shared between the worker thread,
 * the AsyncTask and the main-thread handler.
 */
@SuppressLint("HandlerLeak")
public class PointActivity extends Activity implements View.OnClickListener,Runnable,LocationListener,OnCustomScrollListener,OnBluetusListener{
	private static final String TAG = "PointActivity";
	//Activity Request Code
	private static final int REQUEST_ENABLE_BT = BluetusLE.REQUEST_ENABLE_BT;
	private static final int REQUEST_PERMISSION_BT = 2;
	//Android SDKバージョン
	private static final int VERSION_SDK_INT_LOLLIPOP = 21;
	//ダイアログ
	private ProgressDialog Dialog;
	//ライブラリ読み込み
	private FileManager file_manager;
	private SendServer send;
	private UpdateImages ui;
	private SoundPool soundPool;
	private AudioManager audioManager;
	//保持領域
	private MemberType member_type;
	private Items item;
	private String[] gp;
	private int userPoint;
	private UseCoupon useCoupon;
	/**
	 * Coupons exchanged so far, each carrying a coupon number, change number and change flag.
	 * onCreate replaces this list with the one saved on TopActivity.member when that exists, the
	 * coupon branch of the handler appends to it, and onDestroy writes it back.
	 */
	private List<UseCoupon> useCoupons = new ArrayList<UseCoupon>();
	/**
	 * Map from the "pp" intent extra. The value "1" under coupon_change_type, coupon_used_type or
	 * location_device_type switches on CHANGE, USED or DEVICE in onCreate. A missing key or any
	 * other value leaves the flag false.
	 */
	private HashMap<String, String> point_params;
	//入力項目
	private Handler mCheckHandler,mResultHandler;
	private Runnable mCheckRunnable,mResultRunnable;
	private final int COUPONMARGIN = 50;//ImageView用クーポンマージン
	private final int TBLMARGIN = 40;//ImageView用ポイント表示領域マージン
	/**
	 * Used in two places: as the blink limit in setLocationResultHandler, where the loop ends once
	 * cnt reaches 1 (two frames), and as the string argument passed to DBHelper.selectPoint in
	 * onClick.
	 */
	private final int NUMBER_1 = 1;//点滅タイミング数
	/**
	 * View id given to txtNowPoint.
	 */
	private final int NUMBER_999 = 999;
	private ImageView member_card;//メンバーカード
	private RelativeLayout point_area,wrap;//ポイント表示領域/ラッパー
	private LinearLayout title_bar;
	private TextView txtMemberRank;//メンバーランク
	private TextView txtNowPoint;//現在ポイント
	/**
	 * When true, the exchange confirmation and success dialogs use the immediate-exchange wording
	 * instead of the coupon-number and use-number message.
	 */
	private boolean CHANGE = false;//即時交換フラグ
	/**
	 * chkUseCoupon shows the USED overlay for a coupon whose change flag is 1 only when this is
	 * true. Otherwise such entries leave the slot unchanged.
	 */
	private boolean USED = false;//利用済みフラグ
	private TextView[] txt_use_list;//クーポン利用TextView
	private TextView[] txt_use_num_list;//利用番号TextView
	private TextView[] txt_used_list;//USEDTextView
	private TextView[] txt_change_point_list;//交換ポイント数TextView
	private ImageView[] iv;//クーポンImageView
	private ImageView[] point_list;//ポイントスタンプ用ImageView
	private ProgressBar[] loading;//ローディング画像
	private LinearLayout[] linear_coupon_list;//スクロール領域内のレイアウト
	private ScrollView[] scroll_list;//クーポンImageView用ScrollView
	/**
	 * One image job. idx is the coupon slot index, and mode is the value returned by chkUpd_date,
	 * where -2 means no download is needed. stampFlg or memberFlg picks the branch in
	 * setImageView, and a job with neither flag set is treated as a coupon. coupon_range and
	 * coupon_threshold are numeric strings parsed by setCoupon and may be null for plain coupons.
	 */
	private class ImageParameter{
		private int idx;
		private String fileNm;
		private String url;
		private String upd_date;
		private int mode;
		private boolean stampFlg,memberFlg;
		private String coupon_range,coupon_threshold;
	}
	private ProgressBar stampLoad;//ローディング画像(スタンプ用)
	/**
	 * Jobs whose mode is not -2. run() fetches them on the worker thread. The list is cleared
	 * before every server request so that later runs do not download the images again.
	 */
	private ArrayList<ImageParameter> downloadList = new ArrayList<ImageParameter>();
	/**
	 * Jobs with mode -2. onCreate hands them straight to setImageView on the main thread, before
	 * the worker thread starts.
	 */
	private ArrayList<ImageParameter> setList = new ArrayList<ImageParameter>();
	/**
	 * Frames for the check animation: the check loop shows lc[cnt % 3], so it cycles through the
	 * three frames once per second. lcOk and lcNg are alternated with cnt % 2 by the result loop.
	 */
	private int[] lc = {R.drawable.lc1,R.drawable.lc2,R.drawable.lc3};//ロケーションチェック計3個
	private int[] lcOk = {R.drawable.lc_ok1,R.drawable.lc_ok2};//チェック終了(成功)計2個
	private int[] lcNg = {R.drawable.lc_ng1,R.drawable.lc_ng2};//チェック終了(失敗)計2個
	private ImageView img_check;//チェック結果用ImageView
	private LocationManager mLocationManager;//位置情報を取得するためのオブジェクト
	/**
	 * Becomes true only when hit reaches locationCheckCnt inside the check loop. onClick refuses a
	 * stamp until it is true, so in manual mode, or when Bluetooth is unsupported, tapping always
	 * gives the error message.
	 */
	private boolean is_location = false;//位置情報取得メソッド用フラグ
	/**
	 * Tick counter shared by both animation loops. The check loop resets it to 0 before starting
	 * the result loop, so the result blink counts from zero.
	 */
	private int cnt = 0;//チェック回数カウンター
	/**
	 * Count of successful readings. onLocationChanged adds one per fix inside the radius, and
	 * bluetusReceive adds one per matching device reading at or above strength.
	 */
	private int hit = 0;//チェック成功回数
	/**
	 * Request code for the location-settings screen: 1 after the "turn GPS on" prompt and 0 after
	 * the "turn GPS off" prompt. onActivityResult uses it to choose between retrying location and
	 * closing the screen.
	 */
	private int rCode;//位置情報設定画面のリクエストコード
	// sound parameters
	private int stampSoundNormal;//スタンプを取得時音
	private int stampSoundRankup;//スタンプを取得ランクアップ時音
	private int changeCoupon;//スタンプ交換時音
	private int stampOk;//ロケーションチェック成功
	private int stampNg;//ロケーションチェック失敗
	//位置情報取得機器モード
	private boolean DEVICE = false;
	private static final int DELAY_MILLIS_UPDATE_LIST = 10;
	private String deviceId = "";//bluetus機器のBluetooth Device ID
	/**
	 * Minimum signal value a reading must reach to count as a hit. This default and the two below
	 * are replaced by the first configured device that bluetusCheckInit recognises.
	 */
	private int strength = 0;//bluetus機器の電波強度
	/**
	 * Measured in ticks of the one-second check loop, so the default 30 means the loop gives up
	 * after about thirty seconds without enough hits.
	 */
	private int locationTimeout = 30;//ロケーションチェックタイムアウト(秒)
	private int locationCheckCnt = 2;//ロケーションチェック判定回数
	private Bluetus bluetus;
	private BluetusLE bluetusLE;
	private List<BluetusValues> bluetusValues;
	/**
	 * Set once a configured device has been seen, so the settings in bluetusCheckInit are applied
	 * only for the first match.
	 */
	private boolean bluetusDiscovery = false;
	//スタンプ画像
	private Bitmap sBmp;
	//スペック保持領域
	private boolean isInit = true;//初期化フラグ(onCreate中に交換可能ダイアログが表示されるのを防ぐ)
	//Other
	private boolean isManual = false;
	/**
	 * Blocks a second stamp tap while a stamp request is in flight. onClick clears it, and every
	 * outcome of the point branch in the handler sets it again.
	 */
	private boolean isStampTap = true;
	/**
	 * Set when the activity stops. After that, a tap that passes the location check shows the
	 * app-stop message instead of adding a point, until onActivityResult clears the flag.
	 */
	private boolean isStop = false;
	//xml保持領域
	private HashMap<String, String> postData = new HashMap<String, String>();
	/**
	 * Keys put here before a request name the tags GetXmlTask should fill, each preset to an empty
	 * string. GetXmlTask replaces the map with the server's values, and the handler branches on
	 * which keys are present.
	 */
	private HashMap<String, String> xmlTag = new HashMap<String, String>();
	/**
	 * Coupon slot index from the tapped description's tag. It is kept until the exchange response
	 * arrives so the handler can hide that slot's use button.
	 */
	private int useIdx;
	/**
	 * Date part of the server's nowdate value. onClick compares it with the stored point row's
	 * date and saves it with the new point.
	 */
	private String nowDate;
	/**
	 * Server endpoint for the next GetXmlTask. When it is null, run() only downloads images, as in
	 * the member-image refresh.
	 */
	private String url;
	/**
	 * Set when the member rank changed. After the member image download it makes the handler
	 * rebuild coupon visibility and show the rank-up overlay. run() clears it if the download
	 * fails.
	 */
	private boolean rankupFlg = false;
	/**
	 * Runs on the main thread. arg1 == 1 carries a finished ImageParameter from run(), and arg1 ==
	 * 0 signals that GetXmlTask has refreshed xmlTag. The arg1 == 0 branches test separate key
	 * sets, so one response can run both the point branch and the member branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			//画像取得完了
			if(message.arg1 == 1){
				// Views are touched only here on the main thread. The worker thread just passes
				// the job object along.
				ImageParameter msgImage = (ImageParameter)message.obj;
				setImageView(msgImage);
				//会員証画像の取得が終わった
				if(msgImage.memberFlg && Dialog.isShowing()){
					Dialog.dismiss();
				}
				//メンバーのランクアップ判定
				if(rankupFlg){
					rankupFlg = false;
					chkCouponMember();
					chkChangeCoupon();
					int display_width = file_manager.getDisplayWidth();
					int display_height = file_manager.getDisplayHeight();
					Bitmap bmp = file_manager.getResizeResource(R.drawable.rankup_back, display_width, display_height);
					// The overlay is 90% of the display width, for example 972 px on a 1080 px
					// screen. Its height comes from getImageHeight for the rank-up background at
					// that width.
					int width = (int) (display_width * 0.9);
					int height = file_manager.getImageHeight(bmp, width);
					RelativeLayout.LayoutParams img_view_lp = new RelativeLayout.LayoutParams(width, height);
					img_view_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					RelativeLayout img_view = new RelativeLayout(PointActivity.this);
					img_view.setBackgroundDrawable(new BitmapDrawable(bmp));
					img_view.setLayoutParams(img_view_lp);
					RelativeLayout.LayoutParams text_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					text_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					RelativeLayout text_view = new RelativeLayout(PointActivity.this);
					text_view.setLayoutParams(text_lp);
					img_view.addView(text_view);
					RelativeLayout.LayoutParams tv_big_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tv_big_lp.setMargins(0, 0, 0, 30);
					tv_big_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					tv_big_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					TextView tv_big = new TextView(PointActivity.this);
					// Id 1 lets the smaller line be placed BELOW the rank name inside text_view.
					tv_big.setId(1);
					// Text sizes scale with overlay width: on a 972 px overlay the rank name is 77
					// px and the second line is 48 px.
					tv_big.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(width*0.08));
					tv_big.setText(member_type.getType_name());
					tv_big.setTextColor(Color.parseColor("#000000"));
					tv_big.setLayoutParams(tv_big_lp);
					text_view.addView(tv_big);
					RelativeLayout.LayoutParams tv_small_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tv_small_lp.addRule(RelativeLayout.BELOW,1);
					tv_small_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					TextView tv_small = new TextView(PointActivity.this);
					tv_small.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(width*0.05));
					tv_small.setText("にランクアップしました！");
					tv_small.setTextColor(Color.parseColor("#000000"));
					tv_small.setLayoutParams(tv_small_lp);
					text_view.addView(tv_small);
					point_area.addView(img_view);
					// The overlay is not removed afterwards. fadeOut uses fillAfter, so it stays
					// transparent on top of point_area after five seconds.
					fadeOut(img_view, 5000);
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						soundPool.play(stampSoundRankup, (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);
					}
				}
			}
			// Result of a GetXmlTask. Only the branches whose keys were preloaded for the request
			// that just ran can match.
			if(message.arg1 == 0){
				//ポイントスタンプ処理の場合に通る
				if(xmlTag.containsKey("point") && xmlTag.containsKey("push_stamp") && xmlTag.containsKey("event_date")){//pushポイントのタグが存在する場合
					// The stamp counts when push_stamp is "1" and event_date is "1" or "-1". The
					// second branch also accepts push_stamp "1" with any event_date when the card
					// has no member coupons.
					if(xmlTag.get("push_stamp").equals("1") && (xmlTag.get("event_date").equals("1") || xmlTag.get("event_date").equals("-1"))){//ポイント加算に成功した場合処理
						//アニメーションを行う
						setStampImage(false);
						chkChangeCoupon();//ポイント付与成功でクーポン交換の判定を行う
					}else if(xmlTag.get("push_stamp").equals("1") && item.getNew_coupons() == null){//ポイント加算に成功した場合(会員別クーポン無し)
						//アニメーションを行う
						setStampImage(false);
						chkChangeCoupon();//ポイント付与成功でクーポン交換の判定を行う
					}else if(xmlTag.get("push_stamp").equals("2")){//開店時間外の場合
						// Undoes the optimistic increment made in onClick before the request was
						// sent. The local DB row written in onClick keeps the incremented value.
						--userPoint;//ポイントを戻す
						String title = getString(R.string.msg_check);
						String msg = getString(R.string.msg_err_point_off_hours);
						createDialogCheck(title, msg);
						isStampTap = true;
						return;
					}else{//ポイント加算に失敗した場合
						--userPoint;//ポイントを戻す
						String title = getString(R.string.msg_check);
						String msg = getString(R.string.msg_err_point_stamp_already);
						// With event_date "0", the date-range message replaces the already-stamped
						// message.
						if(xmlTag.get("event_date").equals("0")){
							title = getString(R.string.msg_check);
							msg = getString(R.string.msg_err_point_stamp_date);
						}
						createDialogCheck(title, msg);
						isStampTap = true;
						return;
					}
					// Vibration and stamp sound happen only in normal ringer mode. Silent and
					// vibrate modes get the redraw alone.
					if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
						setVibrator(100);
						soundPool.play(stampSoundNormal, (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);
					}
					// Reached only on success. Both failure branches re-enable tapping before
					// returning.
					isStampTap = true;
				}
				//本日の情報を取得する処理
				if(xmlTag.containsKey("nowdate")){// 通信APIから現在日付の情報処理を行う
					// Keeps the text before the first space, so a date-time value yields just its
					// date part.
					nowDate = xmlTag.get("nowdate").split(" ")[0];
				}
				//利用したクーポン情報を送信する処理
				if(xmlTag.containsKey("coupon_no")){//通信APIからクーポン情報の取得処理を行う
					// Coupon exchange response, whose keys are preloaded in createDialogChkChange.
					// The loading dialog shown there is dismissed first.
					if(Dialog.isShowing()){
						Dialog.dismiss();
					}
					// A change_no of "-1" or an exchange_date of "0" ends with an error dialog,
					// and the coupon list is not changed.
					if(xmlTag.get("change_no").equals("-1")){
						createDialogCheck(getString(R.string.msg_check), getString(R.string.msg_err_point_change));
						return;
					}
					if(xmlTag.get("exchange_date").equals("0")){
						createDialogCheck(getString(R.string.msg_check), getString(R.string.msg_err_point_coupon_date));
						return;
					}
					//ポイントを利用済みにする処理(クーポン表示)
					useCoupon = new UseCoupon();
					useCoupon.setCoupon_no(xmlTag.get("coupon_no"));
					useCoupon.setChange_no(xmlTag.get("change_no"));
					useCoupon.setChange_flg(xmlTag.get("change_flg"));
					useCoupons.add(useCoupon);
					// The server's remaining point total replaces the local one, for example 12
					// points minus a 10-point coupon leaves 2.
					userPoint = Integer.parseInt(xmlTag.get("point"));
					// The order of these steps matters. chkUseCoupon shows the new use number,
					// then the stamps are redrawn for the reduced total. The tapped slot's use
					// button is hidden, and chkChangeCoupon re-checks every other slot against the
					// lower total.
					chkUseCoupon();
					setStampImage(true);
					txt_use_list[useIdx].setVisibility(View.GONE);//クーポン利用TextViewを消す
					chkChangeCoupon();//残りのポイントで交換できるクーポンを判定し直す
					String title = getString(R.string.msg_point_change_title);
					String msg = "クーポンNo."+xmlTag.get("coupon_no")+"を取得しました！\n【利用番号："+xmlTag.get("change_no")+"】";
					// In immediate-exchange mode, fixed wording replaces the coupon-number and
					// use-number message.
					if(CHANGE){
						title = getString(R.string.msg_point_change_immediately_title);
						msg = getString(R.string.msg_point_change_immediately_detail);
					}
					if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
						soundPool.play(changeCoupon, (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);
					}
					//メッセージ群
					createDialogCheck(title, msg);
				}
				//メンバーの情報を送信する処理
				if(xmlTag.containsKey("sub_cd") && xmlTag.get("sub_cd")!=null && !xmlTag.get("sub_cd").equals("")){//メンバーが存在する場合
					boolean rankup = false;
					if(member_type != null){
						if(!member_type.getSub_cd().equals(xmlTag.get("sub_cd"))){
							rankup = true;
						}
					}
					member_type.setUpd_date(xmlTag.get("upd_date"));
					member_type.setSub_cd(xmlTag.get("sub_cd"));
					member_type.setType_name(xmlTag.get("type_name"));
					member_type.setThreshold(xmlTag.get("threshold"));
					member_type.setMember_img_url(xmlTag.get("member_img_url"));
					String fileName = file_manager.getImageFileName(member_type.getMember_img_url());
					int mode = ui.chkUpd_date(member_type.getUpd_date(),fileName);
					//ダウンロードリストの作成をする
					if(mode == -2 && !rankup){
						return;
					}
					//画像をダウンロードする
					if(Dialog.isShowing()){
						Dialog.dismiss();
					}
					Dialog.setMessage("Now Loading");
					Dialog.setCancelable(false);
					Dialog.show();
					ImageParameter downloadImage = new ImageParameter();
					downloadImage.idx = 0;
					downloadImage.fileNm = fileName;
					downloadImage.url = member_type.getMember_img_url();
					downloadImage.upd_date = member_type.getUpd_date();
					downloadImage.mode = mode;
					downloadImage.stampFlg = false;
					downloadImage.memberFlg = true;
					downloadImage.coupon_range = "0";
					downloadImage.coupon_threshold = "0";
					// url is set to null so the thread only downloads the member image. The
					// request maps are cleared so that no stale keys re-enter the branches above
					// on a later response.
					url = null;
					postData.clear();
					xmlTag.clear();
					downloadList.clear();
					downloadList.add(downloadImage);
					// Set before the thread starts, so run() and the image message both see
					// whether an overlay is due.
					rankupFlg = rankup;//ランクが変わった場合だけランクアップを表示する
					new Thread(PointActivity.this).start();
				}
			}
		}
	};

	//######################################################################
	//オーバーライドメッソド
	//######################################################################
	/*
	 * 画面生成
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point);
		//ダイアログ生成
		Dialog = new ProgressDialog(this);
		//AUDIO
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		//ポイントカード用params受け取り
		item = (Items)getIntent().getSerializableExtra("items");
		gp = this.getIntent().getStringArrayExtra("gp");
		// Starts from the "point" extra, defaulting to 0. Server responses and taps then change
		// it, and onDestroy saves it back.
		userPoint = getIntent().getIntExtra("point", 0);
		point_params = (HashMap<String, String>)getIntent().getSerializableExtra("pp");
		//ポイント用のグローバル復元情報復元処理(クーポン情報と会員情報の受け取り)
		if(TopActivity.member.getUse_coupon() != null){
			useCoupons = TopActivity.member.getUse_coupon();
		}
		//グローバル変数修正
		if(TopActivity.member_type != null){
			member_type = TopActivity.member_type;
		}
		//手動フラグ状態の取得
		if(gp != null){
			// gp[2] is "0" in manual mode: no tap listener is registered, no location check runs
			// and the check image is hidden. The same entry is also the distance limit in
			// onLocationChanged.
			if(gp[2].equals("0")){
				isManual = true;
			}
		}
		//クーポン交換タイプのフラグの変更
		if(point_params != null){
			if(point_params.get("coupon_change_type") != null && point_params.get("coupon_change_type").equals("1")){
				CHANGE = true;
			}
			//利用済フラグの変更
			if(point_params.get("coupon_used_type") != null && point_params.get("coupon_used_type").equals("1")){
				USED = true;
			}
			if(point_params.get("location_device_type") != null && point_params.get("location_device_type").equals("1")){
				DEVICE = true;
				// Device list used by bluetusCheckInit. When the extra is missing, bluetusValues
				// stays null and no reading can start the location check.
				BluetusParams params = (BluetusParams)getIntent().getSerializableExtra("bluetus_params");
				if(params != null){
					bluetusValues = params.getBluetus_values();
				}
				if(isManual){
					isManual = false;//Bluetusがある場合は自動チェック
				}
			}
		}
		//処理オブジェクト生成
		send = new SendServer();
		ui = new UpdateImages(PointActivity.this,send);
		file_manager = new FileManager(PointActivity.this);
		//レイアウト生成
		setView();
		//利用番号の表示をPOINT画面始まったとき
		chkUseCoupon();
		chkCouponMember();
		//利用確認の表示
		chkChangeCoupon();
		//ロケーションチェック
		if(item.getPoint() != null){//ポイント画面チェック
			//機器分岐
			if(DEVICE){
				// Below API 21 the bluetus scanner is used. From 21 bluetusLE is used, and from 23
				// coarse location permission must be granted before scanning. A denied permission
				// continues in onRequestPermissionsResult with code 3.
				if(Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP){//API21未満の処理
					//bluetusの読み込み
					bluetus = new Bluetus(this, getString(R.string.bluetus_key));
					if (bluetus.chkSupportBluetooth()) {//BLUETOOTHチェック
						// Bluetoothの許可状態のチェック
						if (bluetus.chkEnableBluetooth()) {//Getting DEVICE処理スタート
							//Getting DEVICE処理
							bluetus.startBluts();
							//ロケーションチェックメソッド
							setLocationCheckHandler();
						} else {
							// Bluetoothを有効にするようにユーザーに要求
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							// The user's answer arrives in onActivityResult. Scanning and the
							// check loop start there only if Bluetooth is then enabled.
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
						}
					}else{//BLUETOOTHがサポートされていない場合
						//チェックの外部描画を行わない
						img_check.setVisibility(View.GONE);
					}
				}else{//API21以降の処理
					//bluetusの読み込み
					bluetusLE = new BluetusLE(this, getString(R.string.bluetus_key));
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//API23以降の処理
						if(ContextCompat.checkSelfPermission(PointActivity.this,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {//OSの位置情報許可チェック
							if (bluetusLE.chkSupportBluetooth()) {//BLUETOOTHチェック
								// Bluetoothの許可状態のチェック
								if (bluetusLE.chkEnableBluetooth()) {//Getting DEVICE処理スタート
									//Getting DEVICE処理
									bluetusLE.startBluts();
									//ロケーションチェックメソッド
									setLocationCheckHandler();
								} else {
									// Bluetoothを有効にするようにユーザーに要求
									Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
								}
							}else{//BLUETOOTHがサポートされていない場合
								//チェックの外部描画を行わない
								img_check.setVisibility(View.GONE);
							}
						}else if(ActivityCompat.shouldShowRequestPermissionRationale(PointActivity.this,android.Manifest.permission.ACCESS_COARSE_LOCATION)) {//OSにて処理拒否された場合
							// Both branches send the same request. Code 3 routes the answer to the
							// Bluetooth case of onRequestPermissionsResult.
							ActivityCompat.requestPermissions(PointActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},3);//OS許可を促す
						}else{//はじめてのOSへの処理拒否
							ActivityCompat.requestPermissions(PointActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},3);//OS許可を促す
						}
					}else{//API23未満の処理
						if (bluetusLE.chkSupportBluetooth()) {//BLUETOOTHチェック
							// Bluetoothの許可状態のチェック
							if (bluetusLE.chkEnableBluetooth()) {//Getting DEVICE処理スタート
								//Getting DEVICE処理
								bluetusLE.startBluts();
								//ロケーションチェックメソッド
								setLocationCheckHandler();
							} else {
								// Bluetoothを有効にするようにユーザーに要求
								Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
							}
						}else{//BLUETOOTHがサポートされていない場合
							//チェックの外部描画を行わない
							img_check.setVisibility(View.GONE);
						}
					}
				}
			}else{//GPS機器が選択された場合
				// GPS mode. The check loop starts at once, even while a permission request or the
				// GPS prompt is still open, so that time counts toward locationTimeout.
				if(!isManual){
					//位置情報取得
					getLocation();
					//GPSの状態を確認
					chkGpsService(false);
					//ロケーションチェックメソッド
				    setLocationCheckHandler();
				}
			}
		}
		//5.ロード画像の準備
		int count = 0;
		if(item.getPoint() != null){
			count += 1;//スタンプカード
		}
		if(member_type != null && member_type.getSub_cd() != null){
			count += 1;//メンバー
		}
		if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_list().getCoupons() != null && item.getPoint() != null){
			count += item.getNew_coupons().getCoupon_list().getCoupons().size();//クーポンカード
		}else if(item.getNew_coupons() == null && item.getCoupons() != null){
			count += item.getCoupons().size();//クーポンカード
		}
		for(int i = 0; i < count; i++){
			int mode;
			String image_url = null;
			String fileName = null;
			String upd_date = null;
			String coupon_threshold = null;
			String coupon_range = null;
			boolean stampFlg = false;
			boolean memberFlg = false;
			// Coupon images fill the low indices. The coupon-member list is read in step with the
			// coupon list, so its i-th entry supplies that coupon's range and threshold.
			if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_list().getCoupons() != null){//クーポンの表示設定
				if(i < item.getNew_coupons().getCoupon_list().getCoupons().size()){
					image_url = item.getNew_coupons().getCoupon_list().getCoupons().get(i).getCoupon_img_url();//クーポン画像のURL
					fileName = file_manager.getImageFileName(image_url);//クーポン画像のファイル名
					upd_date = item.getNew_coupons().getCoupon_list().getCoupons().get(i).getUpd_date();//クーポン画像の更新日時
					coupon_range = item.getNew_coupons().getCoupon_members().getCoupon_member().get(i).getUse_range();
					coupon_threshold = item.getNew_coupons().getCoupon_members().getCoupon_member().get(i).getThreshold();
				}
			}else if(item.getNew_coupons() == null && item.getCoupons() != null){//クーポンの表示設定
				if(i < item.getCoupons().size()){
					image_url = item.getCoupons().get(i).getCoupon_img_url();//クーポン画像のURL
					fileName = file_manager.getImageFileName(image_url);//クーポン画像のファイル名
					upd_date = item.getCoupons().get(i).getUpd_date();//クーポン画像の更新日時
				}
			}
			if(item.getPoint() != null){
				// The stamp image takes the index equal to the coupon count, or the only slot when
				// there is no coupon list.
				if(item.getNew_coupons() != null && (item.getNew_coupons().getCoupon_list().getCoupons() == null || i == item.getNew_coupons().getCoupon_list().getCoupons().size())){//スタンプ画像の表示設定
					image_url = item.getStamp_img_url();//スタンプ画像のURL
					//スタンプ画像取得保存ファイル名を取得
					fileName = file_manager.getImageFileName(image_url);//スタンプ画像のファイル名
					upd_date = item.getUpd_date();//スタンプ画像の更新日付
					stampFlg = true;
				}else if(item.getNew_coupons() == null && (item.getCoupons() == null || i == item.getCoupons().size())){//スタンプ画像の表示設定
					image_url = item.getStamp_img_url();//スタンプ画像のURL
					//スタンプ画像取得保存ファイル名を取得
					fileName = file_manager.getImageFileName(image_url);//スタンプ画像のファイル名
					upd_date = item.getUpd_date();//スタンプ画像の更新日付
					stampFlg = true;
				}
			}
			List<Coupons> card_coupons = item.getNew_coupons() != null ? item.getNew_coupons().getCoupon_list().getCoupons() : item.getCoupons();//会員別クーポンまたは通常クーポン
			// The member image takes any index past the stamp slot, or the single slot of a card
			// with neither coupons nor stamps.
			if(member_type != null && member_type.getSub_cd() != null && ((card_coupons == null && item.getPoint() == null) || (card_coupons != null && i > card_coupons.size()))){//メンバー画像の表示設定
				image_url = member_type.getMember_img_url();//メンバー画像のURL
				fileName = file_manager.getImageFileName(image_url);//メンバー画像のファイル名
				upd_date = member_type.getUpd_date();//メンバー画像の更新日付
				memberFlg = true;
			}
			// Each job goes to exactly one list: mode -2 to setList for immediate display, any
			// other mode to downloadList.
			mode = ui.chkUpd_date(upd_date,fileName);
			ImageParameter downloadImage = new ImageParameter();
			downloadImage.idx = i;
			downloadImage.fileNm = fileName;
			downloadImage.url = image_url;
			downloadImage.upd_date = upd_date;
			downloadImage.mode = mode;
			downloadImage.stampFlg = stampFlg;
			downloadImage.memberFlg = memberFlg;
			downloadImage.coupon_range = coupon_range;
			downloadImage.coupon_threshold = coupon_threshold;
			if(mode != -2){
				downloadList.add(downloadImage);
			}
			if(mode == -2){
				setList.add(downloadImage);
			}
		}
		//現在日付取得のためにパラメータをセット
		postData.put("a", getString(R.string.a));
		postData.put("b", getString(R.string.b));
		xmlTag.put("nowdate", "");
		url = getString(R.string.xml_point_now_date);
		//一旦保持領域から取得して画像をセットする
		if(setList.size() != 0){
			for(int i = 0; i < setList.size(); i++){
				setImageView(setList.get(i));
			}
		}
		//ダウンロード処理をする
		new Thread(this).start();
		//初期化フラグをオフにする
		isInit = false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//初期設定
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		stampSoundNormal = soundPool.load(PointActivity.this,R.raw.stamp_sound_normal, 1);
		stampSoundRankup = soundPool.load(PointActivity.this,R.raw.stamp_sound_rankup, 1);
		changeCoupon = soundPool.load(PointActivity.this,R.raw.change_coupon, 1);
		stampOk = soundPool.load(PointActivity.this,R.raw.stamp_ok, 1);
		stampNg = soundPool.load(PointActivity.this,R.raw.stamp_ng, 1);
		// Analytics
		Tracker tracker = EasyTracker.getInstance(PointActivity.this);
		// The analytics screen name is the screen label plus the card name.
		tracker.set("&cd", getString(R.string.screen_point)+item.getName());
		tracker.send(MapBuilder.createAppView().build());
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		soundPool.release();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Any stop, such as going to settings or leaving the app, blocks stamping through isStop.
		isStop = true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Teardown: stops the Bluetooth scanner, frees the stamp bitmap, and removes location
		// updates and pending animation callbacks. It then copies the point total, used coupons
		// and member type onto the TopActivity statics so that the next screen starts from the
		// current state.
		super.onDestroy();
		//BLUETOOTHREGISTER開放
		if(DEVICE){
			if(Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP){//API21未満の処理
				if(bluetus != null){
					bluetus.setDestroyBluetooth();
					bluetus = null;
				}
			}else{//API21以降の処理
				if(bluetusLE != null){
					bluetusLE.setDestroyBluetooth();
					bluetusLE = null;
				}
			}
		}
		//スタンプ用Bitmap解放
		if(sBmp != null){
			sBmp.recycle();
			sBmp = null;
		}
		//ロケーションチェックマネージャー開放
		if(mLocationManager != null){
			mLocationManager.removeUpdates(this);
		}
		//ロケーションチェックのアニメーションハンドラー開放
		if(mCheckHandler != null) {
			mCheckHandler.removeCallbacks(mCheckRunnable);
		}
		if(mResultHandler != null) {
			mResultHandler.removeCallbacks(mResultRunnable);
		}
		//グローバル復元情報保存し
		if(TopActivity.member != null){
			TopActivity.member.setPoint(String.valueOf(userPoint));
			//クーポン情報の保存
			if(useCoupons != null){
				TopActivity.member.setUse_coupon(useCoupons);
			}
			//会員の情報
			if(member_type != null){
				TopActivity.member_type = member_type;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// Stamp tap. Until the checks below pass, msg holds the "cannot stamp" text, and a null
		// msg means the tap may proceed.
		if(v.getId() == R.id.point_area){//ポイント領域タップ
			String title = getString(R.string.msg_check);
			String msg = getString(R.string.msg_err_point_stamp);
			// Both the location check and the stamp-image load (which hides stampLoad in
			// setImageView) must be done before a stamp can be added.
			if(is_location && stampLoad.getVisibility() != View.VISIBLE){//ロケーションチェック済みかつ読み込み完了
				title = null;
				msg = null;
			}
			//本日付のポイントがあるか確認して本日のポイント数を取得
			DBHelper helper = new DBHelper(PointActivity.this);
			// This local list shadows the stamp ImageView field of the same name. Its first row's
			// id decides below whether the point row is inserted (empty id) or updated.
			ArrayList<HashMap<String,String>> point_list = new ArrayList<HashMap<String,String>>();
			if(msg == null){
				point_list = helper.selectPoint(String.valueOf(NUMBER_1));
				String today_date = point_list.get(0).get("date");
				if(today_date.equals(nowDate)){//本日のタップ
					if(item.getNew_coupons() != null){
					}
				}
			}
			if(item.getEvent_date_from() != null){
				if(item.getEvent_date_to() != null){
					
				}
			}
			//アプリを終了したときのスタンプカード付与処理を終了させる処理
			if(msg == null && isStop){
				title = getString(R.string.msg_check);
				msg = getString(R.string.msg_err_point_app_stop);
			}
			//メッセージ群
			if(msg != null) createDialogCheck(title, msg);
			// The point is added optimistically and saved locally before the server answers. The
			// handler subtracts it again if the server rejects the stamp.
			if(msg == null && isStampTap){//スタンプタップ
				isStampTap = false;
				++userPoint;//ポイントを加算
				//ポイントの端末情報保存
				HashMap<String,String> point = new HashMap<String,String>();
				point.put("id",point_list.get(0).get("id"));//ID
				point.put("point", String.valueOf(userPoint));//POINT
				point.put("date", nowDate);//DATE
				if(point_list.get(0).get("id").equals("")){//挿入処理
					helper.insertPoint(point);
				}else{//更新処理
					helper.updatePoint(point);
				}
				helper.close();
				//通信準備を開始する
				downloadList.clear();
				postData.clear();
				postData.put("a", getString(R.string.a));
				postData.put("b", getString(R.string.b));
				postData.put("c", file_manager.getStringToText(getString(R.string.c)).get(0));
				postData.put("d", String.valueOf(userPoint));
				// The found device id is sent only when the app setting for multiple Bluetooth
				// points is "1" and a configured device was seen. Otherwise an empty value is
				// sent.
				if(TopActivity.mymakeapp != null && TopActivity.mymakeapp.getAcquire_multiple_points_for_bluetooth() != null && TopActivity.mymakeapp.getAcquire_multiple_points_for_bluetooth().equals("1") && !deviceId.equals("")){
					postData.put("e", deviceId);
				}else{
					postData.put("e", "");
				}
				// Point keys are preloaded for the stamp branch of the handler. Member keys are
				// added only when a member card exists, so that the same response can trigger a
				// rank check.
				xmlTag.clear();
				xmlTag.put("point", "");
				xmlTag.put("push_stamp", "");
				xmlTag.put("event_date", "");
				if(member_type != null && member_type.getSub_cd() != null){//メンバーカードがある場合
					xmlTag.put("upd_date", "");
					xmlTag.put("sub_cd", "");
					xmlTag.put("type_name", "");
					xmlTag.put("threshold", "");
					xmlTag.put("member_img_url", "");
				}
				url = getString(R.string.xml_point_send_point);
				new Thread(this).start();
				//評価リスナー
				EasyTracker.getInstance(PointActivity.this).send(MapBuilder.createEvent(getString(R.string.screen_point)+item.getName(), getString(R.string.action_get_point), null, null).build());
			}
		}else if(v.getTag() != null){//クーポン説明部クリックイベント
			// The description's tag holds its coupon slot index. The confirmation dialog opens
			// only while that slot's use button is visible, which chkChangeCoupon sets when the
			// points are enough.
			useIdx = Integer.parseInt(v.getTag().toString());
			if(txt_use_list[useIdx].getVisibility() == View.VISIBLE){
				int coupon_no = -1;
				if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_list().getCoupons() != null){
					coupon_no = Integer.parseInt(item.getNew_coupons().getCoupon_list().getCoupons().get(useIdx).getCoupon_no());
				}else if(item.getNew_coupons() == null && item.getCoupons() != null){
					coupon_no = Integer.parseInt(item.getCoupons().get(useIdx).getCoupon_no());
				}
				createDialogChkChange(coupon_no);
			}
		}
	}

	/*
	 * 位置情報の変更時処理
	 * @param location Locationオブジェクト
	 */
	@Override
	public void onLocationChanged(Location location) {
		// The first two gp entries are parsed as the target latitude and longitude, and gp[2] as a
		// whole-metre limit. For example, with a limit of 100, a fix 85.3 m away truncates to 85
		// and counts as a hit, while one 100.4 m away does not.
		LatLng target1 = new LatLng(Double.parseDouble(gp[0]),Double.parseDouble(gp[1]));
		LatLng target2 = new LatLng(location.getLatitude(), location.getLongitude());
		float distance = getTwoPoints(target1, target2);
		int limit = Integer.parseInt(gp[2]);
		if(limit > (int)distance){
			hit++;
		}
		Log.d("mymakeapp", "ロケーションチェック中");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onProviderDisabled(String provider) { }

	/*
	 * 位置情報の許可取得結果
	 * @param requestCode リクエストコード
	 * @param permissions パーミッション
	 * @param grantResults 許可結果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 comes from the fine-location request in getLocation, and code 3 from the
		// coarse-location request used before Bluetooth scanning.
		switch(requestCode) {
			//ACCESS_FINE_LOCATION許可結果
			case 1:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					getLocationProcess();//位置情報取得メソッド
				}else{
					// On denial only a message is shown. The check loop keeps running and times
					// out with the failure result.
					new AlertDialog.Builder(PointActivity.this).setMessage(getText(R.string.msg_gps_permission)).setPositiveButton(getText(R.string.btn_close), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			break;
			//ACCESS_COARSE_LOCATION許可結果　BLUETOOTH用
			case 3:
				// Grant path: the same support-and-enable sequence as onCreate follows, now that
				// scanning is permitted.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					if (bluetusLE.chkSupportBluetooth()) {//BLUETOOTHチェック
						// Bluetoothの許可状態のチェック
						if (bluetusLE.chkEnableBluetooth()) {//Getting DEVICE処理スタート
							//Getting DEVICE処理
							bluetusLE.startBluts();
							//ロケーションチェックメソッド
							setLocationCheckHandler();
						} else {
							// Bluetoothを有効にするようにユーザーに要求
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
						}
					}else{//BLUETOOTHがサポートされていない場合
						//チェックの外部描画を行わない
						img_check.setVisibility(View.GONE);
					}
				}else{
					new AlertDialog.Builder(this).setMessage(getText(R.string.msg_gps_permission)).setPositiveButton(getText(R.string.btn_close), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			break;
		}
	}

	//######################################################################
	//独自オーバーライドメッソド
	//######################################################################
	/*
	 * コールバックメソッド
	 * 画像取得
	 */
	@Override
	public void run() {
		//スレッド開始時に通信確認を行う
		if(!file_manager.isConnect()){//ネットワーク接続が無い場合は処理しない
			return;
		}
		//画像取得処理
		if(downloadList.size() != 0){//ダウンロード処理
			for(int i = 0; i < downloadList.size(); i++){
				// Downloads run one after another on this worker thread, and each result is posted
				// before the next download starts.
				boolean GET_FLAG = ui.getImage(String.valueOf(downloadList.get(i).mode), downloadList.get(i).fileNm, downloadList.get(i).url,downloadList.get(i).upd_date, downloadList.get(i).mode);
				//ランクアップ時の画像取得結果の処理
				if(rankupFlg){
					rankupFlg = GET_FLAG;
					if(!rankupFlg){//ランクアップ画像の取得に失敗した場合
						if(Dialog.isShowing()){
							Dialog.dismiss();
						}
					}
				}
				// A message is posted even after a failed download, so setImageView still runs for
				// the job and uses its fallback for a missing file.
				Message msg = Message.obtain();
				msg.arg1 = 1;
				msg.obj = downloadList.get(i);
				handler.sendMessage(msg);
			}
		}
		//パラメータがない場合は処理を終了する
		if(url == null){
			return;
		}
		//xml取得実行
		new GetXmlTask().execute();
	}

	//######################################################################
	//独自エリア
	//######################################################################
	/*
	 * 画像セット
	 * @param image 画像パラメータ
	 */
	private void setImageView(ImageParameter image){
		Bitmap bmp = null;
		if(image.memberFlg){
			// When the member image cannot be read, the card view is hidden. Otherwise point_area
			// is resized to full width with a height derived by getImageHeight from the bitmap.
			bmp = file_manager.getBitmapToPng(image.fileNm);//画像の読み込み
			if(bmp == null){
				member_card.setVisibility(View.GONE);//メンバーカードを非表示にする
				return;
			}
			int screen_width = file_manager.getDisplayWidth();//端末の横幅取得
			int screen_height = file_manager.getImageHeight(bmp, file_manager.getDisplayWidth());//圧縮後の縦幅を取得
			//ポイントスタンプと画像
			RelativeLayout.LayoutParams point_area_lp = new RelativeLayout.LayoutParams(screen_width, screen_height);
			point_area_lp.addRule(RelativeLayout.BELOW,R.id.title_bar);//タイトルバーの下に配置
			point_area_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);//横に中央寄せ
			point_area.setLayoutParams(point_area_lp);//ポイント表示領域
			RelativeLayout.LayoutParams member_card_params = new RelativeLayout.LayoutParams(screen_width,screen_height);
			member_card_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			member_card.setLayoutParams(member_card_params);
			member_card.setImageBitmap(bmp);//メンバー本体に装着
			txtMemberRank.setText(member_type.getType_name());
		}
		if(image.stampFlg){
			// Hiding this loader is one of the two conditions onClick checks before a stamp tap is
			// allowed.
			stampLoad.setVisibility(View.GONE);//ロード画像を非表示
			//スタンプ設定用Bitmapを切り出す
			sBmp = file_manager.getBitmapToPng(image.fileNm);//スタンプカードスタンプの取得
			// The stamp bitmap is kept in sBmp because setStampImage reuses it for every filled
			// slot on each redraw.
			setStampImage(true);
		}
		if(!image.stampFlg && !image.memberFlg){//クーポンの表示
			bmp = file_manager.getBitmapToPng(image.fileNm);
			if(bmp == null){
				// A coupon whose image cannot be read falls back to the bundled placeholder
				// drawable.
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.coupon);//ダミー画像
			}
			// Coupon images are scaled to display width minus 50 and half that height. On a 1080
			// px screen that is 1030 by 515 px.
			int display_width_params = file_manager.getDisplayWidth() - COUPONMARGIN;//端末の横幅取得
			int display_height_params = file_manager.getImageHeight(bmp, display_width_params);//圧縮後の縦幅を取得
			int bmp_height = (int) Math.floor(display_width_params / 2);//縮小後の画像縦幅
			bmp = Bitmap.createScaledBitmap(bmp,display_width_params, bmp_height, false);
			LinearLayout.LayoutParams coupon_params = new LinearLayout.LayoutParams(display_width_params,bmp_height);
			coupon_params.setMargins(0, 20, 0, 20);
			linear_coupon_list[image.idx].setLayoutParams(coupon_params);
			RelativeLayout.LayoutParams view_params = new RelativeLayout.LayoutParams(display_width_params,bmp_height);
			loading[image.idx].setVisibility(View.GONE);
			iv[image.idx].setVisibility(View.VISIBLE);
			iv[image.idx].setLayoutParams(view_params);
			iv[image.idx].setImageBitmap(bmp);
			//クーポン説明用ScrollViewレイアウトを装着
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(display_width_params - 100, display_height_params - 140);
			scrollParams.addRule(RelativeLayout.BELOW,1);
			scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			scrollParams.setMargins(0, 25, 0, 0);
			scroll_list[image.idx].setLayoutParams(scrollParams);
			//クーポンの利用番号・利用期限装着
			RelativeLayout.LayoutParams lpCoupon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpCoupon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpCoupon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			//会員ランク閾値・match_rangeにより非表示及び表示をするべきか判定
			if(image.coupon_threshold != null && image.coupon_range != null){
				if(setCoupon(Integer.parseInt(image.coupon_threshold), Integer.parseInt(image.coupon_range)) ){//クーポン利用可能の場合
					linear_coupon_list[image.idx].setVisibility(View.VISIBLE);
				}//クーポン利用不可能の場合
			}
		}
	}
	/*
	 * 会員ランクにより表示可能かの判定
	 * @param threshold 会員ランク
	 * @param match_range 会員ランク判定
	 * @return 結果(True or False)
	 */
	private boolean setCoupon(int threshold,int match_range){
    	// The member's own threshold, or 0 when there is no member type or no threshold. For
    	// example, a member at 3 with a coupon at 2 passes range 1 (3 >= 2) and fails range -1 and
    	// range 2. Any range other than -1, 0, 1 or 2 returns false.
    	int member = 0;//会員種類による加算ポイントを導き出す(ランクの無い会員は0)
    	if(member_type != null && member_type.getThreshold() != null){
    		member = Integer.parseInt(member_type.getThreshold());
    	}
    	switch (match_range) {
    	case -1:
    		if(member <= threshold){//以下
    			return true;
    		}
    		break;
    	case 0: return true;//全て表示
    	case 1:
    		if(member >= threshold){//以上
    			return true;
    		}
    		break;
    	case 2:
    		if(member == threshold){//のみ
    			return true;
    		}
    		break;
    	}
    	//表示条件に合致しない場合
		return false;
	}
	/*
	 * ランクにより表示可能かの判定
	 */
	private void chkCouponMember(){
		// Re-run after a rank change. A coupon slot whose use number is showing stays visible even
		// if the new rank no longer qualifies.
		if(item.getNew_coupons() == null || txt_use_num_list == null){//クーポン表示領域が無い場合も
			return;
		}
		List<CouponMember> member_list = item.getNew_coupons().getCoupon_members().getCoupon_member();
		if(member_list != null){
			for(int i = 0; i < member_list.size(); i++){
				// Entry i of the member list decides slot i, so the member list and the coupon
				// slots must line up in length and order.
				if(!setCoupon(Integer.parseInt(member_list.get(i).getThreshold()),Integer.parseInt(member_list.get(i).getUse_range())) && txt_use_num_list[i].getVisibility() != View.VISIBLE){//クーポン利用不可能かつ利用中ではないクーポンの場合
					linear_coupon_list[i].setVisibility(View.GONE);
				}else{//クーポン利用可能または利用中の場合
					linear_coupon_list[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/*
	 * ポイント表示領域作成
	 */
	@SuppressWarnings("deprecation")
	private void setView(){
		//Layout生成
		wrap = (RelativeLayout) findViewById(R.id.wrap);
		// The card's color strings go to Color.parseColor, so they must be in a format it accepts.
		wrap.setBackgroundColor(Color.parseColor(item.getBg_color()));
		//Titlebar計算
		int title_bar_height = (int)Math.floor(file_manager.getDisplayHeight() * 0.07);
		RelativeLayout.LayoutParams title_bar_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, title_bar_height);
		title_bar_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title_bar = (LinearLayout) findViewById(R.id.title_bar);
		title_bar.setLayoutParams(title_bar_lp);
		title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		//タイトルバーのテキスト設定
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);
		//ポイントスタンプ用表示領域取得
		int display_width_tbl = file_manager.getDisplayWidth();//ディスプレイの横幅取得
		// The stamp area takes 30% of the display height, for example 576 px of 1920.
		int display_height_tbl = (int)Math.floor(file_manager.getDisplayHeight() * 0.3);//ディスプレイの縦幅取得
		RelativeLayout.LayoutParams point_area_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, display_height_tbl);
		point_area_lp.addRule(RelativeLayout.BELOW,R.id.title_bar);
		point_area_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		point_area = (RelativeLayout) findViewById(R.id.point_area);
		point_area.setLayoutParams(point_area_lp);
		//イベントリスナーセット
		if(item.getPoint() != null && !isManual) point_area.setOnClickListener(PointActivity.this);
		//会員カード画像のセット
		if(member_type != null && member_type.getSub_cd() != null){
			member_card = new ImageView(this);
			point_area.addView(member_card);
		}else{//会員無しの場合は背景色のみ
			point_area.setBackgroundColor(Color.parseColor("#aaaaaa"));
		}
		RelativeLayout.LayoutParams child_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		child_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout child_area = new LinearLayout(PointActivity.this);
		child_area.setOrientation(LinearLayout.VERTICAL);
		child_area.setLayoutParams(child_params);
		point_area.addView(child_area);
		RelativeLayout.LayoutParams child_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		child_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		//クーポンスタンプ数計算
		if(item.getPoint() != null){//ポイント画面の場合
			LayoutInflater inTmp = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			stampLoad = (ProgressBar)inTmp.inflate(R.layout.loading, null);
			stampLoad.setLayoutParams(child_lp);
			point_area.addView(stampLoad);
			// noe is the number of stamps per row: a 10-stamp card is laid out as two rows of 5,
			// and any other count as one row.
			int stamp_num = Integer.parseInt(item.getPoint());
			int noe = stamp_num;
			if(stamp_num == 10){
				noe = (int)Math.floor(stamp_num / 2);
			}
			// Integer division: 40 / (5*2) = 4 px per side for five per row, 1 px for twenty, and
			// 0 for more than twenty.
			double stamp_margin = TBLMARGIN / (noe * 2);
			// The width shrinks in up to two steps until the row fits. On a 1080 by 1920 display
			// with 10 stamps: 576/1.5 - 8 = 376, a row of 1920 is too wide, so 288 - 8 = 280. A
			// row of 1440 is still too wide, so 1080/5 - 8 = 208, giving a row of exactly 1080.
			double stamp_width = (double)display_height_tbl / 1.5 - (stamp_margin*2);
			//1行目配置判定
			if(((stamp_width+(stamp_margin*2)) * (double)noe) > (double)display_width_tbl){//横幅に収まらない場合
				stamp_width = (double) (display_height_tbl / 2) - (stamp_margin*2);
			}
			//2行目配置判定
			if(((stamp_width+(stamp_margin*2)) * (double)noe) > (double)display_width_tbl){//横幅に収まらない場合
				stamp_width = (double) (display_width_tbl / noe) - (stamp_margin*2);
			}
			point_list = new ImageView[stamp_num];
			LinearLayout.LayoutParams stamp_tbl_lp = null;
			LinearLayout stamp_tbl = null;
			RelativeLayout stamp_area = null;
			TextView stamp_text = null;
			int i = 0;
			while(i < stamp_num){
				// A new horizontal row starts at the first stamp and, on a 10-stamp card, again at
				// the sixth.
				if(i == 0 || (stamp_num == 10 && i % 5 == 0)){//行移動
					stamp_tbl_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					stamp_tbl = new LinearLayout(PointActivity.this);
					stamp_tbl.setLayoutParams(stamp_tbl_lp);
					stamp_tbl.setOrientation(LinearLayout.HORIZONTAL);
					child_area.addView(stamp_tbl);
				}
				//スタンプ設置領域設定
				LinearLayout.LayoutParams stamp_areaParams = new LinearLayout.LayoutParams((int)stamp_width,(int)stamp_width);
				stamp_areaParams.setMargins((int)stamp_margin,(int)stamp_margin,(int)stamp_margin,(int)stamp_margin);
				stamp_area = new RelativeLayout(PointActivity.this);
				stamp_area.setBackgroundColor(Color.parseColor("#99ffffff"));
				stamp_area.setLayoutParams(stamp_areaParams);
				stamp_tbl.addView(stamp_area);
				//ポイント数表示領域
				RelativeLayout.LayoutParams stamp_area_lp = new RelativeLayout.LayoutParams((int)(stamp_width*0.8),(int)(stamp_width*0.8));
				stamp_area_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				stamp_text = new TextView(PointActivity.this);
				// Each slot shows its number 1 to n in grey beneath the stamp image. The text size
				// is 24% of the slot width, in sp.
				stamp_text.setText(String.valueOf(i+1));
				stamp_text.setTextColor(Color.parseColor("#aaaaaa"));
				stamp_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(stamp_width*0.8*0.3));
				stamp_text.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
				stamp_text.setLayoutParams(stamp_area_lp);
				stamp_area.addView(stamp_text);
				//スタンプ設置領域設定
				RelativeLayout.LayoutParams stampParams = new RelativeLayout.LayoutParams((int)(stamp_width*0.95),(int)(stamp_width*0.95));
				stampParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				// These views are the slots that setStampImage fills with sBmp.
				point_list[i] = new ImageView(this);
				point_list[i].setLayoutParams(stampParams);
				stamp_area.addView(point_list[i]);
				i++;
			}
			if(member_type != null && member_type.getSub_cd() != null){
				//会員ランク表示設定
				RelativeLayout.LayoutParams member_tv_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				member_tv_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				member_tv_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				txtMemberRank = new TextView(PointActivity.this);
				txtMemberRank.setTextColor(Color.parseColor("#000000"));
				txtMemberRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txtMemberRank.setLayoutParams(member_tv_lp);
				point_area.addView(txtMemberRank);
			}
			//現在のポイント表示部
			RelativeLayout.LayoutParams now_point_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			now_point_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			now_point_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			txtNowPoint = new TextView(PointActivity.this);
			txtNowPoint.setId(NUMBER_999);
			txtNowPoint.setTextColor(Color.parseColor("#000000"));
			txtNowPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			txtNowPoint.setLayoutParams(now_point_lp);
			point_area.addView(txtNowPoint);
			RelativeLayout.LayoutParams card_no_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			card_no_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			card_no_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			String cardNo ="";
			if(TopActivity.member.getCd() != null){
				cardNo = TopActivity.member.getCd();
			}
			TextView card_no = new TextView(PointActivity.this);
			card_no .setText(getString(R.string.point_card_no)+cardNo);
			card_no .setTextColor(Color.parseColor("#000000"));
			card_no .setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			card_no .setLayoutParams(card_no_lp );
			point_area.addView(card_no);
			//チェック用ImageView生成
			RelativeLayout.LayoutParams check_img_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, display_height_tbl);
			check_img_lp.addRule(RelativeLayout.CENTER_IN_PARENT);//Vertical
			img_check = new ImageView(PointActivity.this);
			// The first check frame is visible from the start. In manual mode the image is hidden
			// because no check loop runs.
			img_check.setImageResource(lc[0]);
			img_check.setLayoutParams(check_img_lp);
			point_area.addView(img_check);
			if(isManual){//手動の場合は非表示
				img_check.setVisibility(View.GONE);
			}
			//クーポン画像読み込み
			LinearLayout coupon_tbl = (LinearLayout) findViewById(R.id.coupon_area);
			//クーポン数計算
			int coupon_num = 0;
			List<Coupons> coupon_list = null;
			List<ChangePoint> changepoint = null; 
			// Member coupons take precedence over the plain list. With neither, setView returns
			// here and the coupon arrays stay null, which chkUseCoupon, chkChangeCoupon and
			// chkCouponMember test before doing any work.
			if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_list().getCoupons() != null){//会員別クーポンの場合
				coupon_list = item.getNew_coupons().getCoupon_list().getCoupons();
				coupon_num = coupon_list.size();
				changepoint = item.getNew_coupons().getCoupon_changes().getChangepoint();
			}else if(item.getCoupons() != null){//通常クーポンの場合
				coupon_list = item.getCoupons();
				coupon_num = coupon_list.size();
				changepoint = item.getCoupon_changes().getChangepoint();
			}
			if(coupon_list == null){
				return;
			}
			loading = new ProgressBar[coupon_num];
			iv = new ImageView[coupon_num];
			linear_coupon_list = new LinearLayout[coupon_num];
			scroll_list = new ScrollView[coupon_num];
			txt_use_list = new TextView[coupon_num];
			txt_use_num_list = new TextView[coupon_num];
			txt_used_list = new TextView[coupon_num];
			txt_change_point_list = new TextView[coupon_num];
			for(i = 0;i < coupon_num;i++){
				//クーポン単位のレイアウト
				//トータル
				LinearLayout.LayoutParams lpTotal = new LinearLayout.LayoutParams(display_width_tbl - COUPONMARGIN, LayoutParams.WRAP_CONTENT);
				lpTotal.setMargins(0, 20, 0, 50);
				LinearLayout linearCoupon = new LinearLayout(PointActivity.this);
				// The tag holds the slot index as text. onClick reads the same index from the
				// description's tag.
				linearCoupon.setTag(String.valueOf(i));
				linearCoupon.setOrientation(LinearLayout.VERTICAL);
				linearCoupon.setLayoutParams(lpTotal);
				linear_coupon_list[i] = linearCoupon;
				//会員ランクによりクーポン表示可否
				if(member_type != null && member_type.getSub_cd() != null){
					// With a member card, every coupon starts hidden until the rank rules in
					// setImageView or chkCouponMember reveal it.
					linear_coupon_list[i].setVisibility(View.GONE);
				}
				//背景装着
				RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				RelativeLayout bg = new RelativeLayout(PointActivity.this);
				bg.setLayoutParams(lpBg);
				linearCoupon.addView(bg);
				//ローディング画像設定
				RelativeLayout.LayoutParams lpProg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpProg.addRule(RelativeLayout.CENTER_IN_PARENT);
				loading[i] = (ProgressBar)inTmp.inflate(R.layout.loading, null);
				loading[i].setLayoutParams(lpProg);
				bg.addView(loading[i]);
				//クーポン画像装着
				iv[i] = new ImageView(PointActivity.this);
				iv[i].setVisibility(View.GONE);//画像を非表示にする
				bg.addView(iv[i]);
				//クーポンTextView作成
				RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(display_width_tbl - COUPONMARGIN * 2, LayoutParams.WRAP_CONTENT);
				lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lpTitle.setMargins(0, 25, 0, 0);
				TextView tv_coupon_title = new TextView(PointActivity.this);
				// Every coupon title uses id 1. Each sits in its own bg layout, so the scroll
				// view's BELOW 1 rule resolves within that coupon.
				tv_coupon_title.setId(1);
				tv_coupon_title.setTextColor(Color.parseColor(item.getColor()));
				tv_coupon_title.setText(coupon_list.get(i).getTitle());
				tv_coupon_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_large));
				tv_coupon_title.setLayoutParams(lpTitle);
				bg.addView(tv_coupon_title);
				//ScrollView作成
				RelativeLayout.LayoutParams lpScroll = new RelativeLayout.LayoutParams(display_width_tbl - COUPONMARGIN * 2, LayoutParams.MATCH_PARENT);
				lpScroll.addRule(RelativeLayout.BELOW,1);
				lpScroll.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lpScroll.setMargins(0, 25, 0, 0);
				ScrollView scroll = new ScrollView(PointActivity.this);
				scroll.setTag(String.valueOf(i));
				scroll.setLayoutParams(lpScroll);
				scroll.setPadding(0, 0, 0, 60);
				scroll.setFillViewport(true);
				scroll_list[i] = scroll;
				//TextView作成
				bg.addView(scroll_list[i]);
				//クーポンディスクリプション
				RelativeLayout.LayoutParams lpDescription = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				TextView description = new TextView(PointActivity.this);
				description.setTextColor(Color.parseColor(item.getColor()));
				description.setTag(String.valueOf(i));
				description.setText(file_manager.removeCR(coupon_list.get(i).getDetail()));
				description.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small));
				description.setLayoutParams(lpDescription);
				description.setOnClickListener(this);
				scroll.addView(description);
				//クーポンのポイント数表示設定/*取得ポイント*/
				RelativeLayout.LayoutParams lpTxtPoint = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpTxtPoint.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lpTxtPoint.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lpTxtPoint.setMargins(45, 0, 0, 0);
				TextView tv_coupon_point = new TextView(PointActivity.this);
				tv_coupon_point.setTextColor(Color.parseColor(item.getColor()));
				// changepoint must have at least as many entries as the coupon list, because it is
				// read at the same index.
				tv_coupon_point.setText("交換ポイント数:" + changepoint.get(i).getPoint() + "pt");
				tv_coupon_point.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
				tv_coupon_point.setPadding(0, 0, 0, 10);
				tv_coupon_point.setLayoutParams(lpTxtPoint);
				txt_change_point_list[i] = tv_coupon_point;
				bg.addView(txt_change_point_list[i]);
				//クーポン利用ボタン
				RelativeLayout.LayoutParams lpUse = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpUse.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lpUse.addRule(RelativeLayout.BELOW,2);
				lpUse.setMargins(0, 0, 30, 0);
				TextView tv_coupon_use = new TextView(PointActivity.this);
				tv_coupon_use.setTextColor(Color.parseColor("#ff0000"));
				tv_coupon_use.setText("このクーポンを利用する【" + changepoint.get(i).getPoint() + "pt】");
				tv_coupon_use.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
				tv_coupon_use.setLayoutParams(lpUse);
				// Each coupon has three state texts: the use button, the use number and the USED
				// overlay. All start GONE, and chkChangeCoupon and chkUseCoupon switch them and
				// replace their layout params when shown.
				tv_coupon_use.setVisibility(View.GONE);
				txt_use_list[i] = tv_coupon_use;
				bg.addView(txt_use_list[i]);
				//クーポン利用中表示
				RelativeLayout.LayoutParams lpUse_num = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpUse_num.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lpUse_num.addRule(RelativeLayout.BELOW,2);
				lpUse_num.setMargins(0, 0, 30, 0);
				TextView tv_coupon_use_num = new TextView(PointActivity.this);
				tv_coupon_use_num.setTextColor(Color.parseColor(item.getColor()));
				tv_coupon_use_num.setText("");
				tv_coupon_use_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
				tv_coupon_use_num.setLayoutParams(lpUse_num);
				tv_coupon_use_num.setVisibility(View.GONE);
				txt_use_num_list[i] = tv_coupon_use_num;
				bg.addView(txt_use_num_list[i]);
				//クーポン利用済
				RelativeLayout.LayoutParams lpTv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpTv.addRule(RelativeLayout.CENTER_IN_PARENT);
				TextView tv_coupon_used = new TextView(PointActivity.this);
				tv_coupon_used.setTextColor(Color.parseColor("#55ff0000"));
				tv_coupon_used.setText("USED");
				tv_coupon_used.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
				tv_coupon_used.setLayoutParams(lpTv);
				tv_coupon_used.setVisibility(View.GONE);
				txt_used_list[i] = tv_coupon_used;
				bg.addView(txt_used_list[i]);
				coupon_tbl.addView(linear_coupon_list[i]);
			}
		}
	}

	/*
	 * スタンプのセット確認
	 * @param flg フラグ
	 */
	private void setStampImage(boolean flg){
		// page counts full cards plus one, and page_num the filled slots on the current card. With
		// 5 slots: 7 points gives card 2 with 2 filled. 10 points right after a stamp (flg false)
		// gives card 2 with all 5 filled, while a redraw (flg true) at 10 gives card 3 with none
		// filled. 0 points gives card 1, empty.
		int array_num = point_list.length; //配列数取得
		int page = (userPoint / array_num) + 1;//ページ計算
		int page_num = userPoint % array_num;//表示ポイント数取得
		if(flg == false && page_num == 0){//ポイントスタンプがついてポイントが最後のスタンプの時
			--page;//ページ補正
			page_num = array_num;//ページ数補正
		}
		//現在のページ数表示
		txtNowPoint.setText(userPoint+"ポイント(現在"+page+"枚目)");
		for(int i = 0; i < array_num; i++){
			point_list[i].setImageBitmap(null);//一旦全てのスタンプ画像を除去する
			if(page_num > i) point_list[i].setImageBitmap(sBmp);//実際のポイント数の分枚数張り込む
		}
	}

	/*
	 * 利用可否判定
	 */
	private void chkUseCoupon(){
		// For each slot, every used coupon with the same number is checked. A change flag of 0
		// shows the use number and hides the points label. With USED on, a flag of 1 swaps in the
		// USED overlay and stops scanning that slot's entries.
		RelativeLayout.LayoutParams lpUse_num = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpUse_num.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpUse_num.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if(txt_use_num_list != null){
			for(int i = 0;i<txt_use_num_list.length;i++){
				if(useCoupons != null){
					for(int j = 0;j<useCoupons.size();j++){//利用したクーポンがあるか判定
						if(useCoupons.get(j).getCoupon_no() != null && !useCoupons.get(j).getCoupon_no().equals("")){
							int coupon_no = 0;
							if(item.getNew_coupons() != null){
								coupon_no = Integer.parseInt(item.getNew_coupons().getCoupon_list().getCoupons().get(i).getCoupon_no());
							}else{
								coupon_no = Integer.parseInt(item.getCoupons().get(i).getCoupon_no());
							}
							if(Integer.parseInt(useCoupons.get(j).getCoupon_no()) == coupon_no && Integer.parseInt(useCoupons.get(j).getChange_flg()) == 0){//番号が同じの場合
								txt_use_num_list[i].setText("利用番号：" + useCoupons.get(j).getChange_no());
								txt_use_num_list[i].setPadding(0, 0, 10, 10);
								txt_use_num_list[i].setLayoutParams(lpUse_num);
								txt_use_num_list[i].setVisibility(View.VISIBLE);
								//txt_change_point_listを消す
								txt_change_point_list[i].setVisibility(View.GONE);
							}
							if(USED && Integer.parseInt(useCoupons.get(j).getCoupon_no()) == coupon_no && Integer.parseInt(useCoupons.get(j).getChange_flg()) == 1){//利用済みの場合
								txt_use_num_list[i].setVisibility(View.GONE);
								txt_used_list[i].setVisibility(View.VISIBLE);
								break;
							}
						}
					}
				}
			}
		}
	}

	/*
	 * 利用確認
	 */
	private void chkChangeCoupon(){
		// Compares userPoint with each slot's required points. For example, at 12 points a
		// 10-point coupon gets its use button, and after the server returns 2 the button is hidden
		// again. A slot that shows neither the use number nor the use button gets its points label
		// back.
		String message = null;
		RelativeLayout.LayoutParams lpUse = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpUse.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpUse.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if(txt_use_num_list != null){
			for(int i = 0;i<txt_use_num_list.length;i++){
				List<ChangePoint> change_list = null;
				if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_changes() != null){
					change_list = item.getNew_coupons().getCoupon_changes().getChangepoint();
				}else if(item.getCoupon_changes() != null){
					change_list = item.getCoupon_changes().getChangepoint();
				}
				if(userPoint >= Integer.parseInt(change_list.get(i).getPoint())){//必要ポイントを実際のポイントが上回ったか判定
					// The use button appears only on a visible slot that is not already offered,
					// in use or used. Only such a newly offered slot sets the message for the
					// dialog.
					if(txt_use_list[i].getVisibility() == View.GONE && txt_use_num_list[i].getVisibility() == View.GONE && txt_used_list[i].getVisibility() == View.GONE && linear_coupon_list[i].getVisibility() == View.VISIBLE){//利用済みじゃない場合
						txt_use_list[i].setPadding(0, 0, 10, 10);
						txt_use_list[i].setLayoutParams(lpUse);
						txt_use_list[i].setVisibility(View.VISIBLE);
						//txt_change_point_listを消す
						txt_change_point_list[i].setVisibility(View.GONE);
						message = "クーポンと交換できます。";
						
					}
				}else{
					if(txt_use_list[i].getVisibility() == View.VISIBLE){//ポイント不足の場合
						txt_use_list[i].setVisibility(View.GONE);
					}
				}
				if(txt_use_num_list[i].getVisibility() == View.GONE){//利用中じゃない場合
					if(txt_use_list[i].getVisibility() == View.GONE){//交換可能表示じゃない場合
						//txt_change_point_listを出す
						txt_change_point_list[i].setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// At most one "can exchange" dialog per call, and none during onCreate.
		if(message != null && !isInit){//チェック結果ダイアログ
			createDialogCheck(getString(R.string.msg_check), message);
		}
	}

	/**
	 * 2点間の距離取得
	 * @param from 座標1
	 * @param to 座標2
	 */
	private float getTwoPoints(LatLng from, LatLng to){
		float[] result = new float[3];
		// distanceBetween writes the distance in metres into result[0]. The other two entries hold
		// bearings, which are not used.
		Location.distanceBetween(from.latitude, from.longitude,  to.latitude, to.longitude, result);
		return result[0];
	}

	/*
	 * 時間毎へメソッドの始動
	 */
	private void setLocationCheckHandler(){
		// Each tick shows the next frame, schedules the next tick one second later, and adds one
		// to cnt. The loop ends once hits reach locationCheckCnt, or after locationTimeout ticks.
		// On ending, it stops the scanner or removes GPS updates, cancels the tick already
		// scheduled, resets cnt, starts the result blink and plays the success or failure sound.
		mCheckHandler = new Handler();
		mCheckRunnable = new Runnable() {
			@Override
			public void run() {
				img_check.setImageResource(lc[cnt % 3]);
				mCheckHandler.postDelayed(this, 1000);//ミリ秒
				cnt++;
				if(hit >= locationCheckCnt){//成功判定ルール
					is_location = true;
				}
				if(hit >= locationCheckCnt || cnt >= locationTimeout){//判定終了またはタイムアウト時処理
					//ロケーションチェックマネージャー開放
					if(DEVICE){
						if(Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP){//API21未満の処理
							bluetus.stopBluts();
						}else{//API21以降の処理
							bluetusLE.stopBluts();
						}
					}else{
						mLocationManager.removeUpdates(PointActivity.this);
					}
					mCheckHandler.removeCallbacks(mCheckRunnable);
					cnt = 0;
					//結果表示へメソッド移行
					setLocationResultHandler();
					int soundNum = stampOk;
					//ロケーションに失敗しているかロケーションフラグにより結果音を変える
					if(!is_location) soundNum = stampNg;
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						soundPool.play(soundNum, (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);
					}
					Log.d("mymakeapp", "チェックアニメーション終了");
				}
				Log.d("mymakeapp", "チェックアニメーション中");
			}
		};
		mCheckHandler.post(mCheckRunnable);
	}

	/*
	 * チェックの結果表示へメソッドの始動
	 */
	private void setLocationResultHandler(){
		// Two frames one second apart: with cnt 0 it shows frame 0 and reschedules, and with cnt 1
		// it shows frame 1 and stops. The check image then fades, over 4 s after success and over
		// 8 s after failure.
		mResultHandler = new Handler();
		mResultRunnable = new Runnable() {
			@Override
			public void run() {
				int dImg = lcNg[cnt % 2];//img
				if(is_location) dImg = lcOk[cnt % 2];
				img_check.setImageResource(dImg);
				if(cnt >= NUMBER_1){//点滅終了
					mResultHandler.removeCallbacks(mResultRunnable);
					int duration = 8000;
					if(is_location) duration = 4000;
					fadeOut(img_check, duration);
					Log.d("mymakeapp", "結果アニメーション終了");
				}else{
					mResultHandler.postDelayed(this, 1000);//ミリ秒
				}
				cnt++;
				Log.d("mymakeapp", "結果アニメーション中");
			}
		};
		mResultHandler.post(mResultRunnable);
	}
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In GPS mode, Back is consumed: with GPS still on, the "turn GPS off" prompt appears and
        // the screen stays open. With GPS off, the screen closes directly.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            	//GPSモードの場合
            	if(!DEVICE && mLocationManager != null){
            		//位置情報ON
		            if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
		            	chkGpsService(true);
		            	return true;
		            }else{
		    	    	finish();
		    	    	return true;
		            }
            	}
            }
        }
        return super.dispatchKeyEvent(event);
    }

	/**
	 * 位置情報取得
	 */
	private void getLocation(){
		// The fine-location request uses code 1, so a grant leads to getLocationProcess through
		// onRequestPermissionsResult.
		mLocationManager = (LocationManager) PointActivity.this.getSystemService(LOCATION_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//API23以降の処理
			if(ContextCompat.checkSelfPermission(PointActivity.this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {//OSの位置情報許可チェック
				getLocationProcess();//位置情報取得メソッド
			}else if(ActivityCompat.shouldShowRequestPermissionRationale(PointActivity.this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {//OSにて処理拒否された場合
			        ActivityCompat.requestPermissions(PointActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},1);//OS許可を促す
			}else{//はじめてのOSへの処理拒否
				ActivityCompat.requestPermissions(PointActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},1);//OS許可を促す
			}
		}else{//API23未満の処理
			getLocationProcess();//位置情報取得メソッド
		}
	}

	/**
	 * 位置情報取得メソッド
	 */
	private void getLocationProcess(){
		// Updates are requested from every enabled provider with zero minimum time and distance,
		// so each fix from any of them reaches onLocationChanged and can count as a hit.
		mLocationManager = (LocationManager) PointActivity.this.getSystemService(LOCATION_SERVICE);
		List<String> providers = mLocationManager.getProviders(true);//有効な位置情報プロバイダー
		//位置情報取得
		if(ContextCompat.checkSelfPermission(PointActivity.this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {//OSの位置情報許可チェック
			for(String provider : providers){
				mLocationManager.requestLocationUpdates(provider, 0, 0, this);
			}
		}
	}
	
	/**
	 * GPSサービスの状態判定
	 * @param if_finish 終了チェックフラグ
	 */
	private void chkGpsService(final boolean if_finish){
        //位置情報が有効かどうかのチェック
        if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == if_finish){
        	rCode = 0;
        	String MSG = getString(R.string.msg_gps_end);
        	if(!if_finish){
        		rCode = 1;
        		MSG = getString(R.string.msg_gps_start);
        	}
            new AlertDialog.Builder(PointActivity.this).setMessage(MSG).setPositiveButton(getText(R.string.msg_gps_setting), new DialogInterface.OnClickListener(){
            	@Override
				public void onClick(DialogInterface dialog, int which) {
					//位置情報設定画面を開く
					Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(mIntent, rCode);
				}
            }).setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener(){
            	@Override
				public void onClick(DialogInterface dialog, int which) {
            		if(if_finish){
                		finish();
                	}
				}
            }).show();
        }
	}

	/**
	 * チェックダイアログ
	 * @param title タイトル
	 * @param message 説明文
	 */
	private void createDialogCheck(String title,String message){
	    // Plain dialog with a single OK button that does nothing further.
	    new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
	    }).show();
	}

	/**
	 * 利用・即時ダイアログ
	 * @param coupon_no クーポン番号
	 */
	private void createDialogChkChange(final int coupon_no){
	    // Wording depends on CHANGE. On Yes it shows the loading dialog and sends the coupon
	    // number to the exchange endpoint. It preloads the five keys that route the response to
	    // the coupon branch of the handler, and logs an analytics event with that coupon number.
	    new AlertDialog.Builder(this).setTitle(getString(CHANGE?R.string.msg_point_change_chk_immediately_title:R.string.msg_point_change_chk_title)).setMessage(CHANGE?R.string.msg_point_change_chk_immediately:R.string.msg_point_change_chk_detail).setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(Dialog.isShowing()){
					Dialog.dismiss();
				}
				Dialog.setMessage("Now Loading");
				Dialog.setCancelable(false);
				Dialog.show();
				downloadList.clear();
				postData.clear();
				postData.put("a", getString(R.string.a));
				postData.put("b", getString(R.string.b));
				postData.put("c", file_manager.getStringToText(getString(R.string.c)).get(0));
				postData.put("d", String.valueOf(coupon_no));
				xmlTag.clear();
				xmlTag.put("exchange_date", "");
				xmlTag.put("coupon_no", "");
				xmlTag.put("change_no", "");
				xmlTag.put("point", "");
				xmlTag.put("change_flg", "");
				url = getString(R.string.xml_point_send_coupon_no);
				new Thread(PointActivity.this).start();
				EasyTracker.getInstance(PointActivity.this).send(MapBuilder.createEvent(getString(R.string.screen_point)+item.getName(), String.format(getString(R.string.action_used_coupon), String.valueOf(coupon_no)), null, null).build());
			}
		}).setNegativeButton(getText(R.string.btn_no), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//GPS開始設定画面から戻った場合
		if(requestCode == 1 && resultCode == RESULT_CANCELED){
			// Only this screen's own prompt stopped it, so stamping goes on.
			isStop = false;
			getLocation();
		}
		//GPS終了設定画面から戻った場合
		if(requestCode == 0 && resultCode == RESULT_CANCELED){
			finish();
		}
		//Bluetooth有効化要求で許可された場合
		if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK){
			if(Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP){//API21未満の処理
				if (bluetus.chkEnableBluetooth()) {//Getting DEVICE処理スタート
					//Getting DEVICE処理を始める
					bluetus.startBluts();
					//ロケーションチェックメソッド
					setLocationCheckHandler();
				}
			}else{//API21以降の処理
				if (bluetusLE.chkEnableBluetooth()) {//Getting DEVICE処理スタート
					//Getting DEVICE処理を始める
					bluetusLE.startBluts();
					//ロケーションチェックメソッド
					setLocationCheckHandler();
				}
			}
		}
	}

	/**
	 * フェードアウト用メソッド
	 * @param view フェードアウトを行うオブジェクト
	 * @param duration フェードアウトの時間
	 */
	private void fadeOut(View view,long duration){
		// A null or GONE view is left alone, and a negative duration falls back to 1000 ms.
		// fillAfter keeps the view transparent while its visibility stays VISIBLE.
		if(view == null || view.getVisibility() == View.GONE){
			return;
		}
		long fTime = 1000;
		if(duration >= 0){
			fTime = duration;
		}
        view.setAnimation(null);
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(fTime);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	//######################################################################
	//Blutus override
	//######################################################################
	/**
	 * Bluetooth受信成功イベントハンドラ
	 * @param values			取得した値
	 */
	@Override
	public void bluetusReceive(String[] values) {
		// The value positions differ by API level: below 21 the signal, time, quality and id are
		// read from indices 3, 4, 9 and 11, and from 21 from 1, 2, 6 and 0. Every reading first
		// passes through bluetusCheckInit.
		String rssi = values[3];
		String time = values[4];
		String quality = values[9];
		String BlutusID = values[11];
		if(Build.VERSION.SDK_INT >= VERSION_SDK_INT_LOLLIPOP){//API21以降処理
			rssi = values[1];
			time = values[2];
			quality = values[6];
			BlutusID = values[0];
		}
		//PARAMETER
		Log.d("bluetus", "RSSI:"+rssi);//電波強度
		Log.d("bluetus", "発見時刻:"+time);//発見時刻
		Log.d("bluetus", "BlutusID:"+BlutusID);//ID
		Log.d("bluetus", "エラー情報:"+quality);//エラー情報
		
		bluetusCheckInit(BlutusID);
		//ロケーションチェック
		Log.d("bluetus", deviceId + "でチェック");
		// For example, with strength -70, a reading of -65 from the configured device counts as a
		// hit, while -80 does not. Readings from other ids never count.
		if(BlutusID.equals(deviceId) && Integer.parseInt(rssi) >= strength){
			hit++;
			Log.d("bluetus", "HIT" + hit + "回");
		}
		Log.d("bluetus", "------------------------------------------------------------");
		Log.d("mymakeapp", "ブルータスチェック中");
	}

	/**
	 * Bluetooth解析結果からのイニシャライズ
	 */
	private void bluetusCheckInit(String BlutusID){
		// Runs until the first reading whose id appears in the configured list. That device's id,
		// minimum strength, timeout in ticks and required hit count then replace the defaults for
		// the rest of the check.
		if(!bluetusDiscovery){
			if(bluetusValues != null){
				for(BluetusValues value : bluetusValues){
					if(BlutusID.equals(value.getBluetus_device_id())){//有効な機器だった場合
						deviceId = value.getBluetus_device_id();
						strength = Integer.parseInt(value.getBluetus_strength());
						locationTimeout = Integer.parseInt(value.getBluetus_timeout());
						locationCheckCnt = Integer.parseInt(value.getBluetus_check_count());
						bluetusDiscovery = true;
						Log.d("bluetus", "☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆");
						Log.d("bluetus", "初期化【"+deviceId+"でチェック: 電波強度:"+strength+" チェック回数:"+locationCheckCnt+" タイムアウト:"+locationTimeout+"】");
						Log.d("bluetus", "☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆");
					}
				}
			}
		}
	}

	/**
	 * Bluetooth停止イベントハンドラ
	 */
	@Override
	public void bluetusStop() {
	}

	/**
	 * スクロール可否(常に不可)
	 * @param direction スクロール方向
	 */
	@Override
	public boolean canScroll(int direction) {
		// Reports to the scroll listener interface that no scrolling is possible in any direction.
		return false;
	}

	/**
	 * バイブレータ
	 * @param millis 振動時間(ミリ秒)
	 */
	private void setVibrator(int millis){
		// バイブレーターのオブジェクトの取得
		Vibrator vibrator = (Vibrator) PointActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
		// バイブレーションを鳴らす		
		vibrator.vibrate(millis);
	}
	
	/*
	 * 非同期処理
	 * xml取得
	 */
	private class GetXmlTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Sends url and postData on the AsyncTask's background thread. It replaces xmlTag with the
		 * map returned by setMember and posts arg1 = 0 so the handler reads the new tags on the
		 * main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// xml取得実行
			SendServer send_data = null;
			send_data = new SendServer(url,postData);
			xmlTag = send_data.setMember(xmlTag);
			Message msg = Message.obtain();
			msg.arg1 = 0;
			handler.sendMessage(msg);
			return null;
		}
	}
}
