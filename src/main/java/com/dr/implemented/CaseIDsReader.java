/*
 * Reads a text file of report IDs into a set, one trimmed ID per line, so repeated lines collapse
 * to one entry and a blank line adds the empty string.
 */
package com.dr.implemented;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class CaseIDsReader
{
		
	//Returns case IDs from the given file, one per line
	//Returns an empty set if the file cannot be read
	public static Set<String> getMasterCaseSet(String filepath)
	{
		Set<String> masterCaseSet = new HashSet<String>();
		BufferedReader br = null;
	    try
	    {
	        br = new BufferedReader(new FileReader(filepath));
	        String fullLine = br.readLine();
	        while (fullLine != null)
	        {
	            masterCaseSet.add(fullLine.trim());
	            fullLine = br.readLine();
	        }
	        return masterCaseSet;
	    }
	    catch(IOException ioe)
	    {
	    	System.out.println("Exception when reading report IDs from file: " + filepath);
	    	// Any read failure, including a missing file, discards lines already read and yields
	    	// an empty set, which main treats as a reason to stop.
	    	return new HashSet<String>();
	    }
	    finally
	    {
	        if(br != null)
	        {
	            try
	            {
	                br.close();
	            }
	            catch(IOException ioe)
	            {
	            	System.out.println("Exception when closing report ID file: " + filepath);
	            }
	        }
	    }
	}
}
