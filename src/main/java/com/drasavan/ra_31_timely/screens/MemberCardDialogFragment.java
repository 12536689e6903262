/*
 * Builds the member card dialog from public fields that the caller sets before showing it.
 * onCreateDialog lays out a centred vertical column with the item's background colour. The column
 * holds the card image read through FileManager, then rows for the rank, the member code and the
 * nickname. line gives each row the item's text colour. Rows whose data is null or empty are left
 * out, and the dialog's single button only closes it.
 */
package com.drasavan.ra_31_timely.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.MemberType;
import com.drasavan.ra_31_timely.xmlclass.Members;

/**
 * 会員証ダイアログ
 * Shows the member card: the rank's card image (when it was downloaded), the rank, the member
 * code and the nickname, in the screen's colours.
 */
public class MemberCardDialogFragment extends DialogFragment {

	/**
	 * onCreateDialog reads context and item for every card, while member, member_type and fileNm
	 * are checked for null before use.
	 */
	public MemberActivity context;
	public Items item;
	public Members member;
	public MemberType member_type;
	public boolean isNoMailMode;
	public boolean httpFlg;
	public String fileNm;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FileManager fileManager = new FileManager(context);
		int pad = fileManager.getPixel(12);
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setGravity(Gravity.CENTER_HORIZONTAL);
		card.setPadding(pad, pad, pad, pad);
		// Color.parseColor throws IllegalArgumentException on a string it cannot read, so the
		// item's colours must be in a form such as "#RRGGBB".
		card.setBackgroundColor(Color.parseColor(item.getBg_color()));
		// The saved PNG is read only when httpFlg is set and fileNm is non-empty; otherwise image
		// stays null and no image row is added.
		Bitmap image = httpFlg && fileNm != null && !fileNm.equals("") ? fileManager.getBitmapToPng(fileNm) : null;
		if (image != null) {
			ImageView cardImage = new ImageView(context);
			cardImage.setImageBitmap(image);
			cardImage.setAdjustViewBounds(true);
			card.addView(cardImage);
		}
		if (member_type != null && member_type.getType_name() != null) {
			card.addView(line(member_type.getType_name()));
		}
		if (member != null) {
			// The row is the member_cd string, a dot, then the code; a null code leaves nothing
			// after the dot.
			card.addView(line(context.getString(R.string.member_cd) + "." + (member.getCd() != null ? member.getCd() : "")));
			if (member.getName() != null && !member.getName().equals("")) {
				card.addView(line(member.getName()));
			}
		}
		return new AlertDialog.Builder(context)
				.setView(card)
				.setPositiveButton(context.getText(R.string.btn_close), null)
				.create();
	}

	/**
	 * Makes one centred text row in the item's text colour, so every row on the card matches.
	 */
	private TextView line(String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.parseColor(item.getColor()));
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
