/*
 * Keeps its own copy of the bytes it is given, or of a string's bytes. get_data returns that
 * stored array, which is null until something is set.
 */
package com.bradetra.util;

public class MyBuffer {
	private byte[]				_data = null;
	
	public MyBuffer() {
		_data = null;
	}
	
	public MyBuffer(String text) {
		_data = null;
		if (text != null) {
			_set_bytes(text.getBytes());
		}
	}
	
	/**
	 * An empty array leaves the previous data untouched and returns 0. Otherwise returns the
	 * number of bytes copied.
	 */
	private int _set_bytes(byte[] data) {
		int ret = 0;
		if (data.length > 0) {
			_data = new byte[data.length];
			if (_data != null) {
				System.arraycopy(data, 0, _data, 0, data.length);
				ret = data.length;
			}
		}
		return ret;
	}
	
	public int set_byte_array(byte[] data) {
		return _set_bytes(data);
	}
	
	public byte[] get_data() {
		return _data;
	}
}
