/*
 * Parses an issue's page file through four callbacks that share the page and component maps. Each
 * page start opens a map, and the page's child elements fill it through put. Each component
 * element collects its own fields and is inserted into PageComponents at its end, carrying the
 * current page's id. At the page's end the page row is written with replace, and the loading
 * service, when one is given, is told of progress. Components are therefore stored before the page
 * row they point at.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.services.LoadPublicationService;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads one file of an issue's pages, &lt;pages&gt;&lt;page&gt;...&lt;component&gt;...&lt;/component&gt;&lt;/page&gt;&lt;/pages&gt;,
 * into Pages and PageComponents. Each child element is the column of the same name; images are
 * base64 PNGs. A page's id must come before its components.
 */
public class PublicationParser extends XMLActionParser {
	private static final List<String> PAGE_COLUMNS = Arrays.asList("id", "pub_id", "display_order", "title", "category", "summary",
			"landscape_image", "landscape_thumbnail", "portrait_image", "portrait_thumbnail");
	private static final List<String> COMPONENT_COLUMNS = Arrays.asList("type", "orientation", "action_type", "action_var",
			"x", "y", "width", "height", "scroll_height", "graphic_type", "image", "tap_image", "pop_image", "pop_image_type",
			"pop_x", "pop_y", "pop_url");
	/**
	 * Columns in this list hold image bytes and are base64-decoded before storing; all other
	 * columns stay trimmed text.
	 */
	private static final List<String> IMAGES = Arrays.asList("landscape_image", "landscape_thumbnail", "portrait_image",
			"portrait_thumbnail", "image", "tap_image", "pop_image");

	private LoadPublicationService service;
	private ContentValues page;
	private ContentValues component;
	private String pageField;
	private String componentField;

	public PublicationParser(Context c, LoadPublicationService service) {
		this.service = service;

		registerCallback(new XMLActionCallback("pages/page") {
			@Override
			public void onElementStart(String qName, Attributes attributes) {
				page = new ContentValues();
			}

			@Override
			public void onElementEnd(String innerText) {
				DataVault.getDB().mDb.replace("Pages", null, page);
				// Progress advances once per finished page.
				if (PublicationParser.this.service != null) PublicationParser.this.service.updateProgress();
			}
		});

		registerCallback(new XMLActionCallback("pages/page/*") {
			@Override
			public void onElementStart(String qName, Attributes attributes) {
				pageField = qName;
			}

			@Override
			public void onElementEnd(String innerText) {
				// If this wildcard also matches a component element, put drops it, because
				// component is not a page column.
				put(page, PAGE_COLUMNS, pageField, innerText);
			}
		});

		registerCallback(new XMLActionCallback("pages/page/component") {
			@Override
			public void onElementStart(String qName, Attributes attributes) {
				component = new ContentValues();
			}

			@Override
			public void onElementEnd(String innerText) {
				// Reads the page id parsed so far; if no id has come yet, getAsString gives null
				// and the component gets a null page_id.
				component.put("page_id", page.getAsString("id"));
				DataVault.getDB().mDb.insert("PageComponents", null, component);
			}
		});

		registerCallback(new XMLActionCallback("pages/page/component/*") {
			@Override
			public void onElementStart(String qName, Attributes attributes) {
				componentField = qName;
			}

			@Override
			public void onElementEnd(String innerText) {
				put(component, COMPONENT_COLUMNS, componentField, innerText);
			}
		});
	}

	/**
	 * Ignores names not in columns. An image field is trimmed and then decoded from base64, and
	 * Base64.decode throws IllegalArgumentException on malformed input, which is not caught here.
	 * Any other field is stored as trimmed text.
	 */
	private static void put(ContentValues cv, List<String> columns, String name, String text) {
		if (!columns.contains(name)) return;
		if (IMAGES.contains(name)) {
			cv.put(name, Base64.decode(text.trim(), Base64.DEFAULT));
		} else {
			cv.put(name, text.trim());
		}
	}
}
