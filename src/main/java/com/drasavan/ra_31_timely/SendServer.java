/*
 * Sends form-encoded requests and fetches files over HttpURLConnection, turning XML replies into
 * MyMakeApp objects, string maps or shared member data, and raw bytes into Bitmaps, byte arrays or
 * saved files. A method given a relative url first makes sure the static TopActivity.accessPoint
 * is known; if it is empty, a nested SendServer posts to the get_url resource and getAccessPoint
 * stores the base address for later calls. Each request method resets or writes the public
 * httpStatusCode so callers can tell why a null or empty result came back. getXml, setMember and
 * getAccessPoint also write shared static state in TopActivity (offLine, member,
 * member_parse_segment), and getXml caches the last good XML through FileManager.
 */
package com.drasavan.ra_31_timely;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.drasavan.ra_31_timely.xmlclass.MemberParseSegment;
import com.drasavan.ra_31_timely.xmlclass.MemberParseSegmentList;
import com.drasavan.ra_31_timely.xmlclass.Members;
import com.drasavan.ra_31_timely.xmlclass.MyMakeApp;
import com.drasavan.ra_31_timely.xmlclass.UseCoupon;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The object holds one target url and one body map; getXml, setMember, getAccessPoint,
 * getGeofenceResult and getGenericXml read both, while the download methods take their address as
 * an argument.
 */
public class SendServer {
	private String url;
	/**
	 * Form fields for the POST body; iterated unordered, so the order of fields on the wire is not
	 * fixed.
	 */
	private HashMap<String, String> postData;
	private FileManager filemanager = null;
	private Context context;
	/**
	 * Base address used only by getGeofenceResult, filled lazily from a stored file; it is
	 * separate from the static TopActivity.accessPoint used by the other methods.
	 */
	private String accessPoint = null;
	/**
	 * Last HTTP status seen; 0 means no status was read, for example when opening the stream
	 * threw, because most methods reset it to 0 before connecting.
	 */
	public int httpStatusCode = 0;

	private static final int VERSION_CODES_HONEYCOMB_MR2 = 13;
	private static final int VERSION_CODES_KITKAT = 19;

	/** A form value as the body carries it, so that "+", "&" and "=" reach the server as typed. */
	private static String encode(String value) {
		try {
			// For example "a b&c" becomes "a+b%26c"; a null value is turned into the text "null"
			// by String.valueOf before encoding.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this raw fallback is not
			// reached in practice.
			return String.valueOf(value);
		}
	}

	/**
	 *
	 * コンストラクタ
	 *
	 * */
	public SendServer() {

		// This constructor leaves url and postData null, so it suits the download methods that
		// take their own address; getXml and the other POST methods dereference both fields.
		this.context = RepeatAppApplication.getContext();

		// ストレージ管理類呼び出し
		filemanager = new FileManager(this.context);
	}

	/**
	 *
	 * コンストラクタ
	 *
	 * @params : Context context (applicationContext), String url, HashMap<String,
	 *         String> postData
	 */
	public SendServer(Context context, String url,
			HashMap<String, String> postData) {
		this.context = context; // 引数のapplicatoionContext
		this.url = url; // APIURL
		this.postData = postData; // Postparameters
		// ストレージ管理類呼び出し
		filemanager = new FileManager(this.context);
	}

	/**
	 *
	 * コンストラクタ
	 *
	 * @params : String url, HashMap<String, String> postData
	 */
	public SendServer(String url, HashMap<String, String> postData) {
		// Same as the three-argument form, but takes the application context from
		// RepeatAppApplication.
		this.context = RepeatAppApplication.getContext();
		this.url = url;
		this.postData = postData;
		// ストレージ管理類呼び出し
		filemanager = new FileManager(this.context);
	}

