package com.drasavan.ra_31_timely;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import backend.BackendServer;

/** Runs the app as its host would: the backend stand-in, the launcher, the main looper. */
public final class AppRun {

	private AppRun() {
	}

	/** The backend stand-in on the port that the app's get_url names, with its data file. */
	public static BackendServer startServer() throws Exception {
		return startServer(UnaryOperator.identity());
	}

	/** The same, with its data file changed by the edit (a copy is served). */
	public static BackendServer startServer(UnaryOperator<String> edit) throws Exception {
		reset();
		return serve(edit);
	}

	/** The backend stand-in with its data file changed by the edit, the app's state left as it is. */
	public static BackendServer serve(UnaryOperator<String> edit) throws Exception {
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/app.xml")), StandardCharsets.UTF_8);
		File copy = File.createTempFile("app", ".xml");
		copy.deleteOnExit();
		Files.write(copy.toPath(), edit.apply(data).getBytes(StandardCharsets.UTF_8));
		String getUrl = RuntimeEnvironment.getApplication().getString(R.string.get_url);
		return BackendServer.start(new URL(getUrl).getPort(), copy);
	}

	/** The app's state that outlives an activity, as a fresh process has it. */
	public static void reset() {
		TopActivity.mymakeapp = null;
		TopActivity.member = null;
		TopActivity.member_option = null;
		TopActivity.member_type = null;
		TopActivity.member_parse_segment = null;
		TopActivity.member_introduction = null;
		TopActivity.accessPoint = null;
		TopActivity.offLine = false;
		GeofenceReceiver.parseMsg = null;
		com.drasavan.ra_31_timely.fcm.FcmMessagingService.parseMsg = null;
		BaseActivity.introduceMode = 0;
		BaseActivity.introduceCode = "";
		BaseActivity.useIntroduction = false;
		BaseActivity.registrationId = "";
		BaseActivity.preRegistrationId = "";
	}

	/** Writes a file of the app's files folder, as the app itself keeps them. */
	public static void writeFile(int nameRes, String text) {
		new FileManager(RuntimeEnvironment.getApplication()).setStringToText(text, RuntimeEnvironment.getApplication().getString(nameRes));
	}

	/** The first line of a file of the app's files folder, or null. */
	public static String readFile(int nameRes) {
		List<String> lines = new FileManager(RuntimeEnvironment.getApplication()).getStringToText(RuntimeEnvironment.getApplication().getString(nameRes));
		return lines == null ? null : lines.get(0);
	}

	/** Taps the view that shows the text (or the nearest clickable view around it). */
	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The view that shows the text, or null. */
	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The screens that the top screen opened while it started. */
	public static final List<Intent> startedOnLaunch = new ArrayList<Intent>();

	/** Launches the launcher activity and the top screen it opens, and waits for the menu. */
	public static TopActivity launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
		waitFor(() -> ((ViewPager) top.findViewById(R.id.top_images)).getAdapter() != null
				|| top.findViewById(R.id.maintenance).getVisibility() == View.VISIBLE);
		// The permission requests of the start are recorded as started activities; they are
		// answered through onRequestPermissionsResult. The other screens started are kept.
		startedOnLaunch.clear();
		for (Intent i = shadowOf(top).getNextStartedActivity(); i != null; i = shadowOf(top).getNextStartedActivity()) {
			if (i.getComponent() != null) {
				startedOnLaunch.add(i);
			}
		}
		return top;
	}

	/** Answers the introducer dialog of the screen with the code, or skips it with "". */
	public static void answerIntroducer(FragmentActivity screen, String tag, String code) {
		AlertDialog alert = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		((EditText) shadowOf(alert).getView()).setText(code);
		alert.getButton(code.equals("") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The first image view under the view, or null. */
	public static ImageView firstImage(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the menu item of the top screen and starts the screen it opens, as Android would. */
	public static Activity openFromMenu(TopActivity top, String name) {
		tap(top.findViewById(R.id.wrap), name);
		Intent intent = shadowOf(top).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the services that were started, as Android would: each is created and given its start
	 * command (an IntentService then handles it on its own thread).
	 */
	public static void runStartedServices() {
		for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null;
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
			try {
				Class<? extends android.app.Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class);
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until the condition holds (background work runs on its own threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// the main looper's clock moves on with the real one
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The requests that the backend received on paths starting with the prefix, oldest first. */
	public static List<java.util.Map<String, String>> requests(BackendServer server, String pathPrefix) {
		List<java.util.Map<String, String>> found = new ArrayList<java.util.Map<String, String>>();
		for (java.util.Map<String, String> r : server.requests) {
			if (r.get("path").startsWith(pathPrefix)) {
				found.add(r);
			}
		}
		return found;
	}

	/** The device's position, as its location provider reports it. */
	public static void at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The texts of the shown text views under the view, in screen order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
