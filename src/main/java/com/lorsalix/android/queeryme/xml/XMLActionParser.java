/*
 * Streams XML from a URL through a SAX driver and passes start and end events to each registered
 * XMLActionCallback whose pattern fits the current stack of open elements. Set the URL, an
 * optional progress callback and the callbacks, then call run, either directly or on a thread.
 * getSuccess reports whether the parse finished without an exception.
 */
package com.lorsalix.android.queeryme.xml;

import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;

import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.sax2.Driver;

public class XMLActionParser extends DefaultHandler implements Runnable {
	public class Element {
		private Element(String qName, Attributes attributes) {
			this.mName = qName;
			this.mAttributes = attributes;
		}
		
		public final String mName;
		public final Attributes mAttributes;
	}
	
	private StringBuilder mTextBuf = new StringBuilder();
	private Stack<Element> mStack = new Stack<Element>();
	private List<XMLActionCallback> mCallbacks = new LinkedList<XMLActionCallback>();
	
	public void registerCallback(XMLActionCallback callback) {
		mCallbacks.add(callback);
	}

	public void unregisterCallback(XMLActionCallback callback) {
		mCallbacks.remove(callback);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		mTextBuf.append(ch, start, length);
	}

	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The buffer is reset only at end tags. For <a>x<b>y</b>z</a>, b receives "xy" and a
		// receives "z".
		String innerText = mTextBuf.toString();
		mTextBuf.delete(0, mTextBuf.length());
		
		for(XMLActionCallback callback : mCallbacks) {
			if (callback.matches(mStack)) {
				callback.onElementEnd(innerText);
			}
		}
		
		// The pop comes after the callbacks so that the closing element is still on the stack
		// while matching.
		mStack.pop();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The element is pushed before matching, so "a/b" matches when b opens inside a.
		mStack.push(new Element(qName, attributes));
		for(XMLActionCallback callback : mCallbacks) {
			if (callback.matches(mStack)) {
				callback.onElementStart(qName, attributes);
			}
		}
	}
	
	protected LoadingProgressCallback mOnProgress;
	public void setOnProgress(LoadingProgressCallback cb) {
		mOnProgress = cb;
	}
	
	private String mUrl;
	public void setUrl(String url) {
		mUrl = url;
	}
	
	private boolean mSuccess; 
	public void run() {
		try {
			if (mOnProgress != null) mOnProgress.setProgress(-1, 0, "Connecting...");
			Driver driver = new Driver();
			URL feedUrl = new URL(mUrl);
	        URLConnection connection = feedUrl.openConnection();
	        // Only a read timeout is set. A read that stalls for 60 seconds throws, and that
	        // counts as failure.
	        connection.setReadTimeout(60*1000);
	        
	        driver.setContentHandler(this);
	        
	        driver.parse(new InputSource(connection.getInputStream()));
	        // This line runs only when parse returns normally. Any exception is logged and sets
	        // mSuccess to false, including a bad URL or an exception thrown from a callback.
	        mSuccess=true;
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "", e);
			mSuccess=false;
		} 
	}
	
	public boolean getSuccess() { 
		return mSuccess;
	}
}
