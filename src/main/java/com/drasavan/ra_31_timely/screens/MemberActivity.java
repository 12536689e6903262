/*
 * Runs a member screen with two tabs. One tab registers or updates a member's profile, the other
 * restores or backs up a member, and the screen also offers withdrawal, a key inquiry and a
 * member-card dialog. onCreate reads feature flags from the Items extra and shared member objects
 * from TopActivity's static fields, and setView builds every row from them. onClick validates
 * input, fills postData with the request values and xmlTag with the response tags wanted, then
 * dialogCheck asks for confirmation. On yes, run() sends the request on a worker thread and
 * signals handler, which reads the result code on the main thread, updates the member, files and
 * TopActivity, and switches the mode fields that setDisplayView shows rows by.
 */
package com.drasavan.ra_31_timely.screens;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.drasavan.ra_31_timely.BaseActivity;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.SendServer;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.UpdateImages;
import com.drasavan.ra_31_timely.Validation;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.MemberIntroduction;
import com.drasavan.ra_31_timely.xmlclass.MemberOption;
import com.drasavan.ra_31_timely.xmlclass.MemberParseSegment;
import com.drasavan.ra_31_timely.xmlclass.MemberParseSegmentList;
import com.drasavan.ra_31_timely.xmlclass.MemberType;
import com.drasavan.ra_31_timely.xmlclass.Members;
import com.drasavan.ra_31_timely.xmlclass.MyMakeApp;
import com.drasavan.ra_31_timely.xmlclass.ParseSection;
import com.drasavan.ra_31_timely.xmlclass.ParseSegmentList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps all screen state in instance fields shared by the click handlers, the worker thread and
 * the handler. mode is the value they all branch on, while insert_mode and data_mode remember
 * which mode each tab switches to. Runnable lets new Thread(this) run both the request and the
 * member-type image download; the animation and focus callbacks below do nothing.
 */
@SuppressLint("HandlerLeak")
public class MemberActivity extends BaseActivity implements View.OnClickListener, Runnable, Animation.AnimationListener, View.OnFocusChangeListener {

    /**
     * API level 11, Honeycomb. dialogBirthday switches the date picker to spinners only at or
     * above this level.
     */
    private static final int VERSION_CODES_HONEYCOMB = 11;
    /**
     * Pixel amount taken off the display width to give the row width w in setView. Halved (50) it
     * gives the side margins of rows, and divided by ten (10) it gives their top margins.
     */
    private final int LISTMARGIN=100;

    private LinearLayout btn_footer;
    private TextView txt_footer;
    private LinearLayout btn_card;
    private LinearLayout btn_insert;
    private LinearLayout btn_data;
    private TextView txt_header;
    private TextView txt_insert;
    private TextView txt_data;
    private TextView txt_member_key_update;
    private TextView txt_member_cd;
    private LinearLayout btn_withdrawal;
    private TextView txt_withdrawal;
    private LinearLayout btn_man;
    private TextView txt_man;
    private LinearLayout btn_woman;
    private TextView txt_woman;
    private LinearLayout btn_unknown;
    private TextView txt_unknown;
    private LinearLayout linear_member_popup;
    private TextView txt_member_popup_key;
    private TextView txt_member_popup_restore_key;

    private FileManager filemanager;
    /**
     * Gender codes are sent as POST field f and matched against a stored gender string. UNKNOWN is
     * the initial selection, and it is also what any unmatched stored value is drawn as.
     */
    private final int UNKNOWN = 0;
    private final int MAN = 1;
    private final int WOMAN = 2;
    /**
     * Screen modes are held in mode and sent as POST field g. QUESTION is set only while a key
     * inquiry is pending. setDisplayView has no case for QUESTION, so the layout stays as it was.
     */
    private final int INSERT = 1;
    private final int UPDATA = 2;
    private final int BACKUP = 3;
    private final int RESTORE = 4;
    private final int QUESTION = 5;
    /**
     * POP (1) doubles as the "enabled" value of every use_* flag and as the e-mail key type, and
     * DIS (2) marks a numeric key. Because INSERT is also 1, setDisplayView(POP) shows the INSERT
     * layout. dialogCheckEnd takes the same two values as its pattern.
     */
    private final int POP = 1;
    private final int DIS = 2;

    /**
     * View id given to every segment chooser button, so onClick reads the pressed button's tag to
     * learn its section index. Each button sits in its own section RelativeLayout, so RIGHT_OF
     * this id resolves to the button of the same section.
     */
    private final int BTN_SEGMENT = 100;

    private CheckBox chk_mail_special;
    private CheckBox chk_mail_info;
    /**
     * type comes from the item's id type. POP means an e-mail key with the mail filter and
     * delivery checkboxes, and DIS means a numeric key. Each use_* flag is 1 when its profile row
     * is shown. All of them stay 0 when the item has no id type.
     */
    private int type;
    private int use_birthday;
    private int use_gender;
    private int use_nickname;
    private LinearLayout linear_member_nickname;
    private LinearLayout linear_member_birthday;
    private LinearLayout linear_member_gender;
    private LinearLayout linear_member_parse_segment;
    private LinearLayout linear_member_mail_special;
    private LinearLayout linear_member_tel;
    private LinearLayout linear_member_address;
    private LinearLayout linear_member_restore;

    private EditText edt_member_restore;
    private EditText edt_member_key;
    private EditText edt_member_nickname;
    private EditText edt_member_address;
    private EditText edt_member_tel;

    private TextView txt_member_birthday_input;
    /**
     * One slot per segment section, indexed like the item's section list. A slot stays null when
     * its section has no cd. Each TextView's tag holds the chosen segment's index, or -1 for none.
     * setView stores it as a String and setParseSegment as an Integer, so every reader goes
     * through toString() before parsing.
     */
    private TextView[] textSegmentList;
    private TextView txt_member_address;
    private TextView txt_member_tel;

    // 会員登録キーの種別名
    private String id_type;

    // アイテム情報
    private Items item;
    // 会員情報
    private Members member;
    // 会員オプション情報
    private MemberOption member_option;

    /**
     * Keys a to p carry the request fields. After a successful registration or update, the handler
     * reads c, d, e, f, h, i, l and m back from it to fill the member.
     */
    private HashMap<String, String> postData = new HashMap<String, String>();	// エントリ用のPOSTデータ

    /**
     * Endpoint of the pending request. While it is null, run() skips the HTTP call, which is what
     * happens on the image-only thread started from onCreate.
     */
    private String url;
    /**
     * Response tags expected from the pending request, each preset to "" in onClick; run()
     * replaces the map with the one setMember returns. When the device is offline, run() leaves it
     * untouched, so result is still empty and the handler shows the send-error toast.
     */
    private HashMap<String, String> xmlTag = new HashMap<String, String>();		// エントリ用のxmlタグ
    private HashMap<String, String> postItem = new HashMap<String, String>();

    // ProgressDialog
    private ProgressDialog progressDialog;

    /**
     * Gender chosen with the three toggle buttons. It is sent as field f only when use_gender is
     * POP.
     */
    private int gender = UNKNOWN;
    // 画面初期化時＝１（入力画面）
    private int mode = INSERT;
    /**
     * Modes the two tabs switch to: INSERT and RESTORE for a visitor, UPDATA and BACKUP once a
     * member exists. setView and the handler change them together with the header and button
     * labels whenever membership changes.
     */
    private int insert_mode = INSERT;
    private int data_mode = RESTORE;
    private boolean endFlg = false;
    //ヘッダー毎
    private String head_insert_str;
    /**
     * Header and button labels for both tabs. They are swapped between visitor and member wording
     * by setView and the handler, and the tab clicks reapply them.
     */
    private String head_data_str;
    // ボタン毎
    private String btn_insert_nm;
    private String btn_backup_nm;

    /**
     * Last accepted birthday parts, with the month 1-based. dialogBirthday resets them to today
     * each time it opens, and onDateSet compares a pick against them to refuse dates after today.
     */
    private int y, m, d;
    private DialogFragment memberCardDialog;
    private DialogFragment introduceDialog;
    /**
     * True while no birthday is chosen; the footer then leaves POST field e out, and the handler
     * stores the birthday as null. isClose lets each opened date picker act on only its first
     * button or date event.
     */
    private boolean isClearBirthday = false;
    private boolean isClose = false;
    // 画像ダウンロード用
    private SendServer send;
    private UpdateImages ui;
    /**
     * Result of the member-type image download in run(). It is passed to the member-card dialog.
     */
    private boolean httpFlg = true;
    private MemberType member_type;				// 会員ﾀｲﾌﾟ
    private String fileNm;
    /**
     * Result of chkUpd_date for the member-type image. A value of -2 keeps onCreate from starting
     * the download thread; any other value is passed to getImage in run().
     */
    private int img_exist = 0;
    /** MyMakeApp */
    private MyMakeApp xmlTags;
    /**
     * Set to "MMRNO" followed by the member cd after registration, restore or update, so a cd of
     * 123 gives "MMRNO123".
     */
    private String mmrno = "";

    private int use_address;
    private int use_tel;
    private MemberIntroduction member_introduction;
    /**
     * True when the app config's nouse_member_mail is "1". Members then have no mail key: a
     * numeric member code replaces it, the server assigns the member id, and the mail-delivery
     * settings are sent empty.
     */
    private boolean isNoMailMode = false;

    /**
     * Pending choice in the segment dialog. Clicking a list item updates it, and the OK button
     * applies it through setParseSegment.
     */
    private int selectSectionIndex;					// 選択したセグメントのセクションインデックス
    private int selectSegmentIndex;					// 選択したセグメントのセグメントインデックス

    private GoogleApiClient client;

    // アクティビティ起動直後の処理 ---------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The flags and shared objects must be read before setView, which
        // sizes, fills and hides rows by them. filemanager, send and ui must exist before setView
        // and the image check use them. Integer.parseInt requires the item's flag strings to be
        // numeric.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_member);

        isNoMailMode = false;
        // No-mail mode is decided once, here, and every later branch reads the field.
        if (TopActivity.mymakeapp != null && TopActivity.mymakeapp.getNouse_member_mail() != null &&
                TopActivity.mymakeapp.getNouse_member_mail().equals("1")) {
            isNoMailMode = true;
        }

        // ProgressDialog処理
        progressDialog = new ProgressDialog(MemberActivity.this);

        // アイテム情報の受取
        item = (Items) getIntent().getSerializableExtra("items");
        // These are the same objects TopActivity holds, so edits made here are visible there at
        // once. onDestroy writes the references back.
        member = TopActivity.member;
        member_option = TopActivity.member_option;
        member_type = TopActivity.member_type;
        member_introduction = TopActivity.member_introduction;

        // 会員登録タイプの判定
        if (item.getId_type() != null) {
            // The key type and the three profile flags are read only when an id type exists.
            // Without one, type and these use_* flags stay 0 and their rows are never enabled.
            type = Integer.parseInt(item.getId_type());
            // ニックネーム
            use_nickname = Integer.parseInt(item.getUse_nickname());
            // 誕生日
            use_birthday = Integer.parseInt(item.getUse_birthday());
            // 性別
            use_gender = Integer.parseInt(item.getUse_gender());
        }
        //住所
        if (item.getUse_address() != null) {
            // Address and telephone have their own presence checks, so an item may enable them
            // independently of the id type.
            use_address = Integer.parseInt(item.getUse_address());
        }
        //電話番号
        if (item.getUse_tel() != null) {
            use_tel = Integer.parseInt(item.getUse_tel());
        }

        // FileManager supplies display size, pixel conversion, gradations and the small text files
        // used to persist keys and flags.
        filemanager = new FileManager(MemberActivity.this);
        // ユーザー入力情報を渡しリクエスト送信するクラス
        send = new SendServer();
        // 画像ダウンロードクラス
        ui = new UpdateImages(MemberActivity.this, send);

        // 画面初期設定処理
        setView();

        // 会員種別画像取得
        if (member_type != null && member_type.getMember_img_url() != null && !member_type.getMember_img_url().equals("")) {
            // A download thread starts only for a member type with an image URL, a non-empty local
            // file name, and a chkUpd_date result other than -2. url is still null at that point,
            // so run() skips the HTTP request. The handler then returns at once, because xmlTag
            // has no result key, and only the image part of run() does work.
            fileNm = filemanager.getImageFileName(member_type.getMember_img_url());
            if (!fileNm.equals("")) {
                img_exist = ui.chkUpd_date(member_type.getUpd_date(), fileNm);
                if (img_exist != -2) {
                    new Thread(this).start();
                }
            }
        }
        // Built here and connected in onStart. It must exist before the first onStart call.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    // スクリーン再開時の処理 ----------------------------
    @Override
    protected void onResume() {
        super.onResume();

        // The screen name is the screen_member string followed by the item name, so each member
        // item is tracked separately.
        Tracker t = EasyTracker.getInstance(this);
        t.set(Fields.SCREEN_NAME, getString(R.string.screen_member) + item.getName());
        t.send(MapBuilder.createAppView().build());

    }

    // スクリーン停止時の処理 ----------------------------
    @Override
    protected void onPause() {
        super.onPause();
    }

