/*
 * Plays a live stream as a video view whose player loops and which ignores completion reports.
 */
package com.bradetra.view;

import android.content.Context;
import android.os.Message;

public class MyLiveView extends MyVideoView {
	
	public MyLiveView(Context context,AdItemLoadCallback _cb) 
	{
		super(context,_cb);
	}
	
	
	@Override
	public 	void onLoading(Message msg)
	{
		super.onLoading(msg);
		getPlayer().setLoopMode(true);
	}

	@Override
	public void onFromPlayerCompleted(String url,long duration)
	{
		if (_duration>0)
		{
			
		}
	}
	
}
