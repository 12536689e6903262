package com.drasavan.ra_31_timely;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.Sections;
import com.drasavan.ra_31_timely.xmlclass.TopData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 画像の更新状態を取得、表示する画像を取得し、セットする
 *
 */

public class UpdateImages {

	//アプリケーションのコンテキスト
	private Context context;

	//サーバとの通信関連クラス
	private SendServer send;

	//ファイル操作関連クラス
	private FileManager filemanager;
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param send
	 */
	public UpdateImages(Context context, SendServer send) {
		this.context = context;
		this.send = send;
		filemanager = new FileManager(this.context);
	}
	
	
	/**
	 * 画像の更新状態をチェックする
	 * データベースも確認します。
	 * もし、更新がある場合、画像をダウンロドしてセットします。
	 * @param items
	 */
	public void chkUpd_date_Image(Items items){

		//データベースにhtmlのファイル名の更新状態をチェック
		DBHelper helper = new DBHelper(context);	

		// Only items whose type parses to 0 are checked. A null or non-numeric type throws
		// NumberFormatException here.
		if(Integer.parseInt(items.getType())==0) {
			
			//バナー画像の連番(sub_cd)
			int str_count = 0;
				
			// These rows are fetched once for the parent cd and reused for every banner image
			// below; chkDate compares each banner with the row of its own sub_cd.
			ArrayList<HashMap<String, String>> list = helper.selectUpdDate(items.getCd());

			//バナー
			chkDate(helper, list, items.getCd(), String.valueOf(str_count), items.getUpd_date(), items.getImg_top_url());
	
			if (items.getTop_list()!=null) {
				//バナー画像リスト
				for (TopData top_data : items.getTop_list().getTop_data()) {

					// sub_cd numbers the banners: the top image is 0 and list entries get 1, 2,
					// ... in order. Entries skipped for a null URL still use up a number.
					str_count++;
					
					if (top_data != null && top_data.getImg_top_url() != null) {

						chkDate(helper, list, items.getCd(), String.valueOf(str_count), top_data.getUpd_date(), top_data.getImg_top_url());
					}
				}

			}
			
			if (items.getSections()!=null) {
				for (Sections sections : items.getSections()) {

					if (sections.getItems()!=null) {

						for (Items items_AboutHTML : sections.getItems()) {

							if (items_AboutHTML.getCd()!=null) {

								// The list is replaced for each section item, so after this loop
								// it no longer holds the parent's rows.
								list.clear();
								list = helper.selectUpdDate(items_AboutHTML.getCd());
								// Section items pass an empty sub_cd, so the image is saved under
								// the cd itself and no sub_cd column is written.
								chkDate(helper, list, items_AboutHTML.getCd(), "", items_AboutHTML.getUpd_date(), items_AboutHTML.getItem_icon_url());
								
							}
						}//end for (Items items_AboutHTML : sections.getItems()) {
						
					}
					
				}// end for (Sections sections : items.getSections()) {
			}
			
			//dbを閉じる
			helper.close();		
			
		} //end if(Integer.parseInt(items.getType())==0)
	}
	
	
	/**
	 *  画像の更新状況を確認し、ファイル名を作成、画像を表示する
	 *
	 * @param helper		: データベースに接続するためのヘルパークラス
	 * @param list			: 指定されたCdに関するデータベースのカラム情報
	 * @param cd			: xmlデータのCdの情報
	 * @param sub_cd		: ほかにImageが存在するときに必要なxmlデータのsub_cd
	 * @param updateDate	: xmlデータの画像更新状態
	 * @param file_url		: 画像ファイルのURL
	 */
	@SuppressLint("SimpleDateFormat")
	private void chkDate(DBHelper helper, ArrayList<HashMap<String, String>> list, 
						String cd, String sub_cd, String updateDate, String file_url){

		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> row : list) {
			if (sub_cd.equals(row.get("sub_cd"))) {
				rows.add(row);
			}
		}
		list = rows;
		// Only the first row of this sub_cd is compared. The image is downloaded when the xml date
		// is strictly later, so equal dates change nothing. A row is written only when the image
		// was saved, so a failed download is tried again next time.
		if (list.size()!=0) {
			try {

				//画像の更新状況フォームの設定
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				//データベースの日付とxmlの日付をParseする
				if(sdf.parse(updateDate).compareTo(sdf.parse(list.get(0).get("date")))>0){ 
					//更新されている場合
					
					//画像を設定
					if (updateImg(cd, sub_cd, file_url)) {
						//データベースの情報を更新
						updateImg(helper, list.get(0).get("id"), cd, sub_cd, updateDate);
					}
				}

			}			
			catch(NullPointerException e) {

				// A null date on either side ends up here. The image is fetched and the existing row
				// updated.
				e.printStackTrace();
				if (updateImg(cd, sub_cd, file_url)) {
					//データベースの情報を更新
					updateImg(helper, list.get(0).get("id"), cd, sub_cd, updateDate);
				}

			} catch (ParseException e) {
				// An unparseable date is only logged. There is no download and no database change.
				e.printStackTrace();
			}
		}


