/*
 * Tests the static parts of CBAERSConfidencePair that need no case data: the patient-initials
 * regex, the control-number-end regex, extractInitials and longestSubstring. A shared map of
 * initials strings to their letters-only forms is rebuilt before each test. It serves both as the
 * strings the initials pattern must match and as the expected extractInitials output. Each test
 * loops over its fixtures and asserts once per entry, and the failure message names the string
 * that failed.
 */
package com.dr.confidence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests code of the CBAERSConfidencePair class that can be tested independently of data retrieval
 */
public class CBAERSConfidencePairTest {
	
	/**
	 * Keys must fully match patientInitialsPattern; each value is the letters-only string
	 * extractInitials should return for that key.
	 */
	Map<String, String> patientInitialsTestsAndVals;

	@Before
	public void setUp() throws Exception {
		
		patientInitialsTestsAndVals = new HashMap<String, String>();
		
		patientInitialsTestsAndVals.put("RJK", "RJK");
		patientInitialsTestsAndVals.put("TW", "TW");
		// Each unit of the pattern is a letter optionally followed by one period, one dash and one
		// whitespace, so "R.R." is two units and "S. J. J." is three.
		patientInitialsTestsAndVals.put("R.R.", "RR");
		patientInitialsTestsAndVals.put("L-P", "LP");
		patientInitialsTestsAndVals.put("M C G", "MCG");
		patientInitialsTestsAndVals.put("S. J. J.", "SJJ");
	}
	
	@Test
	public void testPatientInitialsPattern() {

		Set<String> patientInitialsFalseTests = new HashSet<String>();
		
		// After "P" the unit consumes one dash, but the second dash cannot start a new unit
		// because every unit must begin with a letter, so matches() fails.
		patientInitialsFalseTests.add("P--"); // Too short
		// Five letters is more than the four units allowed by {2,4}.
		patientInitialsFalseTests.add("AGRDC"); // Too long
		patientInitialsFalseTests.add("G*T"); // Contains illegal char
		
		// One Matcher is reused through reset(); matches() must consume the whole string, unlike
		// find().
		Matcher matcher = CBAERSConfidencePair.patientInitialsPattern.matcher("");
		
		for (String testString : patientInitialsTestsAndVals.keySet()) {
			matcher.reset(testString);
			assertTrue("Failed to match patient initials for the String: " + testString, matcher.matches());
		}
		
		for (String testString : patientInitialsFalseTests) {
			matcher.reset(testString);
			assertFalse("Was not supposed to match patient initials for the String: " + testString, 
					matcher.matches());
		}
	}
	
