/*
 * Holds one playlist entry parsed from JSON: a content type, its file or url, display duration,
 * colours, text and extra attributes. setJson fills it and reports whether the type string is
 * known; parseType and dumpName map between type names and the type_ constants. getFilePath turns
 * the entry into a local path, refusing any relative part with a ".." segment. The play and stop
 * times are stored in milliseconds and read back as formatted local-time text.
 */
package com.bradetra.view;

import com.bradetra.util.MyUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem{
	/**
	 * Shared by both constructors, so ids run 1, 2, 3 in creation order.
	 */
	static private int _counter = 0x1;
	public static final String ROOT_NAME = "imyad";

	public static final int type_unkown = 0;
	public static final int type_text = 1;
	public static final int type_video = 2;
	public static final int type_image = 3;
	public static final int type_datetime = 4;
	public static final int type_web  = 5;
	public static final int type_flight  = 6;
	public static final int type_weather = 7;
	public static final int type_pdf     = 8;
	public static final int type_flash   = 9;
	public static final int type_live    = 10;
	public static final int type_conference = 11;
	public static final int type_apk     = 12;
	public static final int type_devinfo = 13;
	public static final int type_elevator = 14;
	public static final int type_gmarquee = 15;
	public static final int type_station  = 16;
	public static final int type_offlineweb = 17;
	public static final int type_htmlfile = 18;
	public static final int type_multitext = 19;
	public static final int type_marquee = 20;
	
	/**
	 * One past the highest type; isMyType accepts exactly 1 to 20.
	 */
	public static final int type_count = 21;
	
	public static boolean isMyType(int type)
	{
		if(type > type_unkown && type < type_count)
			return true;
		return false;
	}
	
	private int ctype;
	private String  fingerprint;
	private String  fileFormat;
	private String  url;
	private long    duration_ms;
	private String  background = "";
	private String  foreground = "";
	private String  text       = "";
	
	/**
	 * Default used only when no ext_attrs object is present; an ext_attrs without font_size sets
	 * 0.
	 */
	private int     font_size  = 32;
	private int     _id        = 0;
	private int   __unique_id  = 0;
	
	private String pattern;
	private String extUrl = "";
	private String _ext_attrs;

	private int    extFixed = 0;
	
	private long _time_play_start;
	private long _time_play_stop;
	
	public boolean setJson(JSONObject json){
		// A missing or unrecognised "ctype" returns false right after storing type_unkown, leaving
		// every other field as it was.
		ctype = parseType(json.optString("ctype"));
		if(ctype==type_unkown)
			return false;
		
		// The JSON value is in seconds: "duration": 15 gives 15000 ms, while zero or a negative
		// number is kept unscaled.
		duration_ms = json.optInt("duration");
		if(duration_ms > 0)
			duration_ms = duration_ms * 1000;
		// optString yields an empty string for absent keys, so these fields are not null after a
		// successful parse.
		url         = json.optString("url");
		fingerprint = json.optString("fingerprint");
		fileFormat  = json.optString("format");
		background  = json.optString("background");
		foreground  = json.optString("color");
		text        = json.optString("text");
		_id         = json.optInt("id",0);
		
		try {
			// getJSONObject throws if ext_attrs is present but not an object; the exception is
			// printed and the parse still returns true with the earlier fields set.
			if(json.has("ext_attrs")){
				JSONObject ext_attr = json.getJSONObject("ext_attrs");
				font_size   = ext_attr.optInt("font_size", 0);
				pattern     = ext_attr.optString("pattern");
				extUrl      = ext_attr.optString("url");
				_ext_attrs      = ext_attr.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	public int getUniqueId(){
		return __unique_id;
	}
	
	public int getId(){
		return _id;
	}
	
	private static int parseType(String str) {
		// Exact, case-sensitive match; null or any other string gives type_unkown.
		if("gmarquee".equals(str))
			return type_gmarquee;
		else if("marquee".equals(str))
			return type_marquee;
		else if("text".equals(str))
	    	return type_text;
	    else if("video".equals(str))
	    	return type_video;
	    else if("image".equals(str))
	    	return type_image;
	    else if("datetime".equals(str))
	    	return type_datetime;
	    else if("web".equals(str))
	    	return type_web;
	    else if("flight".equals(str))
	    	return type_flight;
	    else if("weather".equals(str))
	    	return type_weather;
	    else if("pdf".equals(str))
	    	return type_pdf;
	    else if("live".equals(str))
	    	return type_live;
	    else if("flash".equals(str))
	    	return type_flash;
	    else if("conference".equals(str))
	    	return type_conference;
	    else if("apk".equals(str))
	    	return type_apk;
	    else if("devinfo".equals(str))
	    	return type_devinfo;
	    else if("elevator".equals(str))
	    	return type_elevator;
	    else if("station".equals(str))
	    	return type_station;
	    else if("offlineweb".equals(str))
	    	return type_offlineweb;
	    else if("htmlfile".equals(str))
	    	return type_htmlfile;
	    else if("multitext".equals(str))
	    	return type_multitext;
	    else 
	        return type_unkown;
	}
	
	public AdItem() {
		__unique_id = _counter++;
		_time_play_start = 0;
		_time_play_stop  = 0;
	}

	
	/**
	 * Leaves duration, colours and text at their defaults; only the unique id advances the
	 * counter.
	 */
	public AdItem(String url, String sha1, String format, int type){
		this.url    = url;
		fileFormat  = format;
		fingerprint = sha1;
		ctype       = type;
		__unique_id = _counter++;
	}
	
	public String getFingerprint(){
		return fingerprint;
	}
	
	public long getDuration_ms(){
		return duration_ms;
	}
	
	public void fixDuration_ms(long _duration_ms){
		this.duration_ms = _duration_ms;
	}
	
	public String getText(){
		return text;
	}
	
	public String getUrl(){
		return url;
	}
	
	public int getType() {
		return ctype;
	}
	
	public boolean isType(int _type) {
		return (ctype==_type);
	}

	public String getFilePath(String path) {
		String file_path = null;
		// Without a fingerprint the url is taken as relative to path, so "/sdcard" and "ads/a.png"
		// give "/sdcard/ads/a.png"; a url of one character or less gives null.
		if(fingerprint == null || fingerprint.length() == 0) {
			if(path != null && url != null && url.length() > 1 && staysInside(url))
				file_path = (path + "/" + url);
		}
		else if(staysInside(fingerprint + fileFormat))
			file_path = getAbsoluteFilePath(path);
		return file_path;
	}
	
	/**
	 * Splits on both slash kinds and rejects only a whole ".." segment: "x/../y" fails, "a..b"
	 * passes, and null passes.
	 */
	private static boolean staysInside(String relative) {
		if(relative == null)
			return true;
		for(String part : relative.split("[/\\\\]")) {
			if("..".equals(part))
				return false;
		}
		return true;
	}
	
	public int getFontSize(){
		return font_size;
	}
	
	public int getBackColor(){
		// The raw string comes from the JSON "background" key; foreground comes from "color".
		return MyUtils.getColorFromStr( background );
	}
	
	public int getForeColor(){
		return MyUtils.getColorFromStr( foreground );		
	}
	
	public String getPattern() {
		return pattern;
	}
	
	public String getExtUrl() {
		return extUrl;
	}
	
	public String getExtAttr() {
		return _ext_attrs;
	}
	
	public String getFileFormat(){
		return fileFormat;
	}
	
	private String getAbsoluteFilePath(String path){
		return path+File.separatorChar+ROOT_NAME+File.separatorChar+"files"+File.separatorChar+fingerprint+fileFormat;
	}

	public void setPlayTime(long msec) {
		_time_play_start = msec;
	}
	
	public void setStopTime(long msec) {
		_time_play_stop = msec;
	}
	
	public String getPlayTime(){
		// Tokens are replaced one at a time and case-sensitively, so "MM" (month) and "mm"
		// (minute) stay distinct; "hh" receives the 24-hour hour.
		String display_formate = "yyyy-MM-dd hh:mm:ss";
		
		Calendar cal = Calendar.getInstance();
		// An unset time of 0 formats as the epoch in the device's default time zone.
		cal.setTimeInMillis(_time_play_start);
		
		int yearTemp=cal.get(Calendar.YEAR);
		int monthTemp=cal.get(Calendar.MONTH)+1;
		int dayTemp=cal.get(Calendar.DAY_OF_MONTH);
		int hourTemp=cal.get(Calendar.HOUR_OF_DAY);
		int minuteTemp=cal.get(Calendar.MINUTE);
		int secondTemp=cal.get(Calendar.SECOND);

		String timeText = display_formate.replace("yyyy", String.valueOf(yearTemp))
    		.replace("MM", String.format("%02d", monthTemp))
    		.replace("dd", String.format("%02d", dayTemp))
    		.replace("hh", String.format("%02d", hourTemp))
    		.replace("mm", String.format("%02d", minuteTemp))
    		.replace("ss", String.format("%02d", secondTemp));

        return timeText;
	}
	
	public String getStopTime(){
		// Same formatting as getPlayTime, applied to the stop time.
		String display_formate = "yyyy-MM-dd hh:mm:ss";
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(_time_play_stop);
		
		int yearTemp=cal.get(Calendar.YEAR);
		int monthTemp=cal.get(Calendar.MONTH)+1;
		int dayTemp=cal.get(Calendar.DAY_OF_MONTH);
		int hourTemp=cal.get(Calendar.HOUR_OF_DAY);
		int minuteTemp=cal.get(Calendar.MINUTE);
		int secondTemp=cal.get(Calendar.SECOND);

		String timeText = display_formate.replace("yyyy", String.valueOf(yearTemp))
    		.replace("MM", String.format("%02d", monthTemp))
    		.replace("dd", String.format("%02d", dayTemp))
    		.replace("hh", String.format("%02d", hourTemp))
    		.replace("mm", String.format("%02d", minuteTemp))
    		.replace("ss", String.format("%02d", secondTemp));

        return timeText;
	}
	
	/**
	 * The reverse of parseType; 0 and any value outside 1 to 20 give "unknown".
	 */
	public static String dumpName(int _type) {
		String typeDes = "unknown";
	    switch (_type) {
	    	case type_text:
			 	typeDes = "text";
			 	break;
			case type_video:
				typeDes = "video";
				break;
			case type_image:
				typeDes = "image";
				break;
			case type_datetime:
				typeDes = "datetime";
				break;
			case type_web:
	            typeDes = "web";
	            break;
			case type_flight:
	            typeDes = "flight";
	            break;
			case type_weather:
	            typeDes = "weather";
	            break;
	        case type_pdf:
	            typeDes = "pdf";
	            break;
	        case type_live:
	            typeDes = "live";
	            break;
	        case type_flash:
	            typeDes = "flash";
	            break;
	        case type_conference:
	            typeDes = "conference";
	            break;
	        case type_apk:
	            typeDes = "apk";
	            break;	            
	        case type_devinfo:
	            typeDes = "devinfo";
	            break;	        
	        case type_elevator:
	            typeDes = "elevator";
	            break;	
	        case type_gmarquee:
	            typeDes = "gmarquee";
	            break;	 
	        case type_station:
	            typeDes = "station";
	            break;	 
	        case type_offlineweb:
	            typeDes = "offlineweb";
	            break;	 
	        case type_htmlfile:
	            typeDes = "htmlfile";
	            break;	    
	        case type_multitext:
	            typeDes = "multitext";
	            break;     
	        case type_marquee:
	            typeDes = "marquee";
	            break;  
	            	            
	    } 
		return typeDes;
	}
}
