package com.bradetra.view;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.bradetra.net.WsNet;
import com.bradetra.util.MyLog;

import java.io.FileDescriptor;

/**
 * Streams the camera, with its preview on the holder, to "host:port" through the network core's
 * socket. The connection is made on a thread of its own; the stream starts with a line that
 * announces the name and the comment. needReset() tells that the stream broke.
 */
public class MovieRecorder {
	private static String TAG = "MovieRecorder";

	private SurfaceHolder _holder = null;
	private Camera _camera = null;
	private MediaRecorder _recorder = null;
	private long _sock = 0;
	private volatile boolean _recording = false, _connecting = false, _broken = false;

	public void setSurfaceHolder(SurfaceHolder holder) {
		_holder = holder;
	}

	public boolean isRecording() {
		return _recording;
	}

	public boolean isConnecting() {
		return _connecting;
	}

	public boolean needReset() {
		return _broken;
	}

	public void startRecording(SurfaceHolder holder, final String url, final String name, final String comment) {
		_holder = holder;
		_connecting = true;
		_broken = false;
		new Thread() {
			@Override
			public void run() {
				connect(url, name, comment);
			}
		}.start();
	}

	private synchronized void connect(String url, String name, String comment) {
		try {
			int colon = url.lastIndexOf(':');
			_sock = WsNet.jnisock_connect(url.substring(0, colon), url.substring(colon + 1));
			if (_sock == 0) {
				MyLog.d(TAG, "can not connect to " + url);
				return;
			}
			byte[] head = ("ANNOUNCE " + name + " " + comment + "\r\n").getBytes("UTF-8");
			if (WsNet.jnisock_send(_sock, head, head.length) < 0) {
				_broken = true;
				return;
			}
			_camera = Camera.open();
			_camera.unlock();
			_recorder = new MediaRecorder();
			_recorder.setCamera(_camera);
			_recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
			_recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			_recorder.setOutputFile((FileDescriptor) WsNet.jnisock_to_discriptor(_sock));
			if (_holder != null)
				_recorder.setPreviewDisplay(_holder.getSurface());
			_recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					_broken = true;
				}
			});
			_recorder.prepare();
			_recorder.start();
			_recording = true;
			MyLog.d(TAG, "streaming to " + url);
		} catch (Exception e) {
			MyLog.de(TAG, "stream to " + url + " failed", e);
			_broken = true;
		} finally {
			_connecting = false;
		}
	}

	public synchronized void stopRecording() {
		try {
			if (_recorder != null) {
				if (_recording)
					_recorder.stop();
				_recorder.release();
			}
			if (_camera != null) {
				_camera.lock();
				_camera.release();
			}
		} catch (Exception e) {
			MyLog.de(TAG, "stop failed", e);
		}
		if (_sock != 0)
			WsNet.jnisock_free(_sock);
		_recorder = null;
		_camera = null;
		_sock = 0;
		_recording = false;
		_broken = false;
	}
}
