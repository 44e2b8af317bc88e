/*
 * CheckUtil's mobile and email checks, with examples of what is accepted and what is rejected. A
 * mobile number must be eleven digits, begin with 1 and have 3 to 9 as its second digit, and null
 * is rejected. An email needs a name, an @ and a domain with a dot, and null is rejected.
 */
package com.privirix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckUtilTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWith1And3To9() {
        assertTrue(CheckUtil.isMobileNO("13812341234"));
        assertTrue(CheckUtil.isMobileNO("18912341234"));
        // The second digit is 2, which falls outside 3 to 9, so the number is rejected even though
        // it has eleven digits.
        assertFalse(CheckUtil.isMobileNO("12812341234"));
        // Ten digits is too short, and the next check shows twelve is too long, so the length must
        // be exactly eleven.
        assertFalse(CheckUtil.isMobileNO("1381234123"));
        assertFalse(CheckUtil.isMobileNO("138123412345"));
        assertFalse(CheckUtil.isMobileNO(null));
    }

    @Test
    public void emailNeedsNameAtAndDottedDomain() {
        assertTrue(CheckUtil.isEmail("zhang.san@example.com"));
        // The domain has no dot, so an address with an @ alone is not enough.
        assertFalse(CheckUtil.isEmail("zhang.san@example"));
        // A mobile number is not taken as an email, so the two checks can tell a login name's kind
        // apart.
        assertFalse(CheckUtil.isEmail("13812341234"));
        assertFalse(CheckUtil.isEmail(null));
    }
}
