/*
 * Builds one ContentValues per issue element. The issue's start creates the map, and the end of
 * each child element adds its trimmed text when the tag is a known column. At the issue's end the
 * title id and datesort are added and the Publications row is written with replace. setDatabase
 * must be called before parsing, because the first issue end writes through db.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;

import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads a title's issue list, &lt;issues&gt;&lt;issue&gt;&lt;id/&gt;&lt;title/&gt;...&lt;/issue&gt;&lt;/issues&gt;,
 * into Publications. Each child element of an issue is the column of the same name.
 */
public class PublicationListParser extends XMLActionParser {
	private static final List<String> COLUMNS = Arrays.asList("id", "title", "live", "pages", "filesize", "filesize_lores", "date", "lastupdate");

	private int titleID;
	private Database db;
	/**
	 * Map for the issue being read; both callbacks share it, and each issue start replaces it.
	 */
	private ContentValues issue;
	private String field;

	public PublicationListParser(int titleID) {
		this.titleID = titleID;

		registerCallback(new XMLActionCallback("issues/issue") {
			@Override
			public void onElementStart(String qName, Attributes attributes) {
				issue = new ContentValues();
			}

			@Override
			public void onElementEnd(String innerText) {
				issue.put("title_id", PublicationListParser.this.titleID);
				// date is yyyy-MM-dd, which sorts as text.
				issue.put("datesort", issue.getAsString("date"));
				db.mDb.replace("Publications", null, issue);
			}
		});

		registerCallback(new XMLActionCallback("issues/issue/*") {
			@Override
			public void onElementStart(String qName, Attributes attributes) {
				field = qName;
			}

			@Override
			public void onElementEnd(String innerText) {
				// Tags outside COLUMNS are dropped, and the text is trimmed, so a pages element
				// holding " 12 " stores 12.
				if (COLUMNS.contains(field)) issue.put(field, innerText.trim());
			}
		});
	}

	public void setDatabase(Database db) {
		this.db = db;
	}
}
