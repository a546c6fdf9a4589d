/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters, or
 * null if MD5 is unavailable.
 */
package com.melnorio.yunxiaozhi.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GetMD5 {
    public static String getMd5(String string) {
        MessageDigest md5 = null;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            byte[] bs = md5.digest();
            StringBuilder hexValue = new StringBuilder("");
            for (byte h : bs) {
                int i = h;
                // Adding 256 maps a signed byte into 0..255, and a leading zero keeps two digits
                // per byte: -1 becomes "ff" and 10 becomes "0a".
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(i));
            }
            return hexValue.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
