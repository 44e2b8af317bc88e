/*
 * Digests the UTF-8 bytes with MessageDigest and writes each of the 16 bytes as two HEX digits, 32
 * characters in all. The checked exceptions are rethrown unchecked because every Java platform
 * must support MD5 and UTF-8.
 */
package com.privirix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，返回32位小写十六进制字符串.
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMd5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift undoes sign extension: byte 0xA3 gives 'a' then '3'.
                sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
