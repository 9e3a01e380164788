/*
 * Describes one menu entry, either created empty or read from the current row of a cursor. A
 * second, optional cursor supplies translated text that replaces the name and summary from the
 * main row. The generic var1 to var5 strings carry values whose meaning depends on the entry's
 * type. getIconURL builds an image address by adding iconFile to a fixed base path.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class SmartMenuItem
{
	private int id = 0;
	private String name;
	private String summary;
	private int displayOrder = 0;
	private String icon;
	private String type;
	private String var1;
	private String var2;
	private String var3;
	private String var4;
	private String var5;
	private int hubID = 0;
	private String synopsisDisplay;
	/**
	 * -1 survives only when the no-argument constructor is used; the cursor constructor always
	 * overwrites it.
	 */
	private int synopsisCustomField = -1;
	private String iconFile;
	
	/**
	 * Leaves every string field null and the numbers at their declared defaults (0, and -1 for
	 * synopsisCustomField).
	 */
	public SmartMenuItem()
	{
		
	}
	
	/**
	 * Both cursors must be positioned on their rows. xlate is optional and is only read for name
	 * and summary; all other fields come from c.
	 */
	public SmartMenuItem(Cursor c, Cursor xlate)
	{
		// The id comes from the "_id" column.
		id = c.getInt(c.getColumnIndex("_id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		icon = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("icon")));
		iconFile = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("icon_file")));
		hubID = c.getInt(c.getColumnIndex("hub_id"));
		var1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var1")));
		var2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var2")));
		var3 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var3")));
		var4 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var4")));
		var5 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var5")));
		synopsisDisplay = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis_display")));
		synopsisCustomField = c.getInt(c.getColumnIndex("synopsis_custom_field"));
		displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
		
		// The translated values are applied after the main row, so they win over whatever c held
		// for name and summary.
		if(xlate != null)
		{
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}
	}
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public int getDisplayOrder() {
		return displayOrder;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public String getType() {
		return type;
	}

	public String getVar1() {
		return var1;
	}

	public String getVar2() {
		return var2;
	}

	
	public String getVar3() {
		return var3;
	}
	
	public int getHubID() {
		return hubID;
	}
	
	public String getSynopsisDisplay() {
		return synopsisDisplay;
	}
	
	public void setSynopsisDisplay(String synopsisDisplay) {
		this.synopsisDisplay = synopsisDisplay;
	}
	
	public int getSynopsisCustomField() {
		return synopsisCustomField;
	}
	
	public void setSynopsisCustomField(int synopsisCustomField) {
		this.synopsisCustomField = synopsisCustomField;
	}
	
	public String getIconFile() {
		return iconFile;
	}
	
	public void setIconFile(String iconFile) {
		this.iconFile = iconFile;
	}
	
	/**
	 * The result is plain string concatenation; if iconFile is null, Java appends the text "null".
	 */
	public String getIconURL() {
		return "http://www.vendor-cms.example/cms/images/tabbar/" + iconFile;
	}

	public String getVar4() {
		return var4;
	}

	public void setVar4(String var4) {
		this.var4 = var4;
	}

	public String getVar5() {
		return var5;
	}

	public void setVar5(String var5) {
		this.var5 = var5;
	}

}
