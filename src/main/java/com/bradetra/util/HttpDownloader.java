/*
 * Downloads a URL to a file on its own thread per call, resuming from the file's current length
 * unless a fresh download is asked for. download registers each thread in dts by URL and starts
 * it; stop and stopAll find threads there and ask them to exit. Each thread first requests the
 * resource to learn its full length, ends early if the file already holds that many bytes, and
 * otherwise requests again with a Range header and appends the body. When it finishes, the thread
 * removes its own map entry and reports through Callback on the download thread.
 */
package com.bradetra.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpDownloader {
	/**
	 * onError receives 1 for a malformed URL, 2 for any other I/O failure before the body is read
	 * (including a null save path), and 3 for a failure while copying the body; onProgress
	 * receives a percentage.
	 */
	public interface Callback{
		void onStart(String url);
		void onProgress(String url,float value);
		void onError(int errorCode);
		void onComplete(String url,String filepath, boolean isOk);
	}

	/**
	 * Every access is synchronized on the map itself. Starting a second download for the same URL
	 * replaces the entry but does not stop the earlier thread.
	 */
	public static HashMap<String, DownloadThread> dts = new HashMap<>();

	/**
	 * 下载
	 * @param context 上下文
	 * @param url url
	 * @param savePath 存储路径
	 * @param reDownload 重新下载
	 * @param callback 回调
	 */
	public static void download(Context context,final String url,String savePath,boolean reDownload, Callback callback){
		DownloadThread dt = new DownloadThread(context,url,savePath,reDownload);
		dt.setCallback(callback);
		synchronized (dts){
			dts.put(url, dt);
		}
		dt.start();
	}

	/**
	 * 停止下载
	 * @param url 下载地址
	 */
	public static void stop(String url){
		synchronized (dts){
			if(dts.containsKey(url)){
				DownloadThread dt = dts.get(url);
				// exit only clears a flag, which is checked before each read, so the thread still
				// finishes its current step and then reports.
				dt.exit();
				dts.remove(url);
			}
		}
	}

	/**
	 * 停止所有
	 */
	public static void stopAll(){
		synchronized (dts){
			// iterate over a copy, stop() removes entries from dts
			for(Map.Entry<String,DownloadThread> x : new HashMap<>(dts).entrySet()){
				stop(x.getKey());
			}
		}
	}

	private static class DownloadThread extends Thread{
		private Context context;
		private String mUrl;
		private String mFilePath;
		private String mSavePath;
		private boolean mReDownload = false;
		private long mStartPos;
		private boolean isRunning;
		private Callback mCallback;

		public DownloadThread(Context context,String url,String savePath,boolean reDownload){
			this.context = context;
			isRunning = true;
			this.mUrl = url;
			this.mSavePath = savePath;
			this.mReDownload = reDownload;
		}

		public void setCallback(Callback callback)
		{
			mCallback = callback;
		}

		@Override
		public void start()
		{
			super.start();
		}

		public void exit()
		{
			isRunning = false;
		}

		@Override
		public void run()
		{
			InputStream istream = null;
			long length = 0;
			RandomAccessFile fos = null;
			HttpURLConnection curUrl = null;
			int errType = 0; //1.url err 2.file err 3.read err
			try{
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					MyLog.d("down debug check card", "yes");
				}else{
					MyLog.d("down debug check card", "no");
				}

				if(mSavePath == null)
				{
					throw new IOException("save path can't be empty!");
				}
				mFilePath = mSavePath;
				// The directory is the part before the last separator; a path with no separator
				// makes substring throw StringIndexOutOfBoundsException, which neither catch block
				// handles.
				String strDir = mFilePath.substring(0,mFilePath.lastIndexOf(File.separatorChar));

				File fileDir = new File(strDir);
				fileDir.mkdirs();
				File file = new File(mFilePath);
				fos = new RandomAccessFile(file, "rw");
				// Without reDownload, writing resumes after the bytes already present: a 1000-byte
				// partial file gives mStartPos 1000.
				if(mReDownload){
					mStartPos = 0;
					fos.setLength(0);
				}else{
					mStartPos = fos.length();
				}
				fos.seek(mStartPos);

				URL siteUrl = new URL(this.mUrl);
				curUrl = (HttpURLConnection)siteUrl.openConnection();
				curUrl.setConnectTimeout(6000);
				curUrl.setRequestMethod("GET");
				curUrl.setRequestProperty("X-Device-Mark", SysVer.macAddress(context));
				curUrl.setRequestProperty("X-UI-Ver", String.valueOf(SysVer.swVersionCode(context)));
				curUrl.setRequestProperty("X-OS-Ver",String.valueOf(SysVer.sdkInt()));

				curUrl.setRequestProperty("Accept",
						"image/gif,image/jpeg,image/pjpeg,application/X-shockwave-flash,application/xaml+xml,application/vnd.ms-xpsdocument,application/X-ms-xbap,application/X-ms-application,application/vnd.ms-excel,application/vnd.ms-powerpiont,application/msword,*/*");
				curUrl.setRequestProperty("Accept-Language", "zh-CN");
				curUrl.setRequestProperty("Charset", "UTF-8");
				curUrl.setRequestProperty("User-Agent",
						"Mozilla/4.0(compatible;MSIE 8.0;Windows NT5.2;Trident/4.0;.NET CLR 1.1.4322;.Net CLR 2.0.50727;.NET CLR 3.0.04506.30;.NET CLR 3.0.4506.2152;.NET CLR 3.5.30729");
				curUrl.setRequestProperty("Connection", "Keep-Alive");
				curUrl.connect();
				// This request has no Range header, so its length is the full size, or -1 when
				// unknown. It is used both for the early exit and for progress.
				length = curUrl.getContentLength();
				if(length == mStartPos)//already downloaded
				{
					fos.close();
					synchronized (dts){
						// Only this thread's own entry is removed, so a newer download registered
						// under the same URL stays listed.
						if(dts.get(mUrl) == this){
							dts.remove(mUrl);
						}
					}
					if(mCallback != null)
					{
						mCallback.onComplete(mUrl,mFilePath,true);
					}
					curUrl.disconnect();
					return;
				}
				// A second connection carries the Range header, for example bytes=1000- to fetch
				// from offset 1000 onward.
				curUrl.disconnect();
				curUrl = (HttpURLConnection)siteUrl.openConnection();
				curUrl.setConnectTimeout(6000);
				curUrl.setRequestMethod("GET");
				curUrl.setRequestProperty("X-Device-Mark", SysVer.macAddress(context));
				curUrl.setRequestProperty("X-UI-Ver", String.valueOf(SysVer.swVersionCode(context)));
				curUrl.setRequestProperty("X-OS-Ver",String.valueOf(SysVer.sdkInt()));

				curUrl.setRequestProperty("Accept",
						"image/gif,image/jpeg,image/pjpeg,application/X-shockwave-flash,application/xaml+xml,application/vnd.ms-xpsdocument,application/X-ms-xbap,application/X-ms-application,application/vnd.ms-excel,application/vnd.ms-powerpiont,application/msword,*/*");
				curUrl.setRequestProperty("Accept-Language", "zh-CN");
				curUrl.setRequestProperty("Charset", "UTF-8");
				curUrl.setRequestProperty("Range","bytes=" + mStartPos + "-");
				curUrl.setRequestProperty("User-Agent",
						"Mozilla/4.0(compatible;MSIE 8.0;Windows NT5.2;Trident/4.0;.NET CLR 1.1.4322;.Net CLR 2.0.50727;.NET CLR 3.0.04506.30;.NET CLR 3.0.4506.2152;.NET CLR 3.5.30729");
				curUrl.setRequestProperty("Connection", "Keep-Alive");
				curUrl.connect();
				istream = curUrl.getInputStream();
				// A server that ignores Range sends the whole body, which is then written from the start.
				if(curUrl.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
					mStartPos = 0;
					// The file pointer was past the new length, so setLength(0) also moves it back
					// to 0 and the full body overwrites the file.
					fos.setLength(0);
				}
				errType = 0;

			}catch(MalformedURLException e){
				// MalformedURLException is a subclass of IOException, so its catch must come first
				// to get code 1.
				e.printStackTrace();
				errType = 1;
				MyLog.d("down debug 5", (e.getMessage()));
			} catch (IOException e) {
				e.printStackTrace();
				errType = 2;
				MyLog.d("down debug 6", e.getMessage());
			}

			// On a setup failure, whatever was opened is closed and the entry is unregistered
			// before onError; onStart is never called.
			if(errType > 0){
				try {
					if(fos != null){
						fos.close();
					}
				}catch (Exception e) {
				}
				if(curUrl != null){
					curUrl.disconnect();
				}
				synchronized (dts){
					if(dts.get(mUrl) == this){
						dts.remove(mUrl);
					}
				}
				if(this.mCallback != null){
					this.mCallback.onError(errType);
				}
			}
			else{
				// startLen counts all bytes in the file, so progress and completion are measured
				// against the full length, not this response's size.
				long startLen = mStartPos;
				byte[]bufs = new byte[4096];
				boolean isCompleted = false;
				if(mCallback != null){
					mCallback.onStart(mUrl);
				}
				while (isRunning) {
					try {
						int readBytes = istream.read(bufs, 0, bufs.length);
						if(readBytes > 0)
						{
							fos.write(bufs, 0, readBytes);
							startLen += readBytes;
							if(mCallback != null && length > 0){
								// 512 of 2048 bytes gives 512*1000/2048 = 250 in long arithmetic,
								// then 250/10.0f = 25.0, so the percentage is truncated to one
								// decimal.
								mCallback.onProgress(mUrl, startLen *1000/length/10.0f);
							}
							if(length > 0 && startLen == length)//all bytes received
							{
								isCompleted = true;
								break;
							}
						}
						else
						{
							// End of stream also counts as complete, including when the length was
							// unknown.
							isCompleted = true;
							break;
						}
					}catch (IOException e) {
						errType = 3;
						e.printStackTrace();
						break;
					}
				}

				// Cleanup errors are ignored so that the entry is still removed and the callback
				// still runs.
				try {
					if(istream != null){
						istream.close();
						curUrl.disconnect();
					}
					if(fos != null){
						fos.close();
					}
				}catch (Exception e) {
				}

				synchronized (dts){
					if(dts.get(mUrl) == this){
						dts.remove(mUrl);
					}
				}

				if(mCallback != null){
					if(errType > 0)
					{
						mCallback.onError(errType);
					}else{
						// isCompleted is false when the loop ended because exit cleared isRunning.
						mCallback.onComplete(mUrl,mFilePath,isCompleted);
					}
				}
			}
		}
	}
}
