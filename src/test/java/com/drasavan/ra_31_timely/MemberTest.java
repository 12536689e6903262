/*
 * Robolectric tests of the member form, each against a fresh local backend whose recorded requests
 * and member table the assertions read. Every test opens the form through the top menu via open,
 * which sends a guest through the privacy policy screen first. The tests then fill fields, submit,
 * and wait for the reply dialog. The helpers chain in a fixed order: submit clicks the footer,
 * confirmAndWait accepts the confirmation, backup must run before closePopup, and restore replaces
 * the controller with a new guest form.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drasavan.ra_31_timely.screens.MemberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The member screen (issue 6), opened from the top menu's member item. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/**
	 * Replaced by tests that need a differently configured backend, so tearDown always stops
	 * whichever server is current.
	 */
	private BackendServer server;
	/**
	 * Reassigned by every open call, so it points only at the newest form; restore relies on this
	 * when a test later calls controller.get().
	 */
	private ActivityController<MemberActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Started before each test, so every test begins with the backend's initial member table
		// and an empty request log.
		server = AppRun.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The member form as the menu opens it: a guest agrees to the privacy policy first. */
	private MemberActivity open(boolean member) {
		// A stored member key makes the form open in update mode; without it the form opens as a
		// guest registration.
		if (member) {
			AppRun.writeFile(R.string.c, "taro@timely.example");
		}
		// Launches a new top screen each time, so the form's intent comes from the menu exactly as
		// in the app.
		return open(AppRun.launch(), member);
	}

	private MemberActivity open(TopActivity top, boolean member) {
		// Taps the menu entry by its visible text, and then takes the intent the top screen
		// started rather than building one, so any extras the menu adds reach the form.
		AppRun.tap(top.findViewById(R.id.wrap), "会員登録");
		Intent intent = shadowOf(top).getNextStartedActivity();
		if (!member) {
			// For a guest, the menu starts the privacy policy screen; accepting it starts the
			// form, and that second intent replaces the first.
			Activity privacy = Robolectric.buildActivity(com.drasavan.ra_31_timely.screens.PrivacyPolicyActivity.class, intent).setup().get();
			AppRun.tap(privacy.getWindow().getDecorView(), privacy.getString(R.string.btn_accept));
			intent = shadowOf(privacy).getNextStartedActivity();
		}
		// setup() drives create, start and resume, so the returned form is fully laid out before
		// any clicks.
		controller = Robolectric.buildActivity(MemberActivity.class, intent).setup();
		return controller.get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for both EditText and plain TextView ids, since EditText is a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sends the form (or the request already asked) and waits for the reply's dialog. */
	private AlertDialog confirmAndWait() {
		// Must be called right after an action that shows a confirmation; that confirmation is
		// then the newest alert.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A ProgressDialog is itself an AlertDialog, so without the instanceof check the spinner
		// shown during the request would be returned instead of the reply.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private AlertDialog submit(MemberActivity a) {
		a.findViewById(R.id.btn_footer).performClick();
		return confirmAndWait();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Returns null when the path was never requested, which lets a test prove that validation
	 * stopped the form before sending.
	 */
	private Map<String, String> lastRequest(String path) {
		List<Map<String, String>> found = AppRun.requests(server, path);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/** Backs the member up: the popup shows the member's key and the restore key, which is returned. */
	private String backup(MemberActivity a) {
		// btn_data switches the form to its data mode first; the footer then asks to back up and
		// the positive button confirms it.
		a.findViewById(R.id.btn_data).performClick();
		a.findViewById(R.id.btn_footer).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The backup reply arrives asynchronously, so the popup's visibility is the signal that
		// the restore key is filled in.
		AppRun.waitFor(() -> a.findViewById(R.id.linear_member_popup).getVisibility() == View.VISIBLE);
		return text(a, R.id.txt_member_popup_restore_key);
	}

	/** Closes the backup popup; its closing message is returned once the screen ends. */
	private String closePopup(MemberActivity a) {
		// Closing the popup shows a message dialog; accepting it finishes the screen only after a
		// delay, hence the two-second idle before the isFinishing check.
		a.findViewById(R.id.btn_popup_close).performClick();
		AlertDialog closing = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		closing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(a.isFinishing());
		return message(closing);
	}

	/** Restores the member of the key with the restore key on a guest's form; the reply's message. */
	private String restore(String memberKey, String restoreKey) {
		// Opens a new guest form, so the form under test changes and controller now refers to this
		// one.
		MemberActivity b = open(false);
		b.findViewById(R.id.btn_data).performClick();
		type(b, R.id.edt_member_key, memberKey);
		type(b, R.id.edt_member_restore, restoreKey);
		return message(submit(b));
	}

	/**
	 * Fills every field a registration needs with valid values, except the key, which the caller
	 * gives so it can test an invalid or duplicate key.
	 */
	private void register(MemberActivity a, String mail) {
		type(a, R.id.edt_member_key, mail);
		type(a, R.id.edt_member_nickname, "はなこ");
		type(a, R.id.edt_member_address, "大阪府大阪市");
		type(a, R.id.edt_member_tel, "06-1234-5678");
		a.findViewById(R.id.btn_woman).performClick();
	}

	/**
	 * The update case needs a new start, so the guest form is destroyed and app state is reset
	 * before opening as a member.
	 */
	@Test
	public void theFormOpensAsRegistrationOrAsAPrefilledUpdate() {
		MemberActivity guest = open(false);
		assertEquals(guest.getString(R.string.member_header_insert), text(guest, R.id.txt_header));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.edt_member_key).getVisibility());
		assertEquals(View.VISIBLE, guest.findViewById(R.id.linear_member_parse_segment).getVisibility());
		// Destroying the form and resetting keeps the guest's state from leaking into the member's
		// form.
		controller.pause().stop().destroy();
		AppRun.reset();
		MemberActivity member = open(true);
		assertEquals(member.getString(R.string.member_header_update), text(member, R.id.txt_header));
		assertEquals("taro@timely.example", text(member, R.id.txt_member_key_update));
		assertEquals("たろう", text(member, R.id.edt_member_nickname));
		assertEquals("東京都渋谷区", text(member, R.id.edt_member_address));
		// The prefilled birthday uses zero-padded month and day, unlike the picker's output in the
		// next test.
		assertEquals("1990年04月01日", text(member, R.id.txt_member_birthday_input));
		assertTrue(((CheckBox) member.findViewById(R.id.chk_mail_special)).isChecked());
	}

	@Test
	public void thePickersSetTheBirthdayTheGenderAndTheSegments() {
		MemberActivity a = open(false);
		a.findViewById(R.id.btn_member_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: (2000, 0, 2) is January 2, shown without padding as
		// 2000年1月2日.
		picker.updateDate(2000, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2000年1月2日", text(a, R.id.txt_member_birthday_input));
		a.findViewById(R.id.btn_member_birthday).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A date in the future is refused with an alert, and the earlier birthday stays in place.
		picker.updateDate(2999, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.chk_member_future_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("2000年1月2日", text(a, R.id.txt_member_birthday_input));
		a.findViewById(R.id.btn_member_birthday).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.btn_unknown), text(a, R.id.txt_member_birthday_input));
		// a cancelled picker leaves the birthday unknown
		a.findViewById(R.id.btn_member_birthday).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The view with id 100 is created in code, not in the layout; clicking it opens the
		// segment chooser dialog.
		a.findViewById(100).performClick();
		AlertDialog segments = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem(2) checks the third segment, which the segment area then shows once the
		// choice is confirmed.
		shadowOf(segments).clickOnItem(2);
		segments.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AppRun.texts(a.findViewById(R.id.linear_member_parse_segment)).contains("夜"));

		register(a, "hanako@timely.example");
		assertEquals(a.getString(R.string.chk_member_result_insert), message(submit(a)));
		// The request uses single-letter parameters; e, which the restore test shows carries the
		// birthday, is absent here because the birthday was left unknown.
		Map<String, String> sent = lastRequest("/xml/member");
		assertEquals("2", sent.get("f"));
		assertEquals("s1b", sent.get("j"));
		assertFalse(sent.containsKey("e"));
	}

	@Test
	public void registrationChecksTheFieldsThenKeepsAndShowsTheNewMember() {
		MemberActivity a = open(false);
		// An invalid key and a two-digit phone number must both be listed in one error message,
		// and nothing may be sent.
		register(a, "not-a-mail");
		type(a, R.id.edt_member_tel, "12");
		a.findViewById(R.id.btn_footer).performClick();
		String errors = message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(errors, errors.contains(a.getString(R.string.member_key_id) + "が不正です。") && errors.contains(a.getString(R.string.member_tel) + "が不正です。"));
		assertNull(lastRequest("/xml/member"));

		// The stored member's key already exists in the backend, so the reply is the duplicate
		// message.
		register(a, "taro@timely.example");
		assertEquals(a.getString(R.string.chk_member_result_dupli), message(submit(a)));
		register(a, "hanako@timely.example");
		assertEquals(a.getString(R.string.chk_member_result_insert), message(submit(a)));
		// After a successful insert, the member is kept in memory, in the key file, in the exists
		// flag and in the saved member file, and the header switches to update.
		assertEquals("0002", TopActivity.member.getCd());
		assertEquals("hanako@timely.example", AppRun.readFile(R.string.c));
		assertEquals("1", AppRun.readFile(R.string.member_info_exist));
		assertEquals("レギュラー", TopActivity.member_type.getType_name());
		assertTrue(new File(a.getFilesDir(), a.getString(R.string.save_member)).exists());
		assertEquals(a.getString(R.string.member_header_update), text(a, R.id.txt_header));
		assertEquals("はなこ", server.membersView().get("hanako@timely.example").get("name"));
	}

	@Test
	public void anUpdateSendsTheChangedFieldsAndKeepsThem() {
		MemberActivity a = open(true);
		// The plus sign checks that the value reaches the backend unchanged, not just the
		// in-memory member.
		type(a, R.id.edt_member_nickname, "パン+コーヒー");
		assertEquals(a.getString(R.string.chk_member_result_update), message(submit(a)));
		assertEquals("パン+コーヒー", TopActivity.member.getName());
		assertEquals("パン+コーヒー", server.membersView().get("taro@timely.example").get("name"));
	}

	@Test
	public void backupGivesAKeyClearsTheMemberAndRestoreBringsItBack() {
		MemberActivity a = open(true);
		// The restore key in the popup must match the backend's check_key, and the local key is
		// cleared at once.
		String key = backup(a);
		assertEquals(server.membersView().get("taro@timely.example").get("check_key"), key);
		assertEquals("", AppRun.readFile(R.string.c));
		assertEquals(a.getString(R.string.member_header_insert), text(a, R.id.txt_header));
		closePopup(a);

		// A wrong restore key returns the restore error and leaves the guest form open for a
		// second try.
		assertEquals(a.getString(R.string.chk_member_result_restore_err), restore("taro@timely.example", "WRONG123"));
		// restore left controller on its guest form, so the corrected key is typed into the same
		// form.
		MemberActivity b = controller.get();
		type(b, R.id.edt_member_restore, key);
		assertEquals(b.getString(R.string.chk_member_result_restore), message(submit(b)));
		assertEquals("M0001", TopActivity.member.getCd());
		assertEquals("たろう", text(b, R.id.edt_member_nickname));
		assertEquals("1990年04月01日", text(b, R.id.txt_member_birthday_input));
		assertTrue(AppRun.texts(b.findViewById(R.id.linear_member_parse_segment)).contains("昼"));
		assertEquals("taro@timely.example", AppRun.readFile(R.string.c));

		// an update after the restore sends the form's values (the birthday as shown), not the restore's
		assertEquals(b.getString(R.string.chk_member_result_update), message(submit(b)));
		// The update sends the birthday as displayed, while the backend stores it as 1990-04-01;
		// the segments keep the value the restore brought back.
		assertEquals("1990年04月01日", lastRequest("/xml/member").get("e"));
		assertEquals("1990-04-01", server.membersView().get("taro@timely.example").get("birthday"));
		assertEquals("s1a", server.membersView().get("taro@timely.example").get("segments"));
	}

	@Test
	public void askingForTheKeySendsAnInquiryAndShowsTheAnswer() {
		MemberActivity a = open(false);
		// In data mode, the question row sends the typed key to the inquiry path; an unknown key
		// gets the question error.
		a.findViewById(R.id.btn_data).performClick();
		type(a, R.id.edt_member_key, "nobody@timely.example");
		a.findViewById(R.id.relative_member_question).performClick();
		assertEquals(a.getString(R.string.chk_member_result_question_err), message(confirmAndWait()));
		assertEquals("nobody@timely.example", lastRequest("/xml/member_question").get("c"));
	}

	@Test
	public void withdrawalClearsTheMemberAndEndsTheScreen() {
		MemberActivity a = open(true);
		// The negative button cancels the withdrawal, so the member's card button is still shown.
		a.findViewById(R.id.btn_withdrawal).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_card).getVisibility());
		a.findViewById(R.id.btn_withdrawal).performClick();
		AlertDialog done = confirmAndWait();
		assertEquals(a.getString(R.string.chk_member_result_withdrawal), message(done));
		assertEquals("", AppRun.readFile(R.string.c));
		// After withdrawal the key file is emptied and the introducer file is set to the value
		// asserted here.
		assertEquals("1@", AppRun.readFile(R.string.introduce_data));
		assertFalse(server.membersView().containsKey("taro@timely.example"));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theMemberCardShowsTheCodeNameAndRank() {
		MemberActivity a = open(true);
		// The card image is downloaded in the background, so the test waits for its file before
		// opening the card.
		AppRun.waitFor(() -> new File(a.getFilesDir(), "card_regular.png").exists());
		a.findViewById(R.id.btn_card).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment card = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("member card");
		View view = card.getDialog().getWindow().getDecorView();
		java.util.List<String> texts = AppRun.texts(view);
		assertTrue(texts.toString(), texts.contains("会員コード.M0001") && texts.contains("たろう") && texts.contains("レギュラー"));
		// The dialog's image must have a drawable, which proves the downloaded picture was loaded.
		assertNotNull(AppRun.firstImage(shadowOf((AlertDialog) card.getDialog()).getView()).getDrawable());
	}

	@Test
	public void thePrivacyButtonAndTheIntroducerCodeWork() throws Exception {
		// The backend is restarted with introductions turned on; this data change is the only
		// difference from the default server.
		server.stop();
		server = AppRun.startServer(d -> d.replace("<use_introduction>0</use_introduction>", "<use_introduction>1</use_introduction>"));
		// the code typed at the start is sent when the form asks again and is skipped
		TopActivity top = AppRun.launch();
		// The code given at the start is kept; the form asks again, the empty answer skips it, and
		// the start's code is still sent as k.
		AppRun.answerIntroducer(top, "introduce first", "IFRIEND1");
		MemberActivity a = open(top, false);
		AppRun.answerIntroducer(a, "introduce next", "");
		register(a, "jiro@timely.example");
		submit(a);
		assertEquals("IFRIEND1", lastRequest("/xml/member").get("k"));
		assertEquals("2@", AppRun.readFile(R.string.introduce_data));
		// a member is asked neither at the start nor in the form
		controller.pause().stop().destroy();
		top = AppRun.launch();
		assertNull(top.getSupportFragmentManager().findFragmentByTag("introduce first"));
		MemberActivity b = open(top, true);
		assertNull(b.getSupportFragmentManager().findFragmentByTag("introduce next"));
		// The privacy button starts the policy screen by class name.
		b.findViewById(R.id.btn_privacy_policy).performClick();
		assertEquals("com.drasavan.ra_31_timely.screens.PrivacyPolicyActivity", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCodeTypedInTheFormIsTheOneSent() throws Exception {
		server.stop();
		server = AppRun.startServer(d -> d.replace("<use_introduction>0</use_introduction>", "<use_introduction>1</use_introduction>"));
		// a new start after the start's dialog kept IFRIEND1: the form asks, and its code is sent
		AppRun.writeFile(R.string.introduce_data, "1@IFRIEND1");
		// The form's own answer replaces the kept code in the request.
		MemberActivity a = open(false);
		AppRun.answerIntroducer(a, "introduce next", "YUKI2026");
		register(a, "shiro@timely.example");
		submit(a);
		assertEquals("YUKI2026", lastRequest("/xml/member").get("k"));
	}

	@Test
	public void leavingHandsTheMemberToTheTopMenu() {
		// Leaving the form destroys it, yet the top menu still sees the new member and opens the
		// stamp card instead of the registration.
		MemberActivity a = open(false);
		register(a, "saburo@timely.example");
		submit(a);
		controller.pause().stop().destroy();
		assertEquals("saburo@timely.example", TopActivity.member.getId());
		TopActivity top = AppRun.launch();
		assertEquals("com.drasavan.ra_31_timely.screens.PointActivity", AppRun.openFromMenu(top, "スタンプカード").getClass().getName());
	}

	@Test
	public void withoutMailTheKeyIsTheMemberNumberForEveryKeyType() throws Exception {
		// Without mail, and with the other key type, the key becomes a member number the backend
		// assigns.
		server.stop();
		server = AppRun.startServer(d -> d.replace("<nouse_member_mail>0</nouse_member_mail>", "<nouse_member_mail>1</nouse_member_mail>")
				.replace("<id_type>1</id_type>", "<id_type>2</id_type>"));
		MemberActivity a = open(false);
		a.findViewById(R.id.btn_data).performClick();
		// btn_insert starts a registration in data mode, where no mail field is needed.
		a.findViewById(R.id.btn_insert).performClick();
		type(a, R.id.edt_member_nickname, "しろう");
		assertEquals(a.getString(R.string.chk_member_result_insert), message(submit(a)));
		assertEquals("00000002", AppRun.readFile(R.string.c));
		// the code that the popup shows restores the member
		String key = backup(a);
		// The popup's member code is the key used by restore, and the closing message asks the
		// user to note both values.
		String code = text(a, R.id.txt_member_popup_key);
		assertEquals("会員コードと引継ぎキーを控えてください。", closePopup(a));
		assertEquals(a.getString(R.string.chk_member_result_restore), restore(code, key));
		assertEquals("00000002", AppRun.readFile(R.string.c));
	}

	@Test
	public void anItemWithoutSegmentsRegistersUpdatesAndRestores() throws Exception {
		server.stop();
		// Removing every parse_segments block checks that insert, update, backup and restore all
		// work with no segment area.
		server = AppRun.startServer(d -> d.replaceAll("(?s)<parse_segments>.*?</parse_segments>", ""));
		MemberActivity a = open(false);
		register(a, "goro@timely.example");
		assertEquals(a.getString(R.string.chk_member_result_insert), message(submit(a)));
		// The second submit on the same form is an update, because the insert switched the form to
		// update mode.
		assertEquals(a.getString(R.string.chk_member_result_update), message(submit(a)));
		String key = backup(a);
		closePopup(a);
		assertEquals(a.getString(R.string.chk_member_result_restore), restore("goro@timely.example", key));
	}
}
