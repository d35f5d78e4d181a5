/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.cellcom;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** 小写十六进制的 MD5 */
	public static String MD5Encode(String strIn) throws NoSuchAlgorithmException
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(strIn.getBytes(StandardCharsets.UTF_8));
		StringBuilder buf = new StringBuilder();
		for (byte b : digest)
		{
			// Masking with 0xff makes the signed byte 0 to 255, so a byte of -1 prints as "ff".
			buf.append(String.format("%02x", b & 0xff));
		}
		return buf.toString();
	}
}
