/*
 * Captures the screen into a PNG file in two ways. takeMyScreen paints a FrameLayout and its
 * visible descendants onto a display-sized bitmap, each at its on-screen position. shot draws the
 * window's decor view and crops off the status bar. Both hand the result to savePic.
 */
package com.bradetra.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bradetra.view.MyVideoView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyScreenShot {
	private static String TAG = "MyScreenShot";

	/**
	 * Returns null when the view has no size yet, for example before layout, and callers then skip
	 * that view.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		int w = view.getWidth();
		int h = view.getHeight();
		Bitmap bitmap = null;
		if(w > 0 && h > 0)
		{
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			//利用bitmap生成画布
			Canvas canvas = new Canvas(bitmap);
			//把view中的内容绘制在画布上
			view.draw(canvas);
		}
		return bitmap;
	}

	protected static void drawVideoToScreen(SurfaceView view,Bitmap bitmap){
		Bitmap b = convertViewToBitmap(view);
		if(b != null)
		{
			Canvas draw = new Canvas(bitmap);
			int[]loc = new int[2];
			view.getLocationOnScreen(loc);
			// Places the SurfaceView's draw output at its screen position, just as
			// drawViewToScreen does.
			draw.drawBitmap(b, new Rect(0,0,b.getWidth(),b.getHeight()), new Rect(loc[0],loc[1],loc[0]+b.getWidth(),loc[1]+b.getHeight()), null);
		}
	}

	protected static void drawViewToScreen(View view, Bitmap bitmap) {
		Bitmap b = convertViewToBitmap(view);
		if(b != null)
		{
			Canvas draw = new Canvas(bitmap);
			int[]loc = new int[2];
			view.getLocationOnScreen(loc);
			// The target bitmap is display-sized, so screen coordinates serve directly as bitmap
			// coordinates: a 200x100 view at (50,300) fills the rectangle from (50,300) to
			// (250,400).
			draw.drawBitmap(b, new Rect(0,0,b.getWidth(),b.getHeight()), new Rect(loc[0],loc[1],loc[0]+b.getWidth(),loc[1]+b.getHeight()), null);
		}
	}

	protected static Bitmap getScreenBitmap(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        if(activity!=null)
        {
        	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // With a null activity the metrics stay 0, and createBitmap rejects a zero size with
        // IllegalArgumentException.
        return Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
	}

	protected static void drawMyChildenToScreen(FrameLayout my,Bitmap bitmap){
		drawViewToScreen(my, bitmap);
		// The container is drawn first, then its children from the highest index downward, each
		// only when enabled and shown. Nested FrameLayouts recurse, and MyVideoView children take
		// the SurfaceView path.
		for(int i=my.getChildCount()-1;i>0;--i)
		{
			View v = my.getChildAt(i);
			if(v.isEnabled()&&v.isShown())
			{
				if(v instanceof FrameLayout)
				{
					drawMyChildenToScreen((FrameLayout)v,bitmap);
				}else if(v instanceof  MyVideoView){
					drawVideoToScreen((SurfaceView) v,bitmap);
				}else{
					drawViewToScreen(v,bitmap);
				}
			}
		}
	}

	public static boolean takeMyScreen(Activity activity,FrameLayout my,String saveFileName){
		Bitmap bitmap = getScreenBitmap(activity);
		drawMyChildenToScreen(my, bitmap);
		return savePic(bitmap,saveFileName);
	}

	/**
	 * 对当前界面进行截图
	 * @param activity  当前界面
	 * @return bmp图片格式
	 */
	static  Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		MyLog.d("TAG", "tackScreenShot");
		View decorView = activity.getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		Bitmap bmp = convertViewToBitmap(decorView);
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		MyLog.d(TAG, "statusBarHeight = "+statusBarHeight);
		// frame.top is taken as the status bar height and the crop starts there: on a 1080x1920
		// display with a 72-pixel bar, the result is 1080x1848 from y=72. The decor bitmap must be
		// at least display-sized, or createBitmap throws.
		Bitmap output = Bitmap.createBitmap(bmp, 0, statusBarHeight,
				activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
		decorView.destroyDrawingCache();
		return output;
	}
	/**
	 * 保存图片到指定位置
	 * @param bmp 要保存的bitmap
	 * @param strFileName 保存位置
	 * @return true 为保存成功
	 */
	private static boolean savePic(Bitmap bmp, String strFileName) {
		if (null != bmp) {
			FileOutputStream fos;
			try {
				Log.i("TAG", "start savePic");
				fos = new FileOutputStream(strFileName);
				Log.i("TAG", "strFileName = "+strFileName);
				// PNG is lossless, so the quality value 90 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				MyLog.d(TAG, "save pic");
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// false covers both a null bitmap and any failure to open or write the file.
		return false;
	}

	public static boolean shot(Activity activity, String path) {
		MyLog.d("TAG", "shot");
		return savePic(takeScreenShot(activity),path);
	}

}
