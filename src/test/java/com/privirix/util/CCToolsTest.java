/*
 * CCTools.getOverTime adds the pay window in minutes to the order time and returns a time in the
 * form "yyyy-MM-dd HH:mm". If the order time cannot be read, it returns a relative deadline
 * instead.
 */
package com.privirix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Alipay pay deadline (it_b_pay): order time plus the pay window. */
public class CCToolsTest {

    @Test
    public void overTimeIsOrderTimePlusMinutes() {
        assertEquals("2015-07-01 12:45", CCTools.getOverTime("2015-07-01 12:00:00", 45));
        // The order time has no seconds here, and the sum crosses midnight: 23:30 plus 45 minutes
        // gives 00:15 the next day.
        assertEquals("2015-07-02 00:15", CCTools.getOverTime("2015-07-01 23:30", 45));
    }

    @Test
    public void unreadableOrderTimeGivesRelativeDeadline() {
        // Empty and null both fall back to the window in minutes followed by m, for example 45
        // gives 45m.
        assertEquals("45m", CCTools.getOverTime("", 45));
        assertEquals("45m", CCTools.getOverTime(null, 45));
    }
}
