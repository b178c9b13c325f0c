/*
 * Checks the Conversions helpers. The text normalizers trim input, map it to a standard form and
 * return an empty string for values they cannot use. The date and age parsers return null instead.
 */
package com.dr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.joda.time.LocalDate;
import org.junit.Test;

public class ConversionsTest {

	@Test
	public void testNormalizeSex() {
		assertEquals("Male", Conversions.normalizeSex(" m "));
		assertEquals("Female", Conversions.normalizeSex("f"));
		// U is not a known sex and gives an empty string.
		assertEquals("", Conversions.normalizeSex("U"));
	}

	@Test
	public void testNormalizeLocation() {
		assertEquals("LEFT ARM", Conversions.normalizeLocation(" left arm"));
		// A single letter and a value without letters are both dropped.
		assertEquals("", Conversions.normalizeLocation("L"));
		assertEquals("", Conversions.normalizeLocation("12-"));
		assertEquals("US", Conversions.normalizeReporterCountry("us"));
	}

	@Test
	public void testNormalizePatientID() {
		assertEquals("JD-44521", Conversions.normalizePatientID(" jd-44521 "));
		// Placeholder IDs in any letter case, including x.x., 0 and ?, become empty.
		for (String placeholder : new String[]{"unknown", "Private", "Patient", "none", "N/A", "baby", "redacted", "anonymous", "x.x.", "0", "?"}) {
			assertEquals(placeholder, "", Conversions.normalizePatientID(placeholder));
		}
	}

	@Test
	public void testNormalizeName() {
		// The apostrophe is removed and the rest is upper-cased; a name made only of punctuation
		// becomes empty.
		assertEquals("OBRIEN", Conversions.normalizeName(" O'Brien "));
		assertEquals("", Conversions.normalizeName("--"));
	}

	@Test
	public void testConvertDatesAndAges() {
		// Only a year/month/day date with a time is read, and the time is dropped.
		assertEquals(new LocalDate(2020, 1, 5), Conversions.convertStringToDate("2020/01/05 13:45:00"));
		assertNull(Conversions.convertStringToDate("2020-01-05"));
		assertNull(Conversions.convertStringToDate(""));
		assertEquals(0.5, Conversions.convertStringToAge("0.5"), 0);
		// Ages must be plain finite numbers; units or Infinity give null.
		assertNull(Conversions.convertStringToAge("34 years"));
		assertNull(Conversions.convertStringToAge("Infinity"));
	}
}
