/*
 * Checks the static difference measures of CaseComparisonPair. In the cases shown, matching values
 * give 0, differing ones give 1, and an empty or unreadable side gives null. The set measures fall
 * between 0 and 1: their expected values equal 1 minus the shared count divided by the square root
 * of the product of the two set sizes.
 */
package com.dr.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dr.collectionresource.CaseFeatureSet;
import com.dr.dataresource.ETHERFeature;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class CaseComparisonPairTest {

	/**
	 * Every feature shares type, date and case ID, so two sets built here differ only in their
	 * texts.
	 */
	private static CaseFeatureSet features(String caseID, String... texts) {
		CaseFeatureSet set = new CaseFeatureSet();
		for (String text : texts) {
			set.add(new ETHERFeature("SYMPTOM", text, "2020/01/06 00:00:00", caseID));
		}
		return set;
	}

	@Test
	public void testFeatureSetDifferences() {
		CaseFeatureSet[] oneOfTwoShared = {features("1", "fever", "rash"), features("2", "FEVER")};
		// One shared text with set sizes 2 and 1 gives 1 - 1/sqrt(2*1), about 0.293; "fever" and
		// "FEVER" count as shared.
		assertEquals(1 - 1 / Math.sqrt(2), CaseComparisonPair.getCaseFeatureSetDifference(oneOfTwoShared), 1e-12);
		// The binary form gives 0 once any text is shared, and 1 (below) when none is.
		assertEquals(0.0, CaseComparisonPair.getBinaryCaseFeatureSetDifference(oneOfTwoShared), 0);
		CaseFeatureSet[] noneShared = {features("1", "fever"), features("2", "rash")};
		assertEquals(1.0, CaseComparisonPair.getCaseFeatureSetDifference(noneShared), 0);
		assertEquals(1.0, CaseComparisonPair.getBinaryCaseFeatureSetDifference(noneShared), 0);
		CaseFeatureSet[] oneMissing = {features("1", "fever"), features("2")};
		// An empty set on either side yields null, not 1.
		assertNull(CaseComparisonPair.getCaseFeatureSetDifference(oneMissing));
		assertNull(CaseComparisonPair.getBinaryCaseFeatureSetDifference(oneMissing));
	}

	@Test
	public void testAssignedProductsDifference() {
		HashSet<String> fluHepB = new HashSet<String>(Arrays.asList("FLU", "HEPB"));
		HashSet<String> fluMMRHepB = new HashSet<String>(Arrays.asList("FLU", "MMR", "HEPB"));
		// Two shared products with set sizes 2 and 3 give 1 - 2/sqrt(6), about 0.184.
		assertEquals(1 - 2 / Math.sqrt(6), CaseComparisonPair.getAssignedProductsDifference(fluHepB, fluMMRHepB), 1e-12);
		assertEquals(0.0, CaseComparisonPair.getAssignedProductsDifference(fluHepB, fluHepB), 1e-12);
		assertNull(CaseComparisonPair.getAssignedProductsDifference(fluHepB, new HashSet<String>()));
	}

	@Test
	public void testFieldDifferences() {
		// Dates are compared by day, so a time of day on the same date still gives 0.
		assertEquals(0.0, CaseComparisonPair.getDateDifference("2020/01/05 00:00:00", "2020/01/05 13:45:00"), 0);
		assertEquals(1.0, CaseComparisonPair.getDateDifference("2020/01/05 00:00:00", "2020/01/06 00:00:00"), 0);
		// A date in another format cannot be read and gives null.
		assertNull(CaseComparisonPair.getDateDifference("2020/01/05 00:00:00", "01/05/2020"));
		// Ages compare as numbers, so 34 and 34.0 match, while any gap, even half a year, gives 1.
		assertEquals(0.0, CaseComparisonPair.getAgeDifference("34", "34.0"), 0);
		assertEquals(1.0, CaseComparisonPair.getAgeDifference("34", "34.5"), 0);
		assertNull(CaseComparisonPair.getAgeDifference("34", ""));
		// NaN on both sides is treated as missing, not as equal.
		assertNull(CaseComparisonPair.getAgeDifference("NaN", "NaN"));
		// Strings match regardless of case; an empty string gives null.
		assertEquals(0.0, CaseComparisonPair.getStringDifference("Male", "MALE"), 0);
		assertEquals(1.0, CaseComparisonPair.getStringDifference("Male", "Female"), 0);
		assertNull(CaseComparisonPair.getStringDifference("", "Female"));
	}
}
