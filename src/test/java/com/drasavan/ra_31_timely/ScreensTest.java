/*
 * Opens each screen of the top menu under Robolectric against a local backend, checking what it
 * shows and which intents it starts. setUp starts the server with the default data; a test that
 * needs other data stops it and starts another with one string replaced, before launching. launch
 * writes the stored value only for a member and keeps the top screen in a field, so a test can
 * open a second screen from the same top or read its strings. Web pages are checked through the
 * shadow WebView, and PostingWebView, registered in the config, carries out POST loads so the
 * posted form and the returned page can be read.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.drasavan.ra_31_timely.xmlclass.Items;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import backend.BackendServer;

/** The screens that the top menu opens (issue 4), each started from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class ScreensTest {

	/**
	 * Replaced by tests that need other backend data; tearDown stops whichever server is current.
	 */
	private BackendServer server;
	/**
	 * The top screen launched last, used to open a second screen and to read string resources.
	 */
	private TopActivity top;

	@Before
	public void setUp() throws Exception {
		// The default backend data; tests that change it stop this server before starting their
		// own.
		server = AppRun.startServer();
	}

	/** The top screen of a member, or of a guest; the screens are opened from its menu. */
	private TopActivity launch(boolean member) {
		if (member) {
			// A guest launch leaves this value unwritten.
			AppRun.writeFile(R.string.c, "taro@timely.example");
		}
		return top = AppRun.launch();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static WebView webView(Activity activity) {
		// The web view is the first child of the wrap container, which lets both web screens use
		// this helper.
		return (WebView) ((ViewGroup) activity.findViewById(R.id.wrap)).getChildAt(0);
	}

	/** The shop's Detail screen from the member's menu, once its page is loaded (its work then ends). */
	private Activity openDetail() {
		Activity detail = AppRun.openFromMenu(launch(true), "お店について");
		// The page counts as loaded once loadDataWithBaseURL has been called on the web view.
		AppRun.waitFor(() -> shadowOf(webView(detail)).getLastLoadDataWithBaseURL() != null);
		return detail;
	}

	@Test
	public void detailShowsThePageWithItsImagesAndHandsOnItsLinks() {
		Activity detail = openDetail();
		WebView web = webView(detail);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		// The base is the app's files directory, so relative image sources such as about.png
		// resolve to the files saved there.
		assertEquals("file://" + detail.getFilesDir() + "/", page.baseUrl);
		assertTrue(page.data, page.data.contains("<h1>お店について</h1>") && page.data.contains("<b>駅前</b>の小さな食堂です。<br><font color=\"#BF360C\">")
				&& page.data.contains("background: #FFF3E0") && page.data.contains("src='about.png'") && page.data.contains("src='lunch.png'"));
		// Images are saved in the same files directory that the base URL points to.
		assertTrue(new File(detail.getFilesDir(), "about.png").exists() && new File(detail.getFilesDir(), "dinner.png").exists());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// tel: links start the dialer with the number unchanged.
		client.shouldOverrideUrlLoading(web, "tel:03-1234-5678");
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:03-1234-5678", dial.getDataString());
		// A mailto: link becomes an email intent whose address list starts with the address from
		// the link.
		client.shouldOverrideUrlLoading(web, "mailto:info@timely.example");
		assertEquals("info@timely.example", shadowOf(detail).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// A web map link is handed on with its query unchanged.
		client.shouldOverrideUrlLoading(web, "https://www.google.com/maps/search/?api=1&query=35.6595,139.7005");
		assertEquals("https://www.google.com/maps/search/?api=1&query=35.6595,139.7005", shadowOf(detail).getNextStartedActivity().getDataString());
		// A PDF on the backend is not loaded in the page: true means the app took the link and
		// started an intent typed as PDF.
		assertTrue(client.shouldOverrideUrlLoading(web, server.base() + "pdf/menu.pdf"));
		assertEquals("application/pdf", shadowOf(detail).getNextStartedActivity().getType());

		// A JavaScript alert from the page is shown as a native dialog carrying the same message.
		shadowOf(web).getWebChromeClient().onJsAlert(web, page.baseUrl, "保存しました", null);
		assertEquals("保存しました", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// built on the activity's window, as a device needs
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().token);
		// the download of the images ends after the screen has gone
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
		((Runnable) detail).run();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void detailSharesItsTextOnLine() {
		Activity detail = openDetail();
		// The share buttons and the title are visible on the member's Detail screen.
		for (int id : new int[] { R.id.sns_facebook, R.id.sns_line, R.id.detail_title }) {
			assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
		}
		assertTrue(((TextView) detail.findViewById(R.id.detail_title)).getText().length() > 0);
		assertNotNull(((ImageView) detail.findViewById(R.id.sns_facebook)).getDrawable());
		detail.findViewById(R.id.sns_line).performClick();
		String uri = shadowOf(detail).getNextStartedActivity().getDataString();
		assertTrue(uri, uri.startsWith("line://msg/text/") && java.net.URLDecoder.decode(uri.substring(16)).contains("Timelyは駅前の小さな食堂です。"));
	}

	@Test
	public void detailSharesItsImageOnLineWhenTheItemSaysSo() throws Exception {
		server.stop();
		// Changing the item's share flag from 1 to 2 makes the share button send an image instead
		// of text.
		server = AppRun.startServer(d -> d.replace("<sendSNS_LINE>1</sendSNS_LINE>", "<sendSNS_LINE>2</sendSNS_LINE>"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity detail = openDetail();
		// The share points to the downloaded image, so the test waits for that file first.
		AppRun.waitFor(() -> new File(detail.getFilesDir(), "about.png").exists());
		detail.findViewById(R.id.sns_line).performClick();
		String uri = shadowOf(detail).getNextStartedActivity().getDataString();
		assertTrue(uri, uri.startsWith("line://msg/image/") && new File(uri.substring(17)).exists());
	}

	@Test
	public void linkLoadsItsPageAndHandsOnPhonePdfAndAppLinks() {
		Activity link = AppRun.openFromMenu(launch(true), "ホームページ");
		WebView web = webView(link);
		// Without the external-system flag the page is loaded by URL, built from the server base.
		assertEquals(server.base() + "page/home", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// true means the app handled the link itself and the web view loads nothing.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0312345678"));
		assertEquals("tel:0312345678", shadowOf(link).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, server.base() + "pdf/menu.pdf"));
		assertEquals("application/pdf", shadowOf(link).getNextStartedActivity().getType());
		// With history available, Back goes back in the page instead of closing the screen.
		shadowOf(web).setCanGoBack(true);
		assertTrue(link.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// a link that names no package is the page's own
		assertFalse(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;package;end"));
		// An intent link naming an app that is not installed shows the not-installed message.
		client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.absent;end");
		assertEquals(top.getString(R.string.send_note_message_not_installed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(link.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The finish comes from dismissing the dialog and runs on the looper, so isFinishing turns
		// true only after idling.
		ShadowLooper.idleMainLooper();
		assertTrue(link.isFinishing());
	}

	@Test
	public void anExternalSystemLinkIsPostedWithTheMember() throws Exception {
		server.stop();
		// Turning this flag on makes the screen post a form to the page instead of loading it.
		server = AppRun.startServer(d -> d.replace("<external_system>0</external_system>", "<external_system>1</external_system>"));
		Activity link = AppRun.openFromMenu(launch(true), "ホームページ");
		// Shadow.extract returns the PostingWebView from the config, whose fields hold the posted
		// URL and body and the page returned.
		PostingWebView web = Shadow.extract(webView(link));
		assertEquals(server.base() + "page/home", web.postedUrl);
		assertEquals("a=ra31&b=timely&c=taro@timely.example", web.postedBody);
		// The welcome text is in the backend's reply to the posted form.
		assertTrue(web.page, web.page.contains("ようこそ たろう さん"));
	}

	@Test
	public void theCloseButtonClosesTheLink() {
		Activity link = AppRun.openFromMenu(launch(true), "ホームページ");
		link.findViewById(R.id.btn_close).performClick();
		assertTrue(link.isFinishing());
	}

	@Test
	public void informationListShowsTheEntriesAndOpensOne() throws Exception {
		server.stop();
		// Dropping n01 from the list of codes leaves n02, whose entry must show while the other's
		// title must not.
		server = AppRun.startServer(d -> d.replace("i01,n01,n02,", "i01,n02,"));
		Activity list = AppRun.openFromMenu(launch(true), "お知らせ");
		List<String> shown = AppRun.texts(list.getWindow().getDecorView());
		// Each entry's text is its title and date on two lines.
		assertTrue(shown.toString(), shown.contains("冬の新メニュー\n2026-12-01 10:00:00") && shown.stream().noneMatch(t -> t.startsWith("年末年始")));
		AppRun.tap(list.getWindow().getDecorView(), "冬の新メニュー\n2026-12-01 10:00:00");
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("com.drasavan.ra_31_timely.screens.DetailActivity", detail.getComponent().getClassName());
		// The tapped entry's item is passed to the Detail screen under the key items.
		assertEquals("n02", ((Items) detail.getSerializableExtra("items")).getCd());
	}

	@Test
	public void phoneAsksThenDialsTheNumber() {
		Activity phone = AppRun.openFromMenu(launch(true), "電話する");
		// The confirmation is a custom dialog rather than an AlertDialog, hence ShadowDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("03-1234-5678", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
		assertEquals("お店に電話をかけますか？", ((TextView) dialog.findViewById(R.id.custom_dialog_text)).getText().toString());
		dialog.findViewById(R.id.custom_dialog_ok).performClick();
		// The dial is started after the looper runs, and then the screen finishes.
		ShadowLooper.idleMainLooper();
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:03-1234-5678", dial.getDataString());
		assertTrue(phone.isFinishing());
	}

	@Test
	public void mailAsksThenWritesToTheAddress() {
		Activity mail = AppRun.openFromMenu(launch(true), "メールする");
		// The same custom confirmation as the phone screen; OK leads to the email intent once the
		// looper runs.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
		Intent send = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("info@timely.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("お問い合わせ", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("こんにちは。", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void galleryPagesThroughTheImages() {
		Activity gallery = AppRun.openFromMenu(launch(true), "ギャラリー");
		// The counter shows the current page over the total, starting from 1.
		assertTrue(AppRun.texts(gallery.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("1/3", "店内")));
		ViewPager pager = findPager(gallery.getWindow().getDecorView());
		// false turns the page without animation, so the texts change at once.
		pager.setCurrentItem(1, false);
		assertTrue(AppRun.texts(gallery.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("2/3", "料理")));
		// Gallery images are downloaded into the files directory under their names.
		AppRun.waitFor(() -> new File(gallery.getFilesDir(), "gallery_outside.png").exists());
	}

	/**
	 * Depth-first search of the view tree for the first ViewPager, returning null when there is
	 * none.
	 */
	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void couponShowsEachCouponWithItsImage() {
		Activity coupon = AppRun.openFromMenu(launch(true), "クーポン");
		assertTrue(AppRun.texts(coupon.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("ランチ100円引き", "平日のランチにお使いください。", "デザートサービス")));
		// Each coupon's image is saved in the files directory under a name carrying its number.
		AppRun.waitFor(() -> new File(coupon.getFilesDir(), "coupon_202.png").exists());
	}

	@Test
	public void movieShowsItsTextAndPlaysTheVideo() {
		Activity movie = AppRun.openFromMenu(launch(true), "動画");
		assertTrue(AppRun.texts(movie.getWindow().getDecorView()).contains("お店の紹介動画です。"));
		ImageView thumbnail = AppRun.firstImage(movie.getWindow().getDecorView());
		// the thumbnail's host is unreachable here: the play control shows without it
		assertNotNull(thumbnail.getDrawable());
		// The manifest flags must allow cleartext traffic.
		assertTrue((movie.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
		thumbnail.performClick();
		// Tapping the thumbnail starts a view intent for the video's address.
		assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf(movie).getNextStartedActivity().getDataString());
	}

	@Test
	public void prShowsItsPictureAndTextAndOpensItsLinks() throws Exception {
		server.stop();
		// The plain detail becomes rich text whose url tag turns into a link; @BASE@ ends up as
		// the server base, as the last assertion shows.
		server = AppRun.startServer(d -> d.replace("<detail>季節限定メニューをご用意しています。</detail>",
				"<detail_rich>[url=@BASE@page/menu]季節限定メニュー[/url]をご用意しています。</detail_rich>"));
		Activity pr = AppRun.openFromMenu(launch(true), "PR");
		// The markup tags do not appear in the shown text.
		assertTrue(AppRun.texts(pr.getWindow().getDecorView()).contains("季節限定メニューをご用意しています。"));
		AppRun.waitFor(() -> new File(pr.getFilesDir(), "pr.png").exists());
		// The picture's link address is shown as text, and tapping it opens that address.
		AppRun.tap(pr.getWindow().getDecorView(), server.base() + "page/pr");
		assertEquals(server.base() + "page/pr", shadowOf(pr).getNextStartedActivity().getDataString());
		// a tap on the rich text's link
		TextView rich = (TextView) AppRun.find(pr.getWindow().getDecorView(), "季節限定メニューをご用意しています。");
		// A down and an up two pixels inside the text's padding land on its first characters,
		// which are the link's text, so the link fires.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			rich.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rich.getTotalPaddingLeft() + 2, rich.getTotalPaddingTop() + 2, 0));
		}
		assertEquals(server.base() + "page/menu", shadowOf(pr).getNextStartedActivity().getDataString());
	}

	@Test
	public void scheduleShowsItsEntries() {
		Activity schedule = AppRun.openFromMenu(launch(true), "スケジュール");
		assertTrue(AppRun.texts(schedule.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("今月の予定", "12/24 クリスマス営業", "12/31 大晦日 18時まで")));
	}

	@Test
	public void lotteryDrawsOneCouponADay() {
		Activity lottery = AppRun.openFromMenu(launch(true), "くじ引きクーポン");
		AppRun.tap(lottery.getWindow().getDecorView(), "くじを引く");
		List<String> texts = AppRun.texts(lottery.getWindow().getDecorView());
		// The draw picks one of two prizes, so the test accepts either and then checks the same
		// one is kept.
		String won = texts.contains("唐揚げ1個サービス") ? "唐揚げ1個サービス" : "ご飯大盛り無料";
		assertTrue(texts.toString(), texts.contains(won) && !texts.contains("くじを引く"));
		// Reopening from the same top screen shows the prize again and no draw button.
		Activity again = AppRun.openFromMenu(top, "くじ引きクーポン");
		List<String> shown = AppRun.texts(again.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains(won) && !shown.contains("くじを引く"));
	}

	@Test
	public void privacyPolicyIsAgreedToBeforeTheMemberForm() {
		// A guest launch: for a member without the stored value the menu entry shows the privacy
		// policy first.
		Activity privacy = AppRun.openFromMenu(launch(false), "会員登録");
		assertTrue(AppRun.texts(privacy.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("個人情報の取り扱い", "お預かりした情報は会員サービスにのみ使います。")));
		AppRun.tap(privacy.getWindow().getDecorView(), top.getString(R.string.btn_accept));
		Intent member = shadowOf(privacy).getNextStartedActivity();
		assertEquals("com.drasavan.ra_31_timely.screens.MemberActivity", member.getComponent().getClassName());
		// Accepting passes the member form the item with code i10 and closes the policy screen.
		assertEquals("i10", ((Items) member.getSerializableExtra("items")).getCd());
		assertTrue(privacy.isFinishing());
	}
}
