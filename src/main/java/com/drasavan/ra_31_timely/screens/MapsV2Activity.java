/*
 * Shows one item and its sub-locations as blue markers on a Google map, frames them on screen, and
 * can draw a walking or driving route from the device's location to a chosen marker. onCreate
 * builds MarkerParamsArray from the "items" extra, reads the navigation mode into mapNavi from
 * TopActivity.mymakeapp, asks for the location permission if needed, and attaches a
 * SupportMapFragment whose onMapReady leads into mapReadyProcess. Once the map has loaded, the
 * marker nearest the device becomes mLatLong, and routeDetection builds a Directions web-service
 * URL. DownloadTask fetches that URL off the UI thread and ParserTask turns the reply into a
 * polyline, while a progress dialog covers the wait. The map-type and follow buttons each flash a
 * fading overlay image in relMap, and trips to the GPS settings screen come back through
 * onActivityResult, which can restart the screen by way of onDestroy.
 */
package com.drasavan.ra_31_timely.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.parseJsonpOfDirectionAPI;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.MapDetail;
import com.drasavan.ra_31_timely.xmlclass.MapSubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click, animation and map-ready listener, so the buttons, the fading overlays and
 * the map fragment all report back to this one instance and share its fields.
 */
public class MapsV2Activity extends FragmentActivity implements View.OnClickListener, Animation.AnimationListener, OnMapReadyCallback {

    /**
     * Looked up by TAG_MAP_FRAGMENT first, so an activity recreated by the system reuses the
     * fragment the fragment manager already holds instead of adding a second one.
     */
    private SupportMapFragment mMapFragment;
    private static final String TAG_MAP_FRAGMENT = "map";
    public static String info_A = "";
    public static String info_B = "";
    public static String posinfo = "";
    /**
     * Set only in onMapReady. Until then mapReadyProcess does nothing, and the location button
     * press is ignored.
     */
    private GoogleMap mMap;
    /**
     * Stays true until the first fused location has been folded into the camera framing in
     * mapReadyProcess2, so later results there leave the framing alone.
     */
    private boolean startFlg = true;
    private FileManager filemanager;
    private RelativeLayout relMap;
    private ImageView img_map_change;
    private ImageView img_navigation;
    private ImageView img_location;
    /**
     * True while the camera is not following the device. The location button flips it, and
     * mapReadyProcess2 recentres on the device only while it is false.
     */
    private boolean btnFlg = true;
    /**
     * True while the map type is normal and false while it is hybrid. It picks both the next map
     * type and the gray or white variant of each overlay image.
     */
    private boolean changeFlg = true;
    /** The fused provider's last location, found when the location provider had none cached. */
    private Location fusedLocation;
    /**
     * Index 0 is always the item itself, followed by each sub-location that has a non-empty cd, in
     * list order. Markers are added in this same order, and the info-window handler depends on
     * that to map a marker back to its entry.
     */
    private ArrayList<MarkerParams> MarkerParamsArray;
    private List<MapSubs> mapSubList;

    private Items item;
    /**
     * Destination of the route and of the navigation intent. It stays null until the nearest
     * marker is chosen or a marker is tapped, and while it is null the navigation button only
     * shows a toast.
     */
    private LatLng mLatLong = null;

    private LocationManager mLocationManager;

    /**
     * Request code handed to the location settings screen: 0 when the user is asked to turn GPS
     * off, and 1 when asked to turn it on.
     */
    private int rCode;
    /**
     * Set by onActivityResult just before finish so that onDestroy starts a fresh copy of this
     * screen.
     */
    private boolean isRestart = false;

