/*
 * Shows the detail screen for one item inside a WebView, with optional Facebook and LINE share
 * buttons above it. onCreate resolves the item, styles the screen, shows a loading dialog and
 * starts a background thread (run). When online, that thread asks UpdateImages for the item and
 * sub-detail images and then signals the handler. The handler calls setWebView on the UI thread,
 * which fills the placeholders in assets/detail.html and loads the page; when offline, run calls
 * setWebView directly. ViewClient sends telephone, mail, PDF, map and web links to other apps, and
 * onDestroy tears down the WebView and the temp directory.
 */
package com.drasavan.ra_31_timely.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.SendServer;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.UpdateImages;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.SubDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Activity for one item's detail page. It is its own click listener, using the TEL and MAIL view
 * ids, and its own Runnable: the body of the loader thread started in onCreate.
 */
@SuppressLint("HandlerLeak")
public class DetailActivity extends Activity implements View.OnClickListener,Runnable {
	
	private final String TAG = DetailActivity.class.getSimpleName();
	
	/**
	 * View ids that onClick switches on: TEL opens the dialer and MAIL opens a mail composer.
	 */
	private final int TEL=1000;
	private final int MAIL=2000;

	/**
	 * Built in code rather than inflated, and added to R.id.wrap in onCreate. onDestroy removes it
	 * from that same container, and the handler checks it for null so that a late signal after
	 * destroy does nothing.
	 */
	private WebView webview;

    private Items item = null;

	/**
	 * Loading dialog shown in onCreate before the loader thread starts and dismissed at the end of
	 * setWebView.
	 */
	private ProgressDialog Dialog;
    
    /**
     * Store links copied from the intent extras. They are used only in the LINE text message, and
     * a null value leaves out its section.
     */
    private String android_url;
    private String iphone_url;
    
    /**
     * Line separator used when building the LINE text message.
     */
    private String crlf = "\r\n";
    
	private Boolean flg_img = false;
	
    private FileManager fileManager;
    
    private SendServer send;

    private UpdateImages ui;
    
    private AlertDialog dlg = null;
    
    private Bundle holdInstanceState = null;
    
    private Boolean isOpening = false;
    
    /**
     * Per-screen share flags. sendSNS is the older combined flag and the other two are
     * per-service. "0" hides a button. LINE "1" sends text and "2" sends an image; any other
     * non-zero value shows the button, but a tap does nothing.
     */
    private String sendSNS = null;
    private String sendSNS_Facebook = null;
    private String sendSNS_LINE = null;

