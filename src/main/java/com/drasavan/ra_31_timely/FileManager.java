package com.drasavan.ra_31_timely;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * ファイル処理クラス
 * Text and PNG files live in the app's files folder (getFilesDir), which XmlManager reads too.
 * The screen size and the button backgrounds come from here as well.
 */
public class FileManager {

	/** The folder under external storage where images are copied for other apps. */
	private static final String TEMP_DIR = "timely_temp";

	private Context context;

	public FileManager(Context context) {
		this.context = context;
	}

	/**
	 * The lines of a text file; null when the file is missing. An empty file gives one empty line.
	 */
	public ArrayList<String> getStringToText(String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		ArrayList<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (lines.isEmpty()) {
			lines.add("");
		}
		return lines;
	}

	/**
	 * Writes the text over the file. A null text writes an empty file.
	 */
	public void setStringToText(String text, String fileName) {
		try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write((text == null ? "" : text).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean fileExists(String fileName) {
		return new File(context.getFilesDir(), fileName).exists();
	}

	public boolean fileDelete(String fileName) {
		return new File(context.getFilesDir(), fileName).delete();
	}

	/** The PNG saved under the name, or null when there is none. */
	public Bitmap getBitmapToPng(String name) {
		File file = new File(context.getFilesDir(), name + ".png");
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void setBitmapToPng(Bitmap bitmap, String name) {
		try (OutputStream out = context.openFileOutput(name + ".png", Context.MODE_PRIVATE)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name an image is saved under: the last part of its URL without its extension, with every
	 * character that a file name can't hold replaced. "" for no URL.
	 */
	public String getImageFileName(String url) {
		if (url == null || url.equals("")) {
			return "";
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return name.replaceAll("[^A-Za-z0-9_\\-]", "_");
	}

	public int getDisplayWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getDisplayHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The height that keeps the bitmap's proportions at the given width. */
	public int getImageHeight(Bitmap bmp, int width) {
		return (int) ((long) bmp.getHeight() * width / bmp.getWidth());
	}

	/** dp to pixels. */
	public int getPixel(int dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (dp * metrics.density + 0.5f);
	}

	/** A drawable resource decoded to the given size. */
	public Bitmap getResizeResource(int resId, int width, int height) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bmp == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/** Line breaks as "\n": CR LF and lone CR become LF. null stays null. */
	public String removeCR(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\r\n", "\n").replace("\r", "\n");
	}

	/**
	 * The rich text of an item as HTML: the server writes its tags in square brackets ([b]...[/b],
	 * [color=#RRGGBB]...[/color], [url=...]...[/url], [br]), and line breaks become br tags.
	 */
	public String altTags2htmlTags(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replaceAll("\\[(/?)(b|i|u|s)\\]", "<$1$2>")
				.replaceAll("\\[size=(\\d+)\\]", "<span style=\"font-size:$1px\">").replace("[/size]", "</span>")
				.replaceAll("\\[color=(#?[0-9A-Fa-f]{3,8})\\]", "<font color=\"$1\">").replace("[/color]", "</font>")
				.replaceAll("\\[url=([^\\]\"]+)\\]", "<a href=\"$1\">").replace("[/url]", "</a>")
				.replace("[br]", "<br>").replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/**
	 * Gives the view a background of the colour, lighter over its top part: area is that part in
	 * percent of the height, value how much lighter in percent. The type sets the rounded corners:
	 * 5 the left ones, 6 the right ones, 9 all of them, anything else none.
	 */
	public void setGradation(int gradationType, View v, int radius, String color, int area, int value) {
		int base = Color.parseColor(color);
		int light = Color.argb(Color.alpha(base), lighten(Color.red(base), value), lighten(Color.green(base), value), lighten(Color.blue(base), value));
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { light, base, base });
		drawable.setGradientCenter(0.5f, area / 100f);
		float r = getPixel(radius);
		float left = gradationType == 5 || gradationType == 9 ? r : 0;
		float right = gradationType == 6 || gradationType == 9 ? r : 0;
		drawable.setCornerRadii(new float[] { left, left, right, right, right, right, left, left });
		v.setBackgroundDrawable(drawable);
	}

	private static int lighten(int channel, int percent) {
		return channel + (255 - channel) * percent / 100;
	}

	public boolean isConnect() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Copies the saved PNG to external storage for another app; its path, or "" on failure. */
	public String savedPathInSDcard(String name) {
		File src = new File(context.getFilesDir(), name + ".png");
		File dir = new File(Environment.getExternalStorageDirectory(), TEMP_DIR);
		File dst = new File(dir, name + ".png");
		if (!src.exists() || (!dir.exists() && !dir.mkdirs())) {
			return "";
		}
		try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return dst.getPath();
	}

	/** Deletes the copies that savedPathInSDcard made. */
	public void deleteTempDir() {
		File[] files = new File(Environment.getExternalStorageDirectory(), TEMP_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
