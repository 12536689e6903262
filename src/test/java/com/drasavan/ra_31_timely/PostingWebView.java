package com.drasavan.ra_31_timely;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's WebView loads nothing; this one plays the renderer's part for a POST: it sends
 * the form to the URL, keeps the page that comes back and tells the client the page finished.
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

	@RealObject
	private WebView real;
	public String postedUrl;
	public String postedBody;
	public String page;

	@Implementation
	protected void postUrl(String url, byte[] postData) throws Exception {
		postedUrl = url;
		postedBody = new String(postData, StandardCharsets.UTF_8);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(postData);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		page = body.toString("UTF-8");
		if (getWebViewClient() != null) {
			getWebViewClient().onPageFinished(real, url);
		}
	}
}