	@Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_detail_web);

        Dialog = new ProgressDialog(DetailActivity.this);
        
        // Looks the item up by its code in the shared app data first and falls back to a
        // serialized item in the intent. Every later step dereferences item, so one of the two
        // extras must yield it.
        item = TopActivity.mymakeapp.getSpecifiedItems(getIntent().getStringExtra("itemsCd"));
        if (item==null) {
        	item = (Items)getIntent().getSerializableExtra("items");
        }

        android_url = getIntent().getStringExtra("android_url");
        iphone_url = getIntent().getStringExtra("iphone_url");

        send = new SendServer();

        ui = new UpdateImages(this,send);

        fileManager = new FileManager(this);

        // Creates the WebView on the main thread now, so it already exists when the loader
        // thread's signal reaches the handler.
        webview = new WebView(this);
        
    	//背景色設定
        ((LinearLayout)findViewById(R.id.lne_contnt)).setBackgroundColor(Color.parseColor(item.getBg_color()));

        //画面サイズ取得
        fileManager.getDisplayWidth();
        
    	//ダイアログにメッセージを出す
    	if(Dialog.isShowing()){
            // Defensive: the dialog was created two statements earlier, so it can't be showing
            // yet.
            Dialog.dismiss();
        }

    	Dialog.setMessage("Now Loading");
        Dialog.setCancelable(false);
        // Non-cancelable, so it stays up until setWebView dismisses it.
        Dialog.show();

        //スレッド起動
        Thread t = new Thread(this);
        // Starts run() off the main thread. Image checks and any fetching happen there, and the
        // page is built only after it signals back.
        t.start();

    	((RelativeLayout)findViewById(R.id.title_wrap)).setBackgroundColor(Color.parseColor(item.getBg_color()));

    	LinearLayout ll = (LinearLayout)DetailActivity.this.findViewById(R.id.wrap);
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.MATCH_PARENT,
    		LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView titleObj = (TextView)findViewById(R.id.detail_title);
        // Attaches the WebView to R.id.wrap with match-parent width and wrap-content height;
        // onDestroy removes it from this container.
        ll.addView(webview);
		webview.setLayoutParams(layoutParams);
		
		holdInstanceState = b;

		// Share icons are square and twice the title's text size, e.g. a 24 px title gives 48 x 48
		// px buttons.
		int btnWH = (int)(titleObj.getTextSize() * 2.0f);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(btnWH,btnWH);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(btnWH,btnWH);
		ImageView facebook = (ImageView)findViewById(R.id.sns_facebook);
		ImageView line = (ImageView)findViewById(R.id.sns_line);

		// Facebook is pinned to the right edge with a 15 px left margin, and LINE sits immediately
		// to its left.
		params1.setMargins(15,0,0,0);
		params2.setMargins(0,0,0,0);
		
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		facebook.setLayoutParams(params1);
		params2.addRule(RelativeLayout.LEFT_OF,R.id.sns_facebook);
		line.setLayoutParams(params2);

		sendSNS = item.getSendSNS();
		sendSNS_Facebook = item.getSendSNS_Facebook();
		// When sendSNS is present but a per-service flag is null, the old flag fills it in. "0"
		// hides that service; anything else shows Facebook ("2") and LINE in text mode ("1"). For
		// example, sendSNS "1" with both new flags null gives Facebook "2" and LINE "1".
		sendSNS_LINE = item.getSendSNS_LINE();

		//SNS 設定がある場合
		if (sendSNS!=null) {
			//null の場合の補正
			if (sendSNS_Facebook==null) {
				//旧フラグがある場合
				if (sendSNS.equals("0")) {
					//非表示にする
					sendSNS_Facebook = "0";
				} else {
					//fb を表示する
					sendSNS_Facebook = "2";
				}
			}
			if (sendSNS_LINE==null) {
				//旧フラグがある場合
				if (sendSNS.equals("0")) {
					//非表示にする
					sendSNS_LINE = "0";
				} else {
					//LINE を表示する
					sendSNS_LINE = "1";
				}
			}

			// Hiding Facebook leaves LINE anchored to nothing, so LINE is pinned to the parent's
			// right edge instead.
			if (sendSNS_Facebook.equals("0")) {
				facebook.setVisibility(View.GONE);
				
				//LINE を右端に寄せる
				params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				line.setLayoutParams(params2);
				
			} else {
				//fb を表示する
				facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						//Facebook ボタンタップ時の処理
						if(!getString(R.string.use_facebook_sdk).equals("1")) {
							
							// Runs only when use_facebook_sdk isn't "1". It sends an ACTION_SEND
							// with empty text to the package named by app_facebook, and shows the
							// not-installed alert if no activity accepts it.
							try {

								//SNS投稿構築
								final Intent intent = new Intent();
								
								intent.setAction(Intent.ACTION_SEND);
								intent.setPackage(getString(R.string.app_facebook));
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT,"");

								startActivity(intent);
								
							} catch(ActivityNotFoundException atne){
								
								// レシーバが見つからない場合警告を出す
								showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed));
								
							}
						}
					}
				});
			}
			
			// LINE "0" hides the button. Otherwise the listener branches on the flag: "1" sends
			// text and "2" sends the first available image.
			if (sendSNS_LINE.equals("0")) {
				line.setVisibility(View.GONE);
			} else {
				//飛べるかぎり飛べるものを表示
				line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// tmpStr holds each sub-detail text while it is checked. imgfilenm stays
						// "" unless an image path is found.
						String tmpStr = "";
						String imgfilenm = "";

						// Text mode: the message is the item name, its detail, any sub-detail
						// texts, and a closing note with store links.
						if(sendSNS_LINE.equals("1")) {
							//LINEからはコンテンツに飛ぶだけでUIURLが取れないので誘導文も作成する
							String gotoURL =""+getText(R.string.sns_goto_app)+crlf;

							// Each non-null store URL adds a heading line and the URL after the
							// intro line. If both are null, gotoURL is left out of the message
							// entirely (see the check before the message is finished).
							if(android_url != null){
								gotoURL = gotoURL +
										getText(R.string.sns_android_url)+crlf+
										android_url+crlf+crlf;
							}
							if(iphone_url != null){
								gotoURL = gotoURL +
										getText(R.string.sns_iphone_url)+crlf+
										iphone_url;
							}

							//sub_details
							String sd = "";
							// Concatenates sub-detail texts in list order, skipping entries with a
							// null sub_cd or an empty detail. Each kept text is followed by two
							// line breaks.
							if (item.getItem_detail_sub()!=null) {
								//サブ詳細を連結する
								List<SubDetails> xmlSubDetails = item.getItem_detail_sub().getSub_details();
								if (xmlSubDetails!=null) {
									for(SubDetails sub_details: xmlSubDetails) {
										if (sub_details.getSub_cd() == null) {
											continue;
										}
										tmpStr = sub_details.getDetail();
										if (tmpStr!=null && !tmpStr.equals("")) {
											sd += sub_details.getDetail() + crlf + crlf;
										}
									}
								}
							}

							// removeCR is applied to the main detail only; sub-detail texts go in
							// as they are.
							String msg = item.getName() + crlf + crlf +
									fileManager.removeCR(item.getDetail()) + crlf + crlf +
									sd;

							if(android_url != null || iphone_url != null){
								msg = msg +
										gotoURL;
							}
							//LINEのみのURLスキーム仕様

							try {
								// The whole message is UTF-8 URL-encoded into LINE's text scheme.
								// URLEncoder uses form encoding, so spaces become '+'.
								String tmpUri = "line://msg/text/"+ URLEncoder.encode(msg, "UTF-8");

								Intent intentSNS = new Intent();

								intentSNS.setAction(Intent.ACTION_VIEW);
								intentSNS.setData(Uri.parse(tmpUri));

								// The analytics event follows startActivity, so it is sent only
								// when LINE was actually launched.
								startActivity(intentSNS);

								// Google Analyticsに送信する
								EasyTracker.getInstance(DetailActivity.this).send(
										MapBuilder.createEvent(getString(R.string.screen_detail) + item.getName(),      // Event category (required)
												getString(R.string.action_boot_line),  // Event action (required)
												null,   // Event label
												null)            // Event value
												.build());

							} catch (ActivityNotFoundException atne) {
								atne.printStackTrace();
								showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed));
							} catch (UnsupportedEncodingException e) {
								// The encoding failure shows the same not-installed alert as a
								// missing LINE app.
								e.printStackTrace();
								showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed));
							}
						} else if(sendSNS_LINE.equals("2")){

							//LINE に画像を渡す
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

								//パーミッションの確認(Android6.0以上対応
								if (ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
										== PackageManager.PERMISSION_GRANTED) {

									//既に許可されているとき

									String fname = "";

									//LINEの場合
									fname = fileManager.getImageFileName(item.getImg_url());
									// Image choice: the main image's file name if it is non-empty,
									// otherwise the first sub-detail whose image file name is
									// non-empty. savedPathInSDcard turns that name into the path
									// passed to LINE.
									if(fname != null && !fname.equals("")){
										imgfilenm = fileManager.savedPathInSDcard(fname);
									}else{
										if(item.getItem_detail_sub() != null) {
											List<SubDetails> xmlSubDetails = item.getItem_detail_sub().getSub_details();
											if(xmlSubDetails != null) {
												for (SubDetails sub_details : xmlSubDetails) {
													fname = fileManager.getImageFileName(sub_details.getImg_url());
													if(fname != null && !fname.equals("")){
														imgfilenm = fileManager.savedPathInSDcard(fname);
														break;
													}
												}
											}
										}
									}

									try {
										// If no image name was found, the user gets the no-image
										// alert instead of an intent.
										if(!imgfilenm.equals("")) {

											Intent intentSNS = new Intent();

											intentSNS.setAction(Intent.ACTION_VIEW);
											// The file path is appended to LINE's image scheme
											// without encoding.
											intentSNS.setData(Uri.parse("line://msg/image/" + imgfilenm));

											startActivity(intentSNS);

											// Google Analyticsに送信する
											EasyTracker.getInstance(DetailActivity.this).send(
													MapBuilder.createEvent(getString(R.string.screen_detail) + item.getName(),      // Event category (required)
															getString(R.string.action_boot_line),  // Event action (required)
															null,   // Event label
															null)            // Event value
															.build());

										}else {
											showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_no_image));
										}
									} catch (ActivityNotFoundException atne) {
										atne.printStackTrace();
										showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed));
									}

								} else {
									// 許可されていないとき
									// 許可を求めるダイアログを表示する
									if (ActivityCompat.shouldShowRequestPermissionRationale(DetailActivity.this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
										// Both branches make the same request. Request code 2 must
										// match the case in onRequestPermissionsResult, which
										// repeats the image share once the permission is granted.
										ActivityCompat.requestPermissions(
												DetailActivity.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												2);

									} else {
										ActivityCompat.requestPermissions(
												DetailActivity.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												2);

									}

								}
							} else {

								// Below Android 6.0 the storage permission is granted at install,
								// so the share runs directly with the same image choice as above.
								String fname = "";

								//LINEの場合
								fname = fileManager.getImageFileName(item.getImg_url());
								if(fname != null && !fname.equals("")){
									imgfilenm = fileManager.savedPathInSDcard(fname);
								}else{
									if(item.getItem_detail_sub() != null) {
										List<SubDetails> xmlSubDetails = item.getItem_detail_sub().getSub_details();
										if(xmlSubDetails != null) {
											for (SubDetails sub_details : xmlSubDetails) {
												fname = fileManager.getImageFileName(sub_details.getImg_url());
												if(fname != null && !fname.equals("")){
													imgfilenm = fileManager.savedPathInSDcard(fname);
													break;
												}
											}
										}
									}
								}

								try {
									if(!imgfilenm.equals("")) {

										Intent intentSNS = new Intent();

										intentSNS.setAction(Intent.ACTION_VIEW);
										intentSNS.setData(Uri.parse("line://msg/image/" + imgfilenm));

										startActivity(intentSNS);

										// Google Analyticsに送信する
										EasyTracker.getInstance(DetailActivity.this).send(
												MapBuilder.createEvent(getString(R.string.screen_detail) + item.getName(),      // Event category (required)
														getString(R.string.action_boot_line),  // Event action (required)
														null,   // Event label
														null)            // Event value
														.build());

									}else {
										showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_no_image));
									}
								} catch (ActivityNotFoundException atne) {
									atne.printStackTrace();
									showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed));
								}

							}
						}
					}
				});
			}
			
			//両方ともアイコンを表示しない場合はタイトルも非表示
			if (sendSNS_Facebook.equals("0") && sendSNS_LINE.equals("0")) {
				// When both services are hidden, the title row label goes too, so no empty share
				// header remains.
				facebook.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				titleObj.setVisibility(View.GONE);
			}

		//SNS 設定が無い場合は全て表示しない
		} else {
			// No share setting at all hides both buttons and the title.
			facebook.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			titleObj.setVisibility(View.GONE);
		}
    }

	//Android6.0以上のパーミッションの処理
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Handles only request code 2, the LINE image share. If the permission is granted, it
		// repeats the image choice and LINE launch from the click handler. A denial, or a
		// cancelled request with empty arrays, does nothing.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					String imgfilenm = "";
					String fname = "";

					//LINEの場合
					fname = fileManager.getImageFileName(item.getImg_url());
					if(fname != null && !fname.equals("")){
						imgfilenm = fileManager.savedPathInSDcard(fname);
					}else{
						if(item.getItem_detail_sub() != null) {
							List<SubDetails> xmlSubDetails = item.getItem_detail_sub().getSub_details();
							if(xmlSubDetails != null) {
								for (SubDetails sub_details : xmlSubDetails) {
									fname = fileManager.getImageFileName(sub_details.getImg_url());
									if(fname != null && !fname.equals("")){
										imgfilenm = fileManager.savedPathInSDcard(fname);
										break;
									}
								}
							}
						}
					}

					try {
						if(!imgfilenm.equals("")) {

							Intent intentSNS = new Intent();

							intentSNS.setAction(Intent.ACTION_VIEW);
							intentSNS.setData(Uri.parse("line://msg/image/" + imgfilenm));

							startActivity(intentSNS);

							// Google Analyticsに送信する
							EasyTracker.getInstance(DetailActivity.this).send(
									MapBuilder.createEvent(getString(R.string.screen_detail) + item.getName(),      // Event category (required)
											getString(R.string.action_boot_line),  // Event action (required)
											null,   // Event label
											null)            // Event value
											.build());

						}else {
							showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_no_image));
						}
					} catch (ActivityNotFoundException atne) {
						atne.printStackTrace();
						showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed));
					}

				}
			}

		}
	}

	/**
	 * Builds and loads the detail page, called on the UI thread by the handler or by run when
	 * offline. It reads assets/detail.html and replaces the placeholders %1$s to %21$s with item
	 * values. Colours, title, phone, mail, coordinates and the API key are HTML-encoded; image,
	 * rich-text, rule, icon and map-link slots receive markup built here. The base URL is the
	 * app's files directory, so relative image sources such as telIcon.png load from there.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled") private void setWebView() {

		// Constructing ViewClient shows its own loading dialog, which onPageFinished dismisses.
		webview.setWebViewClient(new ViewClient());

		webview.setWebChromeClient(new Onjavascript());

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollbarOverlay(true);

		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		StringBuilder htmlFile = new StringBuilder();
		InputStream stream = null;
		BufferedReader br = null;
		String line = null;
		// Lines are re-joined with "\n". If the asset can't be read, the IOException is only
		// logged and whatever was read is still used.
		try{
			stream = getAssets().open("detail.html");
			br = new BufferedReader(new InputStreamReader(stream));

			while((line = br.readLine()) != null){
				htmlFile.append(line+"\n");
			}

		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(br != null){
					br.close();
				}
				if(stream != null){
					stream.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		String html = htmlFile.toString();

		// Defaults are a white background, black text and blue links; each is replaced only by a
		// non-empty item value.
		String android_title_bg_color = "#ffffff";
		String android_bg_color = "#ffffff";
		String android_text_title_color = "#000000";
		String android_text_color = "#000000";
		String android_text_link_color = "#0000ff";
		String android_title= "";
		String android_img = "";
		String android_description = "";
		String android_description_subdetails = "";
		String android_tel_hr = "";
		String android_tel_icon = "";
		String android_tel_link = "";
		String android_tel = "";
		String android_mail_icon = "";
		String android_mail_link = "";
		String android_mail = "";
		String android_map_link = "";
		String android_map_lat = "";
		String android_map_lon = "";
		String android_googlemap_api_key = "";
		String subdetailsStr = "";
		String imgFileName = "";

		if(item.getTitle_bg_color() != null && !item.getTitle_bg_color().equals("")){
			android_title_bg_color = item.getTitle_bg_color();
		}
		if(item.getBg_color() != null && !item.getBg_color().equals("")){
			android_bg_color = item.getBg_color();
		}
		if(item.getColor() != null && !item.getColor().equals("")){
			// The single item colour drives both the title and the body text.
			android_text_title_color = item.getColor();
			android_text_color = item.getColor();
		}
		if(item.getName() != null && !item.getName().equals("")){
			android_title = item.getName();
		}
		if(item.getImg_url() != null && !item.getImg_url().equals("")){
			imgFileName = fileManager.getImageFileName(item.getImg_url());
			// The tag points to "<name>.png" relative to the base URL, the same name run checks
			// with fileExists. It is starts hidden and spans the full width.
			if (!imgFileName.equals("")) {
				android_img = "<p><img style='visibility:hidden;' src='" + TextUtils.htmlEncode(imgFileName) + ".png' alt='' width='100%'></p>";
			}
		}
		if(item.getDetail_rich() != null && !item.getDetail_rich().equals("")){
			// Rich text is converted by altTags2htmlTags, stripped by removeCR and inserted
			// unescaped, so it renders as markup.
			android_description = "<p>"+fileManager.removeCR(fileManager.altTags2htmlTags(item.getDetail_rich()))+"</p>";
		}
		if (item.getItem_detail_sub() != null) {
			List<SubDetails> xmlSubDetails = item.getItem_detail_sub().getSub_details();
			if (xmlSubDetails != null && xmlSubDetails.size() > 0) {
				// For each sub-detail with a sub_cd, its image tag comes before its rich text, and
				// entries stay in list order.
				for(SubDetails sub_details: xmlSubDetails) {
					if (sub_details.getSub_cd() == null) {
						continue;
					}
					//サブ詳細画像がある場合
					if (sub_details.getImg_url()!=null && !sub_details.getImg_url().equals("")) {
						imgFileName = fileManager.getImageFileName(sub_details.getImg_url());
						if (!imgFileName.equals("")) {
							subdetailsStr = "<p><img style='visibility:hidden;' src='" + TextUtils.htmlEncode(imgFileName) + ".png' alt='' width='100%'></p>";
							android_description_subdetails += subdetailsStr;
						}
					}
					//サブ詳細リッチテキストがある場合
					if (sub_details.getDetail_rich()!=null && !sub_details.getDetail_rich().equals("")) {
						subdetailsStr = "<p>"+fileManager.removeCR(fileManager.altTags2htmlTags(sub_details.getDetail_rich()))+"</p>";
						android_description_subdetails += subdetailsStr;
					}
				}
			}
		}
		// The separator rule only needs tel or mail to be non-null, not non-empty, or both
		// coordinates to be non-null.
		if(item.getTel() != null || item.getMail() != null || (item.getLatitude()!=null && item.getLongitude()!= null)){
			android_tel_hr = "<hr>";
		}
		if(item.getTel() != null && !item.getTel().equals("")){
			// The telephone drawable is written out as telIcon via setBitmapToPng so the page can
			// reference telIcon.png; the mail icon below follows the same pattern with mailIcon.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.tel);
			imgFileName = "telIcon";
			fileManager.setBitmapToPng(bm,imgFileName);
			android_tel_icon = "<image id='tel_icon' src='"+imgFileName+".png' alt='telephone' width='20px' height='20px'>";
			android_tel_link = item.getTel();
			android_tel = item.getTel();
		}
		if(item.getMail() != null && !item.getMail().equals("")){
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.mail);
			imgFileName = "mailIcon";
			fileManager.setBitmapToPng(bm,imgFileName);
			android_mail_icon = "<image id='mail_icon' src='"+imgFileName+".png' alt='e-mail' width='20px' height='20px'>";
			android_mail_link = item.getMail();
			android_mail = item.getMail();
		}
		if(item.getLatitude() != null && !item.getLatitude().equals("")){
			android_map_lat = item.getLatitude();
		}
		if(item.getLongitude() != null && !item.getLongitude().equals("")){
			android_map_lon = item.getLongitude();
		}

		// A map link appears only when both coordinates are non-empty. For example, latitude 35.0
		// and longitude 139.0 give query=35.0,139.0, and ViewClient's map branch catches a tap on
		// it.
		if ((!android_map_lat.equals("")) && (!android_map_lon.equals(""))) {

			String strLatLong = android_map_lat + "," + android_map_lon;

			Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + strLatLong );

			android_map_link = "<br/>" +
					"<a href='" + TextUtils.htmlEncode(gmmIntentUri.toString()) + "' class='detailmap'>地図を表示する</a>";
		}

		// The key comes from the shared app data, with a null check on that object first.
		if(TopActivity.mymakeapp!=null && TopActivity.mymakeapp.getGooglemap_api_key() != null && !TopActivity.mymakeapp.getGooglemap_api_key().equals("")){
			android_googlemap_api_key = TopActivity.mymakeapp.getGooglemap_api_key();
		}

		// Each token is replaced everywhere it appears. "%1$s" does not occur inside "%10$s" to
		// "%19$s", so the order is harmless, and %1$s and %21$s both receive the background
		// colour.
		html = html
				.replace("%1$s", TextUtils.htmlEncode(android_bg_color))
				.replace("%2$s", TextUtils.htmlEncode(android_text_title_color))
				.replace("%3$s", TextUtils.htmlEncode(android_text_color))
				.replace("%4$s", TextUtils.htmlEncode(android_text_link_color))
				.replace("%5$s", TextUtils.htmlEncode(android_title))
				.replace("%6$s", android_img)
				.replace("%7$s", android_description)
				.replace("%8$s", android_description_subdetails)
				.replace("%9$s", android_tel_hr)
				.replace("%10$s", android_tel_icon)
				.replace("%11$s", TextUtils.htmlEncode(android_tel_link))
				.replace("%12$s", TextUtils.htmlEncode(android_tel))
				.replace("%13$s", android_mail_icon)
				.replace("%14$s", TextUtils.htmlEncode(android_mail_link))
				.replace("%15$s", TextUtils.htmlEncode(android_mail))
				.replace("%16$s", android_map_link)
				.replace("%17$s", TextUtils.htmlEncode(android_map_lat))
				.replace("%18$s", TextUtils.htmlEncode(android_map_lon))
				.replace("%19$s", TextUtils.htmlEncode(android_googlemap_api_key))
				.replace("%20$s", TextUtils.htmlEncode(android_title_bg_color))
				.replace("%21$s", TextUtils.htmlEncode(android_bg_color));

		webview.loadDataWithBaseURL("file://"+getFilesDir()+"/", html, "text/html", "UTF-8", null);

		// Closes the dialog opened in onCreate.
		if(Dialog.isShowing()){
			Dialog.dismiss();
		}
	}

	@Override

    public void onStart() {
	
        super.onStart();

    }

	@Override
    protected void onResume() {
		super.onResume();

		// GoogleAnalytics スクリーン名計測
		Tracker tracker = EasyTracker.getInstance(this);
		// The screen name is the detail-screen prefix plus the item name, sent as an app-view hit
		// on every resume.
		tracker.set("&cd", getString(R.string.screen_detail) + item.getName());
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
	}

	@Override
	public void onStop() {
		
        super.onStop();

    }
	
	@Override
	 public void onDestroy() {
		
		// Detaches and stops the WebView, clears its clients and destroys it, then nulls the field
		// so the handler skips setWebView if the loader finishes later.
		if (webview != null) {
			LinearLayout ll = (LinearLayout)DetailActivity.this.findViewById(R.id.wrap);
			ll.removeView(webview);
			webview.stopLoading();
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
			unregisterForContextMenu(webview);
			
			if(webview.getParent() != null){
				((ViewGroup)webview.getParent()).removeView(webview);
			}
	        webview.destroy();
	        webview = null;
		}
		
		super.onDestroy();
		
		// Recreates the manager if needed so deleteTempDir runs on every destroy; the field is
		// nulled afterwards.
		if(fileManager == null){
			fileManager = new FileManager(this);
		}
		
		fileManager.deleteTempDir();
        fileManager = null;

    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//Facebook
		if(getString(R.string.use_facebook_sdk).equals("1")) {
			// Only relevant when the Facebook SDK flag is "1".
			isOpening = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	}
	
    /**
     * Loader thread body. When isConnect reports no connection, it builds the page right away
     * without fetching anything. Otherwise it checks the main image and then each sub-detail image
     * that has a sub_cd. A missing .png calls getImage with -1, and an existing one calls getImage
     * with the chkUpd_date result unless that result is -2. Finally it signals the handler.
     */
    @Override
    public void run() {
    	// The download keeps its own file manager: onDestroy nulls the screen's.
    	FileManager fileManager = new FileManager(this);
    	
    	if (!fileManager.isConnect()) {
        	runOnUiThread(new Runnable() {
    			public void run() {
    				setWebView();
    			}
    		});

			//通信にアクセスしません
        	return;
        }
    	
    	if (item.getImg_url() != null && !item.getImg_url().equals("")) {
    		String FileNm = fileManager.getImageFileName(item.getImg_url());
			String url = item.getImg_url();
    		String upd_date = item.getUpd_date();
    		Integer flg = -1;
    		// An empty file name skips this image entirely.
    		if (!FileNm.equals("")) {
        		if (!fileManager.fileExists(FileNm + ".png")) {
					ui.getImage(String.valueOf(flg), FileNm, url, upd_date, flg);
					
				} else {
					flg = ui.chkUpd_date(upd_date, FileNm);
		    		if (flg != -2) {
						ui.getImage(String.valueOf(flg), FileNm, url, upd_date, flg);
					}
	        	}
        	}
    	}
    	
    	// Same check-then-fetch rule as the main image, applied to each sub-detail in list order.
    	if (item.getItem_detail_sub()!=null) {
        	List<SubDetails> xmlSubDetails = item.getItem_detail_sub().getSub_details();
        	if(xmlSubDetails != null && xmlSubDetails.size() > 0) {
        		String url;
	        	for(SubDetails sub_details: xmlSubDetails) {
	        		if (sub_details.getSub_cd() == null) {
	        			continue;
	        		}
	        		if (sub_details.getImg_url()!=null && !sub_details.getImg_url().equals("")) {
                		String FileNm = fileManager.getImageFileName(sub_details.getImg_url());
                		url = sub_details.getImg_url();
                		String upd_date = sub_details.getUpd_date();
                		Integer flg = -1;
                		if (!FileNm.equals("")) {
                    		if (!fileManager.fileExists(FileNm + ".png")) {
                    			ui.getImage(String.valueOf(flg), FileNm, url, upd_date, flg);
                    		} else {
                    			flg = ui.chkUpd_date(upd_date, FileNm);
        		        		if (flg != -2) {
        		        			ui.getImage(String.valueOf(flg), FileNm, url, upd_date, flg);
        		        		}
                    		}
                		}
	        		}
	        	}
        	}
    	}
    	
    	// The message content is ignored; it only tells the UI thread that loading has finished.
    	handler.sendEmptyMessage(0);
    	
    	return;
	}
	
    /**
     * Created with the Activity, so it runs on the main thread. It builds the page only while the
     * WebView still exists, which protects against a finish arriving after onDestroy.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			runOnUiThread (new Runnable(){
				@Override
				public void run (){
					if(webview != null){
						runOnUiThread (new Runnable(){
							@Override
							public void run (){
								//バックグラウンド通信終了
								setWebView();
							}
						});		
					}
				}
			});
		}
	};

	/**
	 * Handles taps on views with the TEL or MAIL id. TEL opens the dialer with the item's number
	 * (ACTION_DIAL dials nothing by itself), and MAIL opens an rfc822 ACTION_SEND addressed to the
	 * item's mail. Each also sends an analytics event named after the item.
	 */
	@Override
    public void onClick(View v) {

    	Intent intent =  null;
        Tracker tracker = EasyTracker.getInstance(this);
    	
    	switch(v.getId()) {
        case TEL:
            
            // 電話を発信するオブジェクトの作成
        	Uri telUri = Uri.parse("tel:" + item.getTel());

            // 電話をかける
            intent = new Intent(Intent.ACTION_DIAL, telUri);
            
        	// GoogleAnalytics イベント送信
    		
    		tracker.send(MapBuilder.createEvent(getString(R.string.screen_telephone) + item.getName(),      // Event category (required)
     			   getString(R.string.action_call),   // Event action (required)
     			   null,            // Event label
     			   null)            // Event value
            .build()
    		);

            break;

        case MAIL:

            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getMail()});
            
        	// GoogleAnalytics イベント送信
    		
    		tracker.send(MapBuilder.createEvent(getString(R.string.screen_email) + item.getName(),      // Event category (required)
     			   getString(R.string.action_send_mail),   // Event action (required)
     			   null,            // Event label
     			   null)            // Event value
            .build()
    		);

            break;
        	
        }

    	startActivity(intent);
    	
    }

    /**
     * One OK button; the null listener just dismisses the dialog.
     */
    private void showAlert(String title, String message) {

        new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(getText(R.string.btn_ok), null)
        .show();
    }
    
    /**
     * Replaces WebView's JavaScript confirm and alert with native dialogs. They can't be cancelled
     * by back or an outside tap, so each JsResult is settled only by a button. Returning true
     * tells WebView the dialog is handled here.
     */
    private class Onjavascript extends WebChromeClient{
    	@Override
    	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    		
    		builder.setCancelable(false);
    		builder.setTitle(null);
    		builder.setMessage(message);
    		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				result.cancel();
    			}
    		});
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				result.confirm();
    			}
    		});
    		
    		builder.show();
    		
    		return true;
    	}    	
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    		
    		builder.setCancelable(false);
    		builder.setTitle(null);
    		builder.setMessage(message);

    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				result.confirm();
    			}
    		});
    		
    		builder.show();
    		
    		return true;
    	}
    }
    
    /**
     * Page client that routes taps on links to other apps and manages a second loading dialog
     * covering the page load.
     */
    private class ViewClient extends WebViewClient {
    	
    	private ProgressDialog dialog;
    	
    	/**
    	 * WebViewClient has no UI-thread guarantee here, so the dialog is created and shown
    	 * through runOnUiThread.
    	 */
    	public ViewClient() {
    		
    		runOnUiThread (new Runnable() {
                @Override
                public void run(){
                dialog = new ProgressDialog(DetailActivity.this);
                dialog.setMessage("Now Loading");
                dialog.show();
                }
            });
    	} 
    	
    	/**
    	 * Branches are checked in order: tel, mailto, any URL whose path ends in .pdf, Google
    	 * Maps, other http(s), then the default. The maps check comes before the generic web check
    	 * so map links can go to the maps app. Returning true stops WebView from loading the URL
    	 * itself.
    	 */
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String gotoUrl) {
    		
            if (gotoUrl.startsWith("tel:")) {
            	
				// Dials the item's stored number, not the number in the link. With no stored
				// number, it returns false and leaves the link to WebView.
				if(item.getTel() != null && !item.getTel().equals("")){
					
					Uri telUri = Uri.parse("tel:" + item.getTel());

		            // 電話をかける
		            Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
		            
		            startActivity(intent);
		            
		            return true;
				}else{
					return false;
				}

            }else if(gotoUrl.startsWith("mailto:")){

				// Also uses the item's own address rather than the one in the mailto link.
				if(item.getMail() != null && !item.getMail().equals("")){
					
					Intent intent = new Intent();
		            intent.setAction(Intent.ACTION_SEND);
		            intent.setType("message/rfc822");
		            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getMail()});

		            startActivity(intent);
					
					return true;
				}else{
					return false;
				}

            }else if (String.valueOf(Uri.parse(gotoUrl).getPath()).toLowerCase().endsWith(".pdf")){

            	// The test lowercases the path, so a path like /files/menu.PDF?x=1 is handled
            	// here. String.valueOf turns a null path into "null", which doesn't match.
            	String url = gotoUrl;
            	
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	Uri uri = Uri.parse(url);

            	// The first attempt names the PDF type explicitly. On ActivityNotFoundException,
            	// setData clears that type and retries with the bare URI; if that also fails, the
            	// PDF alert is shown.
            	intent.setDataAndType(uri,"application/pdf");

            	try{
            		startActivity(intent);
            	}catch(ActivityNotFoundException e){
            		e.printStackTrace();
                	try{
                		intent.setData(uri);
                		startActivity(intent);
                	}catch(ActivityNotFoundException e2){
                		e2.printStackTrace();
                		showAlert(getString(R.string.send_note_title), getString(R.string.pdf_app_not_installed));
                	}
            	}catch(Exception e){
            		e.printStackTrace();
            		showAlert(getString(R.string.send_note_title), getString(R.string.pdf_app_not_installed));
            	}
            	return true;

            }else if (gotoUrl.startsWith("https://www.google.com/maps/") || gotoUrl.startsWith("http://www.google.com/maps/")) {

				// Targets the Google Maps app package when it can resolve the intent, and
				// otherwise uses an unrestricted view intent.
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl));

				// Googleマップアプリに対応
				mapIntent.setPackage("com.google.android.apps.maps");

				if (mapIntent.resolveActivity(getPackageManager()) != null) {
					startActivity(mapIntent);
				} else {
					mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl));
					startActivity(mapIntent);
				}
				return true;

			}else if(gotoUrl.startsWith("http://") || gotoUrl.startsWith("https://")){

            	// All other web links open outside the app.
            	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(gotoUrl));
            	startActivity(intent);

            	return true;
            	
            }
            return super.shouldOverrideUrlLoading(view, gotoUrl);
        }
    	
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	
	    	super.onPageStarted(view, url, favicon);
	    	
		}
		
		@Override
	    public void onPageFinished(final WebView view, String url) {
			
			super.onPageFinished(view, url);
					
			runOnUiThread (new Runnable() {
				@Override
				public void run(){
					// Dismisses the dialog once and nulls it so later page-finished callbacks skip
					// it. clearCache(true) also drops the disk cache.
					if (dialog!=null) {
						dialog.dismiss();
						dialog = null;
					}
					if(view!=null){
						view.clearCache(true);
					}
				}
			});
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        }
        
    }

}
