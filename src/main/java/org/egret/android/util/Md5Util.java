/*
 * Computes the MD5 digest of a string's bytes and renders it as lowercase hex. md5 hashes the
 * string and passes the 16-byte digest to toHex, and it returns null if anything throws.
 */
package org.egret.android.util;

import java.security.MessageDigest;

public class Md5Util {

	public static String toHex(byte[] buffer)
	{
		char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'a', 'b', 'c', 'd', 'e', 'f' };
		
	    char[] out = new char[buffer.length * 2];
	    for (int i = 0; i < buffer.length; i++) {
	      // Masking with 0xF0 before the shift stops sign extension. For example, byte 0xAB gives
	      // 0xA0 >>> 4 = 10, which is 'a', and the low mask gives 11, which is 'b'.
	      out[i * 2] = DIGITS_LOWER[(0xF0 & buffer[i]) >>> 4];
	      out[i * 2 + 1] = DIGITS_LOWER[0x0F & buffer[i]];
	    }
		
		return new String(out);	
	}
	
	
	public static String md5(String pKey)
	{
		String ret = null;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(pKey.getBytes());
			byte[] bytes = digest.digest();
			ret = toHex(bytes);			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return ret;	
	}


}
