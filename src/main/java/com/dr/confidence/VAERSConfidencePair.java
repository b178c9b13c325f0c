/*
 * Scores how likely two VAERS case reports describe the same patient by combining three
 * sub-scores: age, ordinal evidence from the two narrative sets, and a patient-name comparison
 * computed here. getConfidenceValueForPair first runs prepareForConfidenceComparisons. That step
 * prepares narratives through the parent and loads the normalized first name, middle initial and
 * last name of both cases into fields, which the name check then reads. Each sub-score is mapped
 * to an integer through certaintyToInteger, and the three integers are merged by
 * getFinalConfidence.
 */
package com.dr.confidence;

import com.dr.dataresource.structure.CaseInfoRetriever;
import com.dr.dataresource.structure.VAERSCaseInfoRetriever;
import com.dr.util.Conversions;

import org.apache.commons.lang3.StringUtils;

public class VAERSConfidencePair extends ConfidencePair {
	
	/**
	 * The same object as infoSource, held under its VAERS type so the name getters can be called
	 * without casting each time.
	 */
	private VAERSCaseInfoRetriever vaersInfo;

	private String firstName1;
	private String firstName2;
	private String middleInitial1;
	private String middleInitial2;
	private String lastName1;
	private String lastName2;
	
	/**
	 * Grade for one of the first, middle or last name parts; getFinalNameMatch reduces the three
	 * grades to one CertaintySubvalue.
	 */
	private enum NameMatch {
		NO_INFO, //There is no information to use for at least one of the two values
		NAME_MATCH, //The two values are the same, or they are in a different order but otherwise the same
		DISTANCE_1, //The edit distance between the two values is 1
		DISTANCE_2, //The edit distance between the two values is 2
		INITIAL_MATCH, //The first character of the two values is the same, and at least one of the values is only an initial
		NAME_MISMATCH, //The two name values are full (or almost full) names, but not the same name (outside of swapped order)
		INITIAL_MISMATCH; //At least one of the values is only an initial, and the first characters don't match
	}
	
	/**
	 * Any retriever that is not a VAERSCaseInfoRetriever is rejected with
	 * IllegalArgumentException, because the name lookups below are called through that type.
	 */
	public VAERSConfidencePair(String caseID1, String caseID2, CaseInfoRetriever infoSource) {
		if (!(infoSource instanceof VAERSCaseInfoRetriever)) {
			throw new IllegalArgumentException("Cannot create a VAERSConfidencePair object using an info source that is not a VAERSCaseInfoRetriever.");
		}
		this.caseID1 = caseID1;
		this.caseID2 = caseID2;
		this.infoSource = infoSource;
		this.vaersInfo = (VAERSCaseInfoRetriever) infoSource;
	}

	/**
	 * Must run before the name check, since checkPatientNameMatch reads only these six fields.
	 * Narratives are prepared by the parent first, ahead of the ordinal check that reads
	 * narratives1 and narratives2.
	 */
	void prepareForConfidenceComparisons() {
		super.prepareNarratives();
		firstName1 = Conversions.normalizeName( vaersInfo.getFirstName(caseID1) );
		firstName2 = Conversions.normalizeName( vaersInfo.getFirstName(caseID2) );
		middleInitial1 = Conversions.normalizeName( vaersInfo.getMiddleInitial(caseID1) );
		middleInitial2 = Conversions.normalizeName( vaersInfo.getMiddleInitial(caseID2) );
		lastName1 = Conversions.normalizeName( vaersInfo.getLastName(caseID1) );
		lastName2 = Conversions.normalizeName( vaersInfo.getLastName(caseID2) );

	}

	@Override
	public int getConfidenceValueForPair() {

		// Names and narratives are reloaded on every call, so repeated calls reflect the info
		// source's current values.
		this.prepareForConfidenceComparisons();
		
		CertaintySubvalue ageMatchVal = checkAgeMatch();
		CertaintySubvalue ordMatchVal = checkOrdinalMatch(this.narratives1, this.narratives2); 
		CertaintySubvalue nameMatchVal = checkPatientNameMatch();

		int ageMatch = certaintyToInteger.get(ageMatchVal);
		int ordMatch = certaintyToInteger.get(ordMatchVal);
		int nameMatch = certaintyToInteger.get(nameMatchVal);
		
		int[] subvalues = { ageMatch, ordMatch, nameMatch };
		return getFinalConfidence(subvalues);

	}
	
