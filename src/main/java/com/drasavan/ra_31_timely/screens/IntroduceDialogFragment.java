package com.drasavan.ra_31_timely.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.drasavan.ra_31_timely.BaseActivity;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.MemberIntroduction;

/**
 * 紹介者コード入力ダイアログ
 * Asks for the introducer's code before registration. The answer is kept in the introduce_data
 * file as "mode@code" (mode 1: asked once) and in introduceCode, which MemberActivity sends as "k" on
 * registration.
 * The loading dialog that the opening screen hands over is closed first.
 */
public class IntroduceDialogFragment extends DialogFragment {

	public BaseActivity context;
	public MemberIntroduction member_introduction;
	public int introduceMode;
	public ProgressDialog progressDialog;
	public DialogFragment introduceDialog;
	public Items item;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final EditText code = new EditText(context);
		code.setSingleLine(true);
		String title = member_introduction != null && member_introduction.getTitle() != null ? member_introduction.getTitle() : "紹介者コード";
		String message = member_introduction != null && member_introduction.getMessage() != null ? member_introduction.getMessage()
				: "紹介者コードをお持ちの方は入力してください。";
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setView(code)
				.setPositiveButton(context.getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save(code.getText().toString().trim());
					}
				})
				.setNegativeButton("スキップ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save("");
					}
				})
				.create();
	}

	/** Marks the question as asked (mode 1); skipping keeps a code saved before. */
	private void save(String code) {
		FileManager filemanager = new FileManager(context);
		String name = context.getString(R.string.introduce_data);
		if (code.equals("") && filemanager.fileExists(name)) {
			String[] saved = filemanager.getStringToText(name).get(0).split("@");
			code = saved.length == 2 ? saved[1] : "";
		}
		BaseActivity.introduceCode = code;
		filemanager.setStringToText("1@" + code, name);
	}
}