	/**
	 * APIを叩き、結果のXMLをオブジェクトで返す関数
	 *
	 * @retval : MyMakeApp(モデルクラス)
	 */
	public MyMakeApp getXml() {

		// 変数reset
		this.httpStatusCode = 0;

		// Resolves the address, posts the encoded fields, reads the whole reply as text, parses it
		// into MyMakeApp and, outside maintenance, caches the raw XML. Returns null when the
		// access point lookup fails or when the request or parse fails before an object is built.
		HttpURLConnection connection = null; // HTTP用接続情報
		InputStream is = null; // HTTPレスポンス取得用ストリーム
		ExtensionBufferedReader reader = null; // 文字取得用Reader
		MyMakeApp myMakeApp = null; // レスポンス格納用モデルクラス

		try {

			// アクセスポイント未取得の場合はサーバから取得する
			URL url;
			// A url without a scheme is treated as a path under the server's access point.
			if (!this.url.startsWith("http://")
					&& !this.url.startsWith("https://")) {
				// The access point is fetched at most until a non-empty value is stored, so later
				// relative calls skip this round trip.
				if (TopActivity.accessPoint == null
						|| TopActivity.accessPoint.equals("")) {

					String initUrl = context.getString(R.string.get_url);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("a", context.getString(R.string.a));
					params.put("b", context.getString(R.string.b));

					// The "c" field is sent only when the stored text exists; its first element is
					// used.
					if (filemanager.getStringToText(context.getString(R.string.c)) != null) {
						params.put("c", filemanager
								.getStringToText(context.getString(R.string.c))
								.get(0));
					}

					// 第一起動時精査
					String is_first = "";
					// The marker file is created on the first pass through here, so "a" is sent
					// for "d" while the file is absent and "" afterwards.
					if (!filemanager.fileExists(context
							.getString(R.string.app_started))) {
						filemanager.setStringToText("started",
								context.getString(R.string.app_started));
						is_first = "a";
					}
					params.put("d", is_first);

					// ジオフェンニングコード呼び出し
					params.put("e", filemanager
							.fileExists(context.getString(R.string.geo_member_code)) ? filemanager
							.getStringToText(
									context.getString(R.string.geo_member_code))
							.get(0) : "");

					params.put("f", "1");

					// A separate instance is used so its httpStatusCode does not overwrite this
					// one until copied below.
					SendServer servers = new SendServer(context, initUrl, params);

					// The returned value is stored even when the status check below fails, so a
					// null from a network error clears the cached access point and the next call
					// retries.
					TopActivity.accessPoint = servers.getAccessPoint();

					// ステータスが200でなければ処理中断
					if (servers.httpStatusCode != 200) {
						// The bootstrap status is copied so the caller sees why this call returned
						// null without sending its own request.
						this.httpStatusCode = servers.httpStatusCode;
						return null;
					}
				}

				url = new URL(TopActivity.accessPoint + this.url);
			} else {
				url = new URL(this.url);
			}

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// API 14〜19 では接続を毎回閉じる
			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2
					&& Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}
			// This sets a process-wide system property, so it affects every later connection on
			// those old versions, not just this one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			// Parameter作成
			String param = "";
			// Builds key=value pairs joined with &, each value encoded, in HashMap
			// iteration order. For example, {a=1, b=2} gives "a=1&b=2" or "b=2&a=1", and an empty
			// map sends an empty body.
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				if (!param.equals(""))
					param += "&";
				param += entry.getKey() + "=" + encode(entry.getValue());
			}

			// フォームで直接値を送信
			PrintStream ps = new PrintStream(connection.getOutputStream());
			// The body is written raw; no Content-Type header is set in this method.
			ps.print(param);
			ps.close(); // 送信終了

			// download准備
			is = connection.getInputStream();

			// ダウンロード開始
			reader = new ExtensionBufferedReader(
					new InputStreamReader(is, "UTF-8"));

			// readLine drops line terminators, so the joined text has no newlines; this is
			// harmless for XML between tags but merges lines inside text content.
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			String xmlText = builder.toString();

			// BOMを除去
			if(xmlText.startsWith("\uFEFF")){
				xmlText = xmlText.substring(1);
			}

			// getInputStream throws IOException for error statuses such as 404 or 500, so this
			// line runs only after a readable reply and the status otherwise stays 0.
			this.httpStatusCode = connection.getResponseCode();

