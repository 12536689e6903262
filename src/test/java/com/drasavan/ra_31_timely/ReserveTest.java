/*
 * Drives the reservation screen under Robolectric against a local backend whose data each test
 * changes with one replaceFirst before the screen opens. Every test goes through open, which
 * starts the server, writes the stored value, launches the top screen, opens the menu entry and
 * waits for the first state to show. reserveAs walks the name form and its confirmation. The field
 * reserve holds the one screen currently open, so that leave can pause it before another opens and
 * again in tearDown; this keeps its periodic refresh from polling a later server.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Reservations (issue 7): the queue of shop 1, opened from the top menu by the member taro. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

	/**
	 * Assigned only in open and stopped in tearDown, so tearDown relies on each test having called
	 * open.
	 */
	private BackendServer server;
	/**
	 * The screen opened last, kept so leave can pause it; a test that destroys the screen itself
	 * sets this to null so it is not paused again.
	 */
	private Activity reserve;

	@After
	public void tearDown() {
		// The screen is paused first, so its refresh has ended before the server goes away.
		leave();
		server.stop();
	}

	/** Leaves the screen: its refresh stops, which would otherwise poll the next backend. */
	private void leave() {
		if (reserve != null) {
			// Only onPause is driven; the activity is neither stopped nor destroyed here, and the
			// poll-count checks show that pausing alone ends the refresh.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(reserve);
		}
	}

	/**
	 * dataFrom is a regular expression for replaceFirst, so only its first match in the backend's
	 * data changes; passing the same text as both arguments leaves the data as it is.
	 */
	private Activity open(String dataFrom, String dataTo) throws Exception {
		server = AppRun.startServer(d -> d.replaceFirst(dataFrom, dataTo));
		// Written before launch, so the top screen starts with the value already stored.
		AppRun.writeFile(R.string.c, "taro@timely.example");
		// A screen left from an earlier open in the same test is paused before the field points to
		// the new one.
		leave();
		// The chained assignment keeps the new screen in the field for leave and in a final local
		// that the lambda below captures.
		Activity opened = reserve = AppRun.openFromMenu(AppRun.launch(), "順番待ち");
		// Either label having text marks the first reply as applied, whichever of the two the
		// screen fills for the current state.
		AppRun.waitFor(() -> !text(opened, R.id.reserve_description).isEmpty() || !text(opened, R.id.label_now_reservation).isEmpty());
		return opened;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The latest alert dialog of any screen; ProgressDialog extends AlertDialog, so progress
	 * dialogs are returned too, and callers compare results by identity to notice a new dialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Fills the reservation dialog, sets it and confirms; waits for the reply's message. */
	private static String reserveAs(Activity reserve, String name) {
		reserve.findViewById(R.id.btn_reservation).performClick();
		// The button opens the name form as a new alert dialog, which becomes the latest one.
		AlertDialog form = dialog();
		((EditText) form.findViewById(R.id.edit_name)).setText(name);
		// Set shows either the confirmation or, when the name is refused, an error dialog; either
		// one becomes the latest dialog.
		form.findViewById(R.id.btn_set).performClick();
		AlertDialog confirm = dialog();
		// A title other than the reservation title means the name was refused, so the error's
		// message is returned without confirming; an empty name takes this path.
		if (!reserve.getString(R.string.reservation_title_reserve).equals(shadowOf(confirm).getTitle().toString())) {
			return shadowOf(confirm).getMessage().toString();
		}
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait passes both the confirmation and any progress dialog shown while the request
		// runs, so the dialog left is the reply's.
		AppRun.waitFor(() -> dialog() != confirm && !(dialog() instanceof ProgressDialog));
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void theQueueIsShownAsTheBackendHasIt() throws Exception {
		// Replacing the state with itself opens the screen on the backend's data unchanged.
		Activity reserve = open("<state>open</state>", "<state>open</state>");
		assertEquals("ただいまの待ち状況です。", text(reserve, R.id.reserve_description));
		// With nobody queued the count reads 0 and the button offers to register.
		assertEquals("0", text(reserve, R.id.number_reservation));
		assertEquals(reserve.getString(R.string.btn_reservation_regist), text(reserve, R.id.btn_reservation));
		for (int label : new int[] { R.id.label_wait, R.id.label_open_close, R.id.to_the }) {
			assertFalse(text(reserve, label).isEmpty());
		}
		// The first server is stopped and the app reset, because the second open starts its own
		// server, here with the shop closed.
		server.stop();
		AppRun.reset();
		Activity closed = open("<state>open</state>", "<state>closed</state>");
		assertEquals("本日は休業日です。", text(closed, R.id.reserve_description));
	}

	@Test
	public void theStateIsFetchedAgainEvery30SecondsByOneRefresh() throws Exception {
		Activity reserve = open("<state>open</state>", "<state>open</state>");
		// The poll count after the first load; the next poll must come more than 25 s later, which
		// fits the 30 s period with some slack.
		int first = AppRun.requests(server, "/xml/receive_reserve").size();
		long start = System.currentTimeMillis();
		AppRun.waitFor(() -> AppRun.requests(server, "/xml/receive_reserve").size() > first);
		assertTrue(System.currentTimeMillis() - start > 25000);
		// a name error and then Cancel restart the refresh; leaving the screen stops it
		reserve.findViewById(R.id.btn_reservation).performClick();
		AlertDialog form = dialog();
		((EditText) form.findViewById(R.id.edit_name)).setText("");
		form.findViewById(R.id.btn_set).performClick();
		// Cancel after the error closes the form; the refresh resumed by this must still stop when
		// the screen is left.
		form.findViewById(R.id.btn_cancel).performClick();
		leave();
		// Counted after leave, so two seconds without a new request show the refresh has stopped.
		int polls = AppRun.requests(server, "/xml/receive_reserve").size();
		long end = System.currentTimeMillis() + 2000;
		AppRun.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(polls, AppRun.requests(server, "/xml/receive_reserve").size());
	}

	@Test
	public void reservingAsksTheNameKeepsItAndShowsTheReservation() throws Exception {
		Activity reserve = open("<state>open</state>", "<state>open</state>");
		// An empty name is refused before any request is sent.
		assertEquals(reserve.getString(R.string.reservation_err_name_must), reserveAs(reserve, ""));
		assertEquals(reserve.getString(R.string.reservation_msg_reserved), reserveAs(reserve, "たろう"));
		// The entered name is saved for the next time the form opens.
		assertEquals("たろう", AppRun.readFile(R.string.reservation_def_name));
		// The label is waited for because it updates after the reply arrives, not at the click.
		AppRun.waitFor(() -> text(reserve, R.id.label_now_reservation).equals("現在1組待ち"));
		assertEquals("1", text(reserve, R.id.number_reservation));
		// A second press while reserved cancels: the confirmation comes at once, with no name
		// form.
		reserve.findViewById(R.id.btn_reservation).performClick();
		AlertDialog confirm = dialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> dialog() != confirm && !(dialog() instanceof ProgressDialog));
		assertEquals(reserve.getString(R.string.reservation_msg_canceled), shadowOf(dialog()).getMessage().toString());
		// The button goes back to offering registration once the new state arrives.
		AppRun.waitFor(() -> text(reserve, R.id.btn_reservation).equals(reserve.getString(R.string.btn_reservation_regist)));
		assertEquals("ただいまの待ち状況です。", text(reserve, R.id.reserve_description));

		// the shop closes meanwhile: the backend refuses, and the refresh shows its state
		server.stop();
		server = AppRun.serve(d -> d.replaceFirst("<state>open</state>", "<state>closed</state>"));
		reserve.findViewById(R.id.btn_reservation).performClick();
		AlertDialog form = dialog();
		((EditText) form.findViewById(R.id.edit_name)).setText("たろう");
		form.findViewById(R.id.btn_set).performClick();
		// The confirmation is accepted without checking its title, and the closed-shop description
		// then comes from the refresh.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> text(reserve, R.id.reserve_description).equals("本日は休業日です。"));
	}

	@Test
	public void withBeaconCheckTheShopsBeaconMustBeFoundFirst() throws Exception {
		// Bluetooth is on and coarse location granted, so the button goes straight to a beacon
		// scan rather than a prompt.
		Beacons.bluetoothOn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Turning this flag on makes a reservation require the shop's beacon first.
		Activity reserve = open("<is_bluetus>0</is_bluetus>", "<is_bluetus>1</is_bluetus>");
		reserve.findViewById(R.id.btn_reservation).performClick();
		// The progress dialog is shown for as long as the scan runs.
		AppRun.waitFor(() -> org.robolectric.shadows.ShadowProgressDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
		// a result without advertising data is passed over
		Beacons.deliver(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"), null, -50, SystemClock.elapsedRealtimeNanos()));
		// below the shop's strength (-80) the beacon does not count
		Beacons.advertise("0A000001", -95);
		// One second of main-looper time lets any reaction to the weak beacon show; the progress
		// dialog must still be the latest.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(dialog() instanceof ProgressDialog);
		// -60 is above the -80 threshold, so the beacon counts and the name form opens.
		Beacons.advertise("0A000001", -60);
		AppRun.waitFor(() -> dialog() != null && dialog().findViewById(R.id.edit_name) != null);
	}

	@Test
	public void withBluetoothTurnedOnAtThePromptTheBeaconCheckEndsAtItsTimeout() throws Exception {
		Beacons.bluetoothOn();
		// The adapter starts disabled, so the button asks for it to be enabled through an activity
		// result.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity reserve = open("<is_bluetus>0</is_bluetus>", "<is_bluetus>1</is_bluetus>");
		reserve.findViewById(R.id.btn_reservation).performClick();
		Intent enable = shadowOf(reserve).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter is enabled before the result arrives, so the scan can start on RESULT_OK.
		shadowOf(reserve).receiveResult(enable, Activity.RESULT_OK, null);
		// no beacon in range: after the timeout (5 s, checked once more) the shop's message shows
		AppRun.waitFor(() -> !(dialog() instanceof ProgressDialog)
				&& "店内のビーコンが見つかりません。店内で予約してください。".equals(shadowOf(dialog()).getMessage().toString()));
		// a check still waiting when the screen goes ends with it: no alert and no refresh after
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A second press starts a new check; it is still showing its progress dialog when the
		// screen goes.
		reserve.findViewById(R.id.btn_reservation).performClick();
		AlertDialog checking = dialog();
		assertTrue(checking instanceof ProgressDialog);
		leave();
		// Destroyed as well as paused; clearing the field keeps tearDown from pausing it again.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(reserve);
		this.reserve = null;
		int polls = AppRun.requests(server, "/xml/receive_reserve").size();
		// 12 s covers the 5 s timeout and its second check, so a timer outliving the screen would
		// have shown its alert or polled by now.
		long end = System.currentTimeMillis() + 12000;
		AppRun.waitFor(() -> System.currentTimeMillis() > end);
		// The progress dialog still being the latest shows no alert appeared after the screen was
		// destroyed.
		assertEquals(checking, dialog());
		assertEquals(polls, AppRun.requests(server, "/xml/receive_reserve").size());
	}
}
