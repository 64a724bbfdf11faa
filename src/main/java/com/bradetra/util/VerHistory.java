/*
 * Returns the value of the release tag constant whose field name sorts last. get_max reflects over
 * this class's declared fields, keeps the names beginning with release_date, sorts them and reads
 * the chosen public static field by name. On any exception, including when no field matches, it
 * returns the marker set at the start.
 */
package com.bradetra.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VerHistory {

	public static final String release_date_tag_000 = "JZ-20170503-2200-160";
	public static final String release_date_tag_212 = "JZ-20170504-1446-120";
	public static final String release_date_tag_216 = "JZ-20170621-0938-001";
	public static final String release_date_tag_220 = "JZ-20170726-1603-001";
	public static final String release_date_tag_232 = "JZ-20180428-1034-001";

	public static String get_max()
	{
		String ret = "VerHistoryCRASH";
		
		try {
			Field fs[] = VerHistory.class.getDeclaredFields();
			List<String> ah = new ArrayList<String>();
			for (int i=0; i<fs.length; i++ )
			{
				String n = fs[i].getName();
				if(n.startsWith("release_date"))
				{
					ah.add(n);
				}
			}
			
			// Get the string array
		    String strArray[] = new String[ah.size()];
		    strArray = ah.toArray(strArray);
		
		    // Names sort as text, so release_date_tag_232 comes after release_date_tag_220; this
		    // ordering holds only while every suffix has the same number of digits.
		    Arrays.sort(strArray);
			String s0 = strArray[0];
			String s1 = strArray[strArray.length-1];
			String s2 = "";
			if (s0.compareTo(s1) > 0)
				s2 += s0;
			else
				s2 += s1;
			ret = (String) VerHistory.class.getField(s2).get(VerHistory.class);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
}
