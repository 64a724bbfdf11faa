/*
 * Routes every log level to WsNet.log_java under the given tag, so i and e behave exactly like d.
 * Each method returns whatever that call returns.
 */
package com.bradetra.util;

import com.bradetra.net.WsNet;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyLog {
	private static final boolean DEBUG = true;

    public static int d(String LOCATION, String logtxt) {
        return WsNet.log_java(LOCATION, logtxt);
    }
    
    public static int i(String LOCATION, String logtxt) {
    	return d(LOCATION, logtxt);
    }

    /**
     * Appends the throwable's full stack trace directly after the text. de appends "|" and only
     * the exception message instead.
     */
    public static int w(String LOCATION, String logtxt, Throwable ex) {
    	if (ex != null) {
    		StringWriter sw = new StringWriter();
	        PrintWriter pw = new PrintWriter(sw);
	    	ex.printStackTrace(pw);
	        return d(LOCATION, logtxt + sw);
    	}
    	return d(LOCATION, logtxt);
    }
    
    public static int de(String LOCATION, String logtxt, Exception ex) {
    	if (ex != null) {
    		return d(LOCATION, logtxt + "|" + ex.getMessage());
    	}
    	return d(LOCATION, logtxt);
    }
    
    public static int e(String LOCATION, String logtxt) {
    	return d(LOCATION, logtxt);
    }
}
