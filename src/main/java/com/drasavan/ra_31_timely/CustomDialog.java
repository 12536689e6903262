/*
 * Shows a non-cancelable confirmation dialog built from an Items record and, on OK, starts the
 * dialer or an email composer. The constructor parses the item type, loads either the phone number
 * or the mail address, subject and body into fields, and sets the title and button text. onClick
 * reads those fields to build the Intent: type 4 dials and type 5 mails. The dialog closes after
 * OK and after cancel.
 */
package com.drasavan.ra_31_timely;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drasavan.ra_31_timely.xmlclass.Items;

/**
 * カスタムダイアログのクラスです。
 */
public class CustomDialog extends Dialog implements android.view.View.OnClickListener{
	
    private int type;
    private String val;
    private String subject;
    private String message;
    private TextView iTitle;
    private TextView iText;
    private Button btn_ok;
    private Button btn_ng;
    
    public CustomDialog(Context context, Items dailog_items){
        super(context , R.style.Theme_CustomDialog);
        setContentView(R.layout.custom_dialog);
        // The back key cannot dismiss it, so only the two buttons close the dialog.
        setCancelable(false);
        
        //	ビューの取得とリスナーの設定
        iTitle = (TextView)findViewById(R.id.custom_dialog_title);
        iText = (TextView)findViewById(R.id.custom_dialog_text);

        btn_ok = (Button)findViewById(R.id.custom_dialog_ok);
        btn_ok.setOnClickListener(this);

        btn_ng = (Button)findViewById(R.id.custom_dialog_cancel);
        btn_ng.setOnClickListener(this);
        
        // getType must hold an integer string; anything else makes parseInt throw
        // NumberFormatException inside the constructor.
        type = Integer.parseInt(dailog_items.getType());
        val = dailog_items.getTel();
        // For non-mail types the title shows the phone number itself; type 5 replaces it with
        // fixed text.
        String tel = dailog_items.getTel();
        String check_msg = dailog_items.getCheck_msg();
        String btn_string = "電話をかける";
        
        if (type == 5) {//	mail
        	val = dailog_items.getMail();
        	subject = "";
        	if (null != dailog_items.getSubject()) {
        		subject = dailog_items.getSubject();
        		
        	}
        	// Subject and message default to "", so the equals checks in onClick never run on null
        	// and empty extras are left out.
        	message = "";
        	if (null != dailog_items.getMessage()) {
        		message = dailog_items.getMessage();
        	}
        	tel = "メールの起動";
        	btn_string = "メールを送る";
        }
        
        btn_ok.setText(btn_string);
        iTitle.setText(tel);
        iText.setText(check_msg);
    }
    
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.custom_dialog_ok:
        	Intent intent = null;

			if (type == 4) {
				Uri uri = Uri.parse("tel:" + val);
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call, so CALL_PHONE is not needed.
				intent = new Intent(Intent.ACTION_DIAL, uri);
			}
        	
        	if (type == 5) {//	mail
        		intent = new Intent();
        		intent.setAction(Intent.ACTION_SEND);
                // This MIME type limits the chooser to apps that handle email; EXTRA_EMAIL takes a
                // String[], hence the one-element array.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{val});
                if (!subject.equals("")) {
                	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                if (!message.equals("")) {
                	intent.putExtra(Intent.EXTRA_TEXT, message);
                }
        	}
        	
        	try {
        		getContext().startActivity(intent);
	    	} catch (Exception r) {
				Toast.makeText(getContext(), getContext().getString(R.string.msg_err_not_support), Toast.LENGTH_SHORT).show();
			}
        	
        	dismiss();
        	break;
        case R.id.custom_dialog_cancel:
        	dismiss();
        	break;
        default:
        break;
        }
    }
}
