/*
 * Computes MD5 digests of a file, a string or a byte array and renders them as lowercase hex. Each
 * method returns null instead of throwing when reading or hashing fails.
 */
package com.bradetra.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
	
	private static final char[] HEX_DIGITS = {
	      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	    };
	
	/**
	 * Writes two characters per byte, high nibble first, so byte 0xA5 becomes "a5". Masking with
	 * 0xf0 before the unsigned shift stops negative bytes from sign-extending.
	 */
	public static String toHexString(byte[] bytes) {
		 StringBuilder sb = new StringBuilder(bytes.length * 2);

	    for (int i = 0; i < bytes.length; i++) {
	      sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
	      sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
	    }
	    return sb.toString();
	}
	
	public static String md5sum(String filename) {
	    InputStream fis;
	    byte[] buffer = new byte[8092];
	    int numRead = 0;
	    MessageDigest md5;
	    try{
	        fis = new FileInputStream(filename);
	        md5 = MessageDigest.getInstance("MD5");
	        // Reads the file in chunks until read returns -1 at end of file, feeding each chunk to
	        // the digest.
	        while((numRead=fis.read(buffer)) > 0) {
	            md5.update(buffer,0,numRead);
	        }
	        fis.close();
	        return toHexString(md5.digest());
	    } catch (Exception e) {
	    	return null;
	    }
	}
	
	public static String md5sum_string(String data) {
	    MessageDigest md5;
	    try{
	        md5 = MessageDigest.getInstance("MD5");
	        // The string is encoded with the platform default charset, so the hash of non-ASCII
	        // text depends on that charset.
	        byte[] bytes = data.getBytes();
	        md5.update(bytes,0,bytes.length);
	        return toHexString(md5.digest());
	    } catch (Exception e) {
	    	return null;
	    }
	}
	
	public static String md5sum_bytes(byte[] data) {
	    MessageDigest md5;
	    try{
	        md5 = MessageDigest.getInstance("MD5");
	        md5.update(data,0,data.length);
	        return toHexString(md5.digest());
	    } catch (Exception e) {
	    	return null;
	    }
	}
}
