package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartWebView extends WebView {
   /**
    * Static, so every SmartWebView shares one pool; a cached pool adds threads on demand, so
    * several handlers can run at once.
    */
   private static ExecutorService mHandlerThreadPool = Executors.newCachedThreadPool();

   public interface MethodHandler {
      /**
       * Runs on a pool thread, not the UI thread; the returned string becomes the reply's
       * "response" field, and a thrown exception becomes an error reply carrying its message.
       */
      public String handleRequest(SmartWebView swv, JSONObject request);
   }

   /**
    * Keyed by method name; registering a name again replaces the earlier handler.
    */
   private HashMap<String, MethodHandler> mMethodHandler = new HashMap<String, MethodHandler>();
   private WebViewClient mSuperWebViewClient;
   private WebViewClient mWebViewClient = new WebViewClient() {
      public void onLoadResource(WebView view, String url) {
         super.onLoadResource(view, url);
         Log.d(SmartWebView.class.getName(), "LoadResource: " + url);
      }

      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         super.onReceivedError(view, errorCode, description, failingUrl);
         Log.d(SmartWebView.class.getName(), "ReceivedError: " + errorCode + description + failingUrl);
      }

      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         Log.d(SmartWebView.class.getName(), "OverrideURLLoading: " + url);
         boolean handled;
         if (url.startsWith("smartwebview://")) {
            try {
               String decoded = URLDecoder.decode(url.substring(15));
               JSONObject jsonrequest = new JSONObject(decoded);
               mHandlerThreadPool.execute(handleRequest(jsonrequest));
            } catch (JSONException e) {
               // A request that fails to parse is only logged, with no reply, because its id is
               // unknown; handled is still true, so the WebView does not try to load the URL.
               Log.e(SmartWebView.class.getName(), "Error parsing json request", e);
            }
            handled = true;
         } else {
            // Without an outer client this returns false, letting the WebView load the URL itself.
            handled = mSuperWebViewClient != null ? mSuperWebViewClient.shouldOverrideUrlLoading(view, url) : false;
         }
         return handled;
      }
   };

   public SmartWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView();
   }

   public SmartWebView(Context context) {
      super(context);
      initView();
   }

   private void initView() {
      // JavaScript must be on both for pages to make bridge navigations and for the javascript:
      // reply URLs to run.
      getSettings().setJavaScriptEnabled(true);
      // Calls the superclass directly because the overridden setWebViewClient only stores the
      // client for delegation.
      super.setWebViewClient(mWebViewClient);
   }

   /**
    * The stored client is consulted only from shouldOverrideUrlLoading for URLs that are not
    * bridge requests; the internal client's other callbacks do not forward to it.
    */
   public void setWebViewClient(WebViewClient client) {
      mSuperWebViewClient = client;
   }

   /**
    * Protected so a subclass can change dispatch. A missing "id" or "method" throws JSONException
    * and gets an error reply with the initial id; a method with no registered handler gets no
    * reply at all.
    */
   protected Runnable handleRequest(final JSONObject requestobj) {
      return new Runnable() {
         public void run() {
            String requestId = "";
            try {
               requestId = requestobj.getString("id");
               String method = requestobj.getString("method");
               MethodHandler handler = mMethodHandler.get(method);
               if (handler != null) {
                  String response = handler.handleRequest(SmartWebView.this, requestobj);
                  sendResponse(requestId, response);
               }
            } catch (Exception e) {
               sendErrorResponse(requestId, e.getMessage());
            }
         }
      };
   }

   public void registerMethod(String method, MethodHandler handler) {
      mMethodHandler.put(method, handler);
   }

   private void sendErrorResponse(String id, String errorstr) {
      try {
         JSONObject responseObj = new JSONObject();
         responseObj.put("id", id);
         responseObj.put("success", false);
         responseObj.put("response", errorstr);
         // The JSON object is inserted as a JavaScript literal into a javascript: URL, loaded on
         // the UI thread, as a WebView requires.
         final String responseUri = String.format("javascript:onMobileRequestComplete(%s);", responseObj.toString());
         post(new Runnable() {
            public void run() {
               loadUrl(responseUri);
            }
         });
      } catch (Exception e) {
         Log.e(SmartWebView.class.getName(), "Error sending json response", e);
      }
   }

   private void sendResponse(String id, String response) {
      try {
         JSONObject responseObj = new JSONObject();
         responseObj.put("id", id);
         responseObj.put("success", true);
         responseObj.put("response", response);
         final String responseUri = String.format("javascript:onMobileRequestComplete(%s);", responseObj.toString());
         post(new Runnable() {
            public void run() {
               loadUrl(responseUri);
            }
         });
      } catch (Exception e) {
         Log.e(SmartWebView.class.getName(), "Error sending json response", e);
      }
   }
}
