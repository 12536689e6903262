/*
 * Checks that the app, launched against a test backend under Robolectric, reaches the top screen,
 * lists the menu labels the backend serves and hides the maintenance panel. A fresh backend is
 * started before each test and stopped after it.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void splashLeadsToTopWhichShowsTheMenuFromTheBackend() {
		TopActivity top = AppRun.launch();
		// accessPoint is a static field of TopActivity, and after launch it must hold the base
		// address of this test's backend.
		assertEquals(server.base(), TopActivity.accessPoint);
		List<String> texts = AppRun.texts(top.findViewById(R.id.wrap));
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("お知らせ", "ホームページ", "スタンプカード", "ポイントカード", "本店の順番待ち")));
		assertEquals(View.GONE, top.findViewById(R.id.maintenance).getVisibility());
	}
}