    /**
     * 0 turns routing and the navigation button off. 1 means walking, 2 and 3 mean driving, and
     * any other positive value sends no travel mode at all.
     */
    private int mapNavi = 0;
    /**
     * Becomes true after the first marker pass, so a second run of mapReadyProcess after a
     * permission grant neither adds markers again nor prompts for GPS again.
     */
    private boolean markersAdded = false;
    /**
     * Route lines currently on the map. Each parsed route removes them before it draws a new one.
     */
    private ArrayList<Polyline> polylines;
    /**
     * One progress dialog shared by routeDetection and ParserTask. The first opens it and the
     * second closes it.
     */
    private ProgressDialog Dialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mapsv2);
        isRestart = false;
        Intent intent = getIntent();
        // The "items" extra is used without a null check in the title setup just below, so this
        // screen must always be started with it.
        item = (Items) intent.getSerializableExtra("items");

        //システムサービスより位置情報サービスを取得
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // ファイルマネージャの生成
        filemanager = new FileManager(this);

        //進捗ダイアログ
        Dialog = new ProgressDialog(this);

        //経路検出用
        polylines = new ArrayList<Polyline>();

        //タイトルバー
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (int)(filemanager.getDisplayHeight() * 0.07)
        );


        // タイトルのバー
        LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);
        // The title bar takes 7% of the display height; for example, on a 1920-pixel-tall display
        // that is (int)134.4 = 134 pixels.
        title_bar.setLayoutParams(lp1);
        // Color.parseColor throws IllegalArgumentException when the string is not a color it can
        // read, so the item's title colors must be valid color strings.
        title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

        // タイトル
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(item.getName());
        title.setTextColor(Color.parseColor(item.getTitle_color()));
        // タイトルを1行にする
        title.setMaxLines(1);

        img_navigation = (ImageView) findViewById(R.id.img_navigation);
        // Hidden until a non-zero navigation mode is known, which happens below or in
        // onRequestPermissionsResult.
        img_navigation.setVisibility(View.GONE);

        relMap = (RelativeLayout) findViewById( R.id.rel_map );

        img_location = (ImageView) findViewById(R.id.img_location);
        // The visibility chosen here reflects the GPS state when the screen is created.
        // mapReadyProcess2 can later turn a hidden button visible once a location arrives.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

            //GPSが有効の場合ローケーションボタンをオンにする
            img_location.setVisibility(View.VISIBLE);

        }else{
            //GPSが無効の場合オフにする
            img_location.setVisibility(View.GONE);
        }
        // Follow-mode button; its handling is in onClick under img_location.
        img_location.setOnClickListener(this);

        img_map_change = (ImageView) findViewById(R.id.img_map_change);
        // Map-type toggle; its handling is in onClick under img_map_change.
        img_map_change.setOnClickListener(this);

        // Coordinates come as strings. Double.parseDouble throws NumberFormatException on empty or
        // non-numeric values, which would stop the screen from opening.
        LatLng latlng = new LatLng(Double.parseDouble(item.getLatitude()),Double.parseDouble(item.getLongitude()));
        MarkerParams m = new MarkerParams();
        m.display_text = item.getDisplay_txt();
        m.latLng = latlng;
        // The item's marker counts as having a detail page only when its map detail exists and has
        // a non-empty cd. That flag later decides the marker snippet and whether tapping the info
        // window opens DetailActivity.
        boolean isDetail = false;
        MapDetail detail = item.getMap_detail();
        if(detail != null && detail.getCd() != null && !detail.getCd().equals("")) {
        	isDetail = true;
        }
    	m.isDetail = isDetail;
    	m.detail = detail;

        // The item always goes in first, so the array is never empty and the bounds builders
        // always have at least one point.
        MarkerParamsArray = new ArrayList<MarkerParams>();
        MarkerParamsArray.add(m);

        mapSubList = new ArrayList<MapSubs>();
        // With no sub list on the item, only the item's own marker is shown.
        if(item.getItem_map_sub() != null){


            mapSubList = item.getItem_map_sub().getMapSubs();
            // Subs without a cd are skipped, so an index in MarkerParamsArray minus one does not
            // always equal the same index in mapSubList.
            for(int i =0; i < mapSubList.size(); i++){
                MapSubs sub = mapSubList.get(i);
                if(sub.getCd() != null && !sub.getCd().equals("")){

                    // The same parse rules as the item's coordinates apply here, and a bad value
                    // throws.
                    LatLng latlng2 = new LatLng(Double.parseDouble(sub.getLatitude()),Double.parseDouble(sub.getLongitude()));
                    MarkerParams m2 = new MarkerParams();
                    m2.display_text = sub.getDisplay_txt();
                    m2.latLng = latlng2;
                    // Starts as false and becomes true only when the sub's own map detail has a
                    // non-empty cd, as with the item.
                    m2.isDetail = false;
                    detail = sub.getMap_detail();
                    if(detail != null && detail.getCd() != null && !detail.getCd().equals("")) {
                    	m2.isDetail = true;
                    }
                    m2.detail = detail;
                    MarkerParamsArray.add(m2);
                }
            }
        }
        // Android6.0以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // パーミッションの確認
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 許可されている
                if (TopActivity.mymakeapp != null && TopActivity.mymakeapp.getMap_navi() != null && !TopActivity.mymakeapp.getMap_navi().equals("") && !TopActivity.mymakeapp.getMap_navi().equals("0")) {

                    // Empty and "0" are filtered out above, but any other non-numeric text still
                    // throws NumberFormatException from parseInt.
                    mapNavi = Integer.parseInt(TopActivity.mymakeapp.getMap_navi());

                    // Looks up the same view again before showing it and routing its clicks to
                    // onClick.
                    img_navigation = (ImageView) findViewById(R.id.img_navigation);
                    img_navigation.setVisibility(View.VISIBLE);
                    img_navigation.setOnClickListener(this);
                }
            } else {
                // 許可されていない
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 以前に1度確認している
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    // 確認していない
                    // パーミッションの許可状態確認
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
        }else{
            // 設定情報が存在し、経路が表示の設定かチェック
            if (TopActivity.mymakeapp != null && TopActivity.mymakeapp.getMap_navi() !=null && !TopActivity.mymakeapp.getMap_navi().equals("") && !TopActivity.mymakeapp.getMap_navi().equals("0")) {

                // Below Android 6.0 the permission is granted at install time, so the navigation
                // setup runs at once, with no request.
                mapNavi = Integer.parseInt(TopActivity.mymakeapp.getMap_navi());
                img_navigation = (ImageView) findViewById(R.id.img_navigation);
                img_navigation.setVisibility(View.VISIBLE);
                // Routes navigation-button clicks to onClick, the same as the runtime-permission
                // path.
                img_navigation.setOnClickListener(this);
            }
        }

        // How to get GoogleMap from a MapFragment
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
        // Both permission branches above request with code 1, and the answer arrives in
        // onRequestPermissionsResult. Meanwhile the map fragment is created here only when the
        // fragment manager does not already hold one under the tag.
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            // The fragment is added to the window's content frame, and getMapAsync below then
            // calls onMapReady on the main thread.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mMapFragment, TAG_MAP_FRAGMENT).commit();
        }

        //getMapAsync must be called on the main thread.
        mMapFragment.getMapAsync(this);
    }


    @Override
    protected void onResume() {
        // Each resume reports a screen view whose name is the screen_map string followed by the
        // item name.
        super.onResume();

        // Google Analytics
        Tracker manager = EasyTracker.getInstance(this);
        // Sets the screen name on the tracker before the app-view hit is built and sent.
        manager.set(Fields.SCREEN_NAME, getString(R.string.screen_map) + item.getName());
        manager.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // A restart is done only after this instance is destroyed, so the old and new screens
        // never overlap.
        super.onDestroy();

        // Only onActivityResult sets isRestart. The flag is cleared first, then a new instance is
        // started with the same "items" extra, and the zero transition hides the swap.
        if (isRestart) {
            isRestart = false;
            Context context = getApplicationContext();
            Intent intent;
            intent = new Intent(context, MapsV2Activity.class);
            // Takes the extra from this activity's own intent rather than the item field, so the
            // new screen receives exactly what this one was started with.
            intent.putExtra("items", getIntent().getSerializableExtra("items"));
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }


    @Override
	protected void onStop() {
	    super.onStop();
	}

    @Override
    public void onClick(View v) {

    	// Each branch may pick an overlay image. If it is still non-null after the switch, it is
    	// shown in the centre of relMap and faded out.
    	Bitmap bitmap = null;
        switch (v.getId()) {
            // Googleマップのロケーションボタン
            case R.id.img_location:
                // btnFlg true means following is off, so this press turns following on.
                if(btnFlg){
                    // Without a map or a location fix yet, the press does nothing.
                    Location mLocation = mMap != null ? mMap.getMyLocation() : null;
                    if (mLocation == null) {
                        break;
                    }
                    // Keeps the current zoom and moves only the centre, animated, to the device's
                    // position.
                    float zoom =  mMap.getCameraPosition().zoom;
                    LatLng llt = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                    moveCamera(llt, zoom, true);
                    // Swaps the icon and clears btnFlg, so mapReadyProcess2 will recentre on the
                    // device when its location arrives.
                    img_location.setImageResource(R.drawable.map_follow_off);
                    btnFlg = false;

                    // The overlay variant follows the map type: gray on the normal map and white
                    // on the hybrid map.
                    if(changeFlg){
                    	bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.map_follow_on_gray );
                    } else {
                    	bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.map_follow_on_white );
                    }

                }else{
                    // Turning following off only swaps the icon and flag; the camera stays where
                    // it is.
                    img_location.setImageResource(R.drawable.map_follow_on);
                    btnFlg = true;

                    if(changeFlg){
                    	bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.map_follow_off_gray );
                    } else {
                    	bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.map_follow_off_white );
                    }
                }
                break;
            // Switches between the normal and hybrid map types. The icon always shows the type the
            // next press will switch to.
            case R.id.img_map_change:
            	if(changeFlg){
            		bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.map_type_hybrid_white );
                    // Uses mMap directly, so this press relies on onMapReady having already run.
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    img_map_change.setImageResource(R.drawable.map_type_normal);
                    changeFlg = false;
                }else {
                	bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.map_type_normal_gray );
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    img_map_change.setImageResource(R.drawable.map_type_hybrid);
                    changeFlg = true;
                }

                break;

            // Hands navigation to the Google Maps app with mLatLong as the destination.
            case R.id.img_navigation:
                if (mLatLong != null) {
                    String latitude = String.valueOf(mLatLong.latitude);
                    String longitude = String.valueOf(mLatLong.longitude);

                    String uri;

                    // Used below to check whether any activity can handle the intent before
                    // starting it.
                    PackageManager packageManager = getPackageManager();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The intent names an explicit component in the Google Maps package. If the
                    // package manager does not know that activity, a toast is shown instead.
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.driveabout.app.NavigationActivity");


                    // With navigation off this returns before any intent or overlay; the button is
                    // normally hidden in that state.
                    if (mapNavi == 0) {
                        return;
                    } else if(mapNavi == 1){
                        //歩行者用
                        uri = "google.navigation:///?ll=" + latitude + "," + longitude + "&mode=w";
                        intent.setData(Uri.parse(uri));
                    } else if(mapNavi == 2){
                        //車用
                        uri = "google.navigation:///?ll=" + latitude + "," + longitude + "&mode=d";
                        // Mode 2 asks for driving, marked by "&mode=d".
                        intent.setData(Uri.parse(uri));
                    } else if(mapNavi == 3){
                        //Android端末場合、車が基本
                        uri = "google.navigation:///?ll=" + latitude + "," + longitude + "&mode=d";
                        // Mode 3 is sent exactly like mode 2.
                        intent.setData(Uri.parse(uri));
                    }else{

                        //デフォルトはモード指定なし
                        uri = "google.navigation:///?ll=" + latitude + "," + longitude;
                        // Any other positive mode leaves out the mode parameter.
                        intent.setData(Uri.parse(uri));
                    }

                    // resolveActivity returns null when no installed activity matches the explicit
                    // component, and then a toast says the map app is not installed.
                    if (packageManager.resolveActivity(intent, 0) != null) {
                        startActivity(intent);

                    }else{
                        Toast.makeText(this, "マップアプリがインストールされていません", Toast.LENGTH_LONG).show();
                    }

                }else{
                    // Without a destination the user is told to tap a marker first.
                    Toast.makeText(this, "マーカーをタップしてください", Toast.LENGTH_SHORT).show();
                }
                // The navigation button never shows an overlay image.
                bitmap = null;
                break;

        }

        // The overlay is 60% of the display width, for example 648 pixels on a 1080-pixel-wide
        // display. Its height comes from filemanager.getImageHeight for that width.
        if( bitmap != null ){
        	//画面サイズ取得
        	int w = (int)(filemanager.getDisplayWidth() * 0.6);
        	int h = filemanager.getImageHeight(bitmap, w);
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( w, h );
        	lp.addRule( RelativeLayout.CENTER_IN_PARENT );

        	// インディケータ枚数が最大数ならば、末尾のインディケータを取り除く
        	if( relMap.getChildCount() == 4 ){
        		relMap.removeViewAt( 3 );
        	}

        	// 本文画像用レイアウトの生成
        	ImageView target = new ImageView( this );
        	target.setImageBitmap(bitmap);	// 画像の設定
        	target.setLayoutParams( lp );	// レイアウトの設定

        	// インディケータ画像用レイアウトへ追加
        	relMap.addView( target );

        	// 画像をフェードアウト
        	fadeOut( target, 2000);
        }
    }

    /**
     * Builds a position with only a target and a zoom, so tilt and bearing go back to 0. anim
     * picks between a smooth move and a jump.
     */
    private void moveCamera(LatLng point, float zoom, boolean anim) {
        CameraUpdate update;

        CameraPosition cameraPos = new CameraPosition.Builder()
                .target(point)
                .zoom(zoom).build();


        // Wraps the position in a camera update for either animateCamera or moveCamera below.
        update = CameraUpdateFactory.newCameraPosition(cameraPos);

        if (anim) {
            mMap.animateCamera(update);
        } else {
            mMap.moveCamera(update);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is handled, so the matching key-up does not trigger a second
        // action.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    // With GPS already off, Back just closes the screen.
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        finish();
                        return true;
                    }
                    // With GPS on, Back is consumed and the user is asked to turn GPS off. The
                    // screen closes only after the dialog or the settings round trip.
                    chkGpsService(true);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // GPSの機能確認メソッド
    private void chkGpsService(final boolean flg) {
        // GPSの状態が指定と一致するか確認する
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == flg) {
            // The dialog appears only when the GPS state matches flg. flg true (GPS on, from Back)
            // asks to turn it off with code 0. flg false (GPS off, from map setup) asks to turn it
            // on with code 1.
            rCode = 0;

            String text = getString(R.string.msg_gps_end);
            if (!flg) {
                rCode = 1;
                text = getString(R.string.msg_gps_start);
            }
            // The message changes with the direction: msg_gps_end for turning GPS off and
            // msg_gps_start for turning it on.
            new android.app.AlertDialog.Builder(this)
                    .setMessage(text)
                    .setPositiveButton(getText(R.string.msg_gps_setting),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //GPSの設定画面起動用のインテント発行
                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // rCode is read from the field when the button is pressed.
                                    // onActivityResult then tells the turn-on trip from the
                                    // turn-off trip by this code.
                                    startActivityForResult(intent, rCode);
                                }
                            })
                    .setNegativeButton(getText(R.string.btn_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling the turn-off prompt from Back closes the screen,
                                    // while cancelling the turn-on prompt only turns routing off
                                    // and hides the navigation button.
                                    if (flg) {
                                        finish();
                                    } else {
                                        // Setting mapNavi to 0 also stops the marker-click and
                                        // map-loaded routing paths.
                                        mapNavi = 0;
                                        img_navigation = (ImageView) findViewById(R.id.img_navigation);
                                        img_navigation.setVisibility(View.GONE);
                                    }
                                }
                            }
                    )
                    .show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code here is rCode from chkGpsService: 1 means the user was sent to turn GPS
        // on, and 0 means they were sent to turn it off. When request 1 returns RESULT_CANCELED, the
        // screen finishes with isRestart set, so onDestroy opens a fresh copy that reads the new
        // GPS state.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            // Finishing with the flag set makes onDestroy open a new copy, which re-checks GPS and
            // re-runs the setup.
            isRestart = true;
            finish();
            overridePendingTransition(0, 0);
        } else if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
            mapNavi = 0;
            img_navigation = (ImageView) findViewById( R.id.img_navigation );
            img_navigation.setVisibility(View.GONE);
        }

        // A cancelled turn-off trip, started by Back, completes the Back press by closing the
        // screen.
        if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Does nothing for a null view or one already gone. A negative duration becomes 1000 ms.
     */
    private void fadeOut( View target, long duration ) {
    	if( target == null || target.getVisibility() == View.GONE ){
    		return;
    	}
    	if( duration < 0 ){
    		duration = 1000;
    	}

    	// Clears any earlier animation before the new one is started.
    	target.setAnimation( null );
    	AlphaAnimation anim = new AlphaAnimation( 1f, 0.0f );
    	anim.setDuration(duration);
    	// fillAfter keeps the view fully transparent after the fade until it is removed from
    	// relMap.
    	anim.setFillAfter(true);
    	// フェードアウト終了を受け取るようにする
    	anim.setAnimationListener(this);
    	target.startAnimation(anim);
    }

    @Override
	public void onAnimationStart(Animation anim) {

	}
	/**
	 * Uses the same four-children rule as onClick, so only the overlay at index 3 is removed and
	 * the layout's own views stay.
	 */
	@Override
	public void onAnimationEnd(Animation anim) {
    	// 最後のインディケータを取り除く
    	if( relMap.getChildCount() == 4 ){
    		relMap.removeViewAt( 3 );
    	}
	}
	@Override
	public void onAnimationRepeat(Animation anim) {

	}

	/**
	 * Fits all points in the builder. The builder always holds at least one point here, because
	 * build throws when nothing was included.
	 */
	private void setMapJustFit(LatLngBounds.Builder builder){
        //カメラを移動
        LatLngBounds bounds = builder.build();

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (wm != null) {
            Display disp = wm.getDefaultDisplay();
            if (disp != null) {
                // The viewport is the full display width and 90% of its height, with 50 pixels of
                // padding; for example, 1080 by 1920 gives 1080 by 1728.
                int width = disp.getWidth();
                int height = disp.getHeight();
                // Passing an explicit size lets this work even before the map view has been laid
                // out.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, (int)(height * 0.9) , 50));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the location requests made in onCreate.
            case 1: {

                // An empty grantResults array counts as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    // The same navigation setup as in onCreate, now that the permission is
                    // granted.
                    if (TopActivity.mymakeapp != null && TopActivity.mymakeapp.getMap_navi() != null && !TopActivity.mymakeapp.getMap_navi().equals("") && !TopActivity.mymakeapp.getMap_navi().equals("0")) {

                        mapNavi = Integer.parseInt(TopActivity.mymakeapp.getMap_navi());

                        img_navigation = (ImageView) findViewById(R.id.img_navigation);
                        img_navigation.setVisibility(View.VISIBLE);
                        img_navigation.setOnClickListener(this);
                    }

                    // Runs the map setup again, since onMapReady may already have run without the
                    // permission. If the map is not ready yet, mapReadyProcess does nothing and
                    // onMapReady runs it later.
                    mapReadyProcess();

                } else {

                    // Without the permission, routing and the navigation button are turned off,
                    // and a dialog explains why.
                    mapNavi = 0;
                    img_navigation = (ImageView) findViewById(R.id.img_navigation);
                    img_navigation.setVisibility(View.GONE);

                    // The close button only dismisses the dialog.
                    new AlertDialog.Builder(this)
                        .setMessage(getText(R.string.msg_gps_permission))
                        .setPositiveButton(getText(R.string.btn_close),
                                // なにもしない
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                        )
                        .show();
                }
                return;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map is stored first because mapReadyProcess and every later listener work on mMap.
        mMap = googleMap;
        mapReadyProcess();
    }

    /**
     * 地図を設定し、マーカーの場所にカメラ移動する
     */
    private void mapReadyProcess(){
        // Can run twice: once from onMapReady and again after a permission grant. markersAdded
        // keeps the markers and the GPS prompt to the first run.
        if (mMap != null){

            // The nearest-marker search waits until the map has finished loading. A later call
            // replaces this callback with a new one.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {

                    // Runs only when routing is turned on, and only with the fine-location
                    // permission.
                    if(mapNavi > 0){

                        // パーミッションの許可状態確認
                        if (ContextCompat.checkSelfPermission(MapsV2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // 現在地取得メソッド：ここから
                            if (mLocationManager != null) {

                                //Criteriaオブジェクトを生成
                                Criteria criteria = new Criteria();
                                //精度
                                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                                // Asks for a coarse-accuracy provider. false lets a disabled
                                // provider be returned, and a null result skips the search.
                                String strProvider = mLocationManager.getBestProvider(criteria, false);
                                if (strProvider != null) {

                                    // A null cached location falls back to the fused provider's
                                    // last location below.
                                    Location myLocation = mLocationManager.getLastKnownLocation(strProvider);
                                    if(myLocation == null){
                                        //現在地が取れない場合
                                        try {
                                            // The success listener is tied to this activity, so it
                                            // is dropped when the activity stops.
                                            Task<Location> lastLocation1 = LocationServices.getFusedLocationProviderClient(MapsV2Activity.this).getLastLocation();
                                            if (lastLocation1 != null) {
                                                lastLocation1.addOnSuccessListener(MapsV2Activity.this, new OnSuccessListener<Location>() {
                                                    @Override
                                                    public void onSuccess(Location lastLocation) {
                                                        // A null fused location leaves mLatLong unset, so no
                                                        // route is drawn.
                                                        if (lastLocation != null) {

                                                            // LatLngBoundsの情報用

                                                            MarkerParams loc = null;
                                                            // Collects every marker for the framing after the
                                                            // route request.
                                                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                                            // 最短の距離を出す為に使います
                                                            float shortest = 0f;
                                                            // A linear search for the marker nearest the device.
                                                            // For example, distances of 500, 300 and 800 m end
                                                            // with index 1 at 300 m. On a tie the earlier marker
                                                            // is kept, because the comparison is strictly
                                                            // greater-than.
                                                            for (int i = 0; i < MarkerParamsArray.size(); i++) {
                                                                MarkerParams params = MarkerParamsArray.get(i);

                                                                // Every marker goes into the bounds, not only the
                                                                // nearest one.
                                                                builder.include(params.latLng);

                                                                // 2点間の距離を出します。
                                                                // distance [0]の中に距離が格納されています。
                                                                float[] distance = new float[1];
                                                                // distanceBetween writes the distance in metres into
                                                                // distance[0].
                                                                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                                                                        params.latLng.latitude, params.latLng.longitude, distance);

                                                                // 程よく初回だけ距離を入力してあげます。
                                                                if (i == 0) {
                                                                    // The first marker sets both the starting shortest
                                                                    // distance and the candidate.
                                                                    shortest = distance[0];
                                                                    loc = params;
                                                                    continue;
                                                                }

                                                                // この後shortestと距離計算したものが入ります
                                                                // 上のi == 0でこの変数に距離計算の結果が入っています
                                                                if (shortest > distance[0]) {
                                                                    // Updates the shortest distance and the candidate
                                                                    // whenever a closer marker is found.
                                                                    shortest = distance[0];
                                                                    // 保持しておきます
                                                                    loc = params;
                                                                }
                                                            }

                                                            // The nearest marker becomes the route destination.
                                                            if(loc != null) {
                                                                //経路検出に必要なものが出来た
                                                                mLatLong = new LatLng(loc.latLng.latitude, loc.latLng.longitude);
                                                                // the route starts from the location found here
                                                                fusedLocation = lastLocation;
                                                                // UIスレッドで経路検出と描画を行う
                                                                runOnUiThread(new Runnable() {
                                                                    // Route first, then framing on all markers, on the
                                                                    // main thread.
                                                                    @Override
                                                                    public void run() {
                                                                        routeDetection();

                                                                        setMapJustFit(builder);
                                                                    }
                                                                });
                                                            }

                                                        }
                                                    }
                                                });
                                            }
                                        }catch (SecurityException e){
                                            // Without location access the fused call throws
                                            // SecurityException, which is only logged, and no
                                            // route is started.
                                            Log.e("Exception: %s", e.getMessage());
                                        }
                                    }else{

                                        // Uses the same search on the cached location, but
                                        // fusedLocation is not set here because routeDetection
                                        // reads the cache itself.
                                        MarkerParams location2 = null;

                                        // LatLngBoundsの情報用
                                        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                                        // 最短の距離を出す為に使う 型に注意
                                        float shortest2 = 0f;
                                        for (int i = 0; i < MarkerParamsArray.size(); i++) {
                                            MarkerParams params = MarkerParamsArray.get(i);

                                            builder2.include(params.latLng);

                                            // 2点間の距離を出します。
                                            // distance [0]の中に距離が格納されています。
                                            float[] distance = new float[1];
                                            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(),
                                                    params.latLng.latitude, params.latLng.longitude, distance);

                                            // 程よく初回だけ距離を入力してあげます。
                                            if (i == 0) {
                                                shortest2 = distance[0];
                                                location2 = params;
                                                continue;
                                            }

                                            // この後shortestと距離計算したものが入ります
                                            // 上のi == 0でこの変数に距離計算の結果が入っています
                                            if (shortest2 > distance[0]) {
                                                shortest2 = distance[0];
                                                // 保持しておきます
                                                location2 = params;
                                            }
                                        }
                                        // loc2 is non-null whenever the array has entries, which
                                        // it always does.
                                        if(location2 != null){

                                            //経路検出に必要なものが出来た
                                            mLatLong = new LatLng(location2.latLng.latitude, location2.latLng.longitude);

                                            // Shows the progress dialog and starts the download.
                                            routeDetection();

                                            // Frames the markers only. The device position is not
                                            // added to this builder.
                                            setMapJustFit(builder2);

                                        }
                                    }
                                }

                            }

                        }
                    }

                }
            });

            // 地図の種類を選択します
            // NORMAL 標準的な道路徴です
            // SATELLITE 航空写真を表示します
            // TERRAIN 地形や等高線を表示します
            // NONE 何も表示されません
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            /** 室内地図サポートを有効にする */
            mMap.setIndoorEnabled(true);

            // 自分の場所を表示します
            // MyLocationのレイヤが有効になり、自分の場所を表示するボタンが現れます
            if (ContextCompat.checkSelfPermission(MapsV2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The blue location layer is turned on only with the fine-location permission,
                // since it needs that permission.
                mMap.setMyLocationEnabled(true);
            }

            // When GPS is off, the user is asked to turn it on, once: not again when a permission
            // grant runs this again. The answer comes back through onActivityResult with request
            // code 1.
            if (!markersAdded && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                //GPSの確認
                chkGpsService(false);
            }

            // MyLocationButtonをVisible/Gone
            // 地図上に自分の場所に戻るボタンを配置します
            // 今度はパーミッション確認をしなくても大丈夫です、
            // でも確認したほうが安全ですよ
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Turns off the zoom buttons; gestures still zoom.
            mMap.getUiSettings().setZoomControlsEnabled(false);

            // Turns off the toolbar that opens the map app from a marker.
            mMap.getUiSettings().setMapToolbarEnabled(false);

            //最終地点を明示したMAP作成のため位置情報を取得
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Adds each marker in array order and builds bounds around them all.
            for (int i = 0; i < MarkerParamsArray.size(); i++) {


                MarkerParams params = MarkerParamsArray.get(i);
                String text = params.display_text;
                // A marker with details but no title gets a single space as its title, so that its
                // info window, and the click on it, still happen.
                if(params.isDetail && text == null){
                	// 詳細は有る際でかつInfowindowのタイトル文字列を設定していない場合にはスペースでも設定しないとマーカークリックイベントは通知されないみたい
                	text = " "; // スペース
                }
                // A permission granted after the map was ready runs this again; the markers stay.
                if (!markersAdded) mMap.addMarker(new MarkerOptions()
                        .position(params.latLng)
                        .title(text)
                        .snippet(params.isDetail ? "タップで詳細" : null)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

                // Every marker goes into the bounds, even on a second run when no markers are
                // added.
                builder.include(params.latLng);

                // Each pass replaces the previous listener, so the last one set is the one used.
                // Each one shares the same builder.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // With routing on, a tapped marker becomes the destination, the view
                        // refits to all markers, and a new route is fetched. Returning false keeps
                        // the default behaviour of opening the info window.
                        if (mapNavi > 0) {
                            mLatLong = marker.getPosition();

                            //最終地点を明示したMAP作成のため位置情報を取得

                            setMapJustFit(builder);

                            routeDetection();
                        }
                        return false;
                    }
                });
            }

            // Set after the loop, so the whole first pass adds markers.
            markersAdded = true;
            // The first framing covers markers only. mapReadyProcess2 widens it to include the
            // device once a location arrives.
            setMapJustFit(builder);

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Marker ids are read as "m" plus a number. For example, "m2" gives index 2,
                    // which matches MarkerParamsArray only because the markers were added once, in
                    // array order.
                    int index = Integer.parseInt( marker.getId().replace("m", "") );
                    MarkerParams mp = (MarkerParams)MarkerParamsArray.get(index);

                    // Markers without a detail page ignore info-window taps.
                    if (!mp.isDetail) {
                        return;
                    }

                    MapDetail mDetail = mp.detail;

                    // Copies the map detail into a fresh Items. The issue date goes into upd_date,
                    // and DetailActivity gets it under the same "items" key this screen reads.
                    Items items = new Items();
                    items.setCd(mDetail.getCd());
                    items.setTitle_bg_color(mDetail.getTitle_bg_color());
                    items.setTitle_color(mDetail.getTitle_color());
                    items.setBg_color(mDetail.getBg_color());
                    items.setColor(mDetail.getColor());
                    items.setImg_url(mDetail.getImg_url());
                    items.setName(mDetail.getName());
                    items.setDetail(mDetail.getDetail());
                    items.setDetail_rich(mDetail.getDetail_rich());
                    items.setTel(mDetail.getTel());
                    items.setMail(mDetail.getMail());
                    items.setUpd_date(mDetail.getIssue_date());

                    Intent intent = new Intent(MapsV2Activity.this, DetailActivity.class);
                    intent.putExtra("items", items);
                    startActivity(intent);
                }
            });

            // Gets the device position to widen the framing and to drive follow mode.
            mapReadyProcess2();
        }
    }

    private void mapReadyProcess2(){
        // 現在地取得：ここから
        // パーミッションの許可状態確認
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Takes the fused provider's last known location. A null result changes nothing.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location lastLocation) {
                            if (lastLocation != null) {
                                // A GONE button, from GPS being off at creation, becomes visible
                                // once a location arrives; only INVISIBLE is left as it is.
                                if(img_location.getVisibility() != View.INVISIBLE){
                                    img_location.setVisibility(View.VISIBLE);
                                }

                                // Runs only for the first location: the framing grows to include
                                // the device, and startFlg keeps later calls from reframing.
                                if (startFlg) {
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for(int i =0; i < MarkerParamsArray.size(); i++){
                                        MarkerParams marker = MarkerParamsArray.get(i);
                                        builder.include(marker.latLng);
                                    }
                                    builder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                                    setMapJustFit(builder);
                                    startFlg = false;
                                }

                                // In follow mode the camera recentres on this location once, at
                                // the current zoom.
                                if (!btnFlg) {
                                    float zoom = mMap.getCameraPosition().zoom;
                                    LatLng llt = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                    moveCamera(llt, zoom, true);
                                }

                            }
                        }
                    });
        }
    }

    // 経路取得処理
    private void routeDetection() {
        // GPSの確認
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // With GPS off the method returns silently, with no dialog or toast.
            return;
        }

        // パーミッションの許可状態確認
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // ProgressDialogの生成(クラスフィールドDialogに生成済み)
            if (Dialog == null) {
                // The dialog is created again if it is null.
                Dialog = new ProgressDialog(this);
            }
            // ProgressDialogが表示中なら一旦閉じる
            if (Dialog.isShowing()) {
                // An open dialog is closed before it is shown again, so repeated taps still show a
                // single dialog.
                Dialog.dismiss();
            }
            // ProgressDialogのテキストを設定
            Dialog.setMessage("経路検出中...");
            // ProgressDialogのキャンセル可否を設定
            Dialog.setCancelable(false);
            // ProgressDialogを表示
            Dialog.show();

            // 現在地取得メソッド：ここから
            if (mLocationManager != null) {

                //Criteriaオブジェクトを生成
                Criteria criteria = new Criteria();

                //Accuracyを指定(低精度)
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);

                //Providerを取得
                String strProvider = mLocationManager.getBestProvider(criteria, false);
                // Every failure path below closes the dialog and shows the same "cannot get
                // current location" toast, so the progress dialog never stays open.
                if (strProvider != null) {

                    // LatLngBoundsの情報用
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    //現在地取得 (or the fused provider's, when the provider has none cached)
                    Location myLocation = mLocationManager.getLastKnownLocation(strProvider);
                    if (myLocation == null) {
                        // Falls back to the fused location saved by the map-loaded search when the
                        // provider has nothing cached.
                        myLocation = fusedLocation;
                    }

                    // For example, origin 35.0, 135.0, destination 35.1, 135.1 and mapNavi 1 give
                    // ".../directions/json?origin=35.0,135.0&destination=35.1,135.1&sensor=false&language=ja&mode=walking&key="
                    // followed by the mapv2_key string. DownloadTask then fetches it.
                    if (myLocation != null) {
                        // 経路取得に必要なURLを作成します
                        String url = getDirectionsUrl("origin=" + String.valueOf(myLocation.getLatitude()) + "," + String.valueOf(myLocation.getLongitude()),
                                "destination=" + String.valueOf(mLatLong.latitude) + "," + String.valueOf(mLatLong.longitude));

                        // 指定されたURLでDownloadTaskを実行します
                        new DownloadTask().execute(url);
                    } else {
                        // No location was found here, so the dialog is closed and a toast is
                        // shown.
                        if (Dialog != null && Dialog.isShowing()) {
                            Dialog.dismiss();
                        }
                        Toast.makeText(this, "現在地を取得できません", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No provider matched, with the same cleanup and toast.
                    if (Dialog != null && Dialog.isShowing()) {
                        Dialog.dismiss();
                    }
                    Toast.makeText(this, "現在地を取得できません", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The location manager is null, with the same cleanup and toast.
                if (Dialog != null && Dialog.isShowing()) {
                    Dialog.dismiss();
                }
                Toast.makeText(this, "現在地を取得できません", Toast.LENGTH_SHORT).show();

            }
            // 現在地取得：ここまで
        }
    }

    /**
     * 指定の出発地と目的地間の経路で使用するURLを作成します
     * @param origin 出発地
     * @param dest 目的地
     */
    private String getDirectionsUrl(String origin, String dest){
        // Origin of route
        String str_origin = origin;
        // Destination of route
        String str_dest = dest;
        // Sensor disabled, Japanese language
        String sensor = "sensor=false&language=ja";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Only modes 1 to 3 add a travel mode; any other value leaves the service's default.
        if(mapNavi == 1){
            //歩行者用
            parameters += "&mode=walking";
        }else if(mapNavi == 2){
            //車用
            parameters += "&mode=driving";
        }else if(mapNavi == 3){
            //Android端末場合、車が基本
            parameters += "&mode=driving";
        }
        // Output format
        String output = "json";

        //APIKEYを付与する
        String apikey = "&key=" + getString(R.string.mapv2_key);

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + apikey;

        // The callers pass origin and dest already prefixed with "origin=" and "destination=".
        // Coordinates go in unencoded, as String.valueOf prints them.
        return url;
    }

    /**
     * Returns the whole response body, or "" if anything fails, since data is assigned only after
     * a full read. close in finally can still throw IOException to the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            // Lines are joined with no separators, which does not change how the JSON parses.
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            // Closes the reader once the whole body has been read.
            br.close();

        }catch(Exception e){
            Log.d("downloadUrl():", e.toString());
        }finally{
            // Closed in finally so the stream is released even after an error.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                // Releases the connection after the read, whether or not it succeeded.
                urlConnection.disconnect();
            }
        }

        return data;
    }

    /**
     * One marker's data: its title text, whether it has a detail page, its position, and the
     * detail copied into DetailActivity's Items.
     */
    private class MarkerParams{
        private String display_text;
        private Boolean isDetail;
        private LatLng latLng;
        private MapDetail detail;

    }

    /**
     * Step one of the route chain: it downloads on a background thread, then hands the text to
     * ParserTask on the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            //APIから取得した値をJsonで欲しいので
            try{
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            }catch(Exception e){
                // Any failure leaves data as "", which ParserTask turns into the "route not found"
                // toast.
                Log.d("doInBackground():", e.toString());
            }

            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Each download gets a new ParserTask, since an AsyncTask can be executed only once.
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /** A class to parse the Directions API response in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try{
                // "" or a reply that is not JSON throws here and is caught, leaving routes null.
                jObject = new JSONObject(jsonData[0]);
                // The parser's result is a list of routes, each a list of points whose "lat" and
                // "lng" values are strings.
                parseJsonpOfDirectionAPI parser = new parseJsonpOfDirectionAPI();

                // Starts parsing data
                routes = parser.parse(jObject);
            }catch(Exception e){
                e.printStackTrace();
            }
            // The raw reply is logged whether or not parsing worked.
            Log.i("LOG: ", jsonData[0]);
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            // 既存の経路線を消去します(リストが無ければ作ります)
            if (polylines != null) {
                // Old lines are removed first, so a failed request also clears the previous route.
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            } else {
                polylines = new ArrayList<Polyline>();
            }
            // Traversing through all the routes
            if (result != null && result.size() != 0) {
                // Builds options for every route, each replacing the previous one in lineOptions.
                for (int i = 0; i < result.size(); i++) {

                    //見つかったルートの点の情報をここに入れる
                    ArrayList<LatLng> points = new ArrayList<LatLng>();

                    // Fetching i-th route
                    lineOptions = new PolylineOptions();

                    // Fetching all the points in i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point's "lat" and "lng" strings are parsed; for example, "35.68"
                        // becomes 35.68.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    // A 10-pixel-wide line in a fixed ARGB color with full alpha.
                    lineOptions.width(10);
                    lineOptions.color(0xFF1987E5);
                }

                // Drawing the last route's polyline in the Google Map
                polylines.add(mMap.addPolyline(lineOptions));
            } else {
                // A null or empty result means no route could be found, shown as a long toast.
                Toast.makeText(MapsV2Activity.this, "経路情報を取得できませんでした", Toast.LENGTH_LONG).show();
            }

            // 進捗ダイアログを閉じる
            if (Dialog != null && Dialog.isShowing()) {
                Dialog.dismiss();
            }


        }
    }
}