	/**
	 * Classifies each name part of both cases as empty (null or ""), an initial (exactly one
	 * character) or a full name (two or more characters). It then grades each part, lets a swapped
	 * first/last pair count as a match, and reduces the grades with getFinalNameMatch.
	 */
	private CertaintySubvalue checkPatientNameMatch() {
		
		String[] name1 = { firstName1, middleInitial1, lastName1 };
		String[] name2 = { firstName2, middleInitial2, lastName2 };
		boolean[] name1IsNull = new boolean[3];
		boolean[] name2IsNull = new boolean[3];
		boolean[] name1IsInitials = new boolean[3];
		boolean[] name2IsInitials = new boolean[3];
		boolean[] name1IsName = new boolean[3];
		boolean[] name2IsName = new boolean[3];
		for (int i=0; i<3; i++) {
			name1IsNull[i] = name1[i] == null || name1[i].isEmpty();
			name2IsNull[i] = name2[i] == null || name2[i].isEmpty();
			name1IsInitials[i] = name1IsNull[i] ? false : name1[i].length() == 1;
			name2IsInitials[i] = name2IsNull[i] ? false : name2[i].length() == 1;
			name1IsName[i] = !name1IsNull[i] && !name1IsInitials[i];
			name2IsName[i] = !name2IsNull[i] && !name2IsInitials[i];
		}

		int[] editDistances = new int[3];
		NameMatch[] nameMatchLevels = new NameMatch[3];
		
		for (int i=0; i<3; i++) {
			// If either side is empty the grade is NO_INFO, so a missing part never counts for or
			// against. If at least one side is a single initial, only the first letters are
			// compared, ignoring case, giving INITIAL_MATCH or INITIAL_MISMATCH.
			if (name1IsNull[i] || name2IsNull[i]) {
				nameMatchLevels[i] = NameMatch.NO_INFO;
			} else {
				//If we have actual names to work with
				if (name1IsName[i] && name2IsName[i]) {
					//If the names are the same, ignoring case
					if ( name1[i].equalsIgnoreCase(name2[i]) ) {
						nameMatchLevels[i] = NameMatch.NAME_MATCH;
					} else {
						// With a threshold of 2, getLevenshteinDistance returns -1 once the
						// distance exceeds 2, so only 1 or 2 reach the next test. 0 cannot occur
						// because the strings already differ even ignoring case.
						editDistances[i] = StringUtils.getLevenshteinDistance(name1[i], name2[i], 2);
						//If the two names are different, but could be similar enough to be variations of the same name 
						if (editDistances[i] == -1 || editDistances[i] >= 0.5*name1[i].length() || editDistances[i] >= 0.5*name2[i].length()) {
							// A distance at or above half of either name's length counts as
							// different names. "jon" vs "john" is distance 1, below 1.5 and 2, so
							// DISTANCE_1; "al" vs "ali" is distance 1, equal to half of 2, so
							// NAME_MISMATCH.
							nameMatchLevels[i] = NameMatch.NAME_MISMATCH;
						} else {
							nameMatchLevels[i] = (editDistances[i] == 1) ? NameMatch.DISTANCE_1 : NameMatch.DISTANCE_2; 
						}
					}
					
				} else {
					//If we only have initials to work with, or one initial and one name
					nameMatchLevels[i] = (name1[i].substring(0,1).equalsIgnoreCase( name2[i].substring(0,1) )) ? NameMatch.INITIAL_MATCH : NameMatch.INITIAL_MISMATCH;
				}
			}	
		}
		
		//Check for case where first and last are same names, but are in different order
		if ( nameMatchLevels[0] != NameMatch.NO_INFO && nameMatchLevels[0] != NameMatch.NAME_MATCH && nameMatchLevels[2] != NameMatch.NO_INFO && nameMatchLevels[2] != NameMatch.NAME_MATCH &&
				(name1IsNull[0] == false && name2IsNull[0] == false && name1IsNull[2] == false && name2IsNull[2] == false) && 
				(name1IsName[0] == true && name2IsName[0] == true && name1IsName[2] == true && name2IsName[2] == true) && 
				(name1[0].equalsIgnoreCase(name2[2])) && (name2[0].equalsIgnoreCase(name1[2])) ) {
			// Reached only when first and last are graded but not matching, all four values are
			// full names, and each case's first name equals the other's last name ignoring case.
			// For example, "john"/"smith" against "smith"/"john" upgrades both parts to NAME_MATCH
			// before the reduction.
			nameMatchLevels[0] = NameMatch.NAME_MATCH;
			nameMatchLevels[2] = NameMatch.NAME_MATCH;
		}
		
		return getFinalNameMatch(nameMatchLevels);
	}
	