			try {
				// xmlをオブジェクトへ変換
				Persister serializer = new Persister();
				// Encoding to UTF-8 and decoding with the platform default charset gives back the
				// same text where that default is UTF-8, as on Android.
				myMakeApp = serializer.read(MyMakeApp.class, new String( xmlText.getBytes("UTF-8") ));

				// メンテナンス中でなければ受信したXMLを保存
				if(myMakeApp != null && myMakeApp.getMember() != null && Integer.parseInt(myMakeApp.getMaintenance()) == 0){

					// The cached XML in the database is dropped and the saved file replaced only
					// when the reply has member data and maintenance parses to 0; a non-numeric or
					// null maintenance value throws here, after myMakeApp is already set.
					DBHelper dbh = new DBHelper(this.context);
					dbh.dropXML();
					dbh.close();
					filemanager.fileDelete(context.getString(R.string.save_mymakeapp));
					filemanager.setStringToText(  xmlText,context.getString(R.string.save_mymakeapp));

				}

			} catch (Exception e) {
				Log.d("getXml", e.toString());
				// A parse or caching failure marks the app offline, but myMakeApp may still be
				// returned if parsing succeeded before the failure.
				TopActivity.offLine = true;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Bad address or network failure both mark the app offline and leave myMakeApp null.
			TopActivity.offLine = true;
		} catch (IOException e) {
			e.printStackTrace();
			TopActivity.offLine = true;
		} finally {
			// Reader, stream and connection are closed in that order; a failure in one close skips
			// the remaining ones.
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null on any network or parse failure; callers check httpStatusCode to tell them apart.
		return myMakeApp;
	}

	/**
	 * Posts to an absolute url and takes the access point from the url element of the MyMakeApp
	 * reply. Returns null after a network failure, "" when the reply parses without a usable url
	 * or fails to parse, and the address otherwise.
	 */
	public String getAccessPoint() {
		HttpURLConnection connection = null; // HTTP用接続情報
		InputStream is = null; // HTTPレスポンス取得用ストリーム
		BufferedReader buf = null; // 文字取得用BufferedReader
		String accessPoint = null;

		try {
			URL url = new URL(this.url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// API 14〜19 では接続を毎回閉じる
			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2
					&& Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			String param = "";
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				if (!param.equals(""))
					param += "&";
				param += entry.getKey() + "=" + encode(entry.getValue());
			}

			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(param);
			ps.close();

			is = connection.getInputStream();
			// The status is read right after the stream opens, so an error reply that throws here
			// leaves httpStatusCode at its previous value.
			buf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			// httpステータスコード取得
			this.httpStatusCode = connection.getResponseCode();

			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = buf.readLine()) != null) {
				builder.append(line);
			}

			String xmlText = builder.toString();

			if(xmlText.startsWith("\uFEFF")){
				xmlText = xmlText.substring(1);
			}

			try {
				// xmlをオブジェクトへ変換
				Persister serializer = new Persister();
				MyMakeApp myMakeApp = serializer.read(MyMakeApp.class, new String( xmlText.getBytes("UTF-8") ));
				// An empty url in the reply is treated the same as a missing one.
				if (myMakeApp != null && myMakeApp.getUrl() != null && !myMakeApp.getUrl().equals("")) {
					accessPoint = myMakeApp.getUrl();
				}
			} catch (Exception e) {
				Log.d("getAccessPoint", e.toString());
				TopActivity.offLine = true;
			}