    // スクリーン破棄時の処理 ----------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the possibly changed member objects back to TopActivity's static fields before
        // this screen lets go of its references.
        TopActivity.member = this.member;
        TopActivity.member_option = this.member_option;
        this.member = null;
        this.member_option = null;
    }

    // Click処理 ---------------------------------------
    @Override
    public void onClick(View v) {
        // Every click first hides the soft keyboard for whichever text fields exist. The nickname
        // field is looked up only when its row is enabled, hence the null checks.
        InputMethodManager IMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(edt_member_nickname != null) {
            IMM.hideSoftInputFromWindow(edt_member_nickname.getWindowToken(), 0);  // キーボードを隠す
        }
        if(edt_member_key != null) {
            IMM.hideSoftInputFromWindow(edt_member_key.getWindowToken(), 0);  // キーボードを隠す
        }
        if(edt_member_restore != null) {
            IMM.hideSoftInputFromWindow(edt_member_restore.getWindowToken(), 0);  // キーボードを隠す
        }

        // The view id picks the action. Segment buttons share BTN_SEGMENT and are told apart by
        // their tags.
        switch ((v.getId())) {

            case R.id.btn_member_birthday:
                dialogBirthday();
                break;

            case R.id.btn_privacy_policy:
                // A visitor, meaning someone with no member or no id, leaves this screen when
                // opening the policy. A member comes back to the form after reading it.
                Intent intent = new Intent(MemberActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("items", item);
                startActivity(intent);
                if (member == null || member.getId() == null) {
                    this.finish();
                }
                break;

            case R.id.btn_insert:
                // The pressed tab gets the title background and full text colour, and the other
                // tab gets the translucent pair. Each tab keeps its own gradation type.
                setShapeBackColor(5	, v, true, getResources().getInteger(R.integer.radius));
                setColor(txt_insert, true);

                setShapeBackColor(6, btn_data, false, getResources().getInteger(R.integer.radius));
                setColor(txt_data, false);

                txt_header.setText(this.head_insert_str);
                txt_insert.setText(this.btn_insert_nm);
                txt_footer.setText(this.btn_insert_nm);

                // Returns to the mode this tab stands for, INSERT for a visitor or UPDATA for a
                // member. The setDisplayView call after the switch then reshapes the rows.
                mode = this.insert_mode;

                // 退会ボタン表示・非表示切替
                if (mode == UPDATA) {
                    btn_withdrawal.setVisibility(View.VISIBLE);
                }

                if (member != null && member.getCd() != null) {
                    findViewById(R.id.btn_card).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btn_card).setVisibility(View.GONE);
                }
                // In no-mail mode the key row stays hidden on the profile tab, because the server
                // assigns the key.
                if (isNoMailMode) {
                    findViewById(R.id.linear_member_key).setVisibility(View.GONE);
                }
                break;

            case R.id.btn_data:
                setShapeBackColor(6, v, true, getResources().getInteger(R.integer.radius));
                setColor(txt_data, true);

                setShapeBackColor(5	, btn_insert, false, getResources().getInteger(R.integer.radius));
                setColor(txt_insert, false);

                txt_header.setText(this.head_data_str);
                txt_data.setText(this.btn_backup_nm);
                txt_footer.setText(this.btn_backup_nm);

                // Withdrawal is offered only on the profile tab. The card button is hidden on this
                // tab as well.
                btn_withdrawal.setVisibility(View.GONE);

                // Switches to RESTORE for a visitor or BACKUP for a member.
                mode = this.data_mode;

                findViewById(R.id.btn_card).setVisibility(View.GONE);
                // A no-mail restore needs the member code typed in, so the key row reappears only
                // for RESTORE.
                if (isNoMailMode && mode == RESTORE) {
                    findViewById(R.id.linear_member_key).setVisibility(View.VISIBLE);
                }

                break;

            case R.id.btn_footer:
                // Builds one request from the current mode. Each value stays null when its row is
                // off or its mode does not use it, and the puts below are guarded by the same
                // flags.
                String mail = null;
                String nickname = null;
                String birthday = null;
                String address = null;
                String tel = null;
                String restore = null;

                //ボタン制御用
                if (mode == QUESTION) {
                    // A failed key inquiry leaves mode at QUESTION. It is treated as RESTORE here
                    // so that the footer submits a restore.
                    mode = RESTORE;
                }
                //管理コード入力「登録用」と「復元用」分ける
                if(mode == INSERT||mode == RESTORE) {
                    // New and restoring users type the key. Members send the read-only key shown
                    // from their record.
                    mail = edt_member_key.getText().toString();
                }
                if(mode == UPDATA||mode == BACKUP) {
                    mail = txt_member_key_update.getText().toString();
                }
                //メール無しの新規登録では登録キーを空にする
                if(isNoMailMode && mode == INSERT) {
                    mail = "";
                }
                // Validation collects its messages instead of stopping. Every collected message is
                // shown together in one warning below.
                Validation validation = new Validation();
                // IDチェック
                if (!isNoMailMode) {
                    // With a mail key, the key must not be blank. An e-mail type must also be a
                    // valid address of at most 100 characters.
                    validation.chkBlank(mail, id_type);
                    if (type == POP) {
                        validation.chkMail(mail, id_type);
                        validation.chkLeng(mail, 100, "ID");
                    }
                } else {
                    // 復元の場合だけ、管理コードチェックする
                    if (mode == RESTORE) {
                        // In no-mail mode only a restore checks the key, as a member code of at
                        // most 10 digits.
                        validation.chkBlank(mail, this.getString(R.string.member_cd));
                        validation.chkLeng(mail, 10, this.getString(R.string.member_cd));
                        validation.chkNum(mail, this.getString(R.string.member_cd));
                    }
                }

                // Profile values are read and checked only when registering or updating. The
                // limits are 10 characters for the nickname, 100 for the address and 13 for the
                // telephone.
                if (mode == INSERT||mode == UPDATA) {
                    // 名前
                    if (use_nickname == POP) {
                        // An unreadable field counts as empty, so the length and character checks
                        // still run on a string.
                        if(edt_member_nickname.getText() != null) {
                            nickname = edt_member_nickname.getText().toString();
                        } else {
                            nickname = "";
                        }
                        validation.chkIlliegalCharacter(nickname);
                        validation.chkLeng(nickname, 10, getString(R.string.member_nickname));
                    }
                    // 誕生日
                    if (use_birthday == POP) {
                        if(txt_member_birthday_input.getText() != null) {
                            birthday = txt_member_birthday_input.getText().toString();
                        } else {
                            birthday = "";
                        }
                    }
                    // 住所
                    if (use_address == POP) {
                        if(edt_member_address.getText() != null) {
                            address = edt_member_address.getText().toString();
                        } else {
                            address = "";
                        }
                        validation.chkIlliegalCharacter(address);
                        validation.chkLeng(address, 100, getString(R.string.member_address));
                    }
                    // 電話番号
                    if (use_tel == POP) {
                        if(edt_member_tel.getText() != null) {
                            tel = edt_member_tel.getText().toString();
                        } else {
                            tel = "";
                        }
                        validation.chkTel(tel, getString(R.string.member_tel));
                        validation.chkLeng(tel, 13, getString(R.string.member_tel));
                    }
                }

                // 復元キー
                if (mode == RESTORE) {
                    // The restore key is required, and restoreFilter has already limited it to
                    // letters and digits.
                    if(edt_member_restore.getText() != null) {
                        restore = edt_member_restore.getText().toString();
                    } else {
                        restore = "";
                    }
                    validation.chkBlank(restore, getString(R.string.member_restore));
                }
                // 入力エラーチェック
                if (!validation.getErrMsg().equals("")) {
                    // Any message stops the request here, before postData is cleared or refilled.
                    dialogWarning(validation.getErrMsg());
                    break;
                }
                // Each request sends only its own values, not those of an earlier one.
                postData.clear();
                // a and b are fixed resource strings, c is the key and g is the mode number, so an
                // update sends g = "2".
                postData.put("a", MemberActivity.this.getString(R.string.a));
                postData.put("b", MemberActivity.this.getString(R.string.b));
                postData.put("c", mail);
                postData.put("g", String.valueOf(mode));
                if(nickname != null ) {
                    postData.put("d", nickname);
                }
                //誕生日：未選択（クリア）の時は送らない
                if(birthday != null && !isClearBirthday) {
                    // Omitted when cleared, so the server receives no birthday, and after a
                    // registration the handler stores null.
                    postData.put("e", birthday);
                }
                //性別
                if (use_gender == POP) {
                    postData.put("f", String.valueOf(gender));
                }

                // Checkbox states become "1" or "0". The checkboxes are set up only for type POP,
                // the same test that guards this block.
                if (type == POP) {
                    // パラメータ取得
                    String isSpecialInfoMail = "0";
                    String isInfoMail = "0";
                    if(chk_mail_special.isChecked()) {
                        isSpecialInfoMail = "1";
                    }
                    if(chk_mail_info.isChecked()) {
                        isInfoMail = "1";
                    }
                    postData.put("h", String.valueOf(isSpecialInfoMail));
                    postData.put("i", String.valueOf(isInfoMail));
                }
                if(isNoMailMode) {
                    //メール無しの場合は配信設定を空にする
                    postData.put("h", "");
                    postData.put("i", "");
                }
                // For a restore, d carries the restore key. The nickname was null in this mode
                // anyway.
                if(mode == RESTORE) {
                    //復元キー
                    postData.put("d", restore);
                }
                // セグメント
                String segment_keys = "";
                // Joins the chosen segment key of every section with commas, skipping null slots
                // and tag -1. For example, with key x in section 0, nothing in section 1 and key z
                // in section 2, j becomes "x,z". An item without segments sends j as "".
                if (item.getParse_segments() != null) {
                    for (int i = 0; i < textSegmentList.length; i++) {
                        if (this.textSegmentList[i] != null) {
                            int tag = Integer.parseInt(this.textSegmentList[i].getTag().toString());
                            if (tag != -1) {
                                if (!segment_keys.equals("")) {
                                    segment_keys += ",";
                                }
                                segment_keys += item.getParse_segments().getSegment_section().get(i).getSegment_list().get(tag).getSegment_key();
                            }
                        }
                    }
                }
                postData.put("j", segment_keys);

                //紹介者コード
                if(!introduceCode.equals("")){
                    // A code entered in this session wins. Otherwise the saved file's first line,
                    // written by the handler as mode@code, is split on "@". Java's split drops a
                    // trailing empty part, so a saved "2@" yields one piece and no k is sent,
                    // while "1@AB" sends AB.
                    postData.put("k", introduceCode);
                } else if(filemanager.fileExists(getString(R.string.introduce_data))) {
                    ArrayList<String> arrayList = filemanager.getStringToText(getString(R.string.introduce_data));
                    if (arrayList != null && arrayList.size() > 0) {
                        if (!arrayList.get(0).equals("")) {
                            String code[] = arrayList.get(0).split("@");
                            if (code.length == 2 && !code[1].equals("")) {
                                postData.put("k", code[1]);
                            }
                        }
                    }
                }

                // Address and telephone are sent only when their rows are enabled. Otherwise their
                // values are still null.
                if(use_address == POP) {
                    postData.put("l", address);
                }
                if(use_tel == POP) {
                    postData.put("m", tel);
                }

                // Registration and update send the push token as n, o and p.
                if (mode == INSERT || mode == UPDATA) {
                    //プッシュデータ
                    postData.put("n", "a");
                    postData.put("o", this.getString(R.string.push_regist_type));
                    postData.put("p", getRegistrationId());
                } else if(mode == RESTORE) {
                    //復元時のプッシュデータ
                    postData.put("e", "a");
                    postData.put("f", this.getString(R.string.push_regist_type));
                    // A restore sends the same three push values under e, f and g, so g now holds
                    // the registration id instead of the mode written earlier.
                    postData.put("g", getRegistrationId());
                }

                // The confirmation wording starts as the registration text and is replaced for
                // each other mode.
                String title = this.getString(R.string.chk_member_insert_title);
                String msg = this.getString(R.string.chk_member_insert_message);
                if (mode == UPDATA) {
                    title = this.getString(R.string.chk_member_update_title);
                    msg = this.getString(R.string.chk_member_update_message);
                }
                if (mode == BACKUP) {
                    title = this.getString(R.string.chk_member_backip_title);
                    msg = this.getString(R.string.chk_member_backup_message);
                }
                if (mode == RESTORE) {
                    title = this.getString(R.string.chk_member_restore_title);
                    msg = this.getString(R.string.chk_member_restore_message);
                }
                // Cleared before each request so tags from an earlier mode are not expected again.
                // url defaults to the member endpoint, and backup and restore pick their own
                // below.
                xmlTag.clear();
                xmlTag.put("result", "");
                url = this.getString(R.string.xml_member);
                // 新規登録 or 更新 or 復元の時
                if (mode == INSERT || mode == UPDATA || mode == RESTORE) {
                    // cd is the member code returned by registration, update and restore.
                    xmlTag.put("cd", "");
                }
                // バックアップの時
                if (mode == BACKUP) {
                    // The backup response carries check_key, the restore key that the popup shows
                    // afterwards.
                    xmlTag.put("check_key", "");
                    url = this.getString(R.string.xml_member_backup);
                }
                // 復元の時
                if (mode == RESTORE) {
                    // A restore gets the whole profile back, and the handler uses it to refill
                    // both the member and the form.
                    xmlTag.put("id", "");
                    xmlTag.put("name", "");
                    xmlTag.put("birthday", "");
                    xmlTag.put("gender", "");
                    xmlTag.put("point", "");
                    xmlTag.put("address", "");
                    xmlTag.put("tel", "");
                    xmlTag.put("is_special", "");
                    xmlTag.put("is_info", "");
                    url = this.getString(R.string.xml_member_restore);
                }
                // 会員新規登録 or 復元
                if (mode == INSERT || mode == RESTORE) {
                    // Registration and restore may return a member type. The handler copies these
                    // tags into TopActivity.member_type only when sub_cd is non-empty.
                    xmlTag.put("upd_date", "");
                    xmlTag.put("sub_cd", "");
                    xmlTag.put("type_name", "");
                    xmlTag.put("threshold", "");
                    xmlTag.put("member_img_url", "");
                    xmlTag.put("introduction_cd", "");
                }
                //ポイント：新規登録時だけつめる
                if (mode == INSERT) {
                    // Registration may return a starting point balance. The handler falls back to
                    // "0" when it is absent or empty.
                    xmlTag.put("point", "");
                }
                //メール無し：新規登録・更新の時だけつめる
                if(isNoMailMode && (mode == INSERT||mode == UPDATA)) {
                    // In no-mail mode the server assigns the member id, and the handler stores it
                    // where a typed key would go.
                    xmlTag.put("member_id", "");
                }

                // Nothing is sent yet. The request starts only if the user confirms.
                dialogCheck(title,msg);
                break;

            case R.id.btn_withdrawal:
                // 会員登録キー（メールアドレス or 会員番号）
                String withdrawal_mode_key = txt_member_key_update.getText().toString();
                // Withdrawal posts the member's own key to the member endpoint with g set to
                // BACKUP's value, 3. The handler treats result 3 as a completed withdrawal.
                postData.put("a", this.getString(R.string.a));
                postData.put("b", this.getString(R.string.b));
                postData.put("c", withdrawal_mode_key);
                postData.put("g", String.valueOf(BACKUP));
                title = this.getString(R.string.chk_member_withdrawal_title);
                msg = this.getString(R.string.chk_member_withdrawal_message);
                xmlTag.clear();
                xmlTag.put("result", "");
                url = this.getString(R.string.xml_member);
                // The member-card button is hidden when the withdrawal succeeds.
                dialogCheck(title,msg);
                break;

            case R.id.btn_card:
                // The card dialog receives references to this activity's item, member, member type
                // and image state, assigned before it is shown.
                memberCardDialog = new MemberCardDialogFragment();
                ((MemberCardDialogFragment) memberCardDialog).context = MemberActivity.this;
                ((MemberCardDialogFragment) memberCardDialog).item = this.item;
                ((MemberCardDialogFragment) memberCardDialog).member = this.member;
                ((MemberCardDialogFragment) memberCardDialog).member_type = this.member_type;
                ((MemberCardDialogFragment) memberCardDialog).isNoMailMode = this.isNoMailMode;
                ((MemberCardDialogFragment) memberCardDialog).httpFlg = this.httpFlg;
                ((MemberCardDialogFragment) memberCardDialog).fileNm = this.fileNm;
                // The dialog is made non-cancelable after show, so only its own controls close it.
                memberCardDialog.show(getSupportFragmentManager(), "member card");
                memberCardDialog.setCancelable(false);

                break;

            case R.id.relative_member_question:
                // Asks the server about the typed key. Any validation failure shows one fixed
                // inquiry message instead of the collected ones.
                mail = edt_member_key.getText().toString();
                validation = new Validation();
                // IDチェック
                validation.chkBlank(mail, id_type);
                if(type == POP) {
                    validation.chkMail(mail, id_type);
                }
                // 入力エラーチェック
                if (!validation.getErrMsg().equals("")) {
                    dialogWarning(this.getString(R.string.msg_err_member_question));
                } else {
                    // mode stays QUESTION until the handler answers. The closing setDisplayView
                    // call finds no case for QUESTION and changes nothing.
                    this.mode = QUESTION;
                    postData.put("a", this.getString(R.string.a));
                    postData.put("b", this.getString(R.string.b));
                    postData.put("c", mail);
                    title = this.getString(R.string.chk_member_question_title);
                    msg = this.getString(R.string.chk_member_question_message);
                    xmlTag.clear();
                    xmlTag.put("result", "");
                    url = this.getString(R.string.xml_member_question);
                    dialogCheck(title,msg);
                }
                break;

            case R.id.btn_man:
                // Exactly one of the three toggles is drawn as selected. Each keeps its own
                // gradation type, and only btnFlag changes between the selected and unselected
                // looks.
                setShapeBackColor(5, v, true, getResources().getInteger(R.integer.radius));
                setColor(txt_man, true);

                setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
                setColor(txt_woman, false);

                setShapeBackColor(6, btn_unknown, false, getResources().getInteger(R.integer.radius));
                setColor(txt_unknown, false);
                gender = MAN;
                break;

            case R.id.btn_woman:
                setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
                setColor(txt_man, false);

                setShapeBackColor(0, v, true, getResources().getInteger(R.integer.radius));
                setColor(txt_woman, true);

                setShapeBackColor(6, btn_unknown, false, getResources().getInteger(R.integer.radius));
                setColor(txt_unknown, false);
                gender = WOMAN;
                break;

            case R.id.btn_unknown:
                setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
                setColor(txt_man, false);

                setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
                setColor(txt_woman, false);

                setShapeBackColor(6, v, true, getResources().getInteger(R.integer.radius));
                setColor(txt_unknown, true);
                gender = UNKNOWN;
                break;

            case R.id.btn_popup_close:
                // 管理コード・復元ｷｰﾎﾟｯﾌﾟを閉じる
                if (!isNoMailMode) {
                    // Closing the backup popup asks for confirmation first. The no-mail wording
                    // names the member code, since that is what the user must keep. Yes fades out
                    // the popup and finishes the activity.
                    dialogCheckEnd(this.getString(R.string.chk_member_result_backup_title), this.getString(R.string.chk_member_result_backup), POP);
                } else {
                    dialogCheckEnd(this.getString(R.string.chk_member_result_backup_title), this.getString(R.string.member_cd) + this.getString(R.string.chk_member_result_backup_nouse_mail), POP);
                }
                break;

            case BTN_SEGMENT:
                //セグメント
                int currentSectionIndex = Integer.parseInt(v.getTag().toString());
                // The tag is the section index set when setView built the button.
                List<ParseSegmentList> parse_segment_list = item.getParse_segments().getSegment_section().get(currentSectionIndex).getSegment_list();
                // The options are a leading blank entry meaning "none" followed by every segment
                // name, so option n+1 is segment n. With segments A and B, the list is "", A, B.
                String nms[] = new String[parse_segment_list.size() + 1];
                nms[0] = "";
                for(int i = 0;i < parse_segment_list.size();i++) {
                    nms[i + 1] = parse_segment_list.get(i).getSegment_name();
                }
                setParseSegmentDialog(currentSectionIndex, nms);
                break;
        }
        // Footer and privacy clicks keep the layout. Every other click reapplies the rows for the
        // current mode, which a tab click may just have changed.
        if(v.getId() != R.id.btn_footer && v.getId() != R.id.btn_privacy_policy) {
            setDisplayView(mode);
        }
    }

    // スクリーン初期設定 -------------------------------------
    private void setView() {
        // Builds the whole screen once from item, member and the mode fields. Rows for disabled
        // features are never looked up, so their fields stay null, and later code guards them with
        // the same flags.
        RelativeLayout.LayoutParams params;
        LinearLayout.LayoutParams params2;

        this.head_insert_str = this.getString(R.string.member_header_insert);
        this.head_data_str = this.getString(R.string.member_header_restore);
        this.btn_insert_nm = this.getString(R.string.btn_insert);
        this.btn_backup_nm = this.getString(R.string.btn_restore);



        // A member with an id starts in UPDATA with member wording on both tabs. Everyone else
        // keeps the visitor defaults set just above.
        if (member != null && member.getId() != null) {
            mode = UPDATA;
            this.head_insert_str = this.getString(R.string.member_header_update);
            this.head_data_str = this.getString(R.string.member_header_backup);
            this.btn_insert_nm = this.getString(R.string.btn_update);
            this.btn_backup_nm = this.getString(R.string.btn_backup);
            insert_mode = UPDATA;
            data_mode = BACKUP;
        }

        // w is the row width and h the bar height. On a 1080 by 1920 display, w is 980 and h is
        // (int) 134.4, which is 134.
        int w = filemanager.getDisplayWidth() - LISTMARGIN;
        int h = (int)(filemanager.getDisplayHeight() * 0.07);

        // 背景色設定
        ((RelativeLayout) findViewById(R.id.wrap)).setBackgroundColor(Color.parseColor(item.getBg_color()));

        // タイトルバー
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        title_bar.setLayoutParams(params);
        title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

        // タイトルバー（フッター）
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LinearLayout footer_bar = (LinearLayout) findViewById(R.id.footer_bar);
        footer_bar.setLayoutParams(params);
        footer_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

        // タイトル文字設定
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(item.getName());
        title.setTextColor(Color.parseColor(item.getTitle_color()));
        title.setMaxLines(1);

        // プライバシーポリシーボタン
        LinearLayout btn_privacy_policy = (LinearLayout) findViewById(R.id.btn_privacy_policy);
        // The privacy button takes 30 percent of w, and its text is 9 percent of that in pixels.
        // With w 980, the button is 294 px wide and the text 26 px.
        double tmp_width_privacy = w * 0.3;
        params = new RelativeLayout.LayoutParams((int) tmp_width_privacy, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, 10,0);

        btn_privacy_policy.setLayoutParams(params);
        btn_privacy_policy.setOnClickListener(this);

        if(item.getPrivacy_title() != null &&  item.getPrivacy_detail() != null) {
            // The button becomes visible only when both a policy title and a policy body exist.
            btn_privacy_policy.setVisibility(View.VISIBLE);
        }

        TextView txt_privacy_policy = (TextView) findViewById(R.id.txt_privacy_policy);
        txt_privacy_policy.setTextColor(Color.parseColor(item.getColor()));
        txt_privacy_policy.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(tmp_width_privacy * 0.09));
        filemanager.setGradation(9,txt_privacy_policy,5, item.getTitle_bg_color(),
                getResources().getInteger(R.integer.btn_gradation_area),
                getResources().getInteger(R.integer.btn_gradation_value));

        // 会員証ボタン設定
        int card_width = (int)Math.floor(w / 6.0);
        // The card button takes a sixth of w, rounded down. The register and withdrawal buttons
        // split the rest, so w 980 gives 163 and 408 each.
        params2  = new LinearLayout.LayoutParams(card_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 0, 10,0);
        this.btn_card = (LinearLayout) findViewById(R.id.btn_card);
        this.btn_card.setLayoutParams(params2);
        this.btn_card.setOnClickListener(this);
        if (mode == UPDATA) {
            this.btn_card.setVisibility(View.VISIBLE);
        }

        // 登録・変更ボタン設定
        int footer_width = (int)((w - card_width) / 2);
        params2  = new LinearLayout.LayoutParams(footer_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 0, 10,0);
        this.btn_footer = (LinearLayout) findViewById(R.id.btn_footer);
        btn_footer.setLayoutParams(params2);
        this.btn_footer.setOnClickListener(this);

        txt_footer = (TextView) findViewById(R.id.txt_footer);
        txt_footer.setTextColor(Color.parseColor(item.getColor()));
        filemanager.setGradation(9,txt_footer,5, item.getTitle_bg_color(),
                getResources().getInteger(R.integer.btn_gradation_area),
                getResources().getInteger(R.integer.btn_gradation_value));

        // 退会ボタン設定
        params2  = new LinearLayout.LayoutParams(footer_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(10, 0, 0,0);
        // The withdrawal button gets the same width as the footer button and appears only for a
        // member.
        this.btn_withdrawal = (LinearLayout) findViewById(R.id.btn_withdrawal);
        btn_withdrawal.setLayoutParams(params2);
        this.btn_withdrawal.setOnClickListener(this);
        if (mode == UPDATA) {
            this.btn_withdrawal.setVisibility(View.VISIBLE);
        }

        txt_withdrawal = (TextView) findViewById(R.id.txt_withdrawal);
        txt_withdrawal.setTextColor(Color.parseColor(item.getColor()));
        filemanager.setGradation(9,txt_withdrawal,5, item.getTitle_bg_color(),
                getResources().getInteger(R.integer.btn_gradation_area),
                getResources().getInteger(R.integer.btn_gradation_value));


        ((LinearLayout) findViewById(R.id.member_content)).setBackgroundColor(Color.parseColor(item.getBg_color()));

        // 登録と復元領域調整
        params2 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity=Gravity.CENTER;
        LinearLayout header_toggle = (LinearLayout) findViewById(R.id.header_toggle);
        header_toggle.setLayoutParams(params2);
        // The profile tab starts selected and the data tab unselected, matching the starting mode.
        btn_insert = (LinearLayout) findViewById(R.id.btn_insert);
        btn_insert.setOnClickListener(this);
        txt_insert = (TextView) findViewById(R.id.txt_insert);
        txt_insert.setTextColor(Color.parseColor(item.getColor()));
        setShapeBackColor(5, btn_insert, true, getResources().getInteger(R.integer.radius));
        setColor(txt_insert, true);

        btn_data = (LinearLayout) findViewById(R.id.btn_data);
        btn_data.setOnClickListener(this);
        txt_data = (TextView) findViewById(R.id.txt_data);
        txt_data.setTextColor(Color.parseColor(item.getColor()));
        setShapeBackColor(6, btn_data, false, getResources().getInteger(R.integer.radius));
        setColor(txt_data, false);

        params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0, 0);
        txt_header = (TextView) findViewById(R.id.txt_header);
        txt_header.setTextColor(Color.parseColor(item.getColor()));
        txt_header.setLayoutParams(params2);

        // 会員設定
        id_type = getString(R.string.member_key_id);
        // The default key is a text id. No-mail mode switches to a numeric member code, and a DIS
        // type overrides both with a numeric member number because it is tested last.
        String member_key_hint = getString(R.string.member_key_hint_id);
        int member_key_inputType = InputType.TYPE_CLASS_TEXT;

        if (isNoMailMode) {
            id_type = this.getString(R.string.member_cd);
            member_key_hint = this.getString(R.string.member_cd) + "を入力";
            member_key_inputType = InputType.TYPE_CLASS_NUMBER;
        }
        if (type == DIS) {
            id_type = getString(R.string.member_key_number);
            member_key_hint = getString(R.string.member_key_hint_num);
            member_key_inputType = InputType.TYPE_CLASS_NUMBER;
        }

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0, 0);
        TextView txt_member_key = (TextView) findViewById(R.id.txt_member_key);
        txt_member_key.setText(id_type);
        txt_member_key.setTextColor(Color.parseColor(item.getColor()));
        txt_member_key.setLayoutParams(params);

        // 管理コード表示
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, LISTMARGIN / 10, LISTMARGIN / 2,0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_key);
        txt_member_cd = (TextView) findViewById(R.id.txt_member_cd);
        // The code is shown as the label, a dot and the cd. INVISIBLE keeps its space in the
        // layout for visitors, and only a member sees it.
        if (member != null && member.getCd() != null) {
            txt_member_cd.setText(this.getString(R.string.member_cd) + "." + member.getCd());
        }
        txt_member_cd.setTextColor(Color.parseColor(item.getColor()));
        txt_member_cd.setLayoutParams(params);
        txt_member_cd.setVisibility(View.INVISIBLE);
        if (mode == UPDATA) {
            txt_member_cd.setVisibility(View.VISIBLE);
        }

        params2 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity=Gravity.CENTER_HORIZONTAL;
        // Hint and input type follow the key type chosen above.
        edt_member_key = (EditText) findViewById(R.id.edt_member_key);
        edt_member_key.setLayoutParams(params2);
        edt_member_key.setHint(member_key_hint);
        edt_member_key.setInputType(member_key_inputType);

        // Only e-mail keys get the character filter. Numeric keys rely on the number input type.
        if(type == POP) {
            edt_member_key.setFilters(new InputFilter[]{new mailFilter()});    // 入力フィルタの設定
        }

        // 更新の時、登録キー表示
        params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0,0);
        this.txt_member_key_update = (TextView) findViewById(R.id.txt_member_key_update);
        if (member != null && member.getId() != null) {
            txt_member_key_update.setText(member.getId());
        }
        txt_member_key_update.setTextColor(Color.parseColor(item.getColor()));
        txt_member_key_update.setLayoutParams(params2);

        // Members see their key as fixed text instead of an editable field.
        if (mode == UPDATA) {
            edt_member_key.setVisibility(View.GONE);
            txt_member_key_update.setVisibility(View.VISIBLE);
        }

        // メール無しの場合、管理コード表示
        if(isNoMailMode) {
            // In no-mail mode the key row is hidden, and a second code label shows the member code
            // to members only.
            findViewById(R.id.linear_member_key).setVisibility(View.GONE);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, LISTMARGIN / 10, LISTMARGIN / 2,0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_key);
            TextView txt_member_cd2 = (TextView) findViewById(R.id.txt_member_cd2);
            if (member != null && member.getCd() != null) {
                txt_member_cd2.setText(this.getString(R.string.member_cd) + "." + member.getCd());
            }
            txt_member_cd2.setTextColor(Color.parseColor(item.getColor()));
            txt_member_cd2.setLayoutParams(params);
            if (mode == UPDATA) {
                txt_member_cd2.setVisibility(View.VISIBLE);
            } else {
                txt_member_cd2.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
        }

        // ニックネーム
        if (use_nickname == POP){
            // The nickname row is shown only when enabled. In no-mail mode, its read-only twin
            // gets the left margin used when BACKUP displays the stored name.
            linear_member_nickname = (LinearLayout) findViewById(R.id.linear_member_nickname);
            linear_member_nickname.setVisibility(View.VISIBLE);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        params.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0,0);
            TextView txt_member_nickname = (TextView) findViewById(R.id.txt_member_nickname);
            txt_member_nickname.setTextColor(Color.parseColor(item.getColor()));
            txt_member_nickname.setLayoutParams(params);
            if (isNoMailMode) {
                params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.setMargins(LISTMARGIN / 2, 0, 0,0);
                findViewById(R.id.edt_member_nickname_view).setLayoutParams(params2);
            }
            params2 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.gravity=Gravity.CENTER_HORIZONTAL;
            edt_member_nickname = (EditText) findViewById(R.id.edt_member_nickname);
            edt_member_nickname.setLayoutParams(params2);
            // A member's saved nickname pre-fills the field.
            if (mode == UPDATA && member != null && member.getName() != null) {
                edt_member_nickname.setText(member.getName());
            }
        }

        // 住所
        if (use_address == POP){
            // The address field is fixed at three lines.
            linear_member_address = (LinearLayout) findViewById(R.id.linear_member_address);
            linear_member_address.setVisibility(View.VISIBLE);
            params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0, 0);
            TextView txt_member_address = (TextView) findViewById(R.id.txt_member_address);
            txt_member_address.setTextColor(Color.parseColor(item.getColor()));
            txt_member_address.setLayoutParams(params2);
            params2 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.gravity=Gravity.CENTER_HORIZONTAL;
            edt_member_address = (EditText) findViewById(R.id.edt_member_address);
            edt_member_address.setLayoutParams(params2);
            edt_member_address.setMinLines(3);
            edt_member_address.setMaxLines(3);
            // 改行キーを無効にする
            edt_member_address.setOnKeyListener(new View.OnKeyListener() {
                // Consuming ACTION_DOWN of Enter keeps that key from inserting a line break. Every
                // other key passes through.
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                return true;
                        }
                    }
                    return false;
                }
            });
            if (mode == UPDATA && member != null && member.getAddress() != null) {
                edt_member_address.setText(member.getAddress());
            }
        }

        // 電話番号
        if (use_tel == POP){
            // The telephone row follows the same pattern as the address row, including the Enter
            // block and member pre-fill.
            linear_member_tel = (LinearLayout) findViewById(R.id.linear_member_tel);
            linear_member_tel.setVisibility(View.VISIBLE);
            params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0, 0);
            TextView txt_member_tel = (TextView) findViewById(R.id.txt_member_tel);
            txt_member_tel.setTextColor(Color.parseColor(item.getColor()));
            txt_member_tel.setLayoutParams(params2);
            params2 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.gravity=Gravity.CENTER_HORIZONTAL;
            edt_member_tel = (EditText) findViewById(R.id.edt_member_tel);
            edt_member_tel.setLayoutParams(params2);
            // 改行キーを無効にする
            edt_member_tel.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                return true;
                        }
                    }
                    return false;
                }
            });
            if (mode == UPDATA && member != null && member.getTel() != null) {
                edt_member_tel.setText(member.getTel());
            }
        }

        // 誕生日
        if (use_birthday == POP){
            // The birthday row shows the picked date as text. The button beside it opens
            // dialogBirthday.
            linear_member_birthday = (LinearLayout) findViewById(R.id.linear_member_birthday);
            linear_member_birthday.setVisibility(View.VISIBLE);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0, 0);
            TextView txt_member_birthday = (TextView) findViewById(R.id.txt_member_birthday);
            txt_member_birthday.setTextColor(Color.parseColor(this.item.getColor()));
            txt_member_birthday.setLayoutParams(params);
            ((Button) findViewById(R.id.btn_member_birthday)).setOnClickListener(this);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, LISTMARGIN / 10, LISTMARGIN / 2,0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_birthday);
            txt_member_birthday_input = (TextView) findViewById(R.id.txt_member_birthday_input);
            txt_member_birthday_input.setTextColor(Color.parseColor(this.item.getColor()));
            txt_member_birthday_input.setLayoutParams(params);
            // The row starts as unknown, with isClearBirthday set, so no birthday is sent unless
            // one is picked or loaded.
            txt_member_birthday_input.setText(this.getText(R.string.btn_unknown));
            isClearBirthday = true;
            if (mode == UPDATA) {
                // A stored birthday with dashes is shown as its three parts followed by 年, 月 and 日
                // when it splits into exactly three, and as stored otherwise. Either way it counts
                // as set.
                if(member != null && member.getBirthday() != null && !member.getBirthday().equals("") && member.getBirthday().contains("-")) {
                    String birthday = member.getBirthday();
                    String tmp[] = member.getBirthday().split("-");
                    if(tmp.length ==3) {
                        birthday = tmp[0] + "年" + tmp[1] + "月" + tmp[2] + "日";
                    }
                    txt_member_birthday_input.setText(birthday);
                    isClearBirthday = false;
                }
                // 既に「年」形式の場合はそのまま表示
                if(member != null && member.getBirthday() != null && !member.getBirthday().equals("") && member.getBirthday().contains("年")) {
                    // A birthday already written with 年 is shown unchanged and also counts as set.
                    txt_member_birthday_input.setText(member.getBirthday());
                    isClearBirthday = false;
                }
            }
        }

        // 性別
        if (use_gender == POP){
            // The gender toggle takes 60 percent of w and starts with UNKNOWN selected.
            linear_member_gender = (LinearLayout) findViewById(R.id.linear_member_gender);
            linear_member_gender.setVisibility(View.VISIBLE);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0,0);
            TextView txt_member_gender = (TextView) findViewById(R.id.txt_member_gender);
            txt_member_gender.setTextColor(Color.parseColor(item.getColor()));
            txt_member_gender.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams((int)(w * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, LISTMARGIN / 10, LISTMARGIN / 2,0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_gender);
            LinearLayout gender_toggle = (LinearLayout) findViewById(R.id.gender_toggle);
            gender_toggle.setLayoutParams(params);

            btn_man = (LinearLayout) findViewById(R.id.btn_man);
            btn_man.setOnClickListener(this);
            txt_man = (TextView) findViewById(R.id.txt_man);
            txt_man.setTextColor(Color.parseColor(item.getColor()));
            setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
            setColor(txt_man, false);

            btn_woman = (LinearLayout) findViewById(R.id.btn_woman);
            btn_woman.setOnClickListener(this);
            txt_woman = (TextView) findViewById(R.id.txt_woman);
            txt_woman.setTextColor(Color.parseColor(item.getColor()));
            setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
            setColor(txt_woman, false);

            btn_unknown = (LinearLayout) findViewById(R.id.btn_unknown);
            btn_unknown.setOnClickListener(this);
            txt_unknown = (TextView) findViewById(R.id.txt_unknown);
            txt_unknown.setTextColor(Color.parseColor(item.getColor()));
            setShapeBackColor(6, btn_unknown, true, getResources().getInteger(R.integer.radius));
            setColor(txt_unknown, true);

            // A member's stored gender code selects the matching toggle. Any value other than MAN
            // or WOMAN keeps UNKNOWN drawn as selected.
            if (mode == UPDATA && member != null && member.getGender() != null) {
                gender = Integer.parseInt(member.getGender());
                switch (gender) {
                    case MAN:
                        setShapeBackColor(5, btn_man, true, getResources().getInteger(R.integer.radius));
                        setColor(txt_man, true);

                        setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
                        setColor(txt_woman, false);

                        setShapeBackColor(6, btn_unknown, false, getResources().getInteger(R.integer.radius));
                        setColor(txt_unknown, false);
                        break;

                    case WOMAN:
                        setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
                        setColor(txt_man, false);

                        setShapeBackColor(0, btn_woman, true, getResources().getInteger(R.integer.radius));
                        setColor(txt_woman, true);

                        setShapeBackColor(6, btn_unknown, false, getResources().getInteger(R.integer.radius));
                        setColor(txt_unknown, false);
                        break;

                    default:
                        setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
                        setColor(txt_man, false);

                        setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
                        setColor(txt_woman, false);

                        setShapeBackColor(6, btn_unknown, true, getResources().getInteger(R.integer.radius));
                        setColor(txt_unknown, true);
                        break;
                }
            }
        }

        // The segment rows are built only when the item defines segment sections. textSegmentList
        // stays null otherwise, and the code that reads it runs under the same test.
        if (item.getParse_segments() != null) {
            // Each section gets a grey rule, a name on the left taking a third of the display
            // width, a chooser button in the centre and the chosen segment's name on the right.
            linear_member_parse_segment = (LinearLayout) findViewById(R.id.linear_member_parse_segment);
            linear_member_parse_segment.setVisibility(View.VISIBLE);
            List<ParseSection> sectionList = item.getParse_segments().getSegment_section();
            textSegmentList = new TextView[sectionList.size()];
            // Sections without a cd get no row and keep a null slot, so index i always matches the
            // section index in the item's list.
            for(int i = 0; i < sectionList.size(); i++) {
                if (sectionList.get(i) != null && sectionList.get(i).getCd() != null) {
                    LinearLayout.LayoutParams section_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    section_params.setMargins(0, filemanager.getPixel(10), 0, 0);
                    LinearLayout linear_member_parse_segment_section = new LinearLayout(MemberActivity.this);
                    linear_member_parse_segment_section.setOrientation(LinearLayout.VERTICAL);
                    linear_member_parse_segment_section.setLayoutParams(section_params);
                    linear_member_parse_segment.addView(linear_member_parse_segment_section);

                    int tmp_h2 = filemanager.getPixel(1);
                    LinearLayout.LayoutParams section_params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tmp_h2);
                    View line = new View(MemberActivity.this);
                    line.setBackgroundColor(Color.parseColor("#777777"));
                    line.setLayoutParams(section_params2);
                    linear_member_parse_segment_section.addView(line);

                    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    RelativeLayout section_content = new RelativeLayout(MemberActivity.this);
                    section_content.setPadding(0, filemanager.getPixel(10), 0, filemanager.getPixel(10));
                    section_content.setLayoutParams(params4);
                    linear_member_parse_segment_section.addView(section_content);

                    int w2 = filemanager.getDisplayWidth();
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0, 0);
                    TextView section_name = new TextView(MemberActivity.this);
                    section_name.setTextColor(Color.parseColor(item.getColor()));
                    section_name.setText(sectionList.get(i).getSection_name());
                    section_name.setWidth(w2 / 3);
                    section_name.setMaxLines(3);
                    section_name.setLayoutParams(params);
                    section_content.addView(section_name);

                    int tmp_w = filemanager.getPixel(30);
                    int tmp_h = filemanager.getPixel(30);
                    RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(tmp_w, tmp_h);
                    btn_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    Button btn = new Button(MemberActivity.this);
                    // All buttons share the BTN_SEGMENT id, and the tag i tells onClick which
                    // section was pressed.
                    btn.setId(BTN_SEGMENT);
                    btn.setTag(i);
                    btn.setBackgroundResource(R.drawable.birthday);
                    btn.setLayoutParams(btn_params);
                    btn.setOnClickListener(this);

                    section_content.addView(btn);

                    // Marks a segment the member already has. For each segment of this section,
                    // any matching key in TopActivity.member_parse_segment sets its name and
                    // index, and a later match overwrites an earlier one. With no match, the row
                    // is blank with tag "-1".
                    String seg_name = "";
                    String tag = "-1";
                    if (TopActivity.member_parse_segment != null && TopActivity.member_parse_segment.getParse_segment() != null) {
                        List<MemberParseSegmentList> memberParseSegmentList = TopActivity.member_parse_segment.getParse_segment();
                        List<ParseSegmentList> parseSegmentList = sectionList.get(i).getSegment_list();
                        seg_name = "";
                        tag = "-1";
                        for (int j = 0;j < parseSegmentList.size(); j++) {
                            for (int k = 0;k < memberParseSegmentList.size(); k++) {
                                if(parseSegmentList.get(j).getSegment_key().equals(memberParseSegmentList.get(k).getSegment_key())) {
                                    seg_name = parseSegmentList.get(j).getSegment_name();
                                    tag = String.valueOf(j);
                                }
                            }
                        }
                    }

                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, LISTMARGIN / 10, LISTMARGIN / 2,0);
                    // RIGHT_OF resolves within this section's own RelativeLayout, so it finds this
                    // section's button.
                    params.addRule(RelativeLayout.RIGHT_OF, BTN_SEGMENT);
                    TextView txt = new TextView(MemberActivity.this);
                    txt.setText(seg_name);
                    txt.setTag(tag);
                    txt.setGravity(Gravity.RIGHT);
                    txt.setTextColor(Color.parseColor(item.getColor()));
                    txt.setLayoutParams(params);
                    section_content.addView(txt);

                    // The slot index is the section index, which the footer and updateParseSegment
                    // rely on to look up segment keys.
                    textSegmentList[i] = txt;
                }
            }
        }

        linear_member_mail_special = (LinearLayout) findViewById(R.id.linear_member_mail_special);
        // The delivery checkboxes exist only for e-mail keys. Both start checked and are unchecked
        // only when the saved option is exactly "0".
        if(type == POP) {
            linear_member_mail_special.setVisibility(View.VISIBLE);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0,0);
            chk_mail_special = (CheckBox) findViewById(R.id.chk_mail_special);
            chk_mail_special.setTextColor(Color.parseColor(this.item.getColor()));
            float magnification = getResources().getDisplayMetrics().density;
            // Adds 10 dp of left padding, rounded to whole pixels. At density 3.0, (int) 30.5
            // gives 30.
            chk_mail_special.setPadding(chk_mail_special.getPaddingLeft() + (int) (10 * magnification + 0.5f), chk_mail_special.getPaddingTop(), chk_mail_special.getPaddingRight(), chk_mail_special.getPaddingBottom());
            chk_mail_special.setLayoutParams(params);
            chk_mail_special.setChecked(true);
            if (member_option != null && member_option.getIs_special() != null && member_option.getIs_special().equals("0")) {
                chk_mail_special.setChecked(false);
            }

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.chk_mail_special);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0, 0);
            chk_mail_info = (CheckBox) findViewById(R.id.chk_mail_info);
            chk_mail_info.setTextColor(Color.parseColor(this.item.getColor()));
            chk_mail_info.setPadding(chk_mail_info.getPaddingLeft() + (int) (10 * magnification + 0.5f), chk_mail_info.getPaddingTop(), chk_mail_info.getPaddingRight(), chk_mail_info.getPaddingBottom());
            chk_mail_info.setLayoutParams(params);
            chk_mail_info.setChecked(true);
            if (member_option != null && member_option.getIs_info() != null && member_option.getIs_info().equals("0")) {
                chk_mail_info.setChecked(false);
            }
            // No-mail mode still builds the checkboxes but hides their row, and the footer sends
            // their values empty.
            if(isNoMailMode) {
                linear_member_mail_special.setVisibility(View.GONE);
            }
        }
        // The restore row is built for every item, because any visitor may restore. setDisplayView
        // shows it only in RESTORE.
        linear_member_restore = (LinearLayout) findViewById(R.id.linear_member_restore);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(LISTMARGIN / 2, LISTMARGIN / 10, 0,0);
        TextView txt_member_restore = (TextView) findViewById(R.id.txt_member_restore);
        txt_member_restore.setTextColor(Color.parseColor(item.getColor()));
        txt_member_restore.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams((int)(w * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, LISTMARGIN / 10, LISTMARGIN / 2,0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_restore);
        edt_member_restore = (EditText) findViewById(R.id.edt_member_restore);
        edt_member_restore.setLayoutParams(params);
        // Restore keys admit only letters and digits.
        edt_member_restore.setFilters(new InputFilter[]{new restoreFilter()});

        findViewById(R.id.relative_member_question).setOnClickListener(this);
        // The inquiry icon is a square of 9 percent of w.
        int tmp_size = (int)(w * 0.09);
        RelativeLayout.LayoutParams params_que_img = new RelativeLayout.LayoutParams(tmp_size, tmp_size);
        params_que_img.setMargins(LISTMARGIN / 2, 0, 0,0);
        params_que_img.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ImageView img_question = (ImageView) findViewById(R.id.img_question);
        img_question.setLayoutParams(params_que_img);

        RelativeLayout.LayoutParams params_que = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_que.addRule(RelativeLayout.RIGHT_OF, R.id.img_question);
        params_que.addRule(RelativeLayout.CENTER_VERTICAL);
        params_que.setMargins(5, 0, 0, 0);
        TextView txt_question = (TextView) findViewById(R.id.txt_question);
        txt_question.setTextColor(Color.parseColor(this.item.getColor()));
        txt_question.setLayoutParams(params_que);

        // No-mail mode has no key inquiry.
        if (isNoMailMode) {
            findViewById(R.id.relative_member_question).setVisibility(View.GONE);
        }

        // 復元ｷｰダイアログ
        linear_member_popup = (LinearLayout) findViewById(R.id.linear_member_popup);
        // The backup popup is prepared here but shown only by the handler after a successful
        // backup. Its key title follows the key type chosen above.
        TextView txt_member_popup_key_title = (TextView) findViewById(R.id.txt_member_popup_key_title);
        txt_member_popup_key_title.setText(id_type);
        txt_member_popup_key = (TextView) findViewById(R.id.txt_member_popup_key);
        txt_member_popup_restore_key = (TextView) findViewById(R.id.txt_member_popup_restore_key);
        findViewById(R.id.btn_popup_close).setOnClickListener(this);

        // 登録または更新
        txt_header.setText(this.head_insert_str);
        // Labels and the footer text start with the wording for the starting mode.
        txt_insert.setText(this.btn_insert_nm);
        // 復元またはバックアップ
        txt_data.setText(this.btn_backup_nm);
        // フッター
        txt_footer.setText(this.btn_insert_nm);

        // 紹介者入力画面表示
        if (useIntroduction && (member == null || member.getCd() == null || member.getCd().equals(""))
                && !fromTopActivity) {
            // The introducer dialog opens only for a member without a code, when the screen was
            // not reached through fromTopActivity, and only while introduceMode is INIT or AFTER.
            // Registration sets it to 2, and withdrawal resets it to 1.
            if (introduceMode == INTRODUCE_MODE_INIT || introduceMode == INTRODUCE_MODE_AFTER) {
                // The introducer dialog receives this activity's progress dialog and a reference
                // to itself before show, and it cannot be cancelled from outside.
                introduceDialog = new IntroduceDialogFragment();
                ((IntroduceDialogFragment)introduceDialog).context = MemberActivity.this;
                ((IntroduceDialogFragment)introduceDialog).item = this.item;
                ((IntroduceDialogFragment)introduceDialog).member_introduction = this.member_introduction;
                ((IntroduceDialogFragment)introduceDialog).introduceMode = introduceMode;
                ((IntroduceDialogFragment)introduceDialog).progressDialog = this.progressDialog;
                ((IntroduceDialogFragment)introduceDialog).introduceDialog = this.introduceDialog;
                introduceDialog.show(getSupportFragmentManager(), "introduce next");
                introduceDialog.setCancelable(false);
            }
        }
    }

    // 背景の色設定の透過処理などを行う -------------------------------------
    private String getTransBgColor() {
        // Turns "#RRGGBB" into "#77RRGGBB", adding an alpha byte of 0x77 (119 of 255) in front, so
        // "#FFFFFF" becomes "#77FFFFFF". A colour without "#" comes back with only a "#" prefix
        // and no alpha.
        String bgColor = "#" + item.getBg_color().replace("#", "77");
        return bgColor;
    }

    // 背景色とボーダーの色を反映させる -------------------------------------
    private void setShapeBackColor(int gradationType, View v, boolean btnFlag, int radius) {

        // Selected controls use the title background colour, and unselected ones the translucent
        // item background, drawn through the same gradation call.
        String bgColor = getTransBgColor();
        //背景色設定
        if (btnFlag) {
            bgColor = item.getTitle_bg_color();
        }
        //ボタン形状に
        filemanager.setGradation(gradationType,v,radius,bgColor,getResources().getInteger(R.integer.btn_gradation_area),getResources().getInteger(R.integer.btn_gradation_value));
    }

    // 文字色の透過処理などを行う -------------------------------------
    private String getTransColor() {
        // Same alpha rule as getTransBgColor, applied to the item text colour.
        String color = "#" + item.getColor().replace("#", "77");
        return color;
    }

    // テキストの色を反映させる -------------------------------------
    private void setColor(TextView textView, boolean btnFlag) {

        // Selected text uses the full item colour, and unselected text the translucent one.
        String color = getTransColor();

        if (btnFlag) {
            color = item.getColor();
        }

        textView.setTextColor(Color.parseColor(color));
    }

