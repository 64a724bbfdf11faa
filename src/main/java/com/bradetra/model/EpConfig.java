/*
 * Holds a terminal's settings: server, storage, group, name, download limit, brightness, and
 * volume and power lists of MyValues, both plain and keyed by string. load reads
 * config/config.json under the given path through loadFile and parses the text as JSON.
 */
package com.bradetra.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端的配置文件，描述该终端是如何使用的。
 */
public class EpConfig {
	private String _server;
	private String _storage;
	private String _group;
	private String _name;
	private int _downlimit;

	private int _brightness;

	private ArrayList<MyValues> _volume = new ArrayList<MyValues>();
	private ArrayList<MyValues> _power = new ArrayList<MyValues>();
	
	private HashMap<String, ArrayList<MyValues>> _volume_week = new HashMap<String, ArrayList<MyValues>>();
	private HashMap<String, ArrayList<MyValues>> _power_week = new HashMap<String, ArrayList<MyValues>>();
	
	/**
	 * 加载imyad的配置文件
	 */
	public int load(String epPath) {
		int result = -1;
		String configFile = epPath + "/config/config.json";
		String configData = loadFile(configFile);
		// loadFile returns an empty string rather than null when the file is missing or
		// unreadable, so this check skips parsing in that case.
		if (configData != null && configData.length() >= 1) {
			try {
				JSONObject theConfig = new JSONObject(configData);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 加载文件
	 */
	private String loadFile(String file) {
		// Each line is appended with "\n", so the text ends in a newline. Any exception is
		// swallowed and whatever was read so far is returned.
		String data = "";
		try {
			File targetFile = new File(file);
			BufferedReader bis = new BufferedReader(new FileReader(targetFile));

			String line = null;
			while ((line = bis.readLine()) != null) {
				data = data + line + "\n";
			}
			bis.close();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * A plain record of three ints, two strings and two dates. It is a non-static inner class, so
	 * each instance belongs to an EpConfig.
	 */
	private class MyValues{
		public int  value1;
		public int  value2;
		public int  value3;
		public String text1;
		public String text2;

		public Date date1;
		public Date date2;
	}
}
