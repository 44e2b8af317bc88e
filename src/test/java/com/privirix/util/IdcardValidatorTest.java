/*
 * Checks IdcardValidator.isValidatedAllIdcard on 15- and 18-digit identity numbers. Valid numbers
 * pass, including a final X in either case and a leap-day birth date. A wrong check digit, an
 * impossible birth date, null, empty and other lengths fail.
 */
package com.privirix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdcardValidatorTest {

    private final IdcardValidator validator = new IdcardValidator();

    @Test
    public void acceptsValidNumbers() {
        assertTrue(validator.isValidatedAllIdcard("11010519491231002X"));
        assertTrue(validator.isValidatedAllIdcard("11010519491231002x"));
        // 1988-02-29 exists
        assertTrue(validator.isValidatedAllIdcard("320106198802290017"));
        // 15-digit form, born 1949-12-31
        assertTrue(validator.isValidatedAllIdcard("110105491231002"));
    }

    @Test
    public void rejectsWrongCheckDigit() {
        // This is the same as the first valid number except for the last character, so only the
        // check digit differs.
        assertFalse(validator.isValidatedAllIdcard("110105194912310021"));
    }

    @Test
    public void rejectsImpossibleBirthDate() {
        // 2000-02-30, with the check digit that matches the first 17 digits
        assertFalse(validator.isValidatedAllIdcard("110105200002301237"));
        // 15-digit form, month 13
        assertFalse(validator.isValidatedAllIdcard("110105491331002"));
    }

    @Test
    public void rejectsEmptyAndOtherLengths() {
        assertFalse(validator.isValidatedAllIdcard(null));
        assertFalse(validator.isValidatedAllIdcard(""));
        assertFalse(validator.isValidatedAllIdcard("1101051949123100"));
    }
}
