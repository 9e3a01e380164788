/*
 * Holds one visual element of a page, read from the current row of a database cursor. It stores
 * the element's type and orientation, an action type with its variable, a position and size, a
 * scroll height, a graphic type and up to three images. A separate pop image has its own position,
 * type and URL. All images are decoded once in the constructor from blob columns, and every field
 * is fixed afterwards, with getters only.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsalix.android.queeryme.Utils;

public class PageComponent
{
	private final String TAG = "PageComponent";
	private int id;
	private String type;
	private String orientation;
	private String actionType;
	private String actionVar;
	/**
	 * Position and size are stored exactly as the integer columns hold them; no unit conversion or
	 * scaling is applied here.
	 */
	private int x;
	private int y;
	private int width;
	private int height;
	private int scrollHeight;
	private String graphicType;
	private Bitmap image = null;
	private Bitmap tapImage = null;
	private Bitmap popImage = null;
	private int popX;
	private int popY;
	private String popImageType;
	private String popURL;
	
	public PageComponent(Cursor c)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		this.orientation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("orientation")));
		this.actionType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("action_type")));
		this.actionVar = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("action_var")));
		this.x = c.getInt(c.getColumnIndex("x"));
		this.y = c.getInt(c.getColumnIndex("y"));
		this.width = c.getInt(c.getColumnIndex("width"));
		this.height = c.getInt(c.getColumnIndex("height"));
		this.scrollHeight = c.getInt(c.getColumnIndex("scroll_height"));
		this.graphicType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("graphic_type")));
		
		// The normal, tap and pop images are each optional. A null blob or undecodable bytes
		// leaves that Bitmap null, so getImage, getTapImage and getPopImage may return null.
		byte[] img = c.getBlob(c.getColumnIndex("image"));
		if (img != null)
		{
			this.image = BitmapFactory.decodeByteArray(img, 0, img.length);
		}
		
		img = c.getBlob(c.getColumnIndex("tap_image"));
		if (img != null)
		{
			this.tapImage = BitmapFactory.decodeByteArray(img, 0, img.length);
		}
		
		img = c.getBlob(c.getColumnIndex("pop_image"));
		if (img != null)
		{
			this.popImage = BitmapFactory.decodeByteArray(img, 0, img.length);
		}
		// The pop image's type, offset and URL are read whether or not a pop image blob was
		// present.
		this.popImageType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pop_image_type")));
		this.popX = c.getInt(c.getColumnIndex("pop_x"));
		this.popY = c.getInt(c.getColumnIndex("pop_y"));
		this.popURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pop_url")));
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getOrientation()
	{
		return orientation;
	}
	
	public String getActionType()
	{
		return actionType;
	}
	
	public String getActionVar()
	{
		return actionVar;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public int getScrollHeight()
	{
		return scrollHeight;
	}
	
	public String getGraphicType()
	{
		return graphicType;
	}
	
	public Bitmap getImage()
	{
		return image;
	}

	public Bitmap getTapImage()
	{
		return tapImage;
	}

	public Bitmap getPopImage()
	{
		return popImage;
	}

	public int getPopX() 
	{
		return popX;
	}

	public int getPopY()
	{
		return popY;
	}

	public String getPopImageType() 
	{
		return popImageType;
	}

	public String getPopURL()
	{
		return popURL;
	}
}
