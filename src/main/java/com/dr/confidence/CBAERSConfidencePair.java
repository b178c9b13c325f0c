package com.dr.confidence;

import com.dr.dataresource.structure.CBAERSCaseInfoRetriever;
import com.dr.dataresource.structure.CaseInfoRetriever;
import com.dr.util.Conversions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CBAERSConfidencePair extends ConfidencePair {
	
	static final Pattern patientInitialsPattern = 
			Pattern.compile("(?:[A-Z][.]?-?\\s?){2,4}", Pattern.CASE_INSENSITIVE);
	static final String[] excludedPartialInitials = {"AE", "VA"};
	static final Pattern controlNumberEndPattern = 
			Pattern.compile("([0-9\\-_]{2,})[A-Z]{0,3}\\Z", Pattern.CASE_INSENSITIVE);

	private CBAERSCaseInfoRetriever cbaersInfo;
	private String patientID1;
	private String patientID2;
	private String mfrControlNum1;
	private String mfrControlNum2;

	/**
	 * Constructor method. Prepares the info source object in addition to the basics.
	 * @param caseID1 The caseID from one case
	 * @param caseID2 The caseID from another case
	 * @param infoSource Interface to the data source from which we retrieve additional Case information
	 */
	public CBAERSConfidencePair(String caseID1, String caseID2, CaseInfoRetriever infoSource) {
		
		if (!(infoSource instanceof CBAERSCaseInfoRetriever)) {
			throw new IllegalArgumentException("Cannot create a CBAERSConfidencePair object using an "
					+ "info source that is not a CBAERSCaseInfoRetriever.");
		}
		this.caseID1 = caseID1;
		this.caseID2 = caseID2;
		this.infoSource = infoSource;
		this.cbaersInfo = (CBAERSCaseInfoRetriever) infoSource;
	}
	
	/**
	 * Prepares narratives, patient IDs and manufacturer control numbers for comparison.
	 */
	void prepareForConfidenceComparisons() {
		
		super.prepareNarratives();
		patientID1 = Conversions.normalizePatientID(cbaersInfo.getPatientID(caseID1));
		patientID2 = Conversions.normalizePatientID(cbaersInfo.getPatientID(caseID2));
		mfrControlNum1 = Conversions.normalizeString(cbaersInfo.getManufacturerControlNumber(caseID1));
		mfrControlNum2 = Conversions.normalizeString(cbaersInfo.getManufacturerControlNumber(caseID2));
		
	}

	@Override
	public int getConfidenceValueForPair() {
		
		prepareForConfidenceComparisons();
		
		CertaintySubvalue ageMatchVal = checkAgeMatch();
		CertaintySubvalue ordMatchVal = checkOrdinalMatch(narratives1, narratives2);
		CertaintySubvalue pidMatchVal = checkPatientIDMatch();
		CertaintySubvalue mcnMatchVal = checkMfrControlNumMatch();
		
		int ageMatch = certaintyToInteger.get(ageMatchVal);
		int ordMatch = certaintyToInteger.get(ordMatchVal);
		int pidMatch = certaintyToInteger.get(pidMatchVal);
		int mcnMatch = certaintyToInteger.get(mcnMatchVal);
		
		int[] subvalues = {ageMatch, ordMatch, pidMatch, mcnMatch};
		
		return getFinalConfidence(subvalues);
	}
	
	private CertaintySubvalue checkPatientIDMatch() {
		
		if (patientID1.isEmpty() || patientID2.isEmpty()) {
			return CertaintySubvalue.NEUTRAL;
		}
		
		if (patientID1.equals(patientID2)) {
			
			if (patientID1.length() == 1) {
				return CertaintySubvalue.PRO_WEAKEST;
			} else if (patientID1.length() == 2) {
				return CertaintySubvalue.PRO_STRONG;
			} else {
				return CertaintySubvalue.PRO_STRONGEST;
			}
		}
		
		boolean firstIDIsInitials = false;
		
		String firstIDAsInitials = "";
		boolean secondIDIsInitials = false;
		String secondIDAsInitials = "";
		
		Matcher initialsMatcher = patientInitialsPattern.matcher(patientID1);
		
		if (initialsMatcher.matches()) { //Most recently used the Matcher for patientID1
			firstIDIsInitials = true;
			firstIDAsInitials = extractInitials(patientID1);
		}
		
		initialsMatcher.reset(patientID2);
		
		if (initialsMatcher.matches()) { // Now using patientID2
			secondIDIsInitials = true;
			secondIDAsInitials = extractInitials(patientID2);
		}
		
		if (firstIDIsInitials && secondIDIsInitials) {
			
			if (firstIDAsInitials.equals(secondIDAsInitials)) {
				
				if (firstIDAsInitials.length() == 2) {
					return CertaintySubvalue.PRO_STRONG;
				} else {
					return CertaintySubvalue.PRO_STRONGEST;
				}
			} else if (checkInitialsFirstAndLast(firstIDAsInitials, secondIDAsInitials)) {
				return CertaintySubvalue.PRO_STRONG;
			}
		
		// Next we check if at least one of the IDs is a set of patient initials
		} else if (firstIDIsInitials || secondIDIsInitials) {

			String knownInitials = firstIDIsInitials ?	firstIDAsInitials : secondIDAsInitials;
			String pidToSearch = firstIDIsInitials ? patientID2 : patientID1;
			
			initialsMatcher.reset(pidToSearch);
			int prevStart = -1;
			
			while (initialsMatcher.find(prevStart + 1)) {
				
				String newInitials = extractInitials(initialsMatcher.group());
				
				boolean skipThesePartialInitials = false; // letter pairs that are not treated as initials
				for (String excludedInitials : excludedPartialInitials) {
					
					if (newInitials.equalsIgnoreCase(excludedInitials)) {
						skipThesePartialInitials = true;
						break;
					}
				}
				if (skipThesePartialInitials) {
					prevStart++; // For the find() method, this lets the Matcher look for the pattern starting at the next index
				} else {
					
					if (knownInitials.equals(newInitials)) {
						return CertaintySubvalue.PRO_STRONG;
					} else if (checkInitialsFirstAndLast(knownInitials, newInitials)) {
						return CertaintySubvalue.PRO_WEAK;
					} else {
						prevStart = initialsMatcher.start();
					}
				}
			}
		}
		
		// Now that we're done checking patient initials, we'll check if the IDs are different in an ordered way
		
		CertaintySubvalue ordVal = checkOrdinalMatch(patientID1, patientID2);
		
		if (ordVal != CertaintySubvalue.NEUTRAL) {
			if (ordVal == CertaintySubvalue.PRO_WEAK) {
				return CertaintySubvalue.PRO_STRONG;
			} else if (ordVal == CertaintySubvalue.ANTI_WEAK) {
				return CertaintySubvalue.ANTI_STRONG;
			} else {
				return ordVal;
			}
		}

		// Finally we check if these IDs have a substantial overlap
		int longestSub = longestSubstring(patientID1, patientID2);
		
		if (longestSub >= 3 && longestSub > 0.75 * Math.min(patientID1.length(), patientID2.length())) {
			return CertaintySubvalue.PRO_WEAKEST;
		}
		return CertaintySubvalue.ANTI_WEAK;
	}
	
	private CertaintySubvalue checkMfrControlNumMatch() {
		
		if (mfrControlNum1.isEmpty() || mfrControlNum2.isEmpty()) {
			return CertaintySubvalue.NEUTRAL;
		}
		
		if (mfrControlNum1.equalsIgnoreCase(mfrControlNum2)) {
			return CertaintySubvalue.PRO_STRONGEST;
		}
		
		// if MCNs aren't 100% matched, they can still be a partial match if the ends match
		// we assume the last section of the manufacturer control number is a unique ID that will be found in a pair of matches
		// so we try matching ID numbers as suffixes/substrings
		
		String firstNumberString = "";
		String secondNumberString = "";
		
		Matcher matcher = controlNumberEndPattern.matcher(mfrControlNum1);
		
		if (matcher.find()) {
			firstNumberString = matcher.group(1).replaceAll("-", "").replaceAll("_","");
		}
		
		matcher.reset(mfrControlNum2);
		
		if (matcher.find()) {
			secondNumberString = matcher.group(1).replaceAll("-", "").replaceAll("_","");
		}
		
		if (firstNumberString.equals(secondNumberString)) {
			
			if (firstNumberString.length() > 3) {
				return CertaintySubvalue.PRO_STRONG;
			} else if (firstNumberString.length() > 0) {
				return CertaintySubvalue.PRO_WEAKEST;
			}
		} 
		
		return CertaintySubvalue.NEUTRAL;
	}
	
	/**
	 * Keeps only the letters from a String.
	 * @param input Any input String
	 * @return Only the letters from the input
	 */
	static String extractInitials(String input) {
		return input.replaceAll("[^a-zA-Z]", "");
	}
	
	/**
	 * Compares two non-empty Strings with letters only to see if the first letter matches and the last letter matches.
	 * @param lettersOnly1 A non-empty String with only letters
	 * @param lettersOnly2 Another non-empty String with only letters
	 * @return False if the first letters don't match or the last letters don't match, true if the first letters and last letters match.
	 */
	private static boolean checkInitialsFirstAndLast(String lettersOnly1, String lettersOnly2) {
		
		if (lettersOnly1.charAt(0) == lettersOnly2.charAt(0)) {
			
			if (lettersOnly1.charAt(lettersOnly1.length()-1) == lettersOnly2.charAt(lettersOnly2.length()-1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the longest common substring using a dynamic programming table.
	 * 
	 * @param string1 One String to compare
	 * @param string2 Another String to compare
	 * @return Length of the longest shared substring between the two Strings
	 */
	static int longestSubstring(String string1, String string2) {
		
		if (string1 == null || string2 == null || string1.length() == 0 || string2.length() == 0) {
			return 0;
		}
		
		int maxLen = 0;
		int fl = string1.length();
		int sl = string2.length();
		
		int[][] table = new int[fl + 1][sl + 1];
		
		for (int s = 0; s <= sl; s++) {
			table[0][s] = 0;
		}
		
		for (int f = 0; f <= fl; f++) {
			table[f][0] = 0;
		}
		
		for (int i = 1; i <= fl; i++) {
			for (int j = 1; j <= sl; j++) {
				
				if (string1.charAt(i-1) == string2.charAt(j-1)) {
					
					if (i == 1 || j == 1) {
						table[i][j] = 1;
					} else {
						table[i][j] = table[i-1][j-1] + 1;
					}
					if (table[i][j] > maxLen) {
						maxLen = table[i][j];
					}
				}
			}
		}
		
		return maxLen;
	}
}