	/**
	 * Tiers are cumulative: tier 1 is NAME_MATCH or DISTANCE_1, tier 2 adds DISTANCE_2, and tier 3
	 * adds INITIAL_MATCH. Positive results need a middle part that is not a mismatch (NO_INFO
	 * qualifies); negative results need a middle that is a mismatch or NO_INFO. Rules are tried in
	 * order and the first that holds wins.
	 */
	private static CertaintySubvalue getFinalNameMatch(NameMatch[] nameMatchLevels) {
		NameMatch f = nameMatchLevels[0];
		NameMatch m = nameMatchLevels[1];
		NameMatch l = nameMatchLevels[2];
		
		boolean fTier1 = (f == NameMatch.NAME_MATCH) || (f == NameMatch.DISTANCE_1);
		boolean lTier1 = (l == NameMatch.NAME_MATCH) || (l == NameMatch.DISTANCE_1);
		boolean fTier2 = fTier1 || (f == NameMatch.DISTANCE_2);
		boolean lTier2 = lTier1 || (l == NameMatch.DISTANCE_2);
		boolean fTier3 = fTier2 || (f == NameMatch.INITIAL_MATCH);
		boolean lTier3 = lTier2 || (l == NameMatch.INITIAL_MATCH);
		boolean fLowTier1 = (f == NameMatch.NAME_MISMATCH);
		boolean lLowTier1 = (l == NameMatch.NAME_MISMATCH);
		boolean fLowTier2 = (f == NameMatch.INITIAL_MISMATCH);
		boolean lLowTier2 = (l == NameMatch.INITIAL_MISMATCH);
		boolean fNonPos = fTier3 == false;
		boolean lNonPos = lTier3 == false;
		boolean mNonNeg = m != NameMatch.INITIAL_MISMATCH && m != NameMatch.NAME_MISMATCH;
		boolean mNonPos = mNonNeg == false || m == NameMatch.NO_INFO;
		
		if (fTier1 && lTier1 && mNonNeg) {
			return CertaintySubvalue.PRO_STRONGEST;
		}
			
		// Example: first NAME_MATCH, middle NO_INFO, last DISTANCE_2 misses the strongest rule
		// because last is not tier 1, and returns PRO_STRONG here.
		if (fTier2 && lTier2 && mNonNeg) {
			return CertaintySubvalue.PRO_STRONG;
		}
			
		// PRO_WEAK needs one of first/last in tier 2 and the other at least in tier 3. A matching
		// first name with an empty last name fails every rule and ends NEUTRAL.
		if ( (fTier2 || lTier2) && mNonNeg ) {
			
			if (fTier2 && lTier3) {
				return CertaintySubvalue.PRO_WEAK;
			}
				
			if (lTier2 && fTier3) {
				return CertaintySubvalue.PRO_WEAK;
			}
		}
			
		if (fTier3 && lTier3 && mNonNeg) {
			return CertaintySubvalue.PRO_WEAKEST;
		}
			
		// Example: first NAME_MISMATCH, last INITIAL_MISMATCH, middle NO_INFO gives ANTI_WEAK,
		// since the last part is not positive. With last at INITIAL_MATCH instead, lNonPos fails
		// and the result falls through to NEUTRAL.
		if ( (fLowTier1 || lLowTier1) && mNonPos ) {
			if (fLowTier1 && lNonPos) {
				return CertaintySubvalue.ANTI_WEAK;
			}
			if (lLowTier1 && fNonPos) {
				return CertaintySubvalue.ANTI_WEAK;
			}
		}
		
		if ( (fLowTier2 || lLowTier2) && mNonPos ) {
			if (fLowTier2 && lNonPos) {
				return CertaintySubvalue.ANTI_WEAKEST;
			}
			if (lLowTier2 && fNonPos) {
				return CertaintySubvalue.ANTI_WEAKEST;
			}
		}
		
		return CertaintySubvalue.NEUTRAL;
	}


}
