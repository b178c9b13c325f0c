package com.dr.confidence;

import com.dr.dataresource.structure.CaseInfoRetriever;
import com.dr.util.Conversions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ConfidencePair {
	private static String[] regexNum = new String[10];

	static final Pattern agePattern;
	static final Pattern ordinalPatternHighCertainty;
	static final Pattern ordinalPattern;
	static final Pattern ordinalPatternLowCertainty;
	static Map<CertaintySubvalue, Integer> certaintyToInteger;
	
	String caseID1;
	String caseID2;
	CaseInfoRetriever infoSource;
	
	String narratives1;
	String narratives2;
	
	//IMPORTANT NOTE: All of these values are *sub*values of a total confidence value--
	//none of the values *by themselves* determines whether or not a pair is probably Non-Distinct.
	//See getFinalConfidence() and getConfidenceValueForPair() for how the values are computed out.
	enum CertaintySubvalue {
		PRO_STRONGEST,
		PRO_STRONG,
		PRO_WEAK,
		PRO_WEAKEST,
		NEUTRAL,
		ANTI_WEAKEST,
		ANTI_WEAK,
		ANTI_STRONG,
		ANTI_STRONGEST
	}
	
	static {
		//used for indexing in age patterns, to rule out giving arbitrarily high ages
		for(int i = 0; i < regexNum.length; i++){
			regexNum[i] = "(?<=[^0-9]|\\A)[0-9]{1," + i + "}(?=[^0-9]|\\z)|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen|twenty";
		}
		
		//Attempts to find a case's age
		agePattern = Pattern.compile("(?<=[^.]|\\A)(" + regexNum[3] + ")\\s{0,3}-{0,2}\\s{0,3}years?\\s{0,3}-{0,2}\\s{0,3}(?:old|of\\s{0,3}-{0,2}\\s{0,3}age)", Pattern.CASE_INSENSITIVE);
		 
		//Attempts to find patient ordinal formats that are highly likely to be for the current case
		//a preceding "up" (as in "follow up") rules out a match
		ordinalPatternHighCertainty = Pattern.compile("(?<!up\\s{0,3})(?:patient|report|case|pt\\.?)\\s{0,3}(?:num(?:ber|\\.)?|no\\.?|#)?:?\\s{0,3}\\s{0,3}#?\\s{0,3}:?\\s{0,3}(" + regexNum[4] + ")\\s{0,3}(?:(?:out)?\\s{0,3}of|/)\\s{0,3}(" + regexNum[4] + ")(?=[^0-9A-Za-z]|\\z)", Pattern.CASE_INSENSITIVE);
		
		//Attempts to find other patient ordinal formats that are likely to be for the current case but less certain
		//So we also run a check for negative lookbehind and lookahead here
		ordinalPattern = Pattern.compile("(?<!up\\s{0,3})(?:patient|report|case|pt\\.?)\\s{0,3}(?:num(?:ber|\\.)?|no\\.?|#)?:?\\s{0,3}\\s{0,3}#?\\s{0,3}:?\\s{0,3}(" + regexNum[5] + ")(?=[^0-9A-Za-z]|\\z)", Pattern.CASE_INSENSITIVE);
		
		//This series finds essentially any value preceded by a # sign (and maybe also "id"). Quite conservative, so sub-10 numbers are allowed.
		ordinalPatternLowCertainty = Pattern.compile("(?:id)?\\s{0,3}#\\s{0,3}(" + regexNum[6] + ")", Pattern.CASE_INSENSITIVE);
		
		certaintyToInteger = new HashMap<CertaintySubvalue, Integer>();
		certaintyToInteger.put(CertaintySubvalue.PRO_STRONGEST, 9);
		certaintyToInteger.put(CertaintySubvalue.PRO_STRONG, 8);
		certaintyToInteger.put(CertaintySubvalue.PRO_WEAK, 7);
		certaintyToInteger.put(CertaintySubvalue.PRO_WEAKEST, 6);
		certaintyToInteger.put(CertaintySubvalue.NEUTRAL, 5);
		certaintyToInteger.put(CertaintySubvalue.ANTI_WEAKEST, 4);
		certaintyToInteger.put(CertaintySubvalue.ANTI_WEAK, 3);
		certaintyToInteger.put(CertaintySubvalue.ANTI_STRONG, 2);
		certaintyToInteger.put(CertaintySubvalue.ANTI_STRONGEST, 1);
	}

	public abstract int getConfidenceValueForPair();
	
	void prepareNarratives(){
		
		//retrieve and attach the narratives for each case
		narratives1 = infoSource.getConcatenatedNarratives(caseID1);
		narratives2 = infoSource.getConcatenatedNarratives(caseID2);
	
	}
	
	CertaintySubvalue checkAgeMatch(){
		
		//get a set of possible values, then compare them to the other set of values to see if there's a match
		Set<String> firstAges = new HashSet<String>();
		Set<String> secondAges = new HashSet<String>();
		

		String firstAgeString = getIntegerString(Conversions.convertStringToAge(infoSource.getAge(caseID1)));
		if(firstAgeString.length() > 0){
			firstAges.add( firstAgeString );
		}
		String secondAgeString = getIntegerString(Conversions.convertStringToAge(infoSource.getAge(caseID2)));
		if(secondAgeString.length() > 0){
			secondAges.add( secondAgeString );
		}
		
		//grab any additional values off the narratives
		Matcher matcher = agePattern.matcher(narratives1);
		
		//using while loops because we want to get all matches
		while(matcher.find()){
			firstAges.add(matcher.group(1));
		}
		
		matcher.reset(narratives2);
		while(matcher.find()){
			secondAges.add(matcher.group(1));
		}

		//now compare age values
		if(firstAges.size() > 0 && secondAges.size() >0){
			for(String s1 : firstAges){
				for(String s2 : secondAges){
					if(s1.equals(s2)){
						//weak match
						return CertaintySubvalue.PRO_WEAK;
					}
				}
			}
			//weak anti-match
			return CertaintySubvalue.ANTI_WEAK;
		}
		else{
			//if either is empty, we have no data
			return CertaintySubvalue.NEUTRAL;
		}
	}
	
	CertaintySubvalue checkOrdinalMatch(String input1, String input2){
		
		Set<String> firstOrdinalsHigh = new HashSet<String>();
		Set<String> secondOrdinalsHigh = new HashSet<String>();
		Matcher matcher = ordinalPatternHighCertainty.matcher(input1);
		while(matcher.find()){
			firstOrdinalsHigh.add(matcher.group(1));
		}
		
		//reset it and search in the other narrative
		matcher.reset(input2);
		while(matcher.find()){
			secondOrdinalsHigh.add(matcher.group(1));
		}
		
		//see if there's a strong confirmation
		if(firstOrdinalsHigh.size() > 0 && secondOrdinalsHigh.size() > 0){
			for(String s1 : firstOrdinalsHigh){
				for(String s2 : secondOrdinalsHigh){
					if(s1.equals(s2)){
						//strong match
						return CertaintySubvalue.PRO_STRONGEST;
					}
				}
			}
			//strong anti-match
			return CertaintySubvalue.ANTI_STRONGEST;
		}

		Set<String> firstOrdinals = new HashSet<String>();
		Set<String> secondOrdinals = new HashSet<String>();
		matcher = ordinalPattern.matcher(input1);
		while(matcher.find()){
			firstOrdinals.add(matcher.group(1));
		}
		
		//reset it and search in the other narrative
		matcher.reset(input2);
		while(matcher.find()){
			secondOrdinals.add(matcher.group(1));
		}
		
		//if we couldn't find definitive evidence, we look for medium-strength evidence
		
		if(firstOrdinals.size() > 0 && secondOrdinals.size() >0){
			for(String s1 : firstOrdinals){
				for(String s2 : secondOrdinals){
					if(s1.equals(s2)){
						//medium match
						return CertaintySubvalue.PRO_WEAK;
					}
				}
			}
			//medium anti-match
			return CertaintySubvalue.ANTI_WEAK;
		}
		
		//if we found no match there, we look for a final, low-strength matcher
		Set<String> firstOrdinalsLow = new HashSet<String>();
		Set<String> secondOrdinalsLow = new HashSet<String>();
		matcher = ordinalPatternLowCertainty.matcher(input1);
		while(matcher.find()){
			firstOrdinalsLow.add(matcher.group(1));
		}
		
		//reset it and search in the other narrative
		matcher.reset(input2);
		while(matcher.find()){
			secondOrdinalsLow.add(matcher.group(1));
		}
				
		if(firstOrdinalsLow.size() > 0 && secondOrdinalsLow.size() >0){
			for(String s1 : firstOrdinalsLow){
				for(String s2 : secondOrdinalsLow){
					if(s1.equals(s2)){
						//weakest match
						return CertaintySubvalue.PRO_WEAKEST;
					}
				}
			}
			//weakest anti-match
			return CertaintySubvalue.ANTI_WEAKEST;
		}
		else{
			//if we found absolutely zero user ordinal information, we report back a neutral value
			return CertaintySubvalue.NEUTRAL;
		}
	}	
	
	/**
	 * This method takes in an array of confidence values and returns a final confidence value for the set. This "final confidence value" 
	 * typically is indicative of the confidence that the given cases are **non-distinct** (probably the same case/report).
	 * @param subvalues	an array of integers, where each integer corresponds to a CertaintySubvalue
	 * @return the highest subvalue, adjusted by modifiers for a repeated highest value and for anti-values in the set
	 */
	static int getFinalConfidence(int[] subvalues){
		
		//sort the array
		Arrays.sort(subvalues);
		
		//this is the value that was indicative of the likelihood of pro-certainty (the higher the better)
		final int highestVal = subvalues[subvalues.length - 1];
		
		//this is the lowest score that was entered (an anti-certain value)
		final int lowestVal = subvalues[0];
		
		//we use this to store any MODIFIERS that will be applied to the highest value
		int modifiers = 0;
		
		//if more than one correctness scores are the highest confidence (not unlikely),
		// we weight that one higher
		//that being said, we have to check to see if there's even two at all...
		if(highestVal > certaintyToInteger.get(CertaintySubvalue.NEUTRAL)){
			//we're at least non-neutral
			if(subvalues.length >= 2 && subvalues[subvalues.length - 2] == highestVal ){
				//add an extra 1, for having an extra metric in our favor
				modifiers++;
			}
		}
		
		//if anything is really REALLY unlikely, we cause our final confidence score to decrease
		//we assume there is (or tend to weigh on the side of) SOME problem with the algorithm even things have decent confidence
		//if all values are basically neutral, then no big deal.
		if(highestVal > certaintyToInteger.get(CertaintySubvalue.ANTI_WEAKEST)){
			//we at least have some non-anti values
			if(lowestVal <= certaintyToInteger.get(CertaintySubvalue.ANTI_STRONG)){
				//we have at least one strong anti value in the narrative set
				modifiers -= 2;
			}
			else if(lowestVal <= certaintyToInteger.get(CertaintySubvalue.ANTI_WEAKEST)){
				//we have at least one anti-value in the set
				modifiers -= 1;
			}
		}
		else if(highestVal > certaintyToInteger.get(CertaintySubvalue.ANTI_STRONG)){
			//we don't have at least one positive, but we do have a strong anti-value in the set
			if(lowestVal <= certaintyToInteger.get(CertaintySubvalue.ANTI_STRONG)){
				modifiers -= 2;
			} 
		}
		
		return highestVal + modifiers;
	}
	
	/**
	 * This method converts a Double into a String. The purpose of this method is to give back an empty string if the double is null or otherwise undefined 
	 * This is to ensure that the age-matching doesn't messily produce a match to an unknown case-specific double. 
	 */
	static String getIntegerString(Double input){
		if(input == null){
			return "";
		}
		else if(input.isNaN() || input.isInfinite()){
			return "";
		}
		else{
			return String.valueOf(input.intValue());
		}
	}
	
}
