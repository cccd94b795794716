/*
 * Shows HTML in a WebView, taken from the "text" extra or, when that is empty, from one page read
 * out of a zip. Pages that are not display-only have each book picture rewritten to its online
 * URL. The lists files and records are filled while rewriting and read later by
 * ImageListener.openImage when JavaScript reports a tap. The TTS button appears only with both a
 * TTS string and a non-zero book id, and it toggles playback through PoiUtils.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.trip.R;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A text page ("title", "text" as HTML; "isOnlyDisplay" for plain terms) or a travel book page:
 * "htmlPos" names the page inside the book's "zipFullPath", its pictures come from
 * "onlinefolderPath". With "ttsString" (and "travelBookId") the text can be read aloud; a tapped
 * picture opens full screen.
 */
public class TbWebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private View ttsBtn;
	private String title;
	private String ttsString;
	private int travelBookId;
	private String onlineFolderPath;
	/**
	 * Online picture URLs in page order, filled in step with records so an index in one is the
	 * same picture in the other.
	 */
	private final ArrayList<String> files = new ArrayList<String>();
	/**
	 * Picture file names such as "123.jpg", matched by name against a tapped image's src.
	 */
	private final ArrayList<String> records = new ArrayList<String>();

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tb_webview);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		SetTitleText(title == null ? "" : title);
		ttsString = intent.getStringExtra("ttsString");
		travelBookId = intent.getIntExtra("travelBookId", 0);
		onlineFolderPath = intent.getStringExtra("onlinefolderPath");
		findViewById(R.id.btnBack).setOnClickListener(this);
		ttsBtn = findViewById(R.id.map_tb_tts);
		if (!TextUtils.isEmpty(ttsString) && travelBookId != 0) {
			ttsBtn.setVisibility(View.VISIBLE);
			ttsBtn.setOnClickListener(this);
			// Marked selected when this book is already the one being read aloud, so the button
			// reflects playback started elsewhere.
			ttsBtn.setSelected(SynoriaApplication.informationTTSPlayId == travelBookId);
		}
		webView = (WebView) findViewById(R.id.map_tb_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0);
		webView.setWebViewClient(new TourWebViewClient(this));
		// The name "imagelistner" must match the onclick JavaScript written by withOnlinePictures.
		webView.addJavascriptInterface(new ImageListener(), "imagelistner");

		String text = intent.getStringExtra("text");
		String htmlPos = intent.getStringExtra("htmlPos");
		if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(htmlPos))
			text = readZipPage(intent.getStringExtra("zipFullPath"), htmlPos);
		if (text == null)
			text = "";
		if (intent.getBooleanExtra("isOnlyDisplay", false)) {
			webView.loadDataWithBaseURL("", Tools.convertHtmlWithHeader(ThemeChangeLogic.setWebviewTextColor(text)),
					"text/html", "UTF-8", "");
		} else {
			webView.loadDataWithBaseURL("", withOnlinePictures(ThemeChangeLogic.setWebviewTextColor(text)),
					"text/html", "UTF-8", "");
		}
	}

	/**
	 * The page htmlPos ("page.html" or "page.html#part"; a bare name finds "name.htm(l)") of a zip.
	 */
	static String readZipPage(String zipPath, String htmlPos) {
		// htmlPos must not be null: it is dereferenced before the try block. Returns null on an
		// empty zip path, no matching entry, or any read error.
		if (TextUtils.isEmpty(zipPath))
			return null;
		String name = htmlPos;
		int hash = name.indexOf('#');
		// The fragment is dropped, so "intro.html#p2" looks up "intro.html".
		if (hash >= 0)
			name = name.substring(0, hash);
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// The entry name without its folders; the page matches either the full entry path
				// or this file name.
				String entryName = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
				if (entry.getName().equals(name) || entryName.equals(name)
						|| (name.indexOf('.') < 0 && entryName.startsWith(name + ".htm"))) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					com.synoria.utils.FileUtils.copy(zip.getInputStream(entry), out);
					return out.toString("UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the zip whether a page was returned, nothing matched, or
			// reading failed.
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Points every picture of the book (<img src="123.jpg"/>) to its online copy, fitted to the
	 * page width; a tap on it opens it full screen.
	 */
	private String withOnlinePictures(String html) {
		String startTag = "<img src";
		String endTag = ".jpg\"/>";
		int start = 0;
		// Each pass finds the next "<img src" from start. middle is just past the first quote
		// after it, and end is the first ".jpg\"/>" after it. For `<img src="123.jpg"/>` the id is
		// "123".
		while ((start = html.indexOf(startTag, start)) >= 0) {
			int middle = html.indexOf('"', start) + 1;
			int end = html.indexOf(endTag, start);
			// middle is 0 only when no quote was found (indexOf gives -1). The check also skips
			// tags whose ".jpg\"/>" ending is missing.
			if (middle > 0 && end > middle) {
				String picId = html.substring(middle, end);
				String url = Tools.getOnlinePicUrl(onlineFolderPath, picId, false);
				records.add(picId + ".jpg");
				files.add(url);
				String img = "<img src=\"" + url + "\" width=100% onerror=\"this.style.display='none';\""
						+ " onclick=\"window.imagelistner.openImage(this.src)\"/>";
				html = html.substring(0, start) + img + html.substring(end + endTag.length());
				// The inserted tag itself begins with "<img src", so start must move past it or
				// the loop would match it again forever.
				start += img.length();
			} else {
				// Steps past a tag that could not be parsed so the search goes on with later tags.
				start += 1;
			}
		}
		return Tools.convertHtmlWithHeader(html);
	}

	private class ImageListener {
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			if (img == null)
				return;
			// The file name after the last slash of the tapped src is looked up first, for example
			// ".../123.jpg" gives "123.jpg". If that fails, the full URL is tried. A src found in
			// neither list opens nothing.
			int position = records.indexOf(img.substring(img.lastIndexOf('/') + 1));
			if (position < 0)
				position = files.indexOf(img);
			if (position < 0)
				return;
			Intent intent = new Intent(TbWebViewActivity.this, WebViewPicturePreviewActivity.class);
			// The whole list goes to the preview with the tapped index, so the viewer can page
			// through every picture of the page.
			intent.putExtra("files", (Serializable) files);
			intent.putExtra("position", position);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.map_tb_tts) {
			// The shared play id decides the toggle: stop when this book is playing, otherwise
			// start it with this book's text.
			if (SynoriaApplication.informationTTSPlayId == travelBookId) {
				PoiUtils.stopInformationTTS();
				ttsBtn.setSelected(false);
			} else {
				PoiUtils.startInformationTTS(travelBookId, ttsString);
				ttsBtn.setSelected(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		webView.destroy();
		super.onDestroy();
	}
}
