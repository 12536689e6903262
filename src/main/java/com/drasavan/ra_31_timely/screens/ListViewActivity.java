package com.drasavan.ra_31_timely.screens;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.Sections;

/**
 * インフォメーション一覧 (type 1)
 * The item's published entries, newest first as the server lists them; tapping one opens its detail.
 */
public class ListViewActivity extends ItemScreenActivity {

	@Override
	protected void fillContent() {
		if (item.getSections() == null) {
			return;
		}
		// only the entries on the page index, as the top menu counts them
		List<String> published = Arrays.asList(TopActivity.mymakeapp.getPage_index().split(","));
		for (Sections section : item.getSections()) {
			if (section.getItems() == null) {
				continue;
			}
			for (final Items entry : section.getItems()) {
				if (!published.contains(entry.getCd())) {
					continue;
				}
				TextView row = addText(entry.getName(), 16);
				if (entry.getUpd_date() != null) {
					row.append("\n" + entry.getUpd_date());
				}
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(screenIntent(DetailActivity.class, entry));
					}
				});
			}
		}
	}
}
