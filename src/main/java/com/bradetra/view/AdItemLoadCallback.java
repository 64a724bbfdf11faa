/*
 * Receives a MyViewIntf at a load's loading and finished stages.
 */
package com.bradetra.view;

public interface AdItemLoadCallback {
	public void onLoading(MyViewIntf view);
	public void onFinished(MyViewIntf view);
}
