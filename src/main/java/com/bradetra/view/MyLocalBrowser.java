/*
 * Embeds a web view as a player item; every interface method does nothing or returns a fixed null,
 * false or 0, and the view only keeps link navigation inside itself and logs load errors.
 */
package com.bradetra.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradetra.util.MyLog;

public class MyLocalBrowser extends WebView implements MyViewIntf {

	final static String TAG="MyLocalBrowser";
	
	public MyLocalBrowser(Context context) {
		super(context);
		
		init();
	}
	
	private void init()
	{
		setWebViewClient(new WebViewClient(){
		    @Override
		    public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl)
		    {
		    	MyLog.d(TAG,"error="+errorCode+", desc="+description+",url="+failingUrl);
		    }

		    //复写下面的方法，使点击链接不会启动系统的web浏览器
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Loading the URL here and returning true keeps clicked links inside this view
		        // instead of passing them to another app.
		        view.loadUrl(url);

		        //注意：返回的是true
		        return true;
		    }


		});
	}

	/**
	 * Ignores its arguments, so nothing is loaded through the interface.
	 */
	@Override
	public	void play(String url, String title, String duration,long timestamp)
	{
		
	}
	
	@Override
	public void stop()
	{
		
	}
	
	@Override
	public void pause()
	{
		
	}
	
	@Override
	public void resume()
	{
		
	}
	
	@Override
	public void setDuration(long duration)
	{
		
	}

	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback cb)
	{
		
	}
	
	@Override
	public String getLink()
	{
		return null;
	}
	
	@Override
	public void setForeColor(int color)
	{
		
	}

	@Override
	public void setBackColor(int color)
	{
		
	}

	@Override
	public void setFontSize(int fz)
	{
		
	}

	@Override
	public View getMyView()
	{
		// Returns null rather than this view, so callers get no view through the interface.
		return null;
	}

	@Override
	public boolean isAsyncLoad()
	{
		return false;
	}

	@Override
	public void setMyId(String id)
	{
		
	}

	@Override
	public void setExtAttr(String attr)
	{
		
	}

	@Override
	public	int getStatus()
	{
		return 0;
	}
	
	@Override
	public void setXYWH(int x, int y, int w, int h)
	{
		
	}

	@Override
	public void toFront()
	{
		
	}

	@Override
	public void show(boolean show)
	{
		
	}

	@Override
	public boolean isFloating()
	{
		return false;
	}




	
}
