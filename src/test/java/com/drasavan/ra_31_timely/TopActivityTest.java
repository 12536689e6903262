/*
 * Drives the top screen under Robolectric against a test backend whose served XML a test may
 * rewrite through the string function passed to AppRun.startServer. The tests then check the three
 * menu layouts, the banner pager, where each tap leads, the offline and maintenance states, the
 * popup setting, push token registration, location consent and pending messages. Each test keeps
 * its backend in the server field so that tearDown stops it. Several tests depend on static app
 * state such as TopActivity.accessPoint, TopActivity.offLine and the parseMsg fields, and on files
 * read and written through AppRun. AppRun.reset is called between launches where a test starts the
 * app a second time.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.drasavan.ra_31_timely.screens.DetailActivity;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

	/**
	 * Null while no backend is running, so that tearDown has nothing to stop.
	 */
	private BackendServer server;

	@After
	public void tearDown() {
		// Tests that stop the backend themselves set the field to null, and a start that throws
		// leaves it null.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void menuType1ShowsTheItemsAndFetchesEachImageOnce() throws Exception {
		// a banner dated after the top image must still be compared with its own date; an icon
		// whose download fails is fetched again on the next start
		server = AppRun.startServer(d -> d.replace("<img_top_url>@BASE@img/banner_coupon.png</img_top_url>\n\t\t\t\t\t<upd_date>2026-12-01 10:00:00</upd_date>",
				"<img_top_url>@BASE@img/banner_coupon.png</img_top_url>\n\t\t\t\t\t<upd_date>2026-12-05 10:00:00</upd_date>")
				.replace("@BASE@img/icon_i14.png", "@BASE@missing/icon_i14.png"));
		TopActivity top = AppRun.launch();
		List<String> texts = AppRun.texts(top.findViewById(R.id.wrap));
		assertTrue(texts.toString(), texts.contains("お知らせ") && texts.contains("くじ引きクーポン"));
		// The first item's icon is saved in the app's files directory, named by the item code plus
		// .png.
		File icon = new File(top.getFilesDir(), "i01.png");
		assertTrue(icon.exists());
		// More than twenty image requests shows that the item and banner images were fetched on
		// this first start.
		int fetched = AppRun.requests(server, "/img/").size();
		assertTrue(fetched > 20);
		// The one icon pointed at /missing/ fails once here.
		assertEquals(1, AppRun.requests(server, "/missing/").size());
		top.finish();
		// A second launch must not request any /img/ image again, so the count stays the same,
		// while the failed icon is requested once more.
		AppRun.launch();
		assertEquals(fetched, AppRun.requests(server, "/img/").size());
		assertEquals(2, AppRun.requests(server, "/missing/").size());
	}

	@Test
	public void menuType2ShowsTheItemsInAGrid() throws Exception {
		// Rewriting menu_type in the served XML switches the top screen to its grid layout, which
		// must show the same labels.
		server = AppRun.startServer(d -> d.replace("<menu_type>1</menu_type>", "<menu_type>2</menu_type>"));
		TopActivity top = AppRun.launch();
		List<String> texts = AppRun.texts(top.findViewById(R.id.wrap));
		assertTrue(texts.toString(), texts.contains("お知らせ") && texts.contains("ポイントカード"));
	}

	@Test
	public void menuType3ShowsTheItemsInTheSlideBar() throws Exception {
		// In this layout the labels are looked for under slide_menu rather than wrap.
		server = AppRun.startServer(d -> d.replace("<menu_type>1</menu_type>", "<menu_type>3</menu_type>"));
		TopActivity top = AppRun.launch();
		List<String> texts = AppRun.texts(top.findViewById(R.id.slide_menu));
		assertTrue(texts.toString(), texts.contains("お知らせ") && texts.contains("ポイントカード"));
	}

	@Test
	public void bannerAdvancesByItselfAndWrapsAtBothEnds() throws Exception {
		// With change_second set to 1, the banner advances quickly enough for waitFor.
		server = AppRun.startServer(d -> d.replace("<change_second>5</change_second>", "<change_second>1</change_second>"));
		TopActivity top = AppRun.launch();
		ViewPager pager = (ViewPager) top.findViewById(R.id.top_images);
		// A count of 5 that starts on page 1 means pages 0 and 4 sit at the two ends for wrapping.
		// Settling on page 4 jumps back to page 1, and settling on page 0 jumps to page 3.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		AppRun.waitFor(() -> pager.getCurrentItem() == 2);
		// The page listener is read from ViewPager's private field by reflection and driven by
		// hand to report each settle.
		ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) ReflectionHelpers.getField(pager, "mOnPageChangeListener");
		pager.setCurrentItem(4, false);
		listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void tappingABannerOpensItsItemOrItsShop() {
		server = start();
		TopActivity top = AppRun.launch();
		ViewPager pager = (ViewPager) top.findViewById(R.id.top_images);
		// A click on the pager opens the current banner. At launch that is page 1, whose item is
		// i03.
		pager.performClick();
		Intent detail = shadowOf(top).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("i03", ((Items) detail.getSerializableExtra("items")).getCd());
		// The banner on page 3 opens a shop, which is passed to DetailActivity as an Items named
		// 駅前店.
		pager.setCurrentItem(3, false);
		pager.performClick();
		Intent shop = shadowOf(top).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("駅前店", ((Items) shop.getSerializableExtra("items")).getName());
	}

	/**
	 * Written to the file named by R.string.c where a test needs a saved member. The community
	 * test also puts it into the XML in place of the manager's address.
	 */
	private static final String MEMBER_ID = "taro@timely.example";

	/**
	 * Taps the menu entry labelled name and returns the next started activity. The result is null
	 * when the tap started no activity, for example when it showed a warning dialog instead.
	 */
	private Intent tapAndGetStarted(TopActivity top, String name) {
		AppRun.tap(top.findViewById(R.id.wrap), name);
		return shadowOf(top).getNextStartedActivity();
	}

	@Test
	public void tappingAnItemOpensTheScreenOfItsType() {
		server = start();
		// With a member saved, member-only items such as the stamp card open their screens instead
		// of warning.
		AppRun.writeFile(R.string.c, MEMBER_ID);
		TopActivity top = AppRun.launch();
		// Pairs each label with the screen class it must start. Two labels may lead to the same
		// class, as both point cards lead to PointActivity.
		String[][] expected = {
				{ "お知らせ", "ListViewActivity" }, { "ホームページ", "WebViewActivity" }, { "お店について", "DetailActivity" },
				{ "電話する", "TelephoneActivity" }, { "メールする", "EMailActivity" }, { "ギャラリー", "GalleryActivity" },
				{ "クーポン", "CouponActivity" }, { "スタンプカード", "PointActivity" }, { "会員登録", "MemberActivity" },
				{ "店舗マップ", "MapsV2Activity" }, { "コミュニティ", "CommunityActivity" }, { "動画", "MovieActivity" },
				{ "PR", "PrActivity" }, { "スケジュール", "ScheduleActivity" }, { "順番待ち", "ReserveActivity" },
				{ "くじ引きクーポン", "LotteryCouponActivity" }, { "ポイントカード", "PointActivity" },
				{ "予約マップ", "ReserveMapActivity" }, { "本店の順番待ち", "ReserveActivity" } };
		for (String[] e : expected) {
			Intent intent = tapAndGetStarted(top, e[0]);
			assertEquals(e[0], "com.drasavan.ra_31_timely.screens." + e[1], intent.getComponent().getClassName());
			// Every started intent carries the same android_url extra.
			assertEquals("https://play.example/timely", intent.getStringExtra("android_url"));
		}
		// The list screen gets its item code and the saved member id. The stamp card gets point 3,
		// a geo point array starting 35.6595 and a settings map. The PDF item opens with
		// ACTION_VIEW on its URL under the backend's base.
		Intent list = tapAndGetStarted(top, "お知らせ");
		assertEquals("i01", list.getStringExtra("itemsCd"));
		assertEquals(MEMBER_ID, list.getStringExtra("member_cd"));
		Intent point = tapAndGetStarted(top, "スタンプカード");
		assertEquals(3, point.getIntExtra("point", -1));
		assertEquals("35.6595", point.getStringArrayExtra("gp")[0]);
		assertEquals("1", ((Map<?, ?>) point.getSerializableExtra("pp")).get("coupon_change_type"));
		Intent pdf = tapAndGetStarted(top, "メニュー(PDF)");
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals(server.base() + "pdf/menu.pdf", pdf.getData().toString());
		assertEquals("application/pdf", pdf.getType());
	}

	/** Below API 24 the PDF is downloaded, then opened, or the connect error is shown. */
	private void downloadPdf(TopActivity top, String url) {
		// createDialogPDF is private, so it is called by reflection with the URL, and the dialog's
		// positive button starts the download.
		ReflectionHelpers.callInstanceMethod(top, "createDialogPDF", ReflectionHelpers.ClassParameter.from(String.class, url));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void belowApi24ThePdfOpensOnlyFromAReplyWithTheFile() throws Exception {
		server = start();
		TopActivity top = AppRun.launch();
		// The downloads below run with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloadPdf(top, server.base() + "pdf/menu.pdf");
		AppRun.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null);
		assertEquals("application/pdf", shadowOf(top).getNextStartedActivity().getType());
		// A second server answers every request with status 204 and no body, which is a reply
		// without the file.
		HttpServer noContent = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		noContent.createContext("/", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
		noContent.start();
		try {
			downloadPdf(top, "http://localhost:" + noContent.getAddress().getPort() + "/pdf/menu.pdf");
			// Waits for either a started screen or the connect error dialog. Because a started
			// screen also ends the wait, the null check below fails instead of the wait hanging if
			// a screen opens.
			AppRun.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null
					|| top.getString(R.string.http_connect_err).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			noContent.stop(0);
		}
		assertNull(shadowOf(top).getNextStartedActivity());
		// a download that ends after the screen has gone
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(top);
		// Calls the activity's run method directly after onDestroy. The test passes as long as
		// this does not throw.
		top.run();
	}

	@Test
	public void memberOnlyItemsWarnWithoutAMemberAndTheMemberItemShowsThePrivacyPolicy() {
		server = start();
		TopActivity top = AppRun.launch();
		// Without a saved member, the stamp card starts nothing and shows the point error dialog.
		assertEquals(null, tapAndGetStarted(top, "スタンプカード"));
		assertEquals(top.getString(R.string.msg_err_point_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The member item leads to the privacy policy first, and an ordinary item still opens
		// normally.
		assertEquals("com.drasavan.ra_31_timely.screens.PrivacyPolicyActivity", tapAndGetStarted(top, "会員登録").getComponent().getClassName());
		assertEquals("com.drasavan.ra_31_timely.screens.DetailActivity", tapAndGetStarted(top, "お店について").getComponent().getClassName());
	}

	@Test
	public void aStoppedCommunityOpensOnlyForItsManager() throws Exception {
		// The community is switched off with is_use 0, and its manager address becomes the saved
		// member, so this member may still open it.
		server = AppRun.startServer(d -> d.replace("<is_use>1</is_use>", "<is_use>0</is_use>").replace("hanako@timely.example", MEMBER_ID));
		AppRun.writeFile(R.string.c, MEMBER_ID);
		TopActivity top = AppRun.launch();
		assertEquals("com.drasavan.ra_31_timely.screens.CommunityActivity", tapAndGetStarted(top, "コミュニティ").getComponent().getClassName());
		// The second backend keeps the original manager address, so the same member is now refused
		// with the stopped-community dialog.
		server.stop();
		server = AppRun.startServer(d -> d.replace("<is_use>1</is_use>", "<is_use>0</is_use>"));
		AppRun.writeFile(R.string.c, MEMBER_ID);
		top = AppRun.launch();
		assertEquals(null, tapAndGetStarted(top, "コミュニティ"));
		assertEquals(top.getString(R.string.msg_err_stop_community_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void pullToRefreshLoadsTheXmlAgainAndRebuildsTheMenu() {
		server = start();
		TopActivity top = AppRun.launch();
		ViewGroup content = (ViewGroup) top.findViewById(R.id.lne_content);
		// Child 1 of lne_content is the menu view, and a refresh must put a new view in its place.
		View menu = content.getChildAt(1);
		PullToRefreshScrollView wrap = (PullToRefreshScrollView) top.findViewById(R.id.wrap);
		// The refresh listener is read from the library's private field and called as a pull would
		// call it.
		PullToRefreshBase.OnRefreshListener<ScrollView> listener = ReflectionHelpers.getField(wrap, "mOnRefreshListener");
		listener.onRefresh(wrap);
		AppRun.waitFor(() -> content.getChildAt(1) != menu);
		// There are two XML requests: one from the launch and one from the refresh.
		assertEquals(2, AppRun.requests(server, "/xml/mymakeapp").size());
		assertTrue(AppRun.texts(wrap).contains("お知らせ"));
	}

	@Test
	public void withoutTheBackendTheSavedXmlIsShownWithTheOfflineDialog() {
		server = start();
		// The first launch saves the served XML. The backend is then stopped, and the field is set
		// to null so that tearDown does not stop it twice.
		AppRun.launch().finish();
		server.stop();
		server = null;
		AppRun.reset();
		TopActivity top = AppRun.launch();
		// offLine is a static flag, and it must be set once the second launch cannot reach a
		// backend.
		assertTrue(TopActivity.offLine);
		assertTrue(AppRun.texts(top.findViewById(R.id.wrap)).contains("お知らせ"));
		assertEquals(top.getString(R.string.msg_offline_tilte), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void maintenanceShowsItsMessageInsteadOfTheMenu() {
		server = start();
		// Maintenance is switched on in the backend before launch, and the message shown is the
		// text the backend serves.
		server.setMaintenance(1);
		TopActivity top = AppRun.launch();
		assertEquals(View.VISIBLE, top.findViewById(R.id.maintenance).getVisibility());
		assertEquals("ただいまメンテナンス中です。しばらくお待ちください。", ((TextView) top.findViewById(R.id.txt_maintenance)).getText().toString());
	}

	private AlertDialog openPopupSetting(TopActivity top) {
		// Opens the popup setting dialog through its options menu item.
		shadowOf(top).clickMenuItem(R.id.menu_push_setting);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void thePopupSettingIsSavedAndShownCheckedNextTime() {
		server = start();
		TopActivity top = AppRun.launch();
		AlertDialog dialog = openPopupSetting(top);
		// Position 0 is checked when nothing is saved. Choosing position 1 and confirming stores
		// popup "0" under key "1" in DBHelper.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper so that the save is done before the database is
		// read.
		ShadowLooper.idleMainLooper();
		DBHelper db = new DBHelper(top);
		assertEquals("0", db.selectPopup("1").get(0).get("popup"));
		TopActivity again = AppRun.launch();
		dialog = openPopupSetting(again);
		// The next launch shows position 1 checked, read back from the stored "0", and confirming
		// again keeps "0".
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("0", db.selectPopup("1").get(0).get("popup"));
		db.close();
	}

	@Test
	public void thePushTokenIsRegisteredWithTheBackendWithTheDeviceId() {
		server = start();
		TopActivity top = AppRun.launch();
		// Registration goes ahead even when phone-state permission is refused, and the device id
		// saved is Build.SERIAL.
		top.onRequestPermissionsResult(BaseActivity.PERMISSION_READ_PHONE_STATE, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(Build.SERIAL, AppRun.readFile(R.string.save_device_id));
		// The success flag is written later than the launch returns, so the test waits for it.
		AppRun.waitFor(() -> "OK".equals(AppRun.readFile(R.string.save_registration_success)));
		String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
		assertEquals(token, AppRun.readFile(R.string.save_registration_id));
		// The backend keeps registered tokens in a map, and the Firebase token must be among its
		// values.
		assertTrue(server.tokens.containsValue(token));
	}

	@Test
	public void locationConsentIsAskedThenSavedAndTheJobsAreScheduled() {
		server = start();
		AppRun.writeFile(R.string.c, MEMBER_ID);
		TopActivity top = AppRun.launch();
		// With a member saved, the launch requests a permission with request code 1.
		assertEquals(1, shadowOf(top).getLastRequestedPermission().requestCode);
		shadowOf(top.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Granting it brings up the consent dialog, and accepting saves OK under geo_is_use.
		top.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("OK", AppRun.readFile(R.string.geo_is_use));
		// Earlier started services are cleared so that only the services started by this pause and
		// resume are checked.
		shadowOf(top.getApplication()).clearStartedServices();
		top.onPause();
		top.onResume();
		// After resume, each fence is saved as four slash-separated fields, and the fences are
		// joined by commas.
		assertEquals("g1/35.6595/139.7005/100,g2/35.6620/139.7040/100", AppRun.readFile(R.string.geo_list));
		assertEquals("M0001", AppRun.readFile(R.string.geo_member_code));
		// The GooglePlayDriver used here starts each job's service at once, so both job services
		// appear as started services in this order.
		assertEquals("com.drasavan.ra_31_timely.services.LocationInformationJobService", shadowOf(top.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("com.drasavan.ra_31_timely.services.GeofencingSettingJobService", shadowOf(top.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void refusedLocationConsentIsSavedAndOpensTheLocationSettings() {
		server = start();
		AppRun.writeFile(R.string.c, MEMBER_ID);
		TopActivity top = AppRun.launch();
		// Pressing the negative button on the consent dialog saves NG and starts the system
		// location settings screen.
		top.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("NG", AppRun.readFile(R.string.geo_is_use));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(top).getNextStartedActivity().getAction());
	}

	@Test
	public void theIntroducerCodeIsAskedAndKeptForRegistration() throws Exception {
		// Setting use_introduction to 1 makes the top screen ask for an introducer code in a
		// fragment tagged "introduce first".
		server = AppRun.startServer(d -> d.replace("<use_introduction>0</use_introduction>", "<use_introduction>1</use_introduction>"));
		TopActivity top = AppRun.launch();
		AppRun.answerIntroducer(top, "introduce first", "ABC123");
		// The answer is kept as "1@" followed by the code.
		assertEquals("1@ABC123", AppRun.readFile(R.string.introduce_data));
		// asked once: a new start does not ask again
		AppRun.reset();
		top = AppRun.launch();
		assertNull(top.getSupportFragmentManager().findFragmentByTag("introduce first"));
	}

	@Test
	public void aPendingPushOrFenceMessageOpensItsItemOnStart() {
		server = start();
		AppRun.writeFile(R.string.c, MEMBER_ID);
		// A pending push message holding an item code makes the launch open that item, here a
		// coupon, and clears the field afterwards.
		com.drasavan.ra_31_timely.fcm.FcmMessagingService.parseMsg = "i07";
		AppRun.launch();
		assertEquals("com.drasavan.ra_31_timely.screens.CouponActivity", AppRun.startedOnLaunch.get(0).getComponent().getClassName());
		assertEquals(null, com.drasavan.ra_31_timely.fcm.FcmMessagingService.parseMsg);
		AppRun.reset();
		AppRun.writeFile(R.string.c, MEMBER_ID);
		// A pending fence message makes the launch open the DetailActivity of the shop named 駅前店.
		GeofenceReceiver.parseMsg = "i11%1-1";
		AppRun.launch();
		Intent shop = AppRun.startedOnLaunch.get(0);
		assertEquals("com.drasavan.ra_31_timely.screens.DetailActivity", shop.getComponent().getClassName());
		assertEquals("駅前店", ((Items) shop.getSerializableExtra("items")).getName());
	}

	@Test
	public void aFailedTokenRegistrationIsRecordedAsNG() throws Exception {
		server = AppRun.startServer();
		server.stop();
		server = null;
		AppRun.reset();
		// An empty saved XML and an access point that no test server serves make the launch's
		// requests fail.
		AppRun.writeFile(R.string.save_mymakeapp, "");
		TopActivity.accessPoint = "http://localhost:1/";
		// The activity is built directly rather than through AppRun.launch, and token registration
		// must still run and record NG.
		Robolectric.buildActivity(TopActivity.class).setup();
		AppRun.waitFor(() -> "NG".equals(AppRun.readFile(R.string.save_registration_success)));
	}

	/**
	 * Wraps the checked exception from startServer in an AssertionError, so tests without a throws
	 * clause can use it.
	 */
	private BackendServer start() {
		try {
			return AppRun.startServer();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
