/*
 * Matches a whole string against one of two precompiled patterns; each call makes its own Matcher,
 * so the shared constants serve any thread.
 */
package com.privirix.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验. Null never matches.
 */
public class CheckUtil {

    // 11位大陆手机号，1开头，第二位3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
