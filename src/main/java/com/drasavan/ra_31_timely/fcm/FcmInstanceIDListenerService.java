/*
 * Keeps the server's copy of this device's Firebase messaging token in step with the token
 * Firebase issues. When the token is refreshed, the status file is first set to NG. The last saved
 * token is then read as the previous one, and both tokens are posted from a background thread; if
 * TopActivity.accessPoint is still empty, an access point is fetched first. Only a server result
 * of "0" saves the new token and writes OK, so NG stays on file after any failure.
 */
package com.drasavan.ra_31_timely.fcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.SendServer;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.xmlclass.MyMakeApp;

import java.util.ArrayList;
import java.util.HashMap;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static String registrationId ="";
    private static String preRegistrationId ="";
    private HashMap<String, String> postData = new HashMap<String, String>();
    private HashMap<String, String> postDataSub = new HashMap<String, String>();
    private static Context context;


    //1.トークン更新時呼ばれる
    @Override
    public void onTokenRefresh() {
        // context must be set before setRegistStatus runs, because that method builds its
        // FileManager from this static field rather than from the service.
        context = getApplicationContext();
        //送信結果OKの時のみtrueになる、デフォルトはfalse
        this.setRegistStatus(false);
        //トークンを取得
        registrationId = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token sends nothing, leaving the status at the NG written just above.
        if(registrationId!=null && !registrationId.equals("") ) {
            // The token saved after the last successful send becomes the previous ID sent in f, or
            // an empty string on first registration.
            preRegistrationId = this.getRegistrationId();
            this.sendRegistrationIdToAppServer();
        }
    }
    /**
     * Gets the saved registration id, if there is one.
     *
     * @return registration id, or empty string if there is no existing
     */
    protected String getRegistrationId() {
        //保存ファイル情報を取得
        FileManager filemanager = new FileManager(getApplicationContext());
        //最初はreturnが空文字
        String returnCode="";
        //registrationID保存ファイルの存在有無
        if (filemanager.fileExists(getApplicationContext().getString(R.string.save_registration_id))) {
            ArrayList<String> arrayStr = filemanager.getStringToText(getApplicationContext().getString(R.string.save_registration_id));
            if (arrayStr != null && arrayStr.size() > 0) {
                // Only the first line of the file is taken as the ID.
                returnCode = arrayStr.get(0);
            }
        }
        return returnCode;
    }

    /**
     * Writes the current token to the saved-ID file; it is called only after the server answers
     * with result "0".
     */
    private void setRegistrationId(){
        //保存ファイル情報を取得
        FileManager filemanager = new FileManager(getApplicationContext());
        if(registrationId!=null){
            //registrationIDをファイルに保存
            filemanager.setStringToText(registrationId,getApplicationContext().getString(R.string.save_registration_id));
        }
    }

    /**
     * Sends the registration ID to the app server in a background task.
     */

    public void sendRegistrationIdToAppServer() {
        // Both sends reuse this map field, so each later refresh overwrites the same keys; e
        // carries the new token and f the previously saved one.
        postData.put("a", this.getString(R.string.a));
        postData.put("b", this.getString(R.string.b));
        postData.put("c", "a");
        postData.put("d", this.getString(R.string.push_regist_type));
        postData.put("e", registrationId);
        postData.put("f",preRegistrationId);
        FileManager fmg = new FileManager(this.getApplicationContext());
        // g is added only when the file named by R.string.c can be read, and it takes that file's
        // first line.
        if(fmg.getStringToText(this.getString(R.string.c))!=null) postData.put("g",fmg.getStringToText(this.getString(R.string.c)).get(0));
        // The network calls run in an AsyncTask off the calling thread; postData must be filled
        // before execute, since the task reads it.
        RegistIDTask registIDTask = new RegistIDTask();
        registIDTask.execute();
    }

    private class RegistIDTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            registRegistrationID();
            return null;
        }
    }
    
    /**
     * Runs on the background thread: makes sure an access point exists, then posts postData to the
     * push-registration endpoint and records the outcome as OK or NG.
     */
    private void registRegistrationID(){
        FileManager fmg = new FileManager(this.getApplicationContext());
        String url="";
        //IDの送信用url
        if(TopActivity.accessPoint==null||TopActivity.accessPoint.equals("")) {
            String geturl = this.getString(R.string.get_url);
            String started = "";
            String plc = "";
            postDataSub.put("a", this.getString(R.string.a));
            postDataSub.put("b", this.getString(R.string.b));
            if(fmg.getStringToText(this.getString(R.string.c))!=null) postDataSub.put("c", fmg.getStringToText(this.getString(R.string.c)).get(0));
            // d is "a" only the first time, when the app_started marker file does not yet exist;
            // writing the marker here makes every later request send an empty d.
            if(!fmg.fileExists(this.getString(R.string.app_started))){
                started="a";
                fmg.setStringToText("started", this.getString(R.string.app_started));
            }
            postDataSub.put("d", started);
            if(fmg.fileExists(this.getString(R.string.geo_member_code))){
                plc = fmg.getStringToText(this.getString(R.string.geo_member_code)).get(0);
            }
            postDataSub.put("e", plc);
            postDataSub.put("f", "1");
            url = new SendServer(this.getApplicationContext(), geturl, postDataSub).getAccessPoint();
            TopActivity.accessPoint = url;
        }
        // Without a connection or a readable reply the status is NG, and neither the saved ID nor
        // preRegistrationId changes, so the next refresh reports the same previous ID.
        if(fmg.isConnect()){
            MyMakeApp myMakeApp = new SendServer(this.getApplicationContext(),this.getString(R.string.xml_send_push), postData).getGenericXml();
            if(myMakeApp != null && myMakeApp.getResult()!=null){
                if(myMakeApp.getResult().equals("0")) {
                    //registrationIDを更新
                    this.setRegistrationId();
                    // After success the new token also becomes the previous ID held in memory.
                    preRegistrationId = registrationId;
                    //IDの送信が正常終了
                    this.setRegistStatus(true);
                }else {
                    //IDの送信が正常終了できなかった場合
                    this.setRegistStatus(false);
                }
            }else{
                //IDの送信が正常に終了できなかった場合　電波が途切れたなど
                this.setRegistStatus(false);
            }
        }else{
            //電波が途切れたなど
            this.setRegistStatus(false);
        }
    }

    /**
     * Records "OK" or "NG" in the save_registration_success file, using the static context set in
     * onTokenRefresh.
     */
    private void setRegistStatus(boolean bool){
        //IDの送信とregistrationID保存が上手くいったかどうかのフラグ　OKの場合{true}
        FileManager filemanager = new FileManager(context);
        String status = bool?"OK":"NG";
        filemanager.setStringToText(status, this.getString(R.string.save_registration_success));
    }

}
