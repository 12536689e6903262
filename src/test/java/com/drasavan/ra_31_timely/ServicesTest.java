/*
 * Starts background services, jobs and push delivery as the system would, and checks their effects
 * through the backend's recorded requests, notifications, started intents and the location and
 * geofencing clients. setUp starts the server and grants fine location; tearDown removes fences
 * and location updates through static calls, so nothing registered carries into the next test.
 * memberWithLocation stores the values the top screen reads, launches it and runs the services it
 * started, which schedules the fence and location jobs. push builds the messaging intent that
 * FcmMessagingService handles, with the extras it reads.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.drasavan.ra_31_timely.fcm.FcmInstanceIDListenerService;
import com.drasavan.ra_31_timely.fcm.FcmMessagingService;
import com.drasavan.ra_31_timely.services.ActivityRecognitionService;
import com.drasavan.ra_31_timely.services.GeofencingSettingJobService;
import com.drasavan.ra_31_timely.services.LocationInformationJobService;
import com.drasavan.ra_31_timely.services.ReceiveActivityIntentService;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.GeofencingClient;
import com.google.firebase.iid.FirebaseInstanceId;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Background work and push (issue 8), each started as its host would start it. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void tearDown() {
		server.stop();
		// Both calls are static, so registrations from one test would otherwise remain for the
		// next.
		GeofencingSettingJobService.removeGeofences(null);
		LocationInformationJobService.removeLocationUpdates();
	}

	/** The member's top screen with location consent given: it schedules the geofence and location jobs. */
	private TopActivity memberWithLocation() {
		AppRun.writeFile(R.string.c, "taro@timely.example");
		// OK gives location consent; a test later writes NG to withdraw it.
		AppRun.writeFile(R.string.geo_is_use, "OK");
		TopActivity top = AppRun.launch();
		// The services started by the launch are run here, which is where the jobs get scheduled.
		AppRun.runStartedServices();
		return top;
	}

	private static void idle() {
		// 100 ms of main-looper time lets sent broadcasts reach their receivers.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void theGeofenceJobRegistersTheFencesAndStoppingLocationRemovesThem() {
		TopActivity top = memberWithLocation();
		// The two fences from the default data are registered in order.
		assertEquals(java.util.Arrays.asList("g1", "g2"), GeofencingClient.registeredIds());
		AppRun.writeFile(R.string.geo_is_use, "NG");
		// Pausing and resuming the top screen reads the consent again; with NG it removes the
		// fences.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(top);
		assertTrue(GeofencingClient.registeredIds().isEmpty());
	}

	@Test
	public void crossingAFenceIsReportedAndItsMessageShownAndKeptForTheJump() {
		memberWithLocation();
		// The position is set inside fence g1, which triggers its crossing.
		AppRun.at(35.6595, 139.7005);
		AppRun.waitFor(() -> shadowOf(notifications()).size() > 0);
		// The first report names fence g1 and carries the member code.
		Map<String, String> report = AppRun.requests(server, "/xml/geofence_push").get(0);
		assertEquals("g1", report.get("c"));
		assertEquals("M0001", report.get("d"));
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("本店の近くです。今日のランチはいかがですか？", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's channel must exist, as newer platforms require.
		assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
		// The message code is kept in a static field for the screen that opens from the
		// notification.
		assertEquals("i07", GeofenceReceiver.parseMsg);
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertDisplay.class.getName(), popup.getComponent().getClassName());
		// The popup receives its colours in the values map.
		assertEquals("#E65100", ((HashMap<?, ?>) popup.getSerializableExtra("values")).get("title_bg_color"));
	}

	@Test
	public void theLocationJobRequestsUpdatesAndTheTopScreenRemovesThem() {
		memberWithLocation();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// the fence stand-in's listener and the job's, which its worker thread posts
		AppRun.waitFor(() -> shadowOf(lm).getLocationUpdateListeners().size() == 2);
		// Removing the job's listener leaves only the other one.
		LocationInformationJobService.removeLocationUpdates();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void activityRecognitionRegistersTheFencesAndReportsACrossing() throws Exception {
		// The fence list, member code and backend address are stored directly, since only the
		// service runs here; the second entry matches the position set below.
		AppRun.writeFile(R.string.geo_list, "g1/35.6595/139.7005/100,g2/35.6620/139.7040/100");
		AppRun.writeFile(R.string.geo_member_code, "M0001");
		AppRun.writeFile(R.string.geo_access_point, server.base());
		ServiceController<ActivityRecognitionService> service = Robolectric.buildService(ActivityRecognitionService.class).create().startCommand(0, 1);
		// A walking result with confidence 80 goes to the client's callback, which starts the work
		// that registers the fences.
		ActivityRecognitionClient.deliverResult(new ActivityRecognitionResult(new DetectedActivity(WALKING, 80), 0, 0));
		AppRun.runStartedServices();
		// Started services are run inside the wait, since registration happens in services started
		// along the way.
		AppRun.waitFor(() -> { AppRun.runStartedServices(); return GeofencingClient.registeredIds().size() == 2; });
		AppRun.at(35.6620, 139.7040);
		// The wait ends on either the parsed message or the report, but only the report is
		// asserted.
		AppRun.waitFor(() -> { AppRun.runStartedServices(); return "i11%1-1".equals(GeofenceReceiver.parseMsg) || hasReport("g2"); });
		assertTrue(hasReport("g2"));
		// the updates end with the service
		service.destroy();
		ActivityRecognitionClient.deliverResult(new ActivityRecognitionResult(new DetectedActivity(WALKING, 80), 0, 0));
		// Drains every started service; after destroy none may be the recognition intent service.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			assertNotEquals(ReceiveActivityIntentService.class.getName(), i.getComponent().getClassName());
		}
	}

	/**
	 * The DetectedActivity type for walking.
	 */
	private static final int WALKING = 7;

	/**
	 * True when any geofence report names the given fence id.
	 */
	private boolean hasReport(String key) {
		return AppRun.requests(server, "/xml/geofence_push").stream().anyMatch(r -> key.equals(r.get("c")));
	}

	@Test
	public void aLowBatteryStopsTheFenceService() {
		// The service registers a battery receiver that sets a static flag; Boolean compares FALSE
		// and TRUE as objects, and null would fail both.
		Robolectric.buildService(ActivityRecognitionService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		idle();
		assertEquals(Boolean.FALSE, ActivityRecognitionService.okayBattery);
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		idle();
		assertEquals(Boolean.TRUE, ActivityRecognitionService.okayBattery);
	}

	private void push(String msg, String message, String colors) {
		// The action is the one the messaging service handles; in colors, the part before %
		// becomes the title background.
		Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg).putExtra("message", message).putExtra("sound", "ra.mp3");
		if (colors != null) {
			delivery.putExtra("colors", colors);
		}
		// Built with the delivery intent so that startCommand hands it to the service.
		Robolectric.buildService(FcmMessagingService.class, delivery).create().startCommand(0, 1);
	}

	@Test
	public void aPushShowsItsNotificationAndPopupAndARepeatIsDropped() {
		push("i07", "ランチクーポン配信中", "#1565C0%#FFFFFF");
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("ランチクーポン配信中", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
		assertEquals("i07", FcmMessagingService.parseMsg);
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals("ランチクーポン配信中", ((HashMap<?, ?>) popup.getSerializableExtra("values")).get("alert"));
		assertEquals("#1565C0", ((HashMap<?, ?>) popup.getSerializableExtra("values")).get("title_bg_color"));
		// A second push without colours must not add a notification.
		push("i08", "もう一度", null);
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void aNewTokenIsRegisteredWithTheBackend() {
		// Asking for a token starts the refresh service, which the test then runs itself.
		String token = FirebaseInstanceId.getInstance().getToken();
		Intent refresh = shadowOf(app).getNextStartedService();
		assertEquals(FcmInstanceIDListenerService.class.getName(), refresh.getComponent().getClassName());
		Robolectric.buildService(FcmInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
		// Registration finishes off the main thread, so the stored success flag is waited for.
		AppRun.waitFor(() -> "OK".equals(AppRun.readFile(R.string.save_registration_success)));
		// The backend's token map must hold the same token that was stored.
		assertTrue(server.tokens.containsValue(token));
		assertEquals(token, AppRun.readFile(R.string.save_registration_id));
	}
}
