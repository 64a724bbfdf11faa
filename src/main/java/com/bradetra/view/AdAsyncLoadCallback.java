/*
 * AdAsyncLoad calls onLoading and onAsyncMsg on its worker and onFinished on its creating thread.
 */
package com.bradetra.view;

import android.os.Message;

public interface AdAsyncLoadCallback {
	public void onLoading(Message msg);
	public void onFinished(Message msg);
	public void onAsyncMsg(Message msg);
}
