package com.drasavan.ra_31_timely.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.xmlclass.Items;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewActivity extends Activity {

	/**
	 * WebViewインスタンス
	 */
	private WebView webview;

	/**
	 * データを保持しているインスタンス
	 */
	private Items item;

	/**
	 * ファイルを管理をするクラスのインスタンス
	 */
	private FileManager filemanager;

	private static final int HONEYCOMB = 11;

	/** The client whose progress dialog shows until the first page has loaded. */
	private ViewClient viewClient;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// The caller must supply an Items here, because later steps in onCreate and onResume call
		// its getters without a null check.
		item = (Items)getIntent().getSerializableExtra("items");
		// A null or empty member code makes the page load by plain GET.
		String person = getIntent().getStringExtra("member_cd");

		// The WebView is built in code and added to wrap, which is why onDestroy removes it from
		// its parent before destroying it.
		webview = new WebView(this);

		filemanager = new FileManager(this);
		LinearLayout wrap = (LinearLayout) findViewById(R.id.wrap);
		wrap.addView(webview);
		webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// バー
		LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int)((double)filemanager.getDisplayHeight() * 0.07));
		// bar_params makes the title bar full width and 7% of the display height, truncated: a
		// 1920-pixel display gives (int)134.4 = 134 pixels.
		RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		title_bar.setLayoutParams(bar_params);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
		// item's color strings must be in a form it accepts, such as "#RRGGBB".
		title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));


		TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);

		TextView txt_btn_close = (TextView) findViewById(R.id.txt_btn_close);
		txt_btn_close.setTextColor(Color.parseColor(item.getTitle_color()));

		LinearLayout btn_close = (LinearLayout) findViewById(R.id.btn_close);

		filemanager.setGradation(
				9,
						btn_close, 5, item.getTitle_bg_color(),
						getResources().getInteger(R.integer.title_gradation_area),
						getResources().getInteger(R.integer.title_gradation_value));
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing leads to onDestroy, which dismisses any pending dialog and destroys
				// the WebView.
				finish();
			}
		});

		/**
		 * URLアドレスが登録されている場合はWebViewに表示する
		 */
		if(item.getWeb_url() != null){
			// ページ読込などに対応させたり、リンクを開く際にWebViewを使用させる場合に設定する
			webview.setWebViewClient(viewClient = new ViewClient());
			// Constructing ViewClient on the line above already shows its progress dialog; when
			// the item has no URL, viewClient stays null, which onDestroy checks.
			webview.setWebChromeClient(new Onjavascript());

			// The alert and confirm hooks in Onjavascript are only reached when the page can run
			// JavaScript.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setVerticalScrollbarOverlay(true);

			/**
			 * WebView内でズーム操作を可能にする
			 */
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setSupportZoom(true);
			// Together with the wide viewport on the next line, this makes a wide page open zoomed
			// out to fit the screen width.
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);

			/**
			 * WebViewの振り分け
			 */
			if(item.getExternal_system() != null && item.getExternal_system().equals("1") && person != null && !person.equals("")){
				// The body is key=value pairs joined by "&", with a and b taken from string
				// resources and c set to the member code as given; getBytes uses the platform
				// default charset.
				String postData =
						"a=" + getString(R.string.a)
						+ "&b=" + getString(R.string.b)
						+ "&c=" + person;
				webview.postUrl(item.getWeb_url(), postData.getBytes());
			}else{
				webview.loadUrl(item.getWeb_url());
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		Tracker t = EasyTracker.getInstance(this);

		// Viewのトラッキング
		t.set("&cd", getString(R.string.screen_web) + item.getName());
		// A screen view named from the screen_web string plus the item name is sent on every
		// resume, not only the first.
		t.send(MapBuilder.createAppView().build());

		try {
			// WebView.onResume is found and called by reflection; any failure is caught so the
			// activity still resumes.
			Method onResume = WebView.class.getMethod("onResume");
			onResume.invoke(webview);
		} catch (InvocationTargetException ite) {
			ite.getStackTrace();
			ite.getCause().getStackTrace();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		try {
			// Same reflective call for WebView.onPause, which pauses the WebView's processing
			// while the screen is hidden; failures are caught.
			Method onPause = WebView.class.getMethod("onPause");
			onPause.invoke(webview);
		} catch (InvocationTargetException ite) {
			ite.getStackTrace();
			ite.getCause().getStackTrace();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * ハードウェアキーのバックキーをタップしたときにブラウザの＜戻る＞操作を行うために設定
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// User Back
		if((keyCode == android.view.KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			//If there is history, then go back in history
			webview.goBack();
			// Returning true consumes the Back press, so the activity stays open while there is
			// page history.
			return true;
		}
		//If it wasn't the Back key or there's no web page history, bubble up to the default system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The steps run in order: the dialog is dismissed while the window still exists, loading stops
	 * and both clients are detached so no callback reaches the closing activity, and the WebView
	 * leaves its parent before destroy().
	 */
	@Override
	public void onDestroy()
	{
		// A first page still loading leaves its progress dialog, which goes with the screen.
		if(viewClient != null && viewClient.dialog != null){
			viewClient.dialog.dismiss();
		}
		if(webview != null){
			webview.stopLoading();
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
			if(webview.getParent() != null){
				ViewGroup ViewGroup = (ViewGroup) webview.getParent();
				ViewGroup.removeView(webview);
			}

			webview.destroy();
			webview = null;
		}

		super.onDestroy();
	}

	/**
	 * WebViewでhtmlファイルを読み込ませる際にJavascriptを読み込ませるためのセッティング
	 */
	private class Onjavascript extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The dialog cannot be cancelled and has only OK, so pressing OK is the way the user
			// closes it and releases the page script with result.confirm(). Returning true tells
			// the WebView that the alert is handled here.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());

			b.setCancelable(false);
			b.setTitle(null);
			b.setMessage(message);
			b.setPositiveButton(getText(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			b.show();
			return true;
		}

		// JavaScriptのconfirmをネイティブのダイアログで表示する
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Cancel calls result.cancel(), which makes the page's confirm() return false, and OK
			// makes it return true. Without a cancellable dialog one of the two buttons has to
			// settle the result.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());

			b.setCancelable(false);
			b.setTitle(null);
			b.setMessage(message);
			b.setNegativeButton(getText(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			b.setPositiveButton(getText(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			b.show();
			return true;
		}
	}

	/**
	 * WebView内のリンク遷移を処理し、読込中はダイアログを表示する
	 */
	private class ViewClient extends WebViewClient {

		/**
		 * Only one ViewClient is made per activity, so this dialog appears once, at construction,
		 * and onPageFinished clears it after the first page. Later navigations show no dialog.
		 */
		private ProgressDialog dialog = new ProgressDialog(WebViewActivity.this);

		/**
		 * Returns the dialog already shown, so a caller can attach a dismiss listener; OK has no
		 * listener and just closes it.
		 */
		private AlertDialog showAlert(String title, String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);

			return builder.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(getText(R.string.btn_ok), null).show();
		}


		public ViewClient() {

			dialog.setMessage("Now Loading");
			dialog.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The matches are case-insensitive: a tel: URL, and a URL whose path ends in .pdf.
			// Returning true keeps the WebView from loading it itself.
			if(url.toLowerCase().startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			}else if(String.valueOf(Uri.parse(url).getPath()).toLowerCase().endsWith(".pdf")){
				Intent open = new Intent(Intent.ACTION_VIEW);
				Uri file = Uri.parse(url);
				open.setDataAndType(file, "application/pdf");
				try{
					startActivity(open);
				}catch(ActivityNotFoundException ex){
					// pdfを開けるアプリがない場合はMIMEタイプ指定なしで再試行する
					ex.printStackTrace();
					try{
						// Intent.setData clears the "application/pdf" type set above, so the
						// second attempt asks for any app that handles the URL itself.
						open.setData(file);
						startActivity(open);
					}catch(ActivityNotFoundException e){
						e.printStackTrace();
						showAlert(getString(R.string.send_note_title), getString(R.string.pdf_app_not_installed));
					}
				}catch(Exception e){
					e.printStackTrace();
					showAlert(getString(R.string.send_note_title), getString(R.string.pdf_app_not_installed));
				}
				// A PDF link is never loaded in the WebView, whichever way the attempts end.
				return true;
			}else if(url.toLowerCase().indexOf("intent://") > -1){
				// Intentを指定されている場合はstartActivityを使ってアプリを起動する
				String[] intent_datas = url.split(";");
				for (String data : intent_datas) {
					if (data.toLowerCase().indexOf("package") == 0) {
						String[] package_split = data.split("=");
						// A piece such as "package=" or "package= " has no usable name and is
						// passed over.
						if (package_split.length > 1 && package_split[1] != null && !package_split[1].trim().equals("")) {
							try {

								// getLaunchIntentForPackage returns null for an app that isn't
								// installed; startActivity then throws, which leads to the alert.
								// The activity finishes at once, or when the alert is closed.
								Intent i = getPackageManager().getLaunchIntentForPackage(package_split[1]);
								startActivity(i);
								finish();
							}catch (Exception e) {
								showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed))
										.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface d) {
										finish();
									}
								});
							}
							// The first usable package ends the search, whether the launch worked
							// or the alert was shown. With no usable package, the URL falls
							// through to the default handling below.
							return true;
						}
					}
				}
			}

			// WebViewClient's default returns false, so the WebView loads the URL itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Setting dialog to null makes the dismissal happen once and lets onDestroy see that
			// no dialog is left.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// キャッシュ削除
			if (view != null) {
				// clearCache(true) also deletes the cache files on disk, and it runs after every
				// finished page.
				view.clearCache(true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
		}

	}
}
