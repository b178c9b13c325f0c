/*
 * Checks the four regular expressions that ConfidencePair compiles in its static block, reading
 * the package-private fields directly because the test shares their package. Each test pairs input
 * phrases with the exact text that capture group 1 must yield, plus phrases that must produce no
 * match at all, and runs both through one reused Matcher. checkOrdinalMatch and checkAgeMatch
 * gather every find() into sets and compare the captured strings, so the tests pin down both the
 * captured text and the absence of any second match.
 */
package com.dr.confidence;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests the pattern matchers of ConfidencePair.
 */
public class ConfidencePairTest {

	

	@Test
	public void testOrdinalPatternHighCertainty(){
		// Keys are inputs and values are the expected group 1 text; comparison is by string, so
		// "3" must come back as "3". Iteration order of the HashMap does not matter because each
		// entry is checked on its own.
		Map<String, String> ordHighTestsAndVals = new HashMap<String, String>();
		ordHighTestsAndVals.put("Patient 3 of 30", "3");
		ordHighTestsAndVals.put("Patient num 100 out of 200", "100");
		ordHighTestsAndVals.put("Case 45 of 83", "45");
		ordHighTestsAndVals.put("Report number 6 of 10", "6");
		ordHighTestsAndVals.put("patient num. 8 of 67", "8");
		ordHighTestsAndVals.put("Report 238out of 290", "238");
		ordHighTestsAndVals.put("case #10 of 14", "10");
		ordHighTestsAndVals.put("rePort#67 of 98", "67");
		ordHighTestsAndVals.put("PATIENT NUMBER  15 OF 18", "15");
		ordHighTestsAndVals.put("CASE2 of 64", "2");
		ordHighTestsAndVals.put("patient no. 12 of 22", "12");
		ordHighTestsAndVals.put("Report no 43 out of48", "43");
		ordHighTestsAndVals.put("Case number #16 of 20", "16");
		ordHighTestsAndVals.put("Report ##25 out of 35", "25");
		ordHighTestsAndVals.put("case: 4 of 50", "4");
		ordHighTestsAndVals.put("patient #: 68 of 100", "68");
		ordHighTestsAndVals.put("report : #20 of 25", "20");
		ordHighTestsAndVals.put("PT5 of 8", "5");
		ordHighTestsAndVals.put("Patient 10/12", "10");
		
		// Misspelled keywords, a "*" separator, "off" instead of "of", plurals such as "cases",
		// and a bare "46 of 73" with no keyword must all fail.
		Set<String> ordHighFalseTests = new HashSet<String>();
		ordHighFalseTests.add("patinet 4 of 28");
		ordHighFalseTests.add("case * 12 out of 100");
		// Both numbers go through regexNum[4], which allows at most four digits bounded by
		// non-digits, so a five-digit value like 23741 cannot match.
		ordHighFalseTests.add("PATIENT 23741 OF 34800");
		ordHighFalseTests.add("Report 8 off 21");
		ordHighFalseTests.add("REPOR 56 of 80");
		ordHighFalseTests.add("number 9 out of 19");
		ordHighFalseTests.add("patient numb 6 of 10");
		ordHighFalseTests.add("pat|ent 71 of 120");
		ordHighFalseTests.add("cases 12 and 15 of 32");
		ordHighFalseTests.add("46 of 73");
		// The colon may come only after the keyword or label, so a label such as "number" placed
		// after the colon leaves nothing for the number slot and the match fails.
		ordHighFalseTests.add("Report : number 19 of 20");
		ordHighFalseTests.add("case 4 of 2010abc123");
		// The negative lookbehind for "up" plus up to three spaces rejects "report" when it
		// follows "Follow up".
		ordHighFalseTests.add("Follow up report # 1 of 2");
		
		// The matcher is built once on an empty string and pointed at each input with reset, so
		// every find() starts at the beginning of the new text.
		Matcher matcher = ConfidencePair.ordinalPatternHighCertainty.matcher("");
		for(String testString : ordHighTestsAndVals.keySet()){
			matcher.reset(testString);
			Assert.assertTrue("Failed to find the ordinal " + ordHighTestsAndVals.get(testString) + " in the String: " + testString, matcher.find());
			Assert.assertEquals("Didn't extract the correct ordinal (number) value from the String: " + testString, ordHighTestsAndVals.get(testString), matcher.group(1));
			// A second find() would put an extra value into the sets that checkOrdinalMatch
			// compares, so exactly one match is required per positive phrase.
			Assert.assertFalse("The ordinal (number) search found an extra, unexpected match in the String: " + testString, matcher.find());
		}
		
		for(String testString : ordHighFalseTests){
			matcher.reset(testString);
			Assert.assertFalse("Was not supposed to extract an ordinal (number) from the String: " + testString, matcher.find());
		}
	}
	
	
	/**
	 * Same scheme as the high-certainty test, but without the "of N" tail; this pattern uses
	 * regexNum[5], so up to five digits are accepted.
	 */
	@Test
	public void testOrdinalPattern(){
		Map<String, String> ordTestsAndVals = new HashMap<String, String>();
		ordTestsAndVals.put("Patient 3", "3");
		ordTestsAndVals.put("Patient num 100", "100");
		ordTestsAndVals.put("Case 45", "45");
		ordTestsAndVals.put("Report number 6", "6");
		ordTestsAndVals.put("patient num. 8", "8");
		ordTestsAndVals.put("case #10", "10");
		ordTestsAndVals.put("rePort#67", "67");
		ordTestsAndVals.put("PATIENT NUMBER  15", "15");
		ordTestsAndVals.put("CASE2", "2");
		ordTestsAndVals.put("patient no. 12", "12");
		ordTestsAndVals.put("Report no 43", "43");
		ordTestsAndVals.put("Case number #16", "16");
		ordTestsAndVals.put("Report ##25", "25");
		ordTestsAndVals.put("case: 4", "4");
		ordTestsAndVals.put("patient #: 68", "68");
		ordTestsAndVals.put("report : #20", "20");
		ordTestsAndVals.put("PT5", "5");
		
		Set<String> ordFalseTests = new HashSet<String>();
		ordFalseTests.add("patinet 4");
		ordFalseTests.add("case * 12");
		// Six digits exceed regexNum[5], and the digit lookbehind and lookahead stop a shorter run
		// of digits from matching inside the longer number.
		ordFalseTests.add("PATIENT 237416");
		ordFalseTests.add("REPOR 56");
		ordFalseTests.add("number 9");
		ordFalseTests.add("patient numb 6");
		ordFalseTests.add("pat|ent 71");
		ordFalseTests.add("cases 12 and 15");
		ordFalseTests.add("46");
		ordFalseTests.add("Report : number 19");
		// The lookahead after the number requires a non-alphanumeric character or the end of
		// input, so digits that run straight into letters are rejected.
		ordFalseTests.add("case 2010abc123");
		ordFalseTests.add("Follow up report # 1");
		
		Matcher matcher = ConfidencePair.ordinalPattern.matcher("");
		for(String testString : ordTestsAndVals.keySet()){
			matcher.reset(testString);
			Assert.assertTrue("Failed to find the ordinal " + ordTestsAndVals.get(testString) + " in the String: " + testString, matcher.find());
			Assert.assertEquals("Didn't extract the correct ordinal (number) value from the String: " + testString, ordTestsAndVals.get(testString), matcher.group(1));
			Assert.assertFalse("The ordinal (number) search found an extra, unexpected match in the String: " + testString, matcher.find());
		}
		
		for(String testString : ordFalseTests){
			matcher.reset(testString);
			Assert.assertFalse("Was not supposed to extract an ordinal (number) from the String: " + testString, matcher.find());
		}
	}
	
