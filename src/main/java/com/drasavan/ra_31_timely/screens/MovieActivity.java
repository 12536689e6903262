/*
 * Shows a video's thumbnail and text. The thumbnail starts as the play drawable and is replaced by
 * a saved PNG when one exists. A background thread fetches a fresh thumbnail through UpdateImages
 * and hands it back to the UI thread. Tapping the thumbnail sends ACTION_VIEW for the watch
 * address built from the video id.
 */
package com.drasavan.ra_31_timely.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.SendServer;
import com.drasavan.ra_31_timely.UpdateImages;

/**
 * 動画 (type 13)
 * The item's video (a YouTube video id): its thumbnail, fetched through
 * UpdateImages.getYoutubeImage, and its text. Tapping the thumbnail plays the video in the
 * YouTube app or the browser.
 */
public class MovieActivity extends ItemScreenActivity {

	@Override
	protected void fillContent() {
		final String movieId = item.getMovie_url();
		if (movieId != null && !movieId.equals("")) {
			final ImageView thumbnail = new ImageView(this);
			thumbnail.setAdjustViewBounds(true);
			// the play control shows until a thumbnail arrives
			thumbnail.setImageResource(R.drawable.movie_play);
			content.addView(thumbnail);
			final String fileNm = "movie_" + item.getCd();
			Bitmap saved = fileManager.getBitmapToPng(fileNm);
			if (saved != null) {
				thumbnail.setImageBitmap(saved);
			}
			final UpdateImages updateImages = new UpdateImages(this, new SendServer());
			final int state = updateImages.chkUpd_date(item.getUpd_date(), fileNm);
			// The fetch is skipped only when chkUpd_date returns -2 and a saved image already
			// exists; with no saved image it always runs.
			if (state != -2 || saved == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Network and file work stay off the UI thread; only on a true result is
						// the PNG read back and set, through runOnUiThread because views may only
						// be touched there.
						if (updateImages.getYoutubeImage(String.valueOf(state), fileNm, movieId, item.getUpd_date(), state)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									thumbnail.setImageBitmap(fileManager.getBitmapToPng(fileNm));
								}
							});
						}
					}
				}).start();
			}
			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// ACTION_VIEW lets any app that handles the address play it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + movieId)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MovieActivity.this, getString(R.string.msg_err_not_support), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		// The text is added below the thumbnail, or alone when the video id is null or empty.
		addText(item.getDetail(), 14);
	}
}
