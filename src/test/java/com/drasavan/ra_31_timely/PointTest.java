/*
 * Robolectric tests of the stamp card, opened from the top menu by a stored member against a local
 * backend whose XML is edited per test. openCard starts the backend with one text substitution,
 * stores the member key and calls reopenCard. reopenCard waits until the card has its images, its
 * rank and the server date. The stamp tests fake location fixes or beacon adverts near the shop
 * before tapping the point area, then read the card's texts and the backend's member points.
 * Location permissions are granted in setUp, and some tests deny them to drive the prompts.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The point card (issue 7), opened from the top menu by the member taro (3 points). */
@RunWith(RobolectricTestRunner.class)
public class PointTest {

	/**
	 * Assigned in openCard, which every test calls before tearDown stops it.
	 */
	private BackendServer server;
	/**
	 * Kept so a test can open the card again from the same top screen.
	 */
	private TopActivity top;

	@Before
	public void setUp() throws Exception {
		// Granted before each test so the card uses location without prompting; the beacon test
		// denies them again to trigger the request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Edits the backend XML by a single replace; openCard("", "") replaces nothing and keeps the
	 * default data.
	 */
	private Activity openCard(String dataFrom, String dataTo) throws Exception {
		server = AppRun.startServer(d -> d.replace(dataFrom, dataTo));
		AppRun.writeFile(R.string.c, "taro@timely.example");
		return reopenCard();
	}

	/** The card from a new start of the app. */
	private Activity reopenCard() {
		// A new launch rereads the stored key, so this also checks what the backend kept between
		// starts.
		top = AppRun.launch();
		Activity card = AppRun.openFromMenu(top, "スタンプカード");
		// the card is ready when its images and the server's date have come
		AppRun.waitFor(() -> texts(card).stream().anyMatch(t -> t.endsWith("枚目)")) && (texts(card).contains("レギュラー") || texts(card).contains("シルバー"))
				&& ReflectionHelpers.getField(card, "nowDate") != null);
		return card;
	}

	private static List<String> texts(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	/**
	 * Reads the newest alert, which the stamp and exchange flows use for their results.
	 */
	private static String lastDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theCardShowsThePointsRankAndTheCouponsOfTheRank() throws Exception {
		Activity card = openCard("", "");
		List<String> texts = texts(card);
		assertTrue(texts.toString(), texts.contains("カードNo.M0001") && texts.contains("3ポイント(現在1枚目)") && texts.contains("レギュラー"));
		assertTrue(texts.contains("ドリンク1杯無料"));
		// A regular member must not see the coupon limited to the silver rank.
		assertFalse("the silver coupon is hidden from a regular member", texts.contains("お会計10%引き"));
		// a member that the backend gives no rank sees the coupons open to every rank
		TopActivity.member_type = null;
		Activity unranked = AppRun.openFromMenu(top, "スタンプカード");
		AppRun.waitFor(() -> texts(unranked).contains("ドリンク1杯無料"));
		assertFalse(texts(unranked).contains("お会計10%引き"));
		// a card of plain coupons shows the member's card too
		server.stop();
		AppRun.reset();
		server = AppRun.startServer(d -> d.replaceFirst("(?s)<new_coupons>.*?</new_coupons>", "<coupons><coupon><coupon_no>201</coupon_no><title>ランチ100円引き</title>"
				+ "<coupon_img_url>@BASE@img/coupon_201.png</coupon_img_url><upd_date>2026-12-01 10:00:00</upd_date></coupon></coupons>"
				+ "<coupon_changes><changepoint><point>5</point></changepoint></coupon_changes>"));
		assertTrue(texts(reopenCard()).contains("カードNo.M0001"));
	}

	@Test
	public void nearTheShopAStampIsAddedSentAndShown() throws Exception {
		Activity card = openCard("", "");
		checkIn(card);
		card.findViewById(R.id.point_area).performClick();
		// One stamp raises the points from 3 to 4 on the card and in the backend.
		AppRun.waitFor(() -> texts(card).contains("4ポイント(現在1枚目)"));
		assertEquals("4", server.membersView().get("taro@timely.example").get("point"));
		card.findViewById(R.id.point_area).performClick();
		// A second tap is refused with the already-stamped message, and the count stays at 4.
		AppRun.waitFor(() -> card.getString(R.string.msg_err_point_stamp_already).equals(lastDialogMessage()));
		assertTrue(texts(card).contains("4ポイント(現在1枚目)"));
	}

	@Test
	public void awayFromTheShopTheStampIsRefused() throws Exception {
		Activity card = openCard("", "");
		// Two fixes far from the shop, then 31 seconds of idling, leave the card with no valid
		// position near the shop.
		AppRun.at(35.7000, 139.8000);
		AppRun.at(35.7001, 139.8001);
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		card.findViewById(R.id.point_area).performClick();
		assertEquals(card.getString(R.string.msg_err_point_stamp), lastDialogMessage());
		assertEquals("3", server.membersView().get("taro@timely.example").get("point"));
	}

	/**
	 * Two close fixes near the shop and a 3-second idle give the card a position that allows a
	 * stamp.
	 */
	private void checkIn(Activity card) {
		AppRun.at(35.6595, 139.7005);
		AppRun.at(35.6596, 139.7004);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	@Test
	public void aRankChangeShowsTheNewCard() throws Exception {
		// Starting at 4 points, one stamp is enough for the card to show the rank-up text, the
		// silver rank and its coupon.
		Activity card = openCard("<point>3</point>\n\t\t\t<address>", "<point>4</point>\n\t\t\t<address>");
		checkIn(card);
		card.findViewById(R.id.point_area).performClick();
		AppRun.waitFor(() -> texts(card).contains("にランクアップしました！"));
		assertTrue(texts(card).contains("シルバー"));
		assertTrue(texts(card).contains("お会計10%引き"));
	}

	@Test
	public void reachedPointsExchangeACouponForAUseNumber() throws Exception {
		// a silver member with 12 points: both coupons are offered
		Activity card = openCard("<point>3</point>\n\t\t\t<address>", "<point>12</point>\n\t\t\t<address>");
		assertTrue(texts(card).toString(), texts(card).contains("このクーポンを利用する【5pt】") && texts(card).contains("このクーポンを利用する【10pt】"));
		// The exchange costs 10 points, so 12 leaves 2.
		AppRun.tap(card.getWindow().getDecorView(), "スタンプ10個で交換できます。");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// coupons of this app are used at once (coupon_change_type 1)
		AppRun.waitFor(() -> lastDialogMessage().equals(card.getString(R.string.msg_point_change_immediately_detail)));
		assertEquals("2", server.membersView().get("taro@timely.example").get("point"));
		assertTrue(texts(card).contains("利用番号：1"));
		// the 2 points left no longer reach the other coupon
		assertFalse(texts(card).toString(), texts(card).contains("このクーポンを利用する【5pt】"));
		// Destroying the card is what the assertions rely on for TopActivity.member to hold the
		// new points and the exchanged coupon.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(card);
		assertEquals("2", TopActivity.member.getPoint());
		assertEquals("102", TopActivity.member.getUse_coupon().get(0).getCoupon_no());
		// the backend keeps the exchanged coupon for a new start
		AppRun.reset();
		reopenCard();
		assertEquals("102", TopActivity.member.getUse_coupon().get(0).getCoupon_no());
	}

	@Test
	public void aNewCardPictureWithoutANewRankShowsNoRankUp() throws Exception {
		Activity card = openCard("", "");
		// the shop changes the regular card's picture while the card is open
		server.stop();
		// The regular card's update date changes while the card is open, so the next stamp must
		// download the picture again without claiming a new rank.
		server = AppRun.serve(d -> d.replace("card_regular.png</member_img_url>\n\t\t\t<upd_date>2026-12-01 10:00:00</upd_date>",
				"card_regular.png</member_img_url>\n\t\t\t<upd_date>2026-12-10 10:00:00</upd_date>"));
		checkIn(card);
		card.findViewById(R.id.point_area).performClick();
		// The card's private Dialog field is its progress dialog; waiting for it to close ensures
		// the stamp request has finished.
		android.app.Dialog progress = ReflectionHelpers.getField(card, "Dialog");
		AppRun.waitFor(() -> texts(card).contains("4ポイント(現在1枚目)") && !progress.isShowing());
		assertTrue(AppRun.requests(server, "/img/card_regular.png").size() > 0);
		assertFalse(texts(card).contains("にランクアップしました！"));
		assertTrue(texts(card).contains("レギュラー"));
	}

	@Test
	public void aBeaconOfTheShopAllowsTheStampAfterThePermissionPromptAndTheScanEnds() throws Exception {
		Beacons.bluetoothOn();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// With the device type set for beacons and location denied, the card must ask for the
		// coarse location permission.
		Activity card = openCard("<location_device_type>0</location_device_type>", "<location_device_type>1</location_device_type>");
		// the card asks for the location permission, which the user grants
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(card).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Delivers the grant as the system would after the prompt, so the card can start scanning.
		card.onRequestPermissionsResult(3, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		ShadowLooper.idleMainLooper();
		// the beacons in range: another shop's and this shop's
		Beacons.advertise("0A000002", -50);
		// Another shop's beacon arrives first, so the stamp must come from matching this shop's
		// beacon.
		Beacons.advertise("0A000001", -50);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		card.findViewById(R.id.point_area).performClick();
		AppRun.waitFor(() -> texts(card).contains("4ポイント(現在1枚目)"));
		ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
		// After the stamp, no scan may remain active.
		assertEquals(0, scanner.getActiveScans().size());
	}

	@Test
	public void decliningBluetoothDoesNotTurnToGps() throws Exception {
		Beacons.bluetoothOn();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity card = openCard("<location_device_type>0</location_device_type>", "<location_device_type>1</location_device_type>");
		// With Bluetooth off, the card asks to turn it on; cancelling must not lead to a location
		// permission request.
		Intent enable = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(card).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(card).getLastRequestedPermission());
	}

	@Test
	public void afterTurningGpsOnFromThePromptTheStampWorks() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is off, so the card prompts; the positive button opens the settings screen for a
		// result.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity card = openCard("", "");
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(card.getString(R.string.msg_gps_start), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(card).getNextStartedActivityForResult().intent;
		// The card is paused and stopped while settings are shown, and GPS is enabled before the
		// result arrives, matching the real order.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(card);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(card);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(card).receiveResult(settings, Activity.RESULT_CANCELED, null);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(card);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(card);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(card);
		// Once the card has resumed with GPS on, the usual check-in allows the stamp.
		checkIn(card);
		card.findViewById(R.id.point_area).performClick();
		AppRun.waitFor(() -> texts(card).contains("4ポイント(現在1枚目)"));
	}
}