	/**
	 * The low-certainty pattern needs only a "#" with an optional "id" before it, and it takes up
	 * to six digits through regexNum[6].
	 */
	@Test
	public void testOrdinalPatternLowCertainty(){
		Map<String, String> ordLowTestsAndVals = new HashMap<String, String>();
		ordLowTestsAndVals.put("ID # 123", "123");
		ordLowTestsAndVals.put("id #  234", "234");
		ordLowTestsAndVals.put("#3", "3");
		ordLowTestsAndVals.put("# 2208", "2208");
		ordLowTestsAndVals.put("ID#555", "555");
		
		Set<String> ordLowFalseTests = new HashSet<String>();
		ordLowFalseTests.add("num 123");
		ordLowFalseTests.add("345");
		// Seven digits exceed regexNum[6], so this fails even though the "#" is present.
		ordLowFalseTests.add("# 1234567");
		ordLowFalseTests.add("id no. 456");
		
		Matcher matcher = ConfidencePair.ordinalPatternLowCertainty.matcher("");
		for(String testString : ordLowTestsAndVals.keySet()){
			matcher.reset(testString);
			Assert.assertTrue("Failed to find the ordinal " + ordLowTestsAndVals.get(testString) + " in the String: " + testString, matcher.find());
			Assert.assertEquals("Didn't extract the correct ordinal (number) value from the String: " + testString, ordLowTestsAndVals.get(testString), matcher.group(1));
			Assert.assertFalse("The ordinal (number) search found an extra, unexpected match in the String: " + testString, matcher.find());
		}
		
		for(String testString : ordLowFalseTests){
			matcher.reset(testString);
			Assert.assertFalse("Was not supposed to extract an ordinal (number) from the String: " + testString, matcher.find());
		}
	}
	
	/**
	 * The age pattern takes up to three digits through regexNum[3], followed by "year" or "years"
	 * and then "old" or "of age", with optional spaces and hyphens in between.
	 */
	@Test
	public void testAgePattern(){
		Map<String, String> ageTestsAndVals = new HashMap<String, String>();
		ageTestsAndVals.put("45 year old", "45");
		ageTestsAndVals.put("78-year-old", "78");
		ageTestsAndVals.put("62 years old", "62");
		ageTestsAndVals.put("7-years old", "7");
		ageTestsAndVals.put("23year- old", "23");
		ageTestsAndVals.put("53 yearold", "53");
		ageTestsAndVals.put("56 years of age", "56");
		ageTestsAndVals.put("39-years-of-age", "39");
		
		Set<String> ageFalseTests = new HashSet<String>();
		ageFalseTests.add("40 yer old");
		// The digit lookbehind means the pattern cannot start partway through "1034", and four
		// digits are too many, so no age is extracted.
		ageFalseTests.add("1034 years old");
		ageFalseTests.add("21-year-0ld");
		// Only whitespace and hyphens may separate the words, so an underscore breaks the match.
		ageFalseTests.add("76 year_old");
		
		Matcher matcher = ConfidencePair.agePattern.matcher("");
		for(String testString : ageTestsAndVals.keySet()){
			matcher.reset(testString);
			Assert.assertTrue("Failed to find the age " + ageTestsAndVals.get(testString) + " in the String: " + testString, matcher.find());
			Assert.assertEquals("Didn't extract the correct age value from the String: " + testString, ageTestsAndVals.get(testString), matcher.group(1));
			Assert.assertFalse("The age search found an extra, unexpected match in the String: " + testString, matcher.find());
		}
		
		for(String testString : ageFalseTests){
			matcher.reset(testString);
			Assert.assertFalse("Was not supposed to extract an age value from the String: " + testString, matcher.find());
		}
	}
	
	

	
}
