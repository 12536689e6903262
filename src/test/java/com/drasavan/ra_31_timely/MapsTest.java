/*
 * Drives the app's shop map, reservation map and community screens through Robolectric, each
 * opened by tapping its item in the top screen's menu. Before each test a backend server is
 * started from the app's data file, an e-mail address is written to the file named by R.string.c,
 * the app is launched and fine location granted. The map helper waits for the SupportMapFragment
 * tagged "map" to hand over its GoogleMap, so marker and camera checks come after it. Positions
 * reach the app through the location manager's shadow, and dialogs, toasts and started intents are
 * read back from shadows.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.drasavan.ra_31_timely.xmlclass.Items;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

/** The map, reservation map and community screens (issue 5), each started from the top menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class MapsTest {

	/**
	 * Replaced by tests that serve edited data; tearDown stops whichever server is current.
	 */
	private BackendServer server;
	private TopActivity top;

	@Before
	public void setUp() throws Exception {
		// startServer first clears the app's static state, so each test starts like a fresh
		// process.
		server = AppRun.startServer();
		AppRun.writeFile(R.string.c, "taro@timely.example");
		top = AppRun.launch();
		// Granted after the launch, so the launch itself ran without fine location; tests that
		// need it off deny it again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void tearDown() {
		// Stopping frees the port named by get_url, which the next test's server binds again.
		server.stop();
	}

	/**
	 * A one-element array lets the callback hand the map out; getMapAsync delivers it through the
	 * main looper, which waitFor runs until it arrives.
	 */
	private static GoogleMap map(Activity activity) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(m -> map[0] = m);
		AppRun.waitFor(() -> map[0] != null);
		return map[0];
	}

	@Test
	public void mapShowsTheShopsFittedAndOpensAShopsDetail() throws Exception {
		// a sub-shop without a code gets no marker, and the next one's window must still open its own shop
		server.stop();
		// The extra entry goes right after the opening tag, ahead of the data file's own shops,
		// yet markers 0 and 1 below are still 本店 and 駅前店.
		server = AppRun.startServer(d -> d.replaceFirst("<item_map_sub>", "<item_map_sub><map_subs><sub_cd>9</sub_cd><latitude>35.0</latitude><longitude>139.0</longitude>"
				+ "<map_detail><cd>m09</cd><name>閉店した店</name></map_detail></map_subs>"));
		AppRun.writeFile(R.string.c, "taro@timely.example");
		// The launch in setUp used the first server, so the app is launched again against the
		// edited data.
		top = AppRun.launch();
		// openFromMenu taps the menu item and builds the activity from the intent the top screen
		// started.
		Activity maps = AppRun.openFromMenu(top, "店舗マップ");
		assertTrue(AppRun.texts(maps.findViewById(R.id.title_bar)).contains("店舗マップ"));
		GoogleMap map = map(maps);
		List<Marker> markers = map.getMarkers();
		assertEquals("本店", markers.get(0).getTitle());
		assertEquals("駅前店", markers.get(1).getTitle());
		assertEquals("タップで詳細", markers.get(1).getSnippet());
		// Fitting both shops centres the camera on the midpoint of latitudes 35.6595 and 35.6620,
		// which is 35.66075.
		assertEquals((35.6595 + 35.6620) / 2, map.getCameraPosition().target.latitude, 1e-6);
		// The info window of the second marker must open DetailActivity carrying that shop's
		// Items.
		map.performInfoWindowClick(markers.get(1));
		Intent detail = shadowOf(maps).getNextStartedActivity();
		assertEquals("com.drasavan.ra_31_timely.screens.DetailActivity", detail.getComponent().getClassName());
		assertEquals("駅前店", ((Items) detail.getSerializableExtra("items")).getName());
	}

	@Test
	public void theButtonsSwitchTheMapTypeAndFollowTheUser() {
		Activity maps = AppRun.openFromMenu(top, "店舗マップ");
		GoogleMap map = map(maps);
		// each button shows what its next press does
		assertEquals(R.drawable.map_type_hybrid, picture(maps, R.id.img_map_change));
		assertEquals(R.drawable.map_follow_on, picture(maps, R.id.img_location));
		assertEquals(R.drawable.map_navigation, picture(maps, R.id.img_navigation));
		// before the first location fix the location button does nothing
		maps.findViewById(R.id.img_location).performClick();
		assertEquals(R.drawable.map_follow_on, picture(maps, R.id.img_location));
		// First location fix at 35.6700, 139.7100; from here on the location button acts.
		AppRun.at(35.6700, 139.7100);
		maps.findViewById(R.id.img_map_change).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		assertEquals(R.drawable.map_type_normal, picture(maps, R.id.img_map_change));
		// Switching the map type adds a fourth child to rel_map; after three seconds of main
		// looper time only three remain.
		assertEquals(4, ((RelativeLayout) maps.findViewById(R.id.rel_map)).getChildCount());
		maps.findViewById(R.id.img_map_change).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		// With a fix, the press centres the camera on it and the icon turns to follow_off, the
		// effect of the next press.
		maps.findViewById(R.id.img_location).performClick();
		assertEquals(35.6700, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(R.drawable.map_follow_off, picture(maps, R.id.img_location));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(3, ((RelativeLayout) maps.findViewById(R.id.rel_map)).getChildCount());
	}

	/**
	 * The resource id that the image view's drawable was made from, comparable with R.drawable
	 * ids.
	 */
	private static int picture(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void navigationGoesToTheNearestShopOrTheTappedOne() {
		// The device sits at 35.6625, 139.7045, nearer the shop at latitude 35.662 than the one at
		// 35.6595.
		AppRun.at(35.6625, 139.7045);
		Activity maps = AppRun.openFromMenu(top, "店舗マップ");
		GoogleMap map = map(maps);
		// without the maps app, as a device checks the activities started
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		maps.findViewById(R.id.img_navigation).performClick();
		assertEquals("マップアプリがインストールされていません", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(maps).getNextStartedActivity());
		// the maps app installed, with its navigation activity's filter
		ComponentName navigation = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("google.navigation");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(navigation);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(navigation, filter);
		maps.findViewById(R.id.img_navigation).performClick();
		// No marker has been tapped, so the walking route goes to the shop nearest the device.
		assertEquals("google.navigation:///?ll=35.662,139.704&mode=w", shadowOf(maps).getNextStartedActivity().getDataString());
		// Tapping marker 0 makes its shop, at 35.6595, 139.7005, the target instead.
		map.performMarkerClick(map.getMarkers().get(0));
		maps.findViewById(R.id.img_navigation).performClick();
		assertEquals("google.navigation:///?ll=35.6595,139.7005&mode=w", shadowOf(maps).getNextStartedActivity().getDataString());
	}

	@Test
	public void theRouteStartsFromTheFusedLocationWhenTheProviderHasNoFix() {
		// Only the network provider gets a fix; GPS has none.
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(35.6625);
		network.setLongitude(139.7045);
		network.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(network);
		map(AppRun.openFromMenu(top, "店舗マップ"));
		// the route is asked for (the Directions API is unreachable here, so none comes)
		AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("経路情報を取得できませんでした", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void directionsRepliesAreParsedIntoRoutePoints() throws Exception {
		// the documented form of a Directions API reply; "_p~iF~ps|U_ulLnnqC_mqNvxq`@" is the
		// documented example polyline (38.5,-120.2), (40.7,-120.95), (43.252,-126.453), and each
		// step's polyline starts again from (0,0)
		JSONObject reply = new JSONObject("{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":["
				+ "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}},{\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]}]}");
		// The parser is called directly, with no screen involved.
		List<List<HashMap<String, String>>> routes = new parseJsonpOfDirectionAPI().parse(reply);
		assertEquals(1, routes.size());
		// Three points come from the first step and one from the second, which restarts at (0,0)
		// and so repeats (38.5,-120.2) as point 3.
		assertEquals(4, routes.get(0).size());
		assertEquals("38.5", routes.get(0).get(0).get("lat"));
		assertEquals("-120.95", routes.get(0).get(1).get("lng"));
		assertEquals("43.252", routes.get(0).get(2).get("lat"));
		assertEquals("-120.2", routes.get(0).get(3).get("lng"));
	}

	@Test
	public void locationGrantedAfterTheMapIsReadyKeepsOneMarkerAShop() {
		// Fine location is denied and GPS is off when the screen opens, so only the two shops get
		// markers.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity maps = AppRun.openFromMenu(top, "店舗マップ");
		GoogleMap map = map(maps);
		assertEquals(2, map.getMarkers().size());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The grant arrives as request code 1 once the map is ready; the marker count stays 2 and
		// navigation becomes visible.
		maps.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(2, map.getMarkers().size());
		assertEquals(android.view.View.VISIBLE, maps.findViewById(R.id.img_navigation).getVisibility());
		// GPS is off: the prompt to turn it on shows once
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& maps.getString(R.string.msg_gps_start).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
	}

	@Test
	public void deniedLocationTurnsNavigationOffWithTheDialog() {
		Activity maps = AppRun.openFromMenu(top, "店舗マップ");
		// A denial for request code 1 hides navigation and shows the msg_gps_permission dialog.
		maps.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(android.view.View.GONE, maps.findViewById(R.id.img_navigation).getVisibility());
		assertEquals(maps.getString(R.string.msg_gps_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void gpsOffOffersTheSettingsAndBackWithGpsOnAsksBeforeLeaving() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity maps = AppRun.openFromMenu(top, "店舗マップ");
		map(maps);
		// With GPS off, opening the map shows the msg_gps_start dialog.
		AlertDialog gps = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(maps.getString(R.string.msg_gps_start), shadowOf(gps).getMessage().toString());
		// Its positive button opens the location source settings for a result.
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(maps).getNextStartedActivityForResult().intent.getAction());
		// Once GPS is on, the back key asks with msg_gps_end, and the negative button lets the
		// screen finish.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		maps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog leaving = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(maps.getString(R.string.msg_gps_end), shadowOf(leaving).getMessage().toString());
		leaving.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(maps.isFinishing());
	}

	@Test
	public void reservationMapOpensTheReservationOfTheChosenShop() {
		Activity reserveMap = AppRun.openFromMenu(top, "予約マップ");
		GoogleMap map = map(reserveMap);
		// The reservation map titles marker 1 "Timely 駅前店", and its info window opens
		// ReserveActivity with shop number "2".
		assertEquals("Timely 駅前店", map.getMarkers().get(1).getTitle());
		map.performInfoWindowClick(map.getMarkers().get(1));
		Intent reserve = shadowOf(reserveMap).getNextStartedActivity();
		assertEquals("com.drasavan.ra_31_timely.screens.ReserveActivity", reserve.getComponent().getClassName());
		assertEquals("2", ((Items) reserve.getSerializableExtra("items")).getShop_no());
		// a guest (a new install) is refused, as the menu's reservation item refuses
		for (java.io.File f : reserveMap.getFilesDir().listFiles()) {
			f.delete();
		}
		AppRun.reset();
		Activity guestMap = AppRun.openFromMenu(AppRun.launch(), "予約マップ");
		GoogleMap guests = map(guestMap);
		guests.performInfoWindowClick(guests.getMarkers().get(1));
		// The tap starts nothing and shows the msg_err_point_title alert instead.
		assertNull(shadowOf(guestMap).getNextStartedActivity());
		assertEquals(guestMap.getString(R.string.msg_err_point_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void communityPostsAMessageAndShowsTheBoard() {
		Activity community = AppRun.openFromMenu(top, "コミュニティ");
		// PostingWebView, the shadow installed through @Config, records the posted URL, the posted
		// body and the page that came back.
		PostingWebView web = Shadow.extract((WebView) ((ViewGroup) community.findViewById(R.id.webView_area)).getChildAt(0));
		assertEquals(server.base() + "community", web.postedUrl);
		// The d value is the address written in setUp.
		assertTrue(web.postedBody, web.postedBody.startsWith("a=ra31&b=timely&c=hanako@timely.example&d=taro@timely.example&e=&f="));
		assertTrue(web.page.contains("まだ書き込みはありません。"));
		// the message field has the focus, as the screen's first focusable view on a device
		shadowOf(community).setCurrentFocus(community.findViewById(R.id.edt_msg));
		// Sending with an empty field shows the msg_err_community alert.
		community.findViewById(R.id.btn_send).performClick();
		assertEquals(community.getString(R.string.msg_err_community), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) community.findViewById(R.id.edt_msg)).setText("こんにちは");
		community.findViewById(R.id.btn_send).performClick();
		// After a send the board shows <b>たろう</b> and the message, and the field is cleared.
		assertTrue(web.page, web.page.contains("<b>たろう</b>") && web.page.contains("<p>こんにちは</p>"));
		assertEquals("", ((EditText) community.findViewById(R.id.edt_msg)).getText().toString());
		((EditText) community.findViewById(R.id.edt_msg)).setText("下書き");
		// Cancel drops the draft from the field.
		community.findViewById(R.id.btn_cancel).performClick();
		assertEquals("", ((EditText) community.findViewById(R.id.edt_msg)).getText().toString());
		// Update posts with e and f empty, and the board still holds the earlier message.
		community.findViewById(R.id.btn_update).performClick();
		assertTrue(web.postedBody.endsWith("&e=&f="));
		assertTrue(web.page.contains("<p>こんにちは</p>"));
		((EditText) community.findViewById(R.id.edt_msg)).setText("またね");
		community.findViewById(R.id.btn_send).performClick();
		// Pausing and resuming must not send the message again: it appears exactly once on the
		// page.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(community);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(community);
		assertEquals(web.page, web.page.indexOf("<p>またね</p>"), web.page.lastIndexOf("<p>またね</p>"));
		// a confirm of the page closed with the back key answers as its Cancel
		JsResult confirm = Shadow.newInstanceOf(JsResult.class);
		// The page's confirm is raised directly through the screen's WebChromeClient.
		web.getWebChromeClient().onJsConfirm((WebView) ((ViewGroup) community.findViewById(R.id.webView_area)).getChildAt(0), web.postedUrl, "削除しますか？", confirm);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// The main looper is run so that the dialog's cancel reaches the JsResult.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
	}
}
