/*
 * Shows one image file on a SurfaceView. play starts an AdAsyncLoad for the path, and onLoading
 * decodes the file down-sampled to roughly the view's pixel count and stores the bitmap in the
 * message. onFinished then draws that bitmap stretched over the whole surface frame. The surface
 * holder is tracked through the SurfaceHolder callback and is null whenever no surface exists.
 * onLoading waits for it before handing the bitmap on, and onFinished draws nothing without it.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bradetra.util.MyLog;

public class MyImageSurface extends SurfaceView implements AdAsyncLoadCallback {
	static final String TAG = "MyImageView";

	private MyImageSurface _myView = null;
	private AdAsyncLoad _loader = null;
	private String _url = null;

	private int mWidth = 0;
	private int mHeight = 0;
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	/**
	 * Volatile because onLoading polls it while the surface callbacks set and clear it.
	 */
	private volatile SurfaceHolder mSurfaceHolder = null;

	// Callback接口
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	};

	public MyImageSurface(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		_myView = this;

		getHolder().addCallback(mSHCallback);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	/**
	 * The first decode only reads the image size; the second decodes pixels using the sample size
	 * computed from it.
	 */
	@Override
	public void onLoading(Message msg) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Bitmap bmp = BitmapFactory.decodeFile(_url, opts);

			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			// The pixel ratio is divided as integers before the square root. A ratio of 8.9
			// becomes 8 and gives a sample size of 2, not 3.
			int bmpSizeInBytes = opts.outWidth * opts.outHeight;
			int viewSizeInBytes = viewWidth * viewHeight;
			// The sample size applies to each side, so it is the root of the pixel count ratio. A
			// 1920x1080 file in a 640x360 view gives 3. An unmeasured view gives 0, which decodes at
			// full size.
			opts.inSampleSize = (viewSizeInBytes == 0) ? 0 : (int) Math.sqrt(bmpSizeInBytes/viewSizeInBytes);
			opts.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(_url, opts);
			msg.obj = bmp;
			// wait until the surface has been created, unless stop() has hidden the view
			while (true) {
				if (mSurfaceHolder == null && getVisibility() == VISIBLE) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				break;
			}
		} catch (Exception | OutOfMemoryError e) {
			MyLog.d(TAG, "MyImageView Load file, failed, maybe no memory");
			return;
		}
	}

	@Override
	public void onAsyncMsg(Message msg) {
	}

	@Override
	public void onFinished(Message msg) {
		Bitmap bmp = (Bitmap) msg.obj;
		// Clearing the loader here is what lets the next play call start a new load.
		_loader = null;

		if (mSurfaceHolder != null && bmp != null) {
			Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect dst = mSurfaceHolder.getSurfaceFrame();
			Canvas canvas = mSurfaceHolder.lockCanvas(dst);
			canvas.drawBitmap(bmp, src, dst, new Paint());
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Calls made while a load is still running are dropped with a log line rather than queued.
	 */
	public void play(String url, String name, String extAttr) {
		if (_loader != null) {
			MyLog.d(TAG, "Thread not return, PLZ wait!\n");
			return;
		}
		_url = url;
		if (_loader == null) {
			_loader = AdAsyncLoad.newAsyncLoad(TAG, this);
		}
		_loader.load();
	}

	public void stop() {
		// GONE also ends the surface wait loop in onLoading.
		this.setVisibility(GONE);
	}

	public void pause() {
	}

	public void resume() {
	}
} // end MyImageView