			// Normalising to "" lets callers tell a reply without an address apart from a failed
			// request, which returns null.
			if (accessPoint == null) {
				accessPoint = "";
			}

		} catch (MalformedURLException e) {
			// These paths skip the "" normalisation above and return null.
			e.printStackTrace();
			TopActivity.offLine = true;
		} catch (IOException e) {
			e.printStackTrace();
			TopActivity.offLine = true;
		} finally {
			try {
				if (buf != null) {
					buf.close();
				}
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return accessPoint;
	}

	/**
	 *
	 * APIを叩き、結果のXMLの値を引数のマップへ格納して返す関数
	 *
	 * @retval : HashMap<String,String>
	 *
	 */
	public HashMap<String, String> setMember(HashMap<String, String> result) {
		// Posts to the resolved address and streams the reply through a pull parser, filling
		// values in the caller's map and collecting coupon and segment lists that are then
		// published to TopActivity. Returns the same map object it was given, or null when the
		// access point lookup fails.
		HttpURLConnection connection = null; // HTTP用接続情報
		InputStream is = null; // HTTPレスポンス取得用ストリーム
		// temp用
		ArrayList<UseCoupon> use_coupons = null;
		MemberParseSegment member_parse_segment = null;
		List<MemberParseSegmentList> segments = null;

		try {
			// アクセスポイント未取得の場合はサーバから取得する
			URL url;
			// Same access point bootstrap as getXml, including the first-launch marker and the
			// early null return on a non-200 lookup.
			if (!this.url.startsWith("http://")
					&& !this.url.startsWith("https://")) {
				if (TopActivity.accessPoint == null
						|| TopActivity.accessPoint.equals("")) {
					String initUrl = context.getString(R.string.get_url);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("a", context.getString(R.string.a));
					params.put("b", context.getString(R.string.b));

					if (filemanager.getStringToText(context.getString(R.string.c)) != null) {
						params.put("c", filemanager
								.getStringToText(context.getString(R.string.c))
								.get(0));
					}

					// 第一起動時精査
					String is_first = "";
					if (!filemanager.fileExists(context
							.getString(R.string.app_started))) {
						filemanager.setStringToText("started",
								context.getString(R.string.app_started));
						is_first = "a";
					}
					params.put("d", is_first);

					// ジオフェンニングコード呼び出し
					params.put("e", filemanager
							.fileExists(context.getString(R.string.geo_member_code)) ? filemanager
							.getStringToText(
									context.getString(R.string.geo_member_code))
							.get(0) : "");

					params.put("f", "1");

					SendServer servers = new SendServer(context, initUrl, params);

					TopActivity.accessPoint = servers.getAccessPoint();

					// ステータスが200でなければ処理中断
					if (servers.httpStatusCode != 200) {
						this.httpStatusCode = servers.httpStatusCode;
						return null;
					}
				}

				url = new URL(TopActivity.accessPoint + this.url);
			} else {
				url = new URL(this.url);
			}

			// Unlike getXml, no offLine flag is set on failures in this method.
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// API 14〜19 では接続を毎回閉じる
			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2
					&& Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			// Parameter作成
			String param = "";
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				if (!param.equals(""))
					param += "&";
				param += entry.getKey() + "=" + encode(entry.getValue());
			}

			// フォームで直接値を送信
			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(param);
			ps.close(); // 送信終了

			// download准備
			is = connection.getInputStream();

			// httpステータスコード取得
			this.httpStatusCode = connection.getResponseCode();

			// Parsing reads the network stream directly, so no BOM removal or text buffering
			// happens here.
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int eventType = parser.getEventType();
				UseCoupon coupon = null;
				MemberParseSegmentList parse_segment = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// Startタグでない場合は無視
					if (eventType == XmlPullParser.START_TAG) {
						try {
							// Each branch tests one tag name; the first match wins, so a tag named
							// like a map key is taken as a coupon or segment field when it matches
							// one of those names first.
							String name = parser.getName();
							// The list is created on the first use_coupons tag and replaced if the
							// tag repeats, dropping earlier coupons.
							if (name.equals("use_coupons")) {
								use_coupons = new ArrayList<UseCoupon>();
							} else if (name.equals("member_parse_segment")) {
								// Creating the segment list here lets segment_key tags be
								// collected; a repeated tag also resets that list.
								member_parse_segment = new MemberParseSegment();
								segments = new ArrayList<MemberParseSegmentList>();
							} else if (use_coupons != null
									&& name.equals("use_coupon")) {
								// Each use_coupon starts a fresh object that later field tags
								// write into.
								coupon = new UseCoupon();
							} else if (use_coupons != null
									&& name.equals("coupon_no")) {
								// A coupon_no seen before any use_coupon leaves coupon null, which
								// throws and ends the loop through the break below.
								coupon.setCoupon_no(parser.nextText());
							} else if (use_coupons != null
									&& name.equals("change_no")) {
								coupon.setChange_no(parser.nextText());
							} else if (use_coupons != null
									&& name.equals("change_flg")) {
								// A coupon is added only when its change_flg tag appears, so for
								// <use_coupon><coupon_no>5</coupon_no><change_no>1</change_no></use_coupon>
								// nothing is added.
								coupon.setChange_flg(parser.nextText());
								// listに追加する
								use_coupons.add(coupon);
							} else if (member_parse_segment != null &&
									name.equals("segment_list")) {
								// Starts a new segment entry; it joins the list only when its
								// segment_key arrives.
								parse_segment = new MemberParseSegmentList();
							} else if (member_parse_segment != null &&
									name.equals("segment_key")) {
								// segment_key is the only field read, so each entry is added as
								// soon as its key is set.
								parse_segment.setSegment_key(parser.nextText());
								// listに追加する
								segments.add(parse_segment);
							} else {
								// 引数のマップにあるキーと一致するタグの値を格納
								for (Map.Entry<String, String> entry : result
										.entrySet()) {
									// Only keys already present in the map are filled; for example
									// a map {point=""} and a tag <point>120</point> give
									// {point=120}. Replacing the value of an existing key is not a
									// structural change, so the iteration is not invalidated.
									if (entry.getKey().equals(name)) {
										result.put(entry.getKey(),
												parser.nextText());
									}
								}
							}
						} catch (NullPointerException e) {
							Log.d("setMember", e.toString());
							// Any error inside one tag stops parsing, keeping whatever values and
							// list items were collected before it.
							break;
						} catch (Exception e) {
							Log.d("setMember", e.toString());
							break;
						}
					}
					eventType = parser.next();
				}
			} catch (NullPointerException e) {
				Log.d("setMember", e.toString());
			} catch (Exception e) {
				Log.d("setMember", e.toString());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				// 接続を切る
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// クーポン情報あり
		if (use_coupons != null) {
			// メンバーのクーポン情報を更新
			if(TopActivity.member==null) TopActivity.member = new Members( );
			// Coupons replace the member's list only when a use_coupons tag was seen; a member
			// object is created if none exists yet.
			TopActivity.member.setUse_coupon(use_coupons);
		}
		// セグメント情報
		if (segments != null) {
			// セグメント情報を更新
			member_parse_segment = new MemberParseSegment();
			// A fresh holder replaces the shared one, so earlier segments are discarded rather
			// than merged.
			member_parse_segment.setSegment_list(segments);
			TopActivity.member_parse_segment = member_parse_segment;
		}

		// The map is returned even after a network or parse failure, holding whatever values it
		// had or was given.
		return result;
	}

	/**
	 *
	 * 画像をダウンロードし、指定したサイズのBitmapで返す関数
	 *
	 * @params : String url, int width, int height
	 * @retval : Bitmap
	 *
	 */
	public Bitmap getImages(String urlStr, int width, int height) {
		// 変数reset
		this.httpStatusCode = 0;

		// Downloads with GET and decodes a Bitmap no larger than needed for width by height.
		// Returns null on any non-200 status, failure or undecodable data.
		InputStream in = null; // HTTPレスポンス取得用ストリーム
		HttpURLConnection connection = null;
		Bitmap returnImages = null; // 任意のサイズにリサイズされたBitmap

		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			// ユーザー操作を許可しない
			connection.setAllowUserInteraction(false);
			// リダイレクト可
			connection.setInstanceFollowRedirects(true);
			// HTTPメソッド指定
			connection.setRequestMethod("GET");
			// API 14〜19 では接続を毎回閉じる
			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2
					&& Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
			// 接続
			connection.connect();
			// ダウンロード開始
			in = connection.getInputStream();

			// httpステータスコード取得
			this.httpStatusCode = connection.getResponseCode();

			try {
				// Only 200 is decoded; redirects are followed by the connection, so their final
				// status is what is checked.
				if (this.httpStatusCode == 200) {
					// The whole body is held in memory once so it can be decoded twice, first for
					// size and then for pixels.
					byte[] data = getBytes(in);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels
					// are allocated.
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeByteArray(data, 0, data.length, options);

					// For a 1000x800 image and a 300x300 target: 1000/300+1=4 and 800/300+1=3, so
					// inSampleSize is 4 and the result is 250x200. The +1 keeps the value at least
					// 1, and a zero width or height throws ArithmeticException, caught below as a
					// null result.
					options.inSampleSize = Math.max(options.outWidth / width + 1,
							options.outHeight / height + 1);

					options.inJustDecodeBounds = false;
					// The decoder rounds a sample size that is not a power of two down to one, so
					// 3 acts as 2.
					returnImages = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);
				}
			} catch (Exception e) {
				Log.d("getImages", e.toString());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null when nothing was decoded; httpStatusCode shows whether the download itself
		// succeeded.
		return returnImages;
	}

	/**
	 *
	 * youtubeのサムネを取得する関数
	 *
	 * @params : String id
	 * @retval : Bitmap
	 *
	 */
	public Bitmap getYoutubeThumbnail(String id) {
		// Builds a fixed thumbnail address from the video id and decodes whatever the stream
		// returns.
		Bitmap bm = null;

		URL url;
		InputStream is = null;

		try {
			// No status is checked and httpStatusCode is not touched, so a failed request only
			// shows as a null Bitmap.
			url = new URL("http://i.ytimg.com/vi/" + id + "/1.jpg");
			is = url.openStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// decodeStream returns null for data that is not an image, which is passed on as is.
			bm = BitmapFactory.decodeStream(is, null, options);

		} catch (MalformedURLException e) {
			bm = null;
		} catch (IOException e) {
			bm = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				// do nothing.
			}
		}

		// Null on a bad address, a network error or undecodable data.
		return bm;
	}

	/**
	 *
	 * 任意のファイルをダウンロードしたのち、byte配列にして返却する
	 *
	 * @params : String url
	 * @retval : byte[] data
	 *
	 */
	public byte[] getFile(String urlStr) {
		// 変数reset
		this.httpStatusCode = 0;

		// Downloads with GET and returns the body bytes only for status 200; otherwise returns
		// null with the status kept in httpStatusCode.
		InputStream in = null; // HTTPレスポンス取得用ストリーム
		HttpURLConnection connection = null;
		byte[] data = null;

		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			// ユーザー操作を許可しない
			connection.setAllowUserInteraction(false);
			// リダイレクト可
			connection.setInstanceFollowRedirects(true);
			// HTTPメソッド指定
			connection.setRequestMethod("GET");
			// API 14〜19 では接続を毎回閉じる
			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2
					&& Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
			// 接続
			connection.connect();
			// ダウンロード開始
			in = connection.getInputStream();

			// httpステータスコード取得
			this.httpStatusCode = connection.getResponseCode();

			try {
				// A read error inside getBytes is not thrown out, so data may hold only part of
				// the body.
				if (this.httpStatusCode == 200) {
					data = getBytes(in);
				}
			} catch (Exception e) {
				Log.d("getFile", e.toString());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null also when opening the stream threw, with httpStatusCode still 0.
		return data;
	}

	/**
	 *
	 * ストリームの内容をbyte配列にする処理
	 *
	 * @params : InputStream is
	 * @retval : byte[]
	 *
	 */
	private byte[] getBytes(InputStream is) {
		// Copies the stream into memory in 1024-byte chunks; an empty stream gives an empty array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream os = new BufferedOutputStream(baos);
		try {
			byte[] byteBuffer = new byte[1024];
			int readBytes;
			// read returns -1 only at end of stream; readBytes limits each write to the bytes
			// actually filled.
			while ((readBytes = is.read(byteBuffer)) != -1) {
				os.write(byteBuffer, 0, readBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// BufferedOutputStream holds up to its buffer size before writing, so without this
				// flush the last bytes would be missing from baos.
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// After a read error this still returns the bytes copied so far.
		return baos.toByteArray();
	}

	/**
	 *
	 * 任意のファイルをダウンロードしたのち、指定したパスへ保存する
	 *
	 * @params : String url, String fPath
	 * @retval : boolean
	 *
	 */
	public boolean getPDFFile(String urlStr, String fPath) {
		// 変数reset
		boolean result = false;

		// Downloads with GET and writes the body to fPath, returning true only when the copy
		// finished and every stream closed without error.
		this.httpStatusCode = 0;

		InputStream in = null; // HTTPレスポンス取得用ストリーム
		OutputStream os = null; // 出力ストリーム
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			// ユーザー操作を許可しない
			connection.setAllowUserInteraction(false);
			// リダイレクト可
			connection.setInstanceFollowRedirects(true);
			// HTTPメソッド指定
			connection.setRequestMethod("GET");
			// API 14〜19 では接続を毎回閉じる
			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2
					&& Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
			// 接続
			connection.connect();
			// ダウンロード開始
			in = connection.getInputStream();

			// httpステータスコード取得
			this.httpStatusCode = connection.getResponseCode();

			try {
				// Only a 200 reply whose file was written is a success.
				if (this.httpStatusCode == 200) {

					// FileOutputStream truncates an existing file, so a failed copy leaves fPath
					// holding only what was written before the failure.
					os = new FileOutputStream(fPath);

					byte[] byteBuffer = new byte[1024];
					int readBytes;

					// Copies in 1024-byte chunks straight to the file, so the whole body is never
					// held in memory.
					while ((readBytes = in.read(byteBuffer)) != -1) {
						os.write(byteBuffer, 0, readBytes);
					}

					result = true;
				}
			} catch (Exception e) {
				Log.d("getFile", e.toString());
				result = false;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while closing, including flushing the file, turns an otherwise
				// finished copy into a false result.
				result = false;
			}
		}

		// False for any non-200 status, network error or write failure.
		return result;
	}

	/**
	 *
	 * APIを叩き、結果のGeofence情報をオブジェクトで返す関数
	 *
	 * @retval : HashMap<String, String>(モデルクラス)
	 *
	 */
	public HashMap<String, String> getGeofenceResult() {
		// Posts to the geofence address and collects a fixed set of tag values into a new map.
		// Returns an empty map when nothing could be fetched or parsed.
		HashMap<String, String> resultMap = new HashMap<String, String>();
		// 変数reset
		this.httpStatusCode = 0;

		HttpURLConnection connection = null; // HTTP用接続情報
		InputStream is = null; // HTTPレスポンス取得用ストリーム
		BufferedReader buf = null; // 文字取得用BufferedReader

		try {

			// The instance field is loaded from storage once per object; TopActivity.accessPoint
			// is not used here.
			if (accessPoint == null || accessPoint.equals("")) {
				if (filemanager == null)
					filemanager = new FileManager(
							RepeatAppApplication.getContext());

				// 資料ストレージより呼び出し
				if (filemanager.fileExists(context
						.getString(R.string.geo_access_point))) {
					// The first element of the stored text is taken as the base address.
					accessPoint = filemanager.getStringToText(
							context.getString(R.string.geo_access_point)).get(
							0);

					// If the file is absent, the field stays null and a relative url is joined to
					// the text "null" below.
					if (accessPoint == null) {
						Log.e("geofencing", "could not get an access point url.");
						return resultMap;
					}
					Log.v("geofencing", "got an access point url.");
				}
			}

			URL url;
			// Absolute urls bypass the access point entirely.
			if (this.url.startsWith("http://")
					|| this.url.startsWith("https://")) {
				url = new URL(this.url);
			} else {
				url = new URL(accessPoint + this.url);
			}

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// API 14〜19 では接続を毎回閉じる
			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2
					&& Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			// Built the same way as in getXml: encoded values joined by "&".
			String param = "";
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				if (!param.equals(""))
					param += "&";
				param += entry.getKey() + "=" + encode(entry.getValue());
			}

			// POST実施
			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(param);
			ps.close(); // 送信終了

			is = connection.getInputStream();
			buf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = buf.readLine()) != null) {
				builder.append(line);
			}

			String xmlText = builder.toString();
			if(xmlText.startsWith("\uFEFF")){
				xmlText = xmlText.substring(1);
			}

			// httpステータスコード取得
			this.httpStatusCode = connection.getResponseCode();

			try {

				XmlPullParser parser = Xml.newPullParser();
				// The buffered text is parsed, so the BOM removed above never reaches the parser.
				parser.setInput(new StringReader(xmlText));

				int eventType = parser.getEventType();
				String str_value;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// Startタグでない場合は無視
					if (eventType == XmlPullParser.START_TAG) {
						String name = parser.getName();
						// Only these six tags are read; a tag that repeats keeps its last value.
						if (name != null
								&& (name.equals("result")
										|| name.equals("geo_key")
										|| name.equals("msg")
										|| name.equals("geo_index")
										|| name.equals("color") || name
											.equals("is_notification"))) {
							str_value = parser.nextText();
							// nextText gives "" for an empty element, and the null check keeps
							// every stored value non-null.
							resultMap.put(name, str_value != null ? str_value
									: "");
						}
					}

					eventType = parser.next();
				}

			} catch (XmlPullParserException e) {
				Log.d("getGeofenceResult", e.toString());
			} catch (Exception e) {
				Log.d("getGeofenceResult", e.toString());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (buf != null) {
					buf.close();
				}
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// May be partly filled when parsing stopped on an error.
		return resultMap;
	}

	/**
	 *
	 * APIを叩き、結果のXMLをオブジェクトで返す関数
	 *
	 * @retval : MyMakeApp(モデルクラス)
	 */
	public MyMakeApp getGenericXml() {

		// 変数reset
		this.httpStatusCode = 0;

		// Works like getXml but sends a form Content-Type, connects explicitly, does not cache the
		// XML and does not set TopActivity.offLine.
		HttpURLConnection connection = null; // HTTP用接続情報
		InputStream is = null; // HTTPレスポンス取得用ストリーム
		ExtensionBufferedReader reader = null; // 文字取得用Reader
		MyMakeApp myMakeApp = null; // レスポンス格納用モデルクラス

		try {

			// アクセスポイント未取得の場合はサーバから取得する
			URL url;
			if (!this.url.startsWith("http://")
					&& !this.url.startsWith("https://")) {
				if (TopActivity.accessPoint == null
						|| TopActivity.accessPoint.equals("")) {

					String initUrl = context.getString(R.string.get_url);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("a", context.getString(R.string.a));
					params.put("b", context.getString(R.string.b));

					if (filemanager.getStringToText(context.getString(R.string.c)) != null) {
						params.put("c", filemanager
								.getStringToText(context.getString(R.string.c))
								.get(0));
					}

					// 第一起動時精査
					String is_first = "";
					if (!filemanager.fileExists(context
							.getString(R.string.app_started))) {
						filemanager.setStringToText("started",
								context.getString(R.string.app_started));
						is_first = "a";
					}
					params.put("d", is_first);

					// ジオフェンニングコード呼び出し
					params.put("e", filemanager
							.fileExists(context.getString(R.string.geo_member_code)) ? filemanager
							.getStringToText(
									context.getString(R.string.geo_member_code))
							.get(0) : "");

					params.put("f", "1");

					SendServer servers = new SendServer(context, initUrl, params);

					TopActivity.accessPoint = servers.getAccessPoint();

					// ステータスが200でなければ処理中断
					if (servers.httpStatusCode != 200) {
						this.httpStatusCode = servers.httpStatusCode;
						return null;
					}
				}

				url = new URL(TopActivity.accessPoint + this.url);
			} else {
				url = new URL(this.url);
			}

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// Input is already enabled by default for HttpURLConnection, so this only states it.
			connection.setDoInput(true);

			// The body below is built with each value encoded.
			connection.addRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");


			// API 14〜19 では接続を毎回閉じる
			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2
					&& Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			// Parameter作成
			String param = "";
			// All request headers above are set before connect() below; setting them after
			// connecting throws IllegalStateException.
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				if (!param.equals(""))
					param += "&";
				param += entry.getKey() + "=" + encode(entry.getValue());
			}

			// 接続
			connection.connect();

			// フォームで直接値を送信
			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(param);
			ps.close(); // 送信終了

			// download准備
			is = connection.getInputStream();

			// ダウンロード開始
			reader=new ExtensionBufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			String xmlText = builder.toString();
			if(xmlText.startsWith("\uFEFF")){
				xmlText = xmlText.substring(1);
			}

			this.httpStatusCode = connection.getResponseCode();

			try {
				// xmlをオブジェクトへ変換
				Persister serializer = new Persister();
				// Any parse error leaves myMakeApp null while httpStatusCode still holds the real
				// status.
				myMakeApp = serializer.read(MyMakeApp.class,new String( xmlText.getBytes("UTF-8" )));
			} catch (Exception e) {
				Log.d("getGenericXml", e.toString());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null after a failed access point lookup, a network error or a parse error.
		return myMakeApp;
	}
}
