/*
 * Holds one notification message read from a cursor row, with a title, text, up to three labelled
 * buttons, each with a link, and a cancel button. Text columns pass through Utils.escapeEdgeHTML,
 * but the type is copied raw. When no button label is present, the constructor supplies a
 * translated "OK" cancel label, so the message always has at least one button label.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class SystemNotification
{
	private final String TAG = "SystemNotification";
	
	private int id;
	private String type;
	private String deviceType;
	private String title;
	private String text;
	private String button1;
	private String button1Link;
	private String button2;
	private String button2Link;
	private String button3;
	private String button3Link;
	private String buttonCancel;
	
	public SystemNotification(Cursor c)
	{
		id = c.getInt(c.getColumnIndex("id"));
		// Unlike the other text columns, type is stored as read.
		type = c.getString(c.getColumnIndex("type"));
		deviceType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("device_type")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		text = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("text")));
		button1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button1")));
		button1Link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button1_link")));
		button2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button2")));
		button2Link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button2_link")));
		button3 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button3")));
		button3Link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button3_link")));
		buttonCancel = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button_cancel")));
		
		// If nothing is provided, provide a default 'OK' button. 
		if(!Utils.isValidString(button1) && !Utils.isValidString(button2) && !Utils.isValidString(button3) && !Utils.isValidString(buttonCancel))
		{
			// The fallback applies only when all four labels fail Utils.isValidString, and links
			// are not checked. For example, if button2 is "Open" and the rest are empty,
			// buttonCancel keeps its column value.
			buttonCancel  = DataVault.translateString("OK");
		}
	}

	public int getId() {
		return id;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getButton1() {
		return button1;
	}

	public String getButton1Link() {
		return button1Link;
	}

	public String getButton2() {
		return button2;
	}

	public String getButton2Link() {
		return button2Link;
	}

	public String getButton3() {
		return button3;
	}

	public String getButton3Link() {
		return button3Link;
	}

	public String getButtonCancel() {
		return buttonCancel;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * Lets callers replace the type after construction.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
