/*
 * Runs duplicate detection over a list of report IDs: it checks three command-line arguments,
 * loads case data for every ID in VAERS or FAERS mode, scores each unordered pair of IDs, and
 * writes the scored pairs to a CSV file beside the ID file. Pairs whose IDs share a numeric case
 * prefix are skipped, and only pairs whose weight is strictly above the mode's threshold get a
 * confidence value, a suspect level and an output line. The mode flag picks matching classes for
 * case data, comparison, weights and confidence, so one run never mixes the two sets.
 */
package com.dr.implemented;

import com.dr.compare.CBAERSCaseComparisonPair;
import com.dr.compare.CBAERSWeights;
import com.dr.compare.CaseComparisonPair;
import com.dr.compare.VAERSCaseComparisonPair;
import com.dr.compare.VAERSWeights;
import com.dr.confidence.CBAERSConfidencePair;
import com.dr.confidence.ConfidencePair;
import com.dr.confidence.VAERSConfidencePair;
import com.dr.dataresource.structure.CaseInfoRetriever;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainRanker
{	
	//VAERS Duplicate threshold
	private static final int VAERS_MIN_SCORE_FOR_CALCULATING_CONFIDENCE = 5;
	//FAERS Duplicate threshold
	private static final int FAERS_MIN_SCORE_FOR_CALCULATING_CONFIDENCE = 15;

	/**
	 * Ordered from strongest to weakest suspicion; getRelativeValue gives HIGH 4 down to NO 1.
	 */
	enum SuspectLevel
	{
		//flag to show most likely duplicates
		HIGH,
		//flag to show less likely duplicates
		MEDIUM,
		//flag to show least likely duplicates
		LOW,
		//anything that missed the ranker
		NO;
		
		int getRelativeValue()
		{
			switch(this)
			{
				case HIGH:
					return 4;
				case MEDIUM:
					return 3;
				case LOW:
					return 2;
				case NO:
					return 1;
				default:
					throw new IllegalArgumentException("Unrecognized Suspect Level");
			}
		}
				
		//Convert the suspect level category to a printable string
		String asString()
		{
			switch(this)
			{
				case HIGH:
					return "High";
				case MEDIUM:
					return "Medium";
				case LOW:
					return "Low";
				case NO:
					return "No";
				default:
					throw new IllegalArgumentException("Unrecognized Suspect Level");
			}
		}
	}

	/**
	 * Group 1 captures a run of at least three digits followed by a dash and one to three digits;
	 * find() lets the match sit anywhere in the ID, so in "A12345-7" the prefix is "12345".
	 */
	private static final Pattern REPORT_ID_PATTERN = Pattern.compile("([0-9]{3,})-[0-9]{1,3}");
	
	public static void main(String[] args)
	{
		boolean invalidArgs = false;
		boolean vaersMode = true;
		String firstArg = null, idFileArg = null, databaseArg = null, directory = null;
		// All three checks run and only set invalidArgs, so one usage message is printed however
		// many arguments are wrong.
		if(args.length == 3)
		{
			firstArg = args[0];
			idFileArg = args[1];
			databaseArg = args[2];
			
			if(firstArg.equalsIgnoreCase("VAERS"))
			{
				vaersMode = true;
			}
			else if(firstArg.equalsIgnoreCase("FAERS"))
			{
				vaersMode = false;
			}
			else
			{
				invalidArgs = true;
			}
			
			File idFileTest = new File(idFileArg);
			if(idFileTest.exists() && !idFileTest.isDirectory())
			{
				// Taking the parent of the absolute path gives a directory even when the ID file
				// is named without one, and the CSV output is written there.
				directory = idFileTest.getAbsoluteFile().getParent();
			}
			else
			{
				invalidArgs = true;
			}
			
			File dbFileTest = new File(databaseArg);
			if(!dbFileTest.exists() || dbFileTest.isDirectory())
			{
				invalidArgs = true;
			}
		}
		else
		{
			invalidArgs = true;
		}
			
		if(invalidArgs)
		{
			System.out.println("ERROR: Invalid Arguments.  Please call with three arguments:\n"
					+ "DuplicateSearch (VAERS|FAERS) <report_id_filename> <database_filename>");
			return;
		}

		Collection<String> caseIDs = CaseIDsReader.getMasterCaseSet(idFileArg);
		if(caseIDs.isEmpty())
		{
			System.out.println("Warning: Could not read report IDs from file " + idFileArg);
			return;
		}
		String outputFilePath = directory + File.separator + "Duplicate Detection Output.csv";
        try
        {
    		CaseInfoRetriever caseInfo;
        	if(vaersMode)
        	{
        		caseInfo = new VAERSCaseInfo(databaseArg, caseIDs);
        	}
        	else
        	{
        		caseInfo = new CBAERSCaseInfo(databaseArg, caseIDs);
        	}
        	
	    	VAERSWeights standardVAERSWeights = VAERSWeights.getStandardVAERSWeights();
	    	CBAERSWeights standardCBAERSWeights = CBAERSWeights.getStandardCBAERSWeights();
    		List<String> caseIDsList = new ArrayList<String>(caseIDs);
    		// Sorting and then comparing only j greater than i visits each unordered pair once, in
    		// a fixed order; four IDs give six pairs.
    		Collections.sort(caseIDsList);
	    	List<OutputLine> allOutputs = new ArrayList<OutputLine>();
	    	for(int i = 0; i < caseIDsList.size(); i++)
	    	{
	        	for(int j = i+1; j < caseIDsList.size(); j++)
	        	{
        			// Reports such as 12345-1 and 12345-2 share prefix 12345 and are never scored
        			// against each other.
        			if(haveSameCasePrefix(caseIDsList.get(i), caseIDsList.get(j)))
        			{
        				continue;
        			}
	    			CaseComparisonPair comparisonPair;
	        		if(vaersMode)
	            	{
	    				comparisonPair = new VAERSCaseComparisonPair(caseIDsList.get(i), caseIDsList.get(j), caseInfo, standardVAERSWeights);
	            	}
	        		else
	        		{
	        			comparisonPair = new CBAERSCaseComparisonPair(caseIDsList.get(i), caseIDsList.get(j), caseInfo, standardCBAERSWeights);
	        		}
	        		
	    			double weight = comparisonPair.calculateTotalWeightForPair();
	    			// The threshold is exclusive: a VAERS pair with weight exactly 5 gets no line,
	    			// while one at 5.5 gets a line, possibly at level NO.
	    			if(weight > (vaersMode ? VAERS_MIN_SCORE_FOR_CALCULATING_CONFIDENCE : FAERS_MIN_SCORE_FOR_CALCULATING_CONFIDENCE))
	    			{
	            		ConfidencePair confidencePair;
	        			if(vaersMode)
	                	{
	        				confidencePair = new VAERSConfidencePair(caseIDsList.get(i), caseIDsList.get(j), caseInfo);
	        			}
	        			else
	        			{
		        			confidencePair = new CBAERSConfidencePair(caseIDsList.get(i), caseIDsList.get(j), caseInfo);
	            		}
	        			int confidence = confidencePair.getConfidenceValueForPair();
	    				SuspectLevel suspectLevel = getSuspectLevel(weight, confidence, vaersMode);
	        			OutputLine output = new OutputLine(caseIDsList.get(i), caseIDsList.get(j), weight, confidence, suspectLevel);
	    	    		allOutputs.add(output);
	        		}
	        	}
	    	}
    		// Sorting and then reversing puts the lines in descending OutputLine natural order
    		// before writing.
    		Collections.sort(allOutputs);
    		Collections.reverse(allOutputs);
			// Try-with-resources closes the writer even if a write fails; an exception while
			// loading case data skips the file entirely and is only printed.
			try(BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilePath)))
			{
				writer.write("\"Case 1\",\"Case 2\",\"Weight\",\"Duplicate Confidence\",\"Suspected Duplicate\"" + System.lineSeparator());
				for(OutputLine output : allOutputs)
				{
					writer.write(output.toString() + System.lineSeparator());
				}
			}
		}
        catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
        catch(ClassNotFoundException cnfe)
		{
			cnfe.printStackTrace();
		}
        catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
	}
	
	//Returns the suspect level for a given weight and confidence used to group reports
	private static SuspectLevel getSuspectLevel(double weight, int confidence, boolean vaersMode)
	{
		if(vaersMode)
		{
			// Trace: weight 20 with confidence 8 is HIGH here through the second clause but LOW in
			// FAERS mode; weight 27 with confidence 6 is MEDIUM, and with confidence 5 is LOW.
			if((weight >= 30 && confidence >= 6) ||
			   (weight >= 0 && confidence >= 8))
			{
				return SuspectLevel.HIGH;
			}
			else if(weight >= 25 && confidence >= 6)
			{
				return SuspectLevel.MEDIUM;
			}
			else if((weight >= 15 && confidence >= 6) ||
					(weight >= 25 && confidence >= 5))
			{
				return SuspectLevel.LOW; 
			}
			else
			{
				return SuspectLevel.NO;
			}
		}
		else
		{
			// FAERS mode has no confidence-only route to HIGH; the lower tiers match VAERS mode.
			if((weight >= 30 && confidence >= 6))
			{
				return SuspectLevel.HIGH;
			}
			else if(weight >= 25 && confidence >= 6)
			{
				return SuspectLevel.MEDIUM;
			}
			else if((weight >= 15 && confidence >= 6) ||
					(weight >= 25 && confidence >= 5))
			{
				return SuspectLevel.LOW; 
			}
			else
			{
				return SuspectLevel.NO;
			}
		}
	}

	//Report IDs may contain a numeric case component followed by a dash and a second numeric component
	//Returns true when both IDs share the same first component
	private static boolean haveSameCasePrefix(String id1, String id2)
	{
		if(id1 == null || id2 == null)
		{
			return false;
		}
		
		String casePortion1 = null;
		String casePortion2 = null;
		
		Matcher matcher = REPORT_ID_PATTERN.matcher(id1);
		
		if(matcher.find())
		{
			casePortion1 = matcher.group(1);
		}
		matcher.reset(id2);
		
		if(matcher.find())
		{
			casePortion2 = matcher.group(1);
		}

		// An ID without the digits-dash-digits shape never shares a prefix, so such pairs are
		// still compared.
		if(casePortion1 == null || casePortion2 == null)
		{
			return false;
		}
		
		//If both prefixes match, then the filtered case comparison pair can be eliminated
		if(casePortion1.equals(casePortion2))
		{
			return true;
		}
		return false;
	}
}
