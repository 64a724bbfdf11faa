/*
 * Plain holder of five package-private strings for one log entry.
 */
package com.bradetra.net;

public class LogData{

	String type;
	String id;
	String action;
	String memo;
	String result;
}
