package com.drasavan.ra_31_timely.screens;

import com.drasavan.ra_31_timely.xmlclass.SubDetails;

/**
 * スケジュール (type 15)
 * The item's text, then its entries (sub-details) in order, each with its text and picture.
 */
public class ScheduleActivity extends ItemScreenActivity {

	@Override
	protected void fillContent() {
		addText(item.getDetail(), 14);
		if (item.getItem_detail_sub() == null || item.getItem_detail_sub().getSub_details() == null) {
			return;
		}
		for (SubDetails entry : item.getItem_detail_sub().getSub_details()) {
			addText(entry.getDetail(), 16);
			if (entry.getImg_url() != null) {
				addImage(entry.getImg_url(), entry.getUpd_date());
			}
		}
	}
}
