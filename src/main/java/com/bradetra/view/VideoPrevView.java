/*
 * A SurfaceView subclass that adds nothing beyond its context constructor.
 */
package com.bradetra.view;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 视频预览类.
 * 
 */
final class VideoPrevView extends SurfaceView {

	public VideoPrevView(Context context) {
		super(context);
	}
}