//  ---------------------Google---------------
    /**
     * App Indexing API用のアクション
     */
    public Action getIndexApiAction() {
        // Describes a completed view of the member page. It is passed to the start call in onStart
        // and the end call in onStop.
        Thing object = new Thing.Builder()
                .setName("Member Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connect comes before start, and end comes before disconnect, so the indexing calls
        // always have a connected client.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
// ----------------------------------------------------------------------


    // ハンドラ処理 ------------------------------------------
    private Handler handler = new Handler() {
        //プロセス実行終了処理
        @Override
        public void handleMessage(Message msg) {
            // Created while the activity is constructed, so it runs on the main thread and may
            // touch views. A message arrives each time run() finishes its request part. A missing
            // result key means no request was prepared, as on onCreate's image-only thread, and is
            // ignored.
            int code = 0;
            String msgInfo = null;
            String msgTitle = null;

            if (xmlTag.get("result") == null) {
                return;
            }

            // result
            // -1：エラー（新規登録時は重複）
            // 1：新規登録・バックアップ・復元・問い合わせ成功
            // 2：更新成功
            // 3：退会成功
            if(!xmlTag.get("result").equals("")) {
                // The result codes are listed just above. Any code with no case still dismisses
                // the progress dialog below.
                code = Integer.parseInt(xmlTag.get("result"));

                switch (code) {
                    // Duplicate registration, failed restore and failed inquiry each get their own
                    // message. A -1 in update or backup shows no dialog, because msgTitle stays
                    // null.
                    case -1:
                        if (mode == INSERT) {
                            msgTitle = MemberActivity.this.getString(R.string.chk_member_result);
                            msgInfo = MemberActivity.this.getString(R.string.chk_member_result_dupli);
                        }
                        if (mode == RESTORE) {
                            msgTitle = MemberActivity.this.getString(R.string.chk_member_result);
                            msgInfo = MemberActivity.this.getString(R.string.chk_member_result_restore_err);
                        }
                        if (mode == QUESTION) {
                            msgTitle = MemberActivity.this.getString(R.string.chk_member_result);
                            msgInfo = MemberActivity.this.getString(R.string.chk_member_result_question_err);
                        }
                        break;

                    case 1:
                        // tmpMode keeps the mode the request was sent in, because the blocks below
                        // reassign mode. They are ordered so no block triggers a later one: INSERT
                        // leads to UPDATA, BACKUP leads to INSERT after the INSERT test has
                        // already run, and RESTORE leads to UPDATA.
                        int tmpMode = mode;
                        if(mode == INSERT) {

                            mmrno = String.format("MMRNO%s",xmlTag.get("cd"));

                            msgTitle = MemberActivity.this.getString(R.string.chk_member_result);
                            msgInfo = MemberActivity.this.getString(R.string.chk_member_result_insert);

                            // File c is replaced with the new key: the typed key, or in no-mail
                            // mode the server's member_id.
                            if (filemanager.fileExists(getString(R.string.c))) {
                                filemanager.fileDelete(getString(R.string.c));
                            }

                            if (!isNoMailMode) {
                                filemanager.setStringToText(getMapData(postData, "c"), getString(R.string.c));
                            } else {
                                filemanager.setStringToText(xmlTag.get("member_id"), MemberActivity.this.getString(R.string.c));
                            }

                            member.setCd(xmlTag.get("cd"));
                            if (!isNoMailMode) {
                                member.setId(getMapData(postData, "c"));
                            } else {
                                member.setId(xmlTag.get("member_id"));
                            }

                            // Values come from the request just sent. getMapData yields null for
                            // fields not sent, so a cleared birthday is stored as null.
                            member.setName(getMapData(postData, "d"));
                            member.setBirthday(getMapData(postData, "e"));
                            member.setGender(getMapData(postData, "f"));
                            member.setPoint("0");
                            member.setIntroduction_cd(xmlTag.get("introduction_cd"));
                            if (use_address == POP) {
                                member.setAddress(getMapData(postData, "l"));
                            }
                            if (use_tel == POP) {
                                member.setTel(getMapData(postData, "m"));
                            }
                            // In no-mail mode h and i were sent empty, so the stored delivery
                            // options are empty strings.
                            member_option.setIs_special(getMapData(postData, "h"));
                            member_option.setIs_info(getMapData(postData, "i"));
                            // The member type is created on first use and filled only when the
                            // response names a non-empty sub_cd.
                            if (xmlTag.get("sub_cd") != null && !xmlTag.get("sub_cd").equals("")) {
                                if (TopActivity.member_type == null) {
                                    TopActivity.member_type = new MemberType();
                                }
                                TopActivity.member_type.setUpd_date(xmlTag.get("upd_date"));
                                TopActivity.member_type.setSub_cd(xmlTag.get("sub_cd"));
                                TopActivity.member_type.setType_name(xmlTag.get("type_name"));
                                TopActivity.member_type.setThreshold(xmlTag.get("threshold"));
                                TopActivity.member_type.setMember_img_url(xmlTag.get("member_img_url"));

                            }
                            // The chosen segment rows become TopActivity's member segments.
                            updateParseSegment();

                            // The device is now a member, so both tabs, the labels and the key
                            // display switch to member wording, and the card and withdrawal
                            // buttons appear.
                            mode = UPDATA;
                            head_insert_str = MemberActivity.this.getString(R.string.member_header_update);
                            btn_insert_nm = MemberActivity.this.getString(R.string.btn_update);
                            insert_mode = UPDATA;
                            head_data_str = MemberActivity.this.getString(R.string.member_header_backup);
                            btn_backup_nm = MemberActivity.this.getString(R.string.btn_backup);
                            data_mode = BACKUP;
                            txt_header.setText(head_insert_str);
                            txt_insert.setText(btn_insert_nm);
                            txt_data.setText(btn_backup_nm);
                            txt_footer.setText(btn_insert_nm);
                            edt_member_key.setVisibility(View.GONE);
                            txt_member_key_update.setVisibility(View.VISIBLE);
                            if (!isNoMailMode) {
                                txt_member_key_update.setText(getMapData(postData, "c"));
                            } else {
                                txt_member_key_update.setText(xmlTag.get("member_id"));
                            }
                            txt_member_cd.setText(getString(R.string.member_cd) + "." + xmlTag.get("cd"));
                            txt_member_cd.setVisibility(View.VISIBLE);

                            btn_card.setVisibility(View.VISIBLE);
                            btn_withdrawal.setVisibility(View.VISIBLE);

                            // The registration also sends an analytics event under this item's
                            // screen name.
                            endFlg = true;
                            EasyTracker.getInstance(MemberActivity.this).send(MapBuilder
                                    .createEvent(getString(R.string.screen_member) +item.getName(),
                                            getString(R.string.action_regist_member),
                                            null,
                                            null)
                                    .build()
                            );

                            if(xmlTag.get("point") != null && !xmlTag.get("point").equals("")) {
                                member.setPoint(xmlTag.get("point"));
                            } else {
                                member.setPoint("0");
                            }

                            // The introducer offer is used up. It is saved as the mode and an
                            // empty code, such as "2@", which the footer reads as no code.
                            introduceMode = INTRODUCE_MODE_USED;
                            introduceCode = "";
                            filemanager.setStringToText(introduceMode + "@" + introduceCode, getString(R.string.introduce_data));

                            // The flag file and TopActivity are updated last, after the member
                            // holds every new value.
                            memberInfoExists = MEMBER_INFO_EXISTS;
                            filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
                            TopActivity.member = member;
                            TopActivity.member_option = member_option;
                            TopActivity.saveCurrentMembers();
                        }
                        // A finished backup turns the device back into a visitor: the form resets
                        // to registration, the member is emptied, and file c is deleted. The popup
                        // then shows the key and check_key needed to restore later, and no info
                        // dialog follows because msgTitle stays null.
                        if(mode == BACKUP) {
                            mode = INSERT;
                            head_insert_str = MemberActivity.this.getString(R.string.member_header_insert);
                            btn_insert_nm = MemberActivity.this.getString(R.string.btn_insert);
                            insert_mode = INSERT;
                            head_data_str = MemberActivity.this.getString(R.string.member_header_restore);
                            btn_backup_nm = MemberActivity.this.getString(R.string.btn_restore);
                            data_mode = RESTORE;
                            txt_header.setText(head_insert_str);
                            txt_insert.setText(btn_insert_nm);
                            txt_data.setText(btn_backup_nm);
                            txt_footer.setText(btn_insert_nm);
                            edt_member_key.setVisibility(View.VISIBLE);
                            edt_member_key.setText("");
                            txt_member_key_update.setVisibility(View.GONE);
                            txt_member_key_update.setText("");
                            txt_member_cd.setVisibility(View.INVISIBLE);

                            // Keeps the member code before the member is cleared below, because
                            // the no-mail popup shows it.
                            String tmp = "";
                            if (member != null && member.getCd() != null) {
                                tmp = member.getCd();
                            }

                            // バックアップ処理したら、会員UPDATAから管理コード入力に戻る
                            if(isNoMailMode) {
                                findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
                            }
                            setShapeBackColor(5, btn_insert, true, getResources().getInteger(R.integer.radius));
                            setColor(txt_insert, true);

                            setShapeBackColor(6, btn_data, false, getResources().getInteger(R.integer.radius));
                            setColor(txt_data, false);

                            // ニックネーム
                            if (use_nickname == 1) {
                                edt_member_nickname.setText("");
                            }
                            // 誕生日
                            if (use_birthday == 1) {
                                txt_member_birthday_input.setText(getText(R.string.btn_unknown));
                                isClearBirthday = true;
                            }
                            // 性別
                            if (use_gender == 1) {
                                gender = UNKNOWN;
                                setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
                                setColor(txt_man, false);

                                setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
                                setColor(txt_woman, false);

                                setShapeBackColor(6, btn_unknown, true, getResources().getInteger(R.integer.radius));
                                setColor(txt_unknown, true);
                            }
                            // 住所
                            if (use_address == POP) {
                                edt_member_address.setText("");
                            }

                            // 電話番号
                            if (use_tel == POP) {
                                edt_member_tel.setText("");
                            }

                            if (type == POP) {
                                chk_mail_special.setChecked(true);
                                chk_mail_info.setChecked(true);
                            }
                            // POP equals INSERT, so this shows the registration rows.
                            setDisplayView(POP);

                            // Unlike a withdrawal, a backup leaves address and telephone in the
                            // member object.
                            member.setCd(null);
                            member.setBirthday(null);
                            member.setGender(null);
                            member.setId(null);
                            member.setName(null);
                            member.setPoint(null);
                            member.setUse_coupon(null);
                            member.setIntroduction_cd(null);
                            // メール配信情報
                            member_option.setIs_special(null);
                            member_option.setIs_info(null);
                            // セグメント
                            MemberParseSegment wmember_parse_segment = new MemberParseSegment();
                            // An empty segment list replaces the member's segments in TopActivity.
                            wmember_parse_segment.setSegment_list(new ArrayList<MemberParseSegmentList>());
                            TopActivity.member_parse_segment = wmember_parse_segment;

                            filemanager.fileDelete(getString(R.string.c));
                            btn_card.setVisibility(View.GONE);
                            btn_withdrawal.setVisibility(View.GONE);

                            // セグメント情報
                            if(textSegmentList != null) {
                                // Every segment row is blanked and set to tag "-1", matching the
                                // emptied member.
                                for(int i = 0; i < textSegmentList.length; i++) {
                                    if(textSegmentList[i] != null) {
                                        textSegmentList[i].setText("");
                                        textSegmentList[i].setTag("-1");
                                    }
                                }
                            }

                            // 管理コード・復元キーのポップアップ表示
                            TextView txt_member_popup_description = (TextView) findViewById(R.id.txt_member_popup_description);
                            // The popup text names the member code in no-mail mode and the restore
                            // key otherwise.
                            if (!isNoMailMode) {
                                msgInfo = getString(R.string.member_popup_backup);
                            } else {
                                msgInfo = getString(R.string.member_popup_backup_nouse_mail1) + getString(R.string.member_cd) + getString(R.string.member_popup_backup_nouse_mail2);
                            }
                            txt_member_popup_description.setText(msgInfo);

                            Animation ani = AnimationUtils.loadAnimation(MemberActivity.this, R.anim.fade_in);
                            // アニメーション終了時にcallbackを受け取る
                            ani.setAnimationListener(MemberActivity.this);
                            // アニメーション開始
                            linear_member_popup.setAnimation(ani);

                            // The popup fades in over the form. Only its close button, through
                            // dialogCheckEnd, hides it again.
                            linear_member_popup.setVisibility(View.VISIBLE);
                            if (!isNoMailMode) {
                                txt_member_popup_key.setText(postData.get("c"));
                            } else {
                                txt_member_popup_key.setText(tmp);
                            }
                            // check_key from the backup response is the value a later restore must
                            // enter.
                            txt_member_popup_restore_key.setText(xmlTag.get("check_key"));
                            msgInfo = null;

                            // The flag file now records that no member exists on this device.
                            memberInfoExists = MEMBER_INFO_NOT_EXISTS;
                            filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
                            TopActivity.member = member;
                            TopActivity.member_option = member_option;
                            TopActivity.saveCurrentMembers();
                        }
                        // A successful restore loads the server's profile into the member and the
                        // form, then switches the screen to member mode.
                        if(mode == RESTORE) {
                            msgTitle = MemberActivity.this.getString(R.string.chk_member_result);	//title
                            msgInfo = MemberActivity.this.getString(R.string.chk_member_result_restore);	//msg

                            if (filemanager.fileExists(getString(R.string.c))) {
                                filemanager.fileDelete(getString(R.string.c));
                            }
                            // File c holds the restored id.
                            filemanager.setStringToText(xmlTag.get("id"), MemberActivity.this.getString(R.string.c));

                            member.setCd(xmlTag.get("cd"));
                            member.setId(xmlTag.get("id"));
                            member.setName(xmlTag.get("name"));
                            member.setBirthday(xmlTag.get("birthday"));
                            member.setGender(xmlTag.get("gender"));
                            if(xmlTag.get("point") != null && !xmlTag.get("point").equals("")) {
                                member.setPoint(xmlTag.get("point"));
                            } else {
                                member.setPoint("0");
                            }
                            member.setIntroduction_cd(xmlTag.get("introduction_cd"));
                            member.setAddress(xmlTag.get("address"));
                            member.setTel(xmlTag.get("tel"));
                            member_option.setIs_special(xmlTag.get("is_special"));
                            member_option.setIs_info(xmlTag.get("is_info"));
                            if (xmlTag.get("sub_cd") != null && !xmlTag.get("sub_cd").equals("")) {
                                if (TopActivity.member_type == null) {
                                    TopActivity.member_type = new MemberType();
                                }
                                TopActivity.member_type.setUpd_date(xmlTag.get("upd_date"));
                                TopActivity.member_type.setSub_cd(xmlTag.get("sub_cd"));
                                TopActivity.member_type.setType_name(xmlTag.get("type_name"));
                                TopActivity.member_type.setThreshold(xmlTag.get("threshold"));
                                TopActivity.member_type.setMember_img_url(xmlTag.get("member_img_url"));
                            }

                            // Both tabs switch to member wording, like after a registration.
                            mode = UPDATA;

                            head_insert_str = MemberActivity.this.getString(R.string.member_header_update);
                            btn_insert_nm = MemberActivity.this.getString(R.string.btn_update);
                            insert_mode = UPDATA;
                            head_data_str = MemberActivity.this.getString(R.string.member_header_backup);
                            btn_backup_nm = MemberActivity.this.getString(R.string.btn_backup);
                            data_mode = BACKUP;
                            txt_header.setText(head_insert_str);
                            txt_insert.setText(btn_insert_nm);
                            txt_data.setText(btn_backup_nm);
                            txt_footer.setText(btn_insert_nm);
                            edt_member_key.setVisibility(View.GONE);
                            txt_member_key_update.setVisibility(View.VISIBLE);
                            txt_member_key_update.setText(xmlTag.get("id"));
                            txt_member_cd.setText(getString(R.string.member_cd) + "." + xmlTag.get("cd"));
                            txt_member_cd.setVisibility(View.VISIBLE);

                            setShapeBackColor(5, btn_insert, true, getResources().getInteger(R.integer.radius));
                            setColor(txt_insert, true);

                            setShapeBackColor(6, btn_data, false, getResources().getInteger(R.integer.radius));
                            setColor(txt_data, false);
                            // The restore key field is emptied once it has been used.
                            edt_member_restore.setText("");

                            // ニックネーム
                            if (use_nickname == 1) {
                                edt_member_nickname.setText(xmlTag.get("name"));
                            }
                            // 誕生日
                            if (use_birthday == 1) {
                                // The restored birthday is shown in 年月日 form when it has dashes,
                                // and as unknown otherwise, which also clears isClearBirthday or
                                // sets it.
                                String tmp = xmlTag.get("birthday");
                                if(tmp != null && !tmp.equals("") && tmp.contains("-")) {
                                    String tmp2[] = xmlTag.get("birthday").split("-");
                                    if(tmp2.length ==3) {
                                        tmp = tmp2[0] + "年" + tmp2[1] + "月" + tmp2[2] + "日";
                                    }
                                    txt_member_birthday_input.setText(tmp);
                                    isClearBirthday = false;
                                } else {
                                    txt_member_birthday_input.setText(getText(R.string.btn_unknown));
                                    isClearBirthday = true;
                                }
                            }
                            // 性別
                            if (use_gender == 1) {
                                // The gender tag must be numeric for parseInt. Codes other than
                                // MAN and WOMAN are drawn as UNKNOWN.
                                gender = Integer.parseInt(xmlTag.get("gender"));
                                switch (gender) {
                                    case MAN:
                                        setShapeBackColor(5, btn_man, true, getResources().getInteger(R.integer.radius));
                                        setColor(txt_man, true);

                                        setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
                                        setColor(txt_woman, false);

                                        setShapeBackColor(6, btn_unknown, false, getResources().getInteger(R.integer.radius));
                                        setColor(txt_unknown, false);
                                        break;

                                    case WOMAN:
                                        setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
                                        setColor(txt_man, false);

                                        setShapeBackColor(0, btn_woman, true, getResources().getInteger(R.integer.radius));
                                        setColor(txt_woman, true);

                                        setShapeBackColor(6, btn_unknown, false, getResources().getInteger(R.integer.radius));
                                        setColor(txt_unknown, false);
                                        break;

                                    default:
                                        setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
                                        setColor(txt_man, false);

                                        setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
                                        setColor(txt_woman, false);

                                        setShapeBackColor(6, btn_unknown, true, getResources().getInteger(R.integer.radius));
                                        setColor(txt_unknown, true);
                                        break;
                                }
                            }
                            // 住所
                            if (use_address == POP) {
                                edt_member_address.setText(xmlTag.get("address"));
                            }

                            // 電話番号
                            if (use_tel == POP) {
                                edt_member_tel.setText(xmlTag.get("tel"));
                            }

                            if (type == POP) {
                                chk_mail_special.setChecked(false);
                                // Each box is checked only when its response value is exactly "1".
                                if(xmlTag.get("is_special").equals("1")) {
                                    chk_mail_special.setChecked(true);
                                }

                                chk_mail_info.setChecked(false);
                                if(xmlTag.get("is_info").equals("1")) {
                                    chk_mail_info.setChecked(true);
                                }
                            }

                            // セグメント情報 (an item without segments has no rows to fill)
                            List<ParseSection> sectionList = item.getParse_segments() != null ? item.getParse_segments().getSegment_section() : new ArrayList<ParseSection>();
                            // The innermost break stops at the first matching member key, but a
                            // later segment of the same section may match too and overwrite the
                            // row, so the last matching segment wins.
                            for (int i = 0; i < sectionList.size(); i++) {
                                if (sectionList.get(i) != null && sectionList.get(i).getCd() != null) {
                                    List<ParseSegmentList> parseSegmentList = sectionList.get(i).getSegment_list();
                                    for(int j = 0;j < parseSegmentList.size(); j++) {
                                        if (TopActivity.member_parse_segment != null && TopActivity.member_parse_segment.getParse_segment() != null) {
                                            List<MemberParseSegmentList> memberParseSegmentList = TopActivity.member_parse_segment.getParse_segment();
                                            for(int l = 0;l < memberParseSegmentList.size(); l++) {
                                                if(parseSegmentList.get(j).getSegment_key().equals(memberParseSegmentList.get(l).getSegment_key())) {
                                                    TextView txt = textSegmentList[i];
                                                    txt.setText(parseSegmentList.get(j).getSegment_name());
                                                    txt.setTag(String.valueOf(j));
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if(member != null && member.getCd() != null) {
                                mmrno = String.format("MMRNO%s",member.getCd());
                            }

                            // The card and withdrawal buttons appear, and the member rows are
                            // shown.
                            btn_card.setVisibility(View.VISIBLE);
                            btn_withdrawal.setVisibility(View.VISIBLE);
                            setDisplayView(UPDATA);
                            memberInfoExists = MEMBER_INFO_EXISTS;
                            filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
                            TopActivity.member = member;
                            TopActivity.member_option = member_option;
                            TopActivity.saveCurrentMembers();
                        }

                        // A successful inquiry returns to the data tab's mode.
                        if(mode == QUESTION) {
                            msgTitle = MemberActivity.this.getString(R.string.chk_member_result);
                            msgInfo = MemberActivity.this.getString(R.string.chk_member_result_question);
                            mode = data_mode;
                        }

                        // メール無しの場合、管理コードを表示
                        if(isNoMailMode) {
                            // After any success in no-mail mode, the key row is hidden and the
                            // code label shows the member cd. After a backup the cd is already
                            // null, so the next block hides the label again.
                            findViewById(R.id.linear_member_key).setVisibility(View.GONE);

                            TextView txt_member_cd2 = (TextView) findViewById(R.id.txt_member_cd2);
                            txt_member_cd2.setText(getString(R.string.member_cd) + "." + member.getCd());
                            txt_member_cd2.setVisibility(View.VISIBLE);
                        }

                        // バックアップ処理したら、会員UPDATAから管理コード入力に戻る
                        if(isNoMailMode && tmpMode == BACKUP) {
                            findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        // An update is applied locally only when the response returns a non-empty
                        // cd. Otherwise the screen keeps its old values and shows no dialog.
                        if(xmlTag.get("cd") != null && !xmlTag.get("cd").equals("")) {
                            if(member != null && member.getCd() != null) {
                                mmrno = String.format("MMRNO%s",member.getCd());
                            }

                            msgTitle = MemberActivity.this.getString(R.string.chk_member_result);	//title
                            msgInfo = MemberActivity.this.getString(R.string.chk_member_result_update);	//msg
                            // The member is refilled from the request just sent, the same way a
                            // registration does it.
                            member.setName(getMapData(postData, "d"));
                            member.setBirthday(getMapData(postData, "e"));
                            member.setGender(getMapData(postData, "f"));
                            if (use_address == POP) {
                                member.setAddress(getMapData(postData, "l"));
                            }
                            if (use_tel == POP) {
                                member.setTel(getMapData(postData, "m"));
                            }
                            member_option.setIs_special(getMapData(postData, "h"));
                            member_option.setIs_info(getMapData(postData, "i"));
                            updateParseSegment();

                            memberInfoExists = MEMBER_INFO_EXISTS;
                            filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));

                            TopActivity.member = member;
                            TopActivity.member_option = member_option;
                            TopActivity.saveCurrentMembers();
                        }
                        endFlg = true;
                        break;

                    case 3:
                        // 紹介者情報を初期化
                        introduceMode = INTRODUCE_MODE_AFTER;
                        // The introducer state goes back to the after-withdrawal mode with an
                        // empty code, so setView may offer the introducer dialog again.
                        introduceCode = "";
                        filemanager.setStringToText(introduceMode + "@" + introduceCode, getString(R.string.introduce_data));

                        msgTitle = MemberActivity.this.getString(R.string.chk_member_result);	//title
                        msgInfo = MemberActivity.this.getString(R.string.chk_member_result_withdrawal);	//msg
                        // The form returns to visitor registration, as after a backup.
                        mode = INSERT;
                        head_insert_str = MemberActivity.this.getString(R.string.member_header_insert);
                        btn_insert_nm = MemberActivity.this.getString(R.string.btn_insert);
                        insert_mode = INSERT;
                        head_data_str = MemberActivity.this.getString(R.string.member_header_restore);
                        btn_backup_nm = MemberActivity.this.getString(R.string.btn_restore);
                        data_mode = RESTORE;
                        txt_header.setText(head_insert_str);
                        txt_insert.setText(btn_insert_nm);
                        txt_data.setText(btn_backup_nm);
                        txt_footer.setText(btn_insert_nm);
                        edt_member_key.setVisibility(View.VISIBLE);
                        edt_member_key.setText("");
                        txt_member_key_update.setVisibility(View.GONE);
                        txt_member_key_update.setText("");
                        txt_member_cd.setVisibility(View.INVISIBLE);

                        setShapeBackColor(5, btn_insert, true, getResources().getInteger(R.integer.radius));
                        setColor(txt_insert, true);

                        setShapeBackColor(6, btn_data, false, getResources().getInteger(R.integer.radius));
                        setColor(txt_data, false);

                        // ニックネーム
                        if (use_nickname == 1) {
                            edt_member_nickname.setText("");
                        }
                        // 誕生日
                        if (use_birthday == 1) {
                            txt_member_birthday_input.setText(getText(R.string.btn_unknown));
                            isClearBirthday = true;
                        }
                        // 性別
                        if (use_gender == 1) {
                            gender = UNKNOWN;
                            setShapeBackColor(5, btn_man, false, getResources().getInteger(R.integer.radius));
                            setColor(txt_man, false);

                            setShapeBackColor(0, btn_woman, false, getResources().getInteger(R.integer.radius));
                            setColor(txt_woman, false);

                            setShapeBackColor(6, btn_unknown, true, getResources().getInteger(R.integer.radius));
                            setColor(txt_unknown, true);
                        }
                        // 住所
                        if (use_address == POP) {
                            edt_member_address.setText("");
                        }

                        // 電話番号
                        if (use_tel == POP) {
                            edt_member_tel.setText("");
                        }

                        if (type == POP) {
                            chk_mail_special.setChecked(true);
                            chk_mail_info.setChecked(true);
                        }
                        setDisplayView(POP);

                        member.setCd(null);
                        member.setBirthday(null);
                        member.setGender(null);
                        member.setId(null);
                        member.setName(null);
                        member.setPoint(null);
                        member.setUse_coupon(null);
                        member.setIntroduction_cd(null);
                        // Withdrawal also clears address and telephone, then empties the delivery
                        // options and segments.
                        member.setAddress(null);
                        member.setTel(null);
                        // メール配信情報
                        member_option.setIs_special(null);
                        member_option.setIs_info(null);
                        // セグメント
                        MemberParseSegment wmember_parse_segment = new MemberParseSegment();
                        wmember_parse_segment.setSegment_list(new ArrayList<MemberParseSegmentList>());
                        TopActivity.member_parse_segment = wmember_parse_segment;

                        filemanager.fileDelete(getString(R.string.c));
                        btn_card.setVisibility(View.GONE);
                        btn_withdrawal.setVisibility(View.GONE);

                        // セグメント情報
                        if(textSegmentList != null) {
                            for(int i = 0;i < textSegmentList.length; i++) {
                                if(textSegmentList[i] != null) {
                                    textSegmentList[i].setText("");
                                    textSegmentList[i].setTag("-1");
                                }
                            }
                        }

                        // The withdrawal sends an analytics delete event under this item's screen
                        // name.
                        EasyTracker.getInstance(MemberActivity.this).send(MapBuilder
                                .createEvent(getString(R.string.screen_member) +item.getName(),
                                        getString(R.string.action_delete_member),
                                        null,
                                        null)
                                .build()
                        );
                        // The flag file and TopActivity record that no member remains.
                        memberInfoExists = MEMBER_INFO_NOT_EXISTS;
                        filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
                        TopActivity.member = member;
                        TopActivity.member_option = member_option;
                        TopActivity.saveCurrentMembers();
                        break;
                }

                // 処理中ダイアログ破棄
                if (progressDialog.isShowing()) {
                    // The progress dialog is dismissed before any result dialog appears.
                    progressDialog.dismiss();
                }

                if (msgTitle != null) {
                    // The info dialog finishes the activity when it carries the withdrawal
                    // message.
                    dialogInfoMation(msgTitle, msgInfo);
                }
            } else {
                // 処理中ダイアログ破棄
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // An empty result means the request did not complete, whether the device was
                // offline or the response had no result.
                Toast.makeText(getApplicationContext(), MemberActivity.this.getString(R.string.http_send_err), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /*******************************************************************************
     * アニメーション開始時にcallbackを受け取る
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /*******************************************************************************
     * アニメーション繰り返し時にcallbackを受け取る
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /*******************************************************************************
     * アニメーション終了時にcallbackを受け取る
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    /**
     * 会員登録・復元及び更新時用のサブスレッド処理
     */
    @Override
    public void run() {
        // Shared by onCreate's image-only start and dialogCheck's request start. When offline, it
        // signals the handler with xmlTag unchanged, which shows the send-error toast for a
        // prepared request, and skips the image download.
        if(!filemanager.isConnect()) {
            handler.sendEmptyMessage(0);
            return;
        }

        // URLとPOSTデータが設定されていなければスルー
        if(url != null && postData != null && postData.size() > 0 && xmlTag != null && xmlTag.size() > 0) {
            // HTTP処理を行う
            xmlTag = new SendServer(url, postData).setMember(xmlTag);
        }

        // The handler is signalled before the image download, so the form updates without waiting
        // for the image. The request is sent only when url, postData and xmlTag are all set and
        // non-empty.
        handler.sendEmptyMessage(0);

        // Every run, including a request run, refreshes the member-type image when its file name,
        // URL and date are known.
        if(fileNm != null && member_type != null && member_type.getMember_img_url() != null && member_type.getUpd_date() != null) {
            httpFlg = ui.getImage(String.valueOf(img_exist), fileNm, member_type.getMember_img_url(), member_type.getUpd_date(), img_exist);
        }
    }// end run

    // 情報ダイアログ ------------------------
    private void dialogInfoMation(String title, String msg1) {
        // Not cancelable, so OK is the only way out. OK finishes the activity only when the
        // message text equals the withdrawal result, so a withdrawal closes the screen.
        new AlertDialog.Builder(MemberActivity.this)
                .setTitle(title)
                .setMessage(msg1)
                .setCancelable(false)
                .setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(msg1.equals(MemberActivity.this.getString(R.string.chk_member_result_withdrawal))) {
                            MemberActivity.this.finish();
                        }
                    }
                })
                .show();
    }

    // 入力チェックダイアログ ------------------------
    private void dialogCheck(String title, String msg1) {

        // Yes shows a fresh progress dialog and then starts the worker, and the handler dismisses
        // the dialog. No does nothing.
        new AlertDialog.Builder(MemberActivity.this)
                .setTitle(title)
                .setMessage(msg1)
                .setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The button callback already runs on the UI thread, so runOnUiThread runs
                        // this block immediately, before the thread starts.
                        MemberActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 処理中ダイアログ破棄
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // 処理中ダイアログ初期化
                                progressDialog.setMessage("Now Loading");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }
                        });
                        new Thread(MemberActivity.this).start();
                    }
                })
                .setNegativeButton(getText(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();

    }

    // 最終確認ダイアログ ------------------------
    private void dialogCheckEnd(String title, String msg1, final int pattern) {
        // With pattern POP, Yes fades out and hides the popup, clears its two texts, and finishes
        // the activity 1.5 seconds later. With pattern DIS, Yes finishes at once. No keeps
        // everything.
        new AlertDialog.Builder(MemberActivity.this)
                .setTitle(title)
                .setMessage(msg1)
                .setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (pattern == POP) {
                            Animation ani = AnimationUtils.loadAnimation(MemberActivity.this, R.anim.fade_out);
                            // アニメーション終了時にcallbackを受け取る
                            ani.setAnimationListener(MemberActivity.this);
                            // アニメーション開始
                            linear_member_popup.setAnimation(ani);
                            // ポップアップを非表示
                            linear_member_popup.setVisibility(View.GONE);
                            // ポップアップの内容を初期化
                            txt_member_popup_key.setText("");
                            txt_member_popup_restore_key.setText("");

                            // pattern is 1 inside this block, so the delayed finish always follows
                            // the fade.
                            if (pattern == 1) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        MemberActivity.this.finish();
                                    }
                                }, 1500);
                            }
                        }

                        if (pattern == DIS) {
                            MemberActivity.this.finish();
                        }
                    }
                })
                .setNegativeButton(getText(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    // ログインエラーダイアログ ------------------------
    private void dialogWarning(String msg1) {
        // Shows the collected validation messages; OK only closes it.
        new AlertDialog.Builder(MemberActivity.this)
                .setMessage(msg1)
                .setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    //日付選択ダイアログ
    private void dialogBirthday()
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Today becomes the upper limit for the pick, and isClose reopens the picker to one event.
        y = year;
        m = month + 1;
        d = day;
        isClose = false;
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Once Clear, Cancel or a first date event sets isClose, later onDateSet calls do
                // nothing until dialogBirthday runs again.
                if (!MemberActivity.this.isClose) {
                    // True for any date after the stored one. For example, on the same year and
                    // month, picking the next day makes d < dayOfMonth, so the future-date alert
                    // shows and the birthday is kept.
                    if (!(y < year || (y == year && m < monthOfYear + 1) || (y == year && m == monthOfYear + 1 && d < dayOfMonth))) {
                        y = year;
                        m = monthOfYear + 1;
                        d = dayOfMonth;

                        // An accepted date is shown as year, month and day followed by 年, 月 and 日,
                        // and counts as set.
                        txt_member_birthday_input.setText(y + "年" + m + "月" + d + "日");
                        isClearBirthday = false;
                        isClose = true;
                    } else {
                        // 未来日は選択不可
                        isClose = true;
                        new AlertDialog.Builder(MemberActivity.this)
                                .setTitle(MemberActivity.this.getText(R.string.chk_member_future_title))
                                .setMessage(MemberActivity.this.getText(R.string.chk_member_future_message))
                                .setPositiveButton(MemberActivity.this.getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                })
                                .show();
                    }
                }
            }
        }, year, month, day);

        // The neutral button clears the birthday back to unknown, so the footer stops sending it.
        datePicker.setButton(DialogInterface.BUTTON_NEUTRAL, this.getText(R.string.btn_unknown),
                new DialogInterface.OnClickListener() {
                    // クリア押下時
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txt_member_birthday_input.setText(MemberActivity.this.getText(R.string.btn_unknown));
                        isClearBirthday = true;
                        isClose = true;
                    }
                }
        );

        // The negative button only ends the dialog's single event.
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, this.getText(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    // キャンセル押下時
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the birthday as it was.
                        isClose = true;
                    }
                }
        );

        // Spinners are forced from API 11 upward. Older levels keep the default picker.
        if(Build.VERSION.SDK_INT >= VERSION_CODES_HONEYCOMB) {
            setSpinner(datePicker);
        }

        datePicker.show();
    }


    // DatePickerDialogの表示処理(スピナー) ------------------------
    @TargetApi(VERSION_CODES_HONEYCOMB)
    private void setSpinner(DatePickerDialog datePicker) {
        if(Build.VERSION.SDK_INT >= VERSION_CODES_HONEYCOMB) {
            // The calendar view is hidden and the spinners shown, so the date is picked with
            // wheels.
            DatePicker dp = datePicker.getDatePicker();
            dp.setCalendarViewShown(false);
            dp.setSpinnersShown(true);
        }
    }

    // 表示切替処理 ------------------------
    private void setDisplayView(int mode) {

        // The parameter shadows the mode field. Each row is touched only when its use_* flag is 1,
        // the same test under which setView looked it up. INSERT and UPDATA show the editable
        // profile rows, BACKUP and RESTORE hide them and the segments, and values such as QUESTION
        // change nothing.
        switch (mode) {
            case INSERT:
                if (use_nickname == 1) {
                    linear_member_nickname.setVisibility(View.VISIBLE);
                }
                if (use_birthday == 1) {
                    linear_member_birthday.setVisibility(View.VISIBLE);
                }
                if (use_gender == 1) {
                    linear_member_gender.setVisibility(View.VISIBLE);
                }
                if (use_address == 1) {
                    linear_member_address.setVisibility(View.VISIBLE);
                }
                if (use_tel == 1) {
                    linear_member_tel.setVisibility(View.VISIBLE);
                }
                if(type == POP) {
                    linear_member_mail_special.setVisibility(View.VISIBLE);
                }
                // A no-mail visitor sees the editable nickname, no key row and no code label.
                if(isNoMailMode) {
                    linear_member_mail_special.setVisibility(View.GONE);
                    if (use_nickname == 1) {
                        findViewById(R.id.edt_member_nickname).setVisibility(View.VISIBLE);
                        findViewById(R.id.edt_member_nickname_view).setVisibility(View.GONE);
                    }
                    findViewById(R.id.linear_member_key).setVisibility(View.GONE);
                    findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
                }
                linear_member_restore.setVisibility(View.GONE);
                // The segment container exists only when the item has segment sections.
                if (linear_member_parse_segment != null) {
                    linear_member_parse_segment.setVisibility(View.VISIBLE);
                }
                break;

            case UPDATA:
                if (use_nickname == 1) {
                    linear_member_nickname.setVisibility(View.VISIBLE);
                }
                if (use_birthday == 1) {
                    linear_member_birthday.setVisibility(View.VISIBLE);
                }
                if (use_gender == 1) {
                    linear_member_gender.setVisibility(View.VISIBLE);
                }
                if (use_address == 1) {
                    linear_member_address.setVisibility(View.VISIBLE);
                }
                if (use_tel == 1) {
                    linear_member_tel.setVisibility(View.VISIBLE);
                }
                if(type == POP) {
                    linear_member_mail_special.setVisibility(View.VISIBLE);
                }
                // A no-mail member sees the code label instead of the key row.
                if(isNoMailMode) {
                    linear_member_mail_special.setVisibility(View.GONE);
                    if (use_nickname == 1) {
                        findViewById(R.id.edt_member_nickname).setVisibility(View.VISIBLE);
                        findViewById(R.id.edt_member_nickname_view).setVisibility(View.GONE);
                    }
                    findViewById(R.id.linear_member_key).setVisibility(View.GONE);
                    findViewById(R.id.txt_member_cd2).setVisibility(View.VISIBLE);
                }

                linear_member_restore.setVisibility(View.GONE);
                if (linear_member_parse_segment != null) {
                    linear_member_parse_segment.setVisibility(View.VISIBLE);
                }
                break;

            case BACKUP:
                if (use_nickname == 1) {
                    linear_member_nickname.setVisibility(View.GONE);
                }
                if (use_birthday == 1) {
                    linear_member_birthday.setVisibility(View.GONE);
                }
                if (use_gender == 1) {
                    linear_member_gender.setVisibility(View.GONE);
                }
                if (use_address == 1) {
                    linear_member_address.setVisibility(View.GONE);
                }
                if (use_tel == 1) {
                    linear_member_tel.setVisibility(View.GONE);
                }
                if(type == POP) {
                    linear_member_mail_special.setVisibility(View.GONE);
                }
                // In BACKUP, no-mail mode shows the nickname row again, but as read-only text from
                // the member's name.
                if(isNoMailMode) {
                    linear_member_mail_special.setVisibility(View.GONE);
                    if (use_nickname == 1) {
                        linear_member_nickname.setVisibility(View.VISIBLE);
                        edt_member_nickname.setVisibility(View.GONE);
                        TextView edt_member_nickname_view = (TextView) findViewById(R.id.edt_member_nickname_view);
                        edt_member_nickname_view.setText(member.getName());
                        edt_member_nickname_view.setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.linear_member_key).setVisibility(View.GONE);
                    findViewById(R.id.txt_member_cd2).setVisibility(View.VISIBLE);
                }
                linear_member_restore.setVisibility(View.GONE);
                if (linear_member_parse_segment != null) {
                    linear_member_parse_segment.setVisibility(View.GONE);
                }
                break;

            case RESTORE:
                if (use_nickname == 1) {
                    linear_member_nickname.setVisibility(View.GONE);
                }
                if (use_birthday == 1) {
                    linear_member_birthday.setVisibility(View.GONE);
                }
                if (use_gender == 1) {
                    linear_member_gender.setVisibility(View.GONE);
                }
                if (use_address == 1) {
                    linear_member_address.setVisibility(View.GONE);
                }
                if (use_tel == 1) {
                    linear_member_tel.setVisibility(View.GONE);
                }
                if(type == POP) {
                    linear_member_mail_special.setVisibility(View.GONE);
                }
                // A no-mail restore shows the key row for the member code and hides the code
                // label.
                if(isNoMailMode) {
                    linear_member_mail_special.setVisibility(View.GONE);
                    findViewById(R.id.linear_member_key).setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
                }
                // RESTORE is the only mode that shows the restore key row.
                linear_member_restore.setVisibility(View.VISIBLE);
                if (linear_member_parse_segment != null) {
                    linear_member_parse_segment.setVisibility(View.GONE);
                }
                break;
        }
    }// end setDisplayView

    // キーが存在するかの判定及び値の取得処理 ------------------------
    private String getMapData(HashMap<String, String> map, String key) {
        // Returns the stored value, or null when the key was never put, as for fields a request
        // did not send.
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return null;
        }
    }

    // 登録キーの入力フィルタ処理（英数字と「@._-」以外は入力させないようにする）
    private class mailFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Accepts an inserted chunk only if every character is an ASCII letter, a digit, @, .,
            // _ or -. Otherwise the whole chunk is dropped, so pasting "a b" inserts nothing. A
            // deletion passes an empty source, which fails the + pattern and returns "", so the
            // deletion still happens.
            if (source.toString().matches("^[0-9a-zA-Z@._-]+$")) {
                return source;
            } else {
                return "";
            }
        }
    }

    // 復元キーの入力フィルタ処理（英数字以外は入力させないようにする）
    private class restoreFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Same rule as mailFilter, restricted to ASCII letters and digits.
            if (source.toString().matches("^[0-9a-zA-Z]+$")) {
                return source;
            } else {
                return "";
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is passed on to the default handling unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
        }
        return super.dispatchKeyEvent(event);
    }

    // セグメント選択ダイアログ ------------------------
    private void setParseSegmentDialog(int sectionIndex, String nms[]) {
        // The row's current tag sets the checked option: tag -1 checks the blank entry 0, and tag
        // 1 checks option 2. List clicks only record the pending choice. OK applies it, and Cancel
        // drops it.
        selectSectionIndex = sectionIndex;
        int tag = Integer.parseInt(this.textSegmentList[sectionIndex].getTag().toString());
        selectSegmentIndex = tag;
        new AlertDialog.Builder(this)
                //タイトル付きのアラートダイアログ
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(item.getParse_segments().getSegment_section().get(sectionIndex).getSection_name())//タイトル
                .setSingleChoiceItems(nms, tag + 1, new DialogInterface.OnClickListener() {
                    //リストを選択した時の処理
                    public void onClick(DialogInterface dialog, int which) {
                        selectSectionIndex = sectionIndex;

                        // Option 0 means none (-1), and option n means segment n-1.
                        if(which != 0) {
                            which = which - 1;
                        } else {
                            which = -1;
                        }

                        selectSegmentIndex = which;
                    }
                })
                // 決定ボタンを追加
                .setPositiveButton(this.getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setParseSegment(selectSectionIndex, selectSegmentIndex);
                    }
                })
                // キャンセルボタンを追加
                .setNegativeButton(this.getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    // セグメント選択結果の反映処理 ------------------------
    private void setParseSegment(int sectionIndex, int segmentIndex) {
        // Shows the chosen segment's name, or blank for -1. The tag is stored as an Integer, and
        // readers parse it through toString().
        String segmentName = "";
        if(segmentIndex != -1) {
            segmentName = item.getParse_segments().getSegment_section().get(sectionIndex).getSegment_list().get(segmentIndex).getSegment_name();
        }

        TextView txt = this.textSegmentList[sectionIndex];
        txt.setTag(segmentIndex);
        txt.setText(segmentName);
    }

    // 選択したセグメント情報をtopactivityに反映する -----------------------
    private void updateParseSegment() {
        // Only where setView built the segment rows.
        if (item.getParse_segments() == null) {
            return;
        }
        //セグメント情報
        List<MemberParseSegmentList> sml = new ArrayList<MemberParseSegmentList>();
        MemberParseSegment ttmember_parse_segment = new MemberParseSegment();
        for(int i = 0;i < this.textSegmentList.length; i++) {
            if(this.textSegmentList[i] != null) {
                // The tag indexes the segment list of section i, the same lookup the footer uses
                // to build POST field j.
                int tag = Integer.parseInt(this.textSegmentList[i].getTag().toString());
                if(tag != -1) {
                    MemberParseSegmentList tmpSegmentList = new MemberParseSegmentList();
                    tmpSegmentList.setSegment_key(item.getParse_segments().getSegment_section().get(i).getSegment_list().get(tag).getSegment_key());
                    sml.add(tmpSegmentList);
                }
            }
        }
        ttmember_parse_segment.setSegment_list(sml);
        TopActivity.member_parse_segment = ttmember_parse_segment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
