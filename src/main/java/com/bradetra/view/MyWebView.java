/*
 * A WebView that plays an item by loading its URL, keeps link navigation inside itself, and
 * reports a link attribute taken from extended JSON. play rewrites local paths and one server
 * page's URL, applies the settings, then starts the load. The view is positioned through
 * FrameLayout margins in setXYWH, and touches reach the page only when the view was built with
 * eatTouch true.
 */
package com.bradetra.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bradetra.net.WsNet;
import com.bradetra.util.MyLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebView extends WebView implements MyViewIntf {
	static final String TAG = "MyWebView";
	private static final String	IPHONE_USERAGENT =
		"Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";
	private static final String	DESKTOP_USERAGENT =
		"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_7; en-us) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Safari/530.17";
		
	private AdItemLoadCallback _viewLoadCB = null;
	private int _w = 0, _h = 0, _status = 0;
	private String _attr_link = null ;
	private boolean _eat_touch = false ;
	
	public MyWebView(Context context, AdItemLoadCallback cb, boolean eatTouch) {
		super(context);

		_viewLoadCB = cb;
		_eat_touch = eatTouch ;
		init();
	}
	/**
	 * Load errors are only logged. Returning true after loadUrl keeps each clicked link inside
	 * this view rather than handing it to another app.
	 */
	private void init() {
		setWebViewClient(new WebViewClient() {
			@Override
	        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				MyLog.d(TAG, "error=" + errorCode + ", desc=" + description + ",url=" +failingUrl);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url ) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	@Override
	public boolean isAsyncLoad() {		
		return this instanceof AdAsyncLoadCallback;
	}
	@Override
	public void stop() {
		stopLoading();
	}
	@Override
	public void destroy() {
		super.destroy();
	}
	@Override
	public void pause() {
	}
	@Override
	public void resume() {
	}
	@Override
	public void setXYWH(int Xpos, int Ypos, int w, int h) {
	 
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);

		params.leftMargin = Xpos;
		params.topMargin = Ypos;

		// Margins and layout size are always applied, but only positive sizes are remembered in _w
		// and _h.
		if (w > 0)
			_w = w;
		if (h > 0)
			_h = h;

		setLayoutParams(params);
	}
	@Override
	public void toFront() {
		
		
		bringToFront();

	}
	@Override
	public void show(boolean show) {
		if (show) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public int getStatus() {
		return _status;
	}
	@Override
	public void play(String url, String stat, String extension,long timeout) {
		_status = 0;

		if (url != null) {
			if (url.startsWith("/"))
				url = "file://" + url;
			
	 		// indexOf must be above 0, so a URL that begins with the page name is left as is. With
	 		// no query string the epid (or "0") is added, and clang is then always appended with
	 		// "&", giving for example "…/ep_no_programe.php?epid=0&clang=en_US".
	 		if(url.indexOf("ep_no_programe.php")>0) {
	 			if(url.indexOf("?")<0) {
	 				String epid = WsNet.myWsNet().getEpId();
	 				url += "?epid="+(epid==null?"0":epid);
	 			}
	 			
				Locale l = getResources().getConfiguration().locale;
				String country = l.getCountry();
				String language = l.getLanguage();
				String n = language + "_" + country ;
				
				url += "&clang="+n;
	 			
	 		}
			
			// Settings are applied again on each play, before loading: JavaScript, DOM storage,
			// file access, a wide viewport and the desktop user agent.
			WebSettings settings = this.getSettings();
			settings.setJavaScriptEnabled(true);

			settings.setAllowFileAccess(true);
			settings.setDefaultTextEncodingName("GBK");
			settings.setUseWideViewPort(true);
			settings.setDomStorageEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportMultipleWindows(false); 
			settings.setLoadsImagesAutomatically(true); 
			settings.setUserAgentString(DESKTOP_USERAGENT);
			settings.setBuiltInZoomControls(false);
			loadUrl(url);
		}
		
		
		// loadUrl returns at once while the page loads in the background, so status reaches 3 as
		// soon as the load starts, and also when url is null.
		_status = 2 ;
		
		_status = 3 ;
	}
	@Override
	public void setDuration(long duration) {

	}
	@Override
	public void setFontSize(int fontSize) {

	}
	@Override
	public void setBackColor(int c) {

	}
	@Override
	public void setForeColor(int c) {

	}
	@Override
	public void setExtAttr(String jsonstr) {
		// Only a "link" member that is a JSON object is kept, stored as its JSON text for getLink;
		// bad JSON or no such object leaves the earlier value.
		if(jsonstr!=null) {
			JSONObject json = null ;
			
			try {
				json = new JSONObject(jsonstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(json!=null) {
				JSONObject json_link = json.optJSONObject("link");
				if(json_link!=null) {
					_attr_link = json_link.toString();
				}
			}
		}
	}
	@Override
	public void setMyId(String id) {
	}
	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback vcb) {
		_viewLoadCB = vcb ;
	}
	@Override
	public String getLink() {
		return _attr_link ;
	}
	@Override
	public View getMyView() {
		return this;
	}
	@Override
	public boolean isFloating() {
		return false ;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With eatTouch false the event never reaches the WebView, and returning false tells the
		// parent that the event was not consumed.
		return _eat_touch?super.onTouchEvent(event):false;
	}
}
