package com.drasavan.ra_31_timely;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app as its host would: the backend stand-in, the launcher, the main looper. */
public final class AppRun {

	private AppRun() {
	}

	/** The backend stand-in on the port that the app's get_url names, with its data file. */
	public static BackendServer startServer() throws Exception {
		String getUrl = RuntimeEnvironment.getApplication().getString(R.string.get_url);
		return BackendServer.start(new URL(getUrl).getPort(), new File("stubs/server/data/app.xml"));
	}

	/** Launches the launcher activity and the top screen it opens, and waits for the menu. */
	public static TopActivity launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
		waitFor(() -> ((ViewGroup) top.findViewById(R.id.lne_content)).getChildCount() > 1
				|| top.findViewById(R.id.maintenance).getVisibility() == View.VISIBLE);
		return top;
	}

	/** Runs the main looper until the condition holds (background work runs on its own threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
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
