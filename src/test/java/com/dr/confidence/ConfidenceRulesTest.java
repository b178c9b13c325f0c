/*
 * Checks confidence scoring in two ways. First, arrays of per-check scores are fed to
 * ConfidencePair.getFinalConfidence. Second, pairs of reports are written to a fresh TestDatabase
 * and scored with VAERSConfidencePair or CBAERSConfidencePair. Each pair is stored as reports 1-1
 * and 2-1, and the asserted value is the combined confidence, so each name or ID check is seen
 * through the combining rules.
 */
package com.dr.confidence;

import static org.junit.Assert.assertEquals;

import com.dr.implemented.CBAERSCaseInfo;
import com.dr.implemented.TestDatabase;
import com.dr.implemented.VAERSCaseInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the confidence rules through the case info that a test database gives.
 * With no ages and no ordinals in the narratives, those two checks are neutral (5).
 */
public class ConfidenceRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void testFinalConfidenceModifiers() {
		// In these cases a highest value seen twice is raised by one (8 to 9), and a 4 lowers an 8
		// by one while a 2 lowers it by two. With no value above 5, a 2 is returned as is, while
		// 3s and 4s give 4.
		assertEquals("a repeated highest value", 9, ConfidencePair.getFinalConfidence(new int[]{8, 5, 8}));
		assertEquals("a single highest value", 8, ConfidencePair.getFinalConfidence(new int[]{8, 7, 5}));
		assertEquals("a weak anti-value", 7, ConfidencePair.getFinalConfidence(new int[]{4, 8, 5}));
		assertEquals("a strong anti-value", 6, ConfidencePair.getFinalConfidence(new int[]{8, 2, 5}));
		assertEquals("a strong anti-value and no positive", 2, ConfidencePair.getFinalConfidence(new int[]{4, 2, 4}));
		assertEquals("only weak anti-values", 4, ConfidencePair.getFinalConfidence(new int[]{4, 3, 4}));
	}

	/**
	 * Rows of first name, middle initial and last name, picked by index in vaersNameConfidence.
	 */
	private static final String[][] NAMES = {
			{"John", "", "Smith"}, {"Smith", "", "John"}, {"Jon", "", "Smith"}, {"J", "", "S"}, {"Mary", "", "Jones"}, {"John", "Q", "Smith"}};

	private int vaersNameConfidence(int first, int second) throws Exception {
		// A new folder per call gives each pair its own database, so reports from earlier calls
		// never mix in.
		TestDatabase db = new TestDatabase(folder.newFolder());
		List<String> ids = Arrays.asList("1-1", "2-1");
		for (int i = 0; i < 2; i++) {
			String[] name = NAMES[i == 0 ? first : second];
			db.report(ids.get(i), "FIRST_NAME", name[0], "MIDDLE_INITIAL", name[1], "LAST_NAME", name[2]);
		}
		// The case info is loaded for both IDs before the pair is scored.
		return new VAERSConfidencePair("1-1", "2-1", new VAERSCaseInfo(db.path, ids)).getConfidenceValueForPair();
	}

	@Test
	public void testVAERSNameCheck() throws Exception {
		assertEquals("swapped first and last names", 9, vaersNameConfidence(0, 1));
		assertEquals("an edit distance of 1", 9, vaersNameConfidence(0, 2));
		// Initials against full names still score above neutral (6), while a plain mismatch falls
		// to 4.
		assertEquals("initials against full names", 6, vaersNameConfidence(0, 3));
		assertEquals("a mismatch", 4, vaersNameConfidence(0, 4));
		assertEquals("a middle initial on one side only", 9, vaersNameConfidence(5, 0));
	}

	/**
	 * Each test varies one of the two fields and passes empty strings for the other.
	 */
	private int cbaersConfidence(String patientID1, String patientID2, String controlNumber1, String controlNumber2) throws Exception {
		TestDatabase db = new TestDatabase(folder.newFolder());
		db.report("1-1", "PATIENT_ID", patientID1, "MFR_CONTROL_NUMBER", controlNumber1)
			.report("2-1", "PATIENT_ID", patientID2, "MFR_CONTROL_NUMBER", controlNumber2);
		CBAERSCaseInfo info = new CBAERSCaseInfo(db.path, Arrays.asList("1-1", "2-1"));
		return new CBAERSConfidencePair("1-1", "2-1", info).getConfidenceValueForPair();
	}

	@Test
	public void testCBAERSPatientIDCheck() throws Exception {
		assertEquals("equal IDs", 9, cbaersConfidence("ab1234", "AB1234", "", ""));
		assertEquals("equal two-letter IDs", 8, cbaersConfidence("JD", "JD", "", ""));
		assertEquals("initials inside a longer ID", 8, cbaersConfidence("J.D.", "JD-44521", "", ""));
		assertEquals("initials with the same first and last letters", 7, cbaersConfidence("JKD", "JD-44521", "", ""));
		assertEquals("equal ordinals", 8, cbaersConfidence("Pt 2", "Case 2", "", ""));
		// Different numbers within one "of 3" series score 3, below the 4 given to unrelated IDs.
		assertEquals("different ordinals of one series", 3, cbaersConfidence("Patient 1 of 3", "Patient 2 of 3", "", ""));
		assertEquals("a long shared part", 6, cbaersConfidence("X4477321", "Y4477321", "", ""));
		assertEquals("different IDs", 4, cbaersConfidence("Q9", "W3", "", ""));
		// A placeholder such as Unknown gives a neutral 5 even when both sides hold it;
		// ConversionsTest shows normalizePatientID turning such values into an empty string.
		assertEquals("a placeholder ID", 5, cbaersConfidence("Unknown", "Unknown", "", ""));
	}

	@Test
	public void testCBAERSControlNumberCheck() throws Exception {
		assertEquals("equal numbers", 9, cbaersConfidence("", "", "ab-2020-00123", "AB-2020-00123"));
		// Different prefixes, separators and a trailing suffix still score 8 when a long ending
		// matches; a short shared ending such as 12 gives only 6.
		assertEquals("a shared long ending", 8, cbaersConfidence("", "", "AB-2020-00123", "XY-2020_00123US"));
		assertEquals("a shared short ending", 6, cbaersConfidence("", "", "AB-12", "XY-12"));
		// Endings that differ in one digit stay neutral at 5.
		assertEquals("different endings", 5, cbaersConfidence("", "", "AB-2020-00123", "XY-2020-00124"));
	}
}
