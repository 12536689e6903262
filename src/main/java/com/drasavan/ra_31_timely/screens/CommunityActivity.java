/*
 * Shows a community board for one item inside a WebView and lets the member post to it. onCreate
 * builds a form map with the keys a to f, sizes and colours the title bar from the item, and sets
 * up the buttons. Every onResume posts that map to TopActivity.accessPoint plus the community path
 * and then clears the nickname and message. Sending a message or refreshing works by filling or
 * clearing e and f and then calling onResume directly, while LoadingDialog shows a progress dialog
 * until a page finishes.
 */
package com.drasavan.ra_31_timely.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.Members;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class CommunityActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in code and added to webView_area rather than taken from the layout.
	 */
	private WebView webview;
	private Items item;
	private FileManager filemanager;
	private Members member;
	/**
	 * Built once in onCreate, so a change to TopActivity.accessPoint made later does not reach a
	 * screen that is already open.
	 */
	private String sendurl;
	private HashMap<String, String> postData = new HashMap<String, String>();
	private String nickNm;
	private EditText edt_msg;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_community);
		
		// The caller must pass an Items extra under "items", and TopActivity.member must already
		// be set, since both are dereferenced below without checks.
		item = (Items) getIntent().getSerializableExtra("items");
		webview = new WebView(this);
		filemanager = new FileManager(this);
		
    	member = TopActivity.member;
		
    	//コミュニティアドレス
		sendurl = TopActivity.accessPoint + this.getString(R.string.community_url);
		postData.put("a", this.getString(R.string.a));
		postData.put("b", this.getString(R.string.b));
		// After this point only e and f change; a, b, c and d are sent unchanged on every post.
		postData.put("c", item.getManager_id());//コンテンツID
		postData.put("d", member.getId());//会員ID
		postData.put("e", "");//ニックネーム
		postData.put("f", "");//本文
		
		//webview
		LinearLayout totalLayout = (LinearLayout) findViewById(R.id.webView_area);
		totalLayout.addView(webview);
		
		//タイトルバー
		double height = filemanager.getDisplayHeight();
		// The title bar is 7% of the display height, truncated, so a 1920-pixel display gives 134
		// pixels.
		LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(height*0.07));
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.title_bar);
		headLayout.setLayoutParams(headLayoutParams);
		// Color.parseColor throws IllegalArgumentException on a malformed colour string, so the
		// item's colours must be valid.
		headLayout.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		TextView textTitle = (TextView) findViewById(R.id.title);
		textTitle.setText(item.getName());
		textTitle.setTextColor(Color.parseColor(item.getTitle_color()));
		textTitle.setMaxLines(1);
		
		//コメント
		LinearLayout text_area = (LinearLayout) findViewById(R.id.text_area);
		text_area.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		//ニックネーム
		nickNm = "";
		// Members without a name post under the R.string.john_doe nickname.
		if(member.getName()!=null&&!member.getName().equals("")){
			nickNm = member.getName();
		}else{
			nickNm = this.getString(R.string.john_doe);
		}
		
		//更新ボタン
		LinearLayout updateBtn = (LinearLayout)findViewById(R.id.btn_update);
		updateBtn.setOnClickListener(this);
		ImageView imgUpdate = (ImageView) findViewById(R.id.img_update);		
		// The same gradation call styles all three buttons from the item's title background
		// colour.
		filemanager.setGradation(9, imgUpdate, 5, item.getTitle_bg_color(), this.getResources().getInteger(R.integer.btn_gradation_area), this.getResources().getInteger(R.integer.btn_gradation_value));
		
		//クリアボタン
		LinearLayout clear = (LinearLayout)findViewById(R.id.btn_cancel);
		clear.setOnClickListener(this);
		TextView txt_clear = (TextView) findViewById(R.id.txt_cancel);
		filemanager.setGradation(9, txt_clear, 5, item.getTitle_bg_color(), this.getResources().getInteger(R.integer.btn_gradation_area), this.getResources().getInteger(R.integer.btn_gradation_value));
		
		//書き込み送信
		LinearLayout send = (LinearLayout)findViewById(R.id.btn_send);
		send.setOnClickListener(this);
		TextView txt_send = (TextView) findViewById(R.id.txt_send);
		filemanager.setGradation(9, txt_send, 5, item.getTitle_bg_color(), this.getResources().getInteger(R.integer.btn_gradation_area), this.getResources().getInteger(R.integer.btn_gradation_value));
		
		edt_msg = (EditText) findViewById(R.id.edt_msg);
		Bundle bundle = edt_msg.getInputExtras(true);
		// Enables emoji entry in the message box for input methods that read the allowEmoji extra.
		if (bundle != null) bundle.putBoolean("allowEmoji", true);

		
		webview.setWebChromeClient(new WebChromeClient() {
			// Replaces the page's JavaScript confirm with a native dialog; returning true tells
			// the WebView that the buttons will settle the result, and the page's script waits
			// until confirm or cancel is called.
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder.setTitle(null);
				builder.setMessage(message);

				builder.setNegativeButton("キャンセル",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});

				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});

				// The back key or a tap outside answers as Cancel does.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				builder.show();
				return true;
			}
		});
		
		//web画面詳細設定
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollbarOverlay(true);
		webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true); //ユーザによるズームを有効化
        webview.getSettings().setLoadWithOverviewMode(true);//WebViewの表示をWebViewサイズに合わせる
        webview.getSettings().setUseWideViewPort(true);
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
        //GAトラッカー　画面表示アクティビティーをonResumeに設置
		Tracker t = EasyTracker.getInstance(this);
		// The screen name joins screen_community with the item name, so each item's board is
		// tracked separately.
		t.set("&cd", getString(R.string.screen_community)+item.getName());
		t.send(MapBuilder.createAppView().build());
        
		//Web画面のデータ処理
		webview.setWebViewClient(new LoadingDialog());
		
		//POST送信データ
		String postData = "a=" + this.postData.get("a") + "&b=" + this.postData.get("b") + "&c=" + this.postData.get("c") + "&d=" + this.postData.get("d") + "&e=" + encode(this.postData.get("e")) + "&f=" + encode(this.postData.get("f"));
		//アクセス
		webview.postUrl(sendurl, postData.getBytes());
		// A message is sent once; a later resume only reloads the board.
		this.postData.put("e", "");
		this.postData.put("f", "");
	}
	
	// ニックネーム・本文に含まれる&や+などをエスケープする
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Example: "A&B c+" becomes "A%26B+c%2B", so an & or + in a nickname or message cannot
			// split or alter the form fields.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The UTF-8 charset is always supported in Java, so this fallback is not reached in
			// practice.
			return value;
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			edt_msg.setText("");
			break;
		case R.id.btn_send:
			//改行、スペース削除
			String msg = edt_msg.getText().toString().replaceAll("\n", "").replaceAll("\r","").replaceAll(" ", "").replaceAll("　", "");
			if(!msg.equals("")){
				// onResume posts e and f once and then clears them.
				postData.put("e", nickNm);
				postData.put("f", edt_msg.getText().toString());
				
				edt_msg.setText("");
				
				// The event is logged when the post is sent, whether or not the server accepts it.
				EasyTracker easyTracker = EasyTracker.getInstance(this);
				easyTracker.send(MapBuilder.createEvent(getString(R.string.screen_community)+item.getName(),
						getString(R.string.action_community_talk),null,null).build());
				
				//更新
				onResume();
			}else{
				this.dialogWarning(this.getString(R.string.msg_err_community));
			}
			break;
		case R.id.btn_update:
			// Posting with empty e and f reloads the board without adding a message.
			postData.put("e", "");//ニックネーム
			postData.put("f", "");//本文
			
			//更新
			onResume();
			break;
		}
		
		//キーボード非表示
		InputMethodManager inputMethodMng = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs after every button, including a blank send, so the keyboard is hidden while the
		// warning shows.
		inputMethodMng.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	private void dialogWarning(String msg){
		// OK only closes the warning; the typed text is kept.
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		})
		.show();
	}
	
	/** The progress dialog of the latest LoadingDialog. */
	private ProgressDialog dlg;

	/**
	 * Shows a progress dialog as soon as it is created, in place of one still shown. The first
	 * finished page dismisses it, and nulling dlg keeps later page loads from dismissing it again.
	 */
	private class LoadingDialog extends WebViewClient{
		public LoadingDialog() { 
			super();
			if (dlg != null) {
				dlg.dismiss();
			}
			dlg = new ProgressDialog(CommunityActivity.this); 
			dlg.setMessage("Now Loading"); 
			dlg.show(); 
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
		}
		
	}
}
