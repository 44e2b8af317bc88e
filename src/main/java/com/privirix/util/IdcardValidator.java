/*
 * Routes an ID number by length: 15 characters go through the digit, region-prefix and 19yy
 * birthday checks, and 18 characters go through the same checks on the first 17 plus a weighted
 * check digit. isBirthday uses Calendar to reject impossible days and future dates. The only
 * fields are constant tables, so one instance can be reused.
 */
package com.privirix.util;

import java.util.Calendar;

/**
 * 居民身份证号校验：18位（地区、出生日期、校验码）和15位旧号（地区、出生日期）. Null or empty is
 * invalid.
 */
public class IdcardValidator {

    // 省级行政区代码（前两位）
    private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15", "21", "22",
            "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91" };
    // 前17位的加权因子（ISO 7064 MOD 11-2）
    private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
    // 加权和除以11的余数对应的校验码
    private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3',
            '2' };

    /**
     * 15位或18位身份证号是否有效；18位末位可为 x 或 X.
     */
    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() == 15) {
            return isValidate15Idcard(idcard);
        }
        if (idcard.length() == 18) {
            return isValidate18Idcard(idcard);
        }
        return false;
    }

    private boolean isValidate18Idcard(String idcard) {
        // The 18th character is left out of the digit test because it may be X.
        String body = idcard.substring(0, 17);
        if (!isDigits(body) || !isProvince(body)) {
            return false;
        }
        // Characters 6–9 hold the year, 10–11 the month and 12–13 the day; isDigits has already
        // passed, so parseInt cannot throw.
        if (!isBirthday(Integer.parseInt(body.substring(6, 10)),
                Integer.parseInt(body.substring(10, 12)), Integer.parseInt(body.substring(12, 14)))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * POWER[i];
        }
        // Each digit times its weight from POWER is summed, and sum % 11 indexes CHECK_CODES; a
        // remainder of 2 requires 'X'. Upper-casing lets 'x' match too.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(idcard.charAt(17));
    }

    /**
     * 15位旧号：6位地区 + 6位出生日期(yyMMdd，19xx年) + 3位顺序码，没有校验码.
     */
    private boolean isValidate15Idcard(String idcard) {
        if (!isDigits(idcard) || !isProvince(idcard)) {
            return false;
        }
        // The two-digit year is always read as 19yy.
        return isBirthday(1900 + Integer.parseInt(idcard.substring(6, 8)),
                Integer.parseInt(idcard.substring(8, 10)), Integer.parseInt(idcard.substring(10, 12)));
    }

    private boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private boolean isProvince(String idcard) {
        String code = idcard.substring(0, 2);
        for (String province : PROVINCE_CODES) {
            if (province.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 出生日期须为真实日期，不早于1900年，不晚于今天.
     */
    private boolean isBirthday(int year, int month, int day) {
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birthday = Calendar.getInstance();
        // clear() drops the current time of day, and setting day 1 first lets getActualMaximum
        // give the month's real length, 29 for February in a leap year.
        birthday.clear();
        birthday.set(year, month - 1, 1);
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        // A birthday of today passes; only a date after the current moment fails.
        return !birthday.after(Calendar.getInstance());
    }
}
