package com.drasavan.ra_31_timely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start (README): the backend stand-in, then the app from its launcher, under Robolectric;
 * prints what the top screen shows. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = AppRun.startServer();
		try {
			System.out.println("backend stand-in at " + server.base());
			TopActivity top = AppRun.launch();
			System.out.println("=== top screen ===");
			for (String text : AppRun.texts(top.getWindow().getDecorView())) {
				System.out.println(text);
			}
		} finally {
			server.stop();
		}
	}
}