		// With no row for this cd, a row is inserted once the image is saved.
		if (list.size()==0) { 
			//画像ファイルを作成
			if (updateImg(cd, sub_cd, file_url)) {
				//データベースにIMAGEの更新状況と日時を追加
				insertImg(helper, cd,sub_cd,updateDate);
			}
		}


	}

	
	/**
	 * xmlの更新日時とデータベースの更新日時を比較する
	 *
	 * @param upd_date : xmlの更新日時
	 * @param cd : xmlのcdの値
	 * @return 更新されている場合はデータベースのID、データベースに情報がない場合は-1、それ以外は-2
	 */
	@SuppressLint("SimpleDateFormat")
	public int chkUpd_date(String upd_date, String cd){

		int state;

		//データベースの情報をチェック
		DBHelper helper= new DBHelper(context);

		ArrayList<HashMap<String, String>> list = helper.selectUpdDate(cd);

		// The helper is closed right after the query, so the comparison below works only on the
		// returned list.
		helper.close();

		if (list.size()!=0) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				//データベースの日付とxmlの日付をParseする
				if(sdf.parse(upd_date).compareTo(sdf.parse(list.get(0).get("date")))>0){ 
					//更新されている場合
					return Integer.parseInt(list.get(0).get("id"));
				}
			}
			catch(NullPointerException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// -1 means no row exists for cd. -2 means a row exists but its date is not older, and this
		// includes null or unparseable dates.
		if (list.size()==0) { 
			state = -1;
		} else {
			state = -2;
		}

		return state;

	}
	
	/**
	 * 画像を取得（チェックもつく）
	 * @param id : 上書きするデータベースの行のID
	 * @param cd : 画像ファイル名 (データベースのcd)
	 * @param url
	 * @param date
	 * @param state
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean getImage(String id, String cd, String url, String date, int state){

		boolean ret = true;

		//データベースの情報をチェック
		DBHelper helper= new DBHelper(context);

		//画像を更新
		ret = updateImg(cd, "", url);

		//データベースを更新
		if(ret){
			// state follows the codes from chkUpd_date: -1 inserts, -2 leaves the database alone,
			// and any other value is the id of the row to overwrite. Nothing is written unless the
			// download succeeded.
			if (state==-1) { 
				insertImg(helper, cd, "", date);
			} else if (state==-2) {
				//データベースは更新しない
			} else {
				//データベースの情報を上書き更新
				updateImg(helper, id, cd, "", date);
			}
		}

		helper.close();

		return ret;

	}
	

	/**
	 * 画像を取得（チェックもつく）
	 * @param id : 上書きするデータベースの行のID
	 * @param cd : 画像ファイル名 (データベースのcd)
	 * @param youtubeUrl
	 * @param date
	 * @param state
	 * @return true if update; else false
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean getYoutubeImage(String id, String cd, String youtubeUrl, String date, int state){

		boolean ret = true;

		//データベースの情報をチェック
		DBHelper helper= new DBHelper(context);

		//画像を更新
		ret = updateYoutubeImg(cd, youtubeUrl);

		//データベースを更新
		if(ret){
			// Uses the same state codes and the same success rule as getImage.
			if (state==-1) { 
				insertImg(helper, cd, "", date);
			} else if (state==-2) {
				//データベースは更新しない
			} else {
				//データベースの情報を上書き更新
				updateImg(helper, id, cd, "", date);
			}
		}

		helper.close();

		return ret;

	}

	/**
	 * 画像を取得し、Pngで保存する
	 * @param fileNm : 保存する画像ファイル名
	 * @param sub_cd : xmlデータのsub_cd
	 * @param file_url : 画像ファイルのURL
	 */
	private boolean updateImg(String fileNm, String sub_cd, String file_url){
		Bitmap bitmap = null;
		boolean sw = false;

		FileManager fm = new FileManager(context);


		String filename = "";


		// A non-empty sub_cd makes the file name come from the URL, so banner images are stored
		// under their URL's file name instead of under cd.
		if(sub_cd == null || sub_cd.equals("")){
			filename = fileNm;
		} else {
			//ファイルのURLからファイル名を取得する
			filename = fm.getImageFileName(file_url);
		}


		//画像に表示するサイズを取得する
		int width = fm.getDisplayWidth();
		int height = fm.getDisplayHeight();

		// The image is requested scaled to the display size. A null result saves nothing and
		// returns false.
		bitmap = send.getImages(file_url, width, height);

		if(bitmap != null){
			sw = true;

			//取得したBitmapファイルを、nameのファイル名に変更して、Pngで保存する。
			fm.setBitmapToPng(bitmap, filename);

			//使ったビットマップ画像を開放する。
			if (bitmap != null && !bitmap.isRecycled()) {
				// The bitmap is recycled once it has been saved, so it cannot be used after this
				// point.
				bitmap.recycle();
			}
		}

		return sw;

	}


	
	/**
	 * Youtubeのサムネイル画像を取得し、Pngで保存する
	 * @param fileNm : 画像ファイル名
	 * @param youtubeUrl : YoutubeのURL
	 */
	private boolean updateYoutubeImg(String fileNm, String youtubeUrl){
		Bitmap bitmap = null;
		boolean sw = false;

		FileManager fm = new FileManager(context);
		
		//YoutubeのURLからBitmapを取得する。
		bitmap = send.getYoutubeThumbnail(youtubeUrl);

		if(bitmap != null){
			sw = true;

			//取得したBitmapファイルを、nameのファイル名に変更して、Pngで保存する。
			fm.setBitmapToPng(bitmap, fileNm);

			//使ったビットマップ画像を開放する。
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		return sw;
	}
	
			
	/**
	 * データベースにIMAGEの更新状況と日時を追加
	 * @param helper			: データベースに接続するためのヘルパークラス
	 * @param cd				: xmlデータのcdの情報
	 * @param sub_cd			: ほかにImageが存在するときに必要なxmlデータのsub_cd
	 * @param updateDate		: xmlデータの画像更新状態
	 */
	private void insertImg(DBHelper helper, String cd, String sub_cd, String updateDate){

		HashMap<String, String> values = new HashMap<String, String>();

		values.put("cd", cd);

		// sub_cd must not be null. An empty value leaves the column out of the inserted values.
		if(!sub_cd.equals("")){
			values.put("sub_cd", sub_cd);
		}

		values.put("date", updateDate);

		//DBにInsert
		helper.insertUpdDate(values);

	}


	/**
	 * データベースにIMAGEの更新状況と日時を上書き更新
	 * @param helper			: データベースに接続するためのヘルパークラス
	 * @param id				: データベースのID
	 * @param cd				: xmlデータのcdの情報
	 * @param sub_cd			: ほかにImageが存在するときに必要なxmlデータのsub_cd
	 * @param updateDate		: xmlデータの画像更新状態
	 */
	private void updateImg(DBHelper helper, String id, String cd, String sub_cd, String updateDate){

		HashMap<String, String> values = new HashMap<String, String>();

		// id selects the row to overwrite. cd and date are rewritten together with it.
		values.put("id", id);
		values.put("cd", cd);

		if(!sub_cd.equals("")){
			values.put("sub_cd", sub_cd);	
		}

		values.put("date", updateDate);

		//DBをUpdate
		helper.updateUpdDate(values);

	}
	

}