	@Test
	public void testControlNumberEndPattern() {
		
		Map<String, String> controlNumTestsAndVals = new HashMap<String, String>();
		
		// The captured group keeps dashes and underscores because the character class includes
		// them, so the leading "-" is expected here.
		controlNumTestsAndVals.put("DE-BEH-2015051314", "-2015051314");
		// Letters come before the digits, and the group only takes digits and separators, so "IG"
		// is left out and the group is "725".
		controlNumTestsAndVals.put("US-IGSA-IG725", "725");
		controlNumTestsAndVals.put("US-BAXTER-2012BAX000097", "000097");
		controlNumTestsAndVals.put("QR64191-01", "64191-01");
		controlNumTestsAndVals.put("2013038643", "2013038643");
		// Up to three trailing letters may follow the group before the end anchor, so "FR" is
		// skipped and "-102-14-" is captured.
		controlNumTestsAndVals.put("GAM-102-14-FR", "-102-14-"); 
		controlNumTestsAndVals.put("PT-MYLANLABS-2014S1016794", "1016794");
		controlNumTestsAndVals.put("PL-B.I. PHARMACEUTICALS,INC./RIDGEFIELD-2015-BI-45307PN", "-45307");
		controlNumTestsAndVals.put("US-ABBVIE-14P-163-1202586-00", "-163-1202586-00"); 
		controlNumTestsAndVals.put("DSU-2013-02812", "-2013-02812");
		controlNumTestsAndVals.put("PHHY2015IT085881", "085881");
		// "/" is outside the character class, so the group starts just after the last slash.
		controlNumTestsAndVals.put("GB-DRREDDYS-GER/UKI/14/0044873", "0044873"); 
		controlNumTestsAndVals.put("IMP_07970_2014", "_07970_2014"); 
		controlNumTestsAndVals.put("US-LUPIN PHARMACEUTICALS INC.-E2B_00003310", "_00003310"); 
	
		Set<String> controlNumFalseTests = new HashSet<String>();
		controlNumFalseTests.add("CA-EISAI INC-E2007-01589-SPO-CA"); // doesn't end in numbers
		controlNumFalseTests.add("LAS-014-15-PTDELETED"); // ends in more than 3 letters
		controlNumFalseTests.add("SOME-LETTERS-123456ABCD"); // ends in more than 3 letters
		controlNumFalseTests.add("AA-1234-B-C"); // Only 1 separator before the final letter (need at least 2 digits/separators)
			
		Matcher matcher = CBAERSConfidencePair.controlNumberEndPattern.matcher("");
		
		for (String testString : controlNumTestsAndVals.keySet()) {
			
			matcher.reset(testString);
			
			assertTrue("Failed to find the number " + controlNumTestsAndVals.get(testString) + 
					" in the Manufacturer Control Number: " + testString, matcher.find());
			assertEquals("Didn't extract the correct number from the Manufacturer Control Number: "+testString, 
					controlNumTestsAndVals.get(testString), matcher.group(1));
			
			// Because of the \Z anchor a second find() must fail, which shows only one match
			// exists at the end.
			assertFalse("The search found an extra, unexpected match in the Manufacturer Control Number: "+testString,
					matcher.find());
		}
		
		for (String testString : controlNumFalseTests) {
			
			matcher.reset(testString);
			assertFalse("Was not supposed to extract a number from the Manufacturer Control Number: " + testString, 
					matcher.find());
		}
	}
	
	@Test
	public void testExtractInitials() {
		
		for (String testString : patientInitialsTestsAndVals.keySet()) {
			assertEquals("Failed to extract the patient initials " + patientInitialsTestsAndVals.get(testString) + 
					" from the String: " + testString, patientInitialsTestsAndVals.get(testString),
					CBAERSConfidencePair.extractInitials(testString));
		}
	}
	
	@Test
	public void testLongestSubstring() {
		
		// The keys are arrays, which hash by identity; get() works only because it receives the
		// same array instances that keySet() returns.
		Map<String[], Integer> longestSubTestsAndVals = new HashMap<String[], Integer>();
		
		longestSubTestsAndVals.put(new String[]{"abcde", "efghi"}, 1); // Single shared letter at the end of one and start of the other
		longestSubTestsAndVals.put(new String[]{"keep", "free"}, 2); // Overlap of 2
		longestSubTestsAndVals.put(new String[]{"loving", "in love"}, 3); // Overlap of 3
		// The common run is "0003": the four shared leading characters, after which "4" and "8"
		// differ.
		longestSubTestsAndVals.put(new String[]{"000345", "000389"}, 4); // Overlap of 4 at the start
		longestSubTestsAndVals.put(new String[]{"Match", "Match"}, 5); // Full match
		longestSubTestsAndVals.put(new String[]{"none", "clarity"}, 0); // 0 overlap
		longestSubTestsAndVals.put(new String[]{"g", "Augustus"}, 1); // 1 overlap on a really short word
		longestSubTestsAndVals.put(new String[]{"na", "bananas"}, 2); // 2 overlap on a really short word
		// The shared run is "purple people " including its trailing space (6+1+6+1 = 14), and it
		// ends where "e" meets "c".
		longestSubTestsAndVals.put(new String[]{"purple people eater", "a purple people cheater"}, 14); // Long obvious match
		
		for (String[] testStrings : longestSubTestsAndVals.keySet()) {
			
			assertEquals("Failed to find the correct longest substring overlap for the Strings: "
					+ testStrings[0] + " AND " + testStrings[1], (int) longestSubTestsAndVals.get(testStrings), 
					CBAERSConfidencePair.longestSubstring(testStrings[0], testStrings[1]));
		}		
	}
}
