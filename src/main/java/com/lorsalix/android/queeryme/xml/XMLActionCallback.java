/*
 * Base class for handlers that XMLActionParser calls for elements whose stack of open elements
 * fits a slash-separated pattern. Subclasses override the two empty hooks.
 */
package com.lorsalix.android.queeryme.xml;

import java.util.Stack;

import org.xml.sax.Attributes;

public class XMLActionCallback {
	public final String[] mXPathLocation;
	
	public XMLActionCallback(String xpathlocation) {
		mXPathLocation = xpathlocation.split("/");
	}
	
	public void onElementStart(String qName, Attributes attributes) { }
	public void onElementEnd(String innerText) { }
	
	public boolean matches(Stack<XMLActionParser.Element> elements) {
		boolean retval = false;

		if (elements.size() == mXPathLocation.length) {
			for (int x = 0; x < mXPathLocation.length; ++x) {
				String part = mXPathLocation[x];
				
				XMLActionParser.Element e = elements.get(x);
				if (!part.equals(e.mName) && !part.equals("*")) {
					return false;
				}
			}
			
			retval = true;
		}
		
		return retval;
	}
}
