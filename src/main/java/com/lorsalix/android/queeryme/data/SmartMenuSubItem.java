/*
 * Describes one sub-entry of a menu item, read from a cursor row, with its own id from "subTabID"
 * and its parent's id from "tabID". An optional translation cursor replaces the name. Nothing can
 * be changed after construction.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class SmartMenuSubItem
{	
	private int id;
	private String name;
	private String var1;
	private int displayOrder;
	private int parentID;
	
	public SmartMenuSubItem(Cursor c, Cursor xlate)
	{
		id = c.getInt(c.getColumnIndex("subTabID"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		var1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var1")));
		displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
		parentID = c.getInt(c.getColumnIndex("tabID"));
		
		// Only the name is translated; var1 and displayOrder always come from c.
		if(xlate != null)
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getVar1() {
		return var1;
	}
	
	public int getParentID() {
		return parentID;
	}
	
	public int getDisplayOrder() {
		return displayOrder;
	}
}
