/*
 * Shows text in a TextView that is placed by margins inside a FrameLayout. The string passed to
 * play is shown as it is, unless it starts with '/', in which case it is taken as a file path and
 * the file's bytes are decoded and shown. Loading is synchronous: play sets _status to 0, updates
 * the text and sets it to 3 before returning, and callers read that value through getStatus.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradetra.util.MyUtils;

import java.io.UnsupportedEncodingException;

public class MyMultiTextView extends TextView implements MyViewIntf 
{
	public static final String TAG = "MyMultiTextView";
	
		
	//文本相关：
	private int _textSize = 16, _textColor = 0xff0000, _backColor = 0x0000ff;
	private String _text = null;
	
	//位置相关：
	private int _w = 0, _h = 0; //相对于父容器 //TODO: 横竖屏时会自动变化！！！	
	
	//回调相关
	private AdItemLoadCallback _viewLoadCB = null;
		
	public MyMultiTextView(Context context, AdItemLoadCallback viewLoadCB) 
	{
		super(context);
		_viewLoadCB = viewLoadCB;		
	}
	
	private void updateText(String t)
	{
		_text = t;
		this.setText(_text);		
	}
	
	@Override
	public void setXYWH(int x, int y, int w, int h) 
	{
		// Width and height go straight into the layout params, so negative layout constants pass
		// through; _w and _h keep only positive sizes.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		
		if(w > 0)
			_w = w;
		if(h > 0)
			_h = h;
		
		this.setLayoutParams(lp);
	}

	@Override
	public View getMyView() {return this;}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public int getStatus() 
	{
		return _status; //要通过此属性来判断加载是否已经完成
	}
	
	/**
	 * Set to 0 at the start of play and to 3 at its end; nothing else in this class changes it.
	 */
	private int _status = 0;
	
	@Override
	public void play(String session, String ext1, String ext2, long duration) 
	{		
		_status = 0;
		String text = session;
		// Null, empty or non-'/' strings skip file loading and go straight to setText.
		if(text != null && text.length()>0 && text.charAt(0) == '/')//认为是 filename
		{
			// The default charset follows the device language: "zh" in any case selects GB2312,
			// and every other language selects UTF-8. A UTF-8 BOM found below overrides this
			// choice.
			String language = this.getResources().getConfiguration().locale.getLanguage();
			String charsetName = "UTF-8";//默认为UTF-8
			if(0 == language.compareToIgnoreCase("ZH") )
			{
				charsetName = "GB2312";
			}			
			byte[] buf = MyUtils.loadFile_nocoding(text);			
			if(buf != null && buf.length > 0)
			{
				try 
				{
					//自动检测UTF8
					if(buf.length >= 3 && buf[0] == -17 && buf[1] == -69 && buf[2] == -65)//UTF8带BOM文件，前3个字节固定，为：	11101111	10111011	10111111
					{
						charsetName = "UTF-8";
					}					
					text = new String(buf, charsetName);
				}
				catch (UnsupportedEncodingException e) {e.printStackTrace();}
			}
			else
			{
				// A missing or empty file clears the view instead of showing the path.
				text = "";
			}			
		}		
		this.updateText(text);
		_status = 2;
		_status = 3;//同步加载，直接就显示了
	}

	@Override
	public void stop() {}

	@Override
	public void show(boolean bshow) 
	{
		if(bshow)
		{
			this.setVisibility(View.VISIBLE);
		}
		else
		{
			this.setVisibility(View.INVISIBLE);
		}		
	}


	@Override
	public void destroy() 
	{	
	}

	@Override
	public void toFront() 
	{
		this.bringToFront();
	}

	@Override
	public void setBackColor(int backColor) 
	{
		this.setBackgroundColor(backColor);
	}

	@Override
	public void setForeColor(int foreColor) 
	{
		// Zero is replaced by white, so a fully transparent black text color cannot be set through
		// this method.
		if(foreColor == 0)
			foreColor = Color.WHITE;
		this.setTextColor(foreColor);
	}

	@Override
	public void setFontSize(int fontSize) 
	{
		// The size is applied in raw pixels, not scaled units.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}


	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback viewLoadCB) 
	{
		_viewLoadCB = viewLoadCB;
	}


	@Override
	public boolean isAsyncLoad() 
	{		
		// This class implements only MyViewIntf, not AdAsyncLoadCallback, so this returns false
		// and the view counts as synchronous.
		return (this instanceof AdAsyncLoadCallback);
	}
	
	@Override
	public void setMyId(String cmdId) {}


	@Override
	public boolean isFloating()
	{
		return false;
	}


	@Override
	public String getLink() 
	{
		return null;
	}


	@Override
	public void setExtAttr(String extAttr) {}


	@Override
	public void setDuration(long duration) {}


}
