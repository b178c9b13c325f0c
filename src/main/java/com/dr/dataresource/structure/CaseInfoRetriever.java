package com.dr.dataresource.structure;

import com.dr.collectionresource.CaseFeatureSet;

import java.util.Set;

//Returns data about a certain case from a data resource
public interface CaseInfoRetriever
{
	//checks to see whether this case is within the scope of this particular object
	public boolean contains(String caseID);
	
	//Provides a case-insensitive string representing the sex of the patient (i.e. Male, Female, M, etc)
	//Returns "" (not null) if no data is available for this case
	public String getSex(String caseID);
	
	//Provides a case-insensitive string representing the birth date of the patient (i.e. "January 7, 1983", "1/7/1983", "7/1983", "1983", etc)
	//Returns "" (not null) if no data is available for this case
	public String getBirthDate(String caseID);
	
	//Provides a case-insensitive string representing the current age of the patient (e.g., "22 years")
	//returns "" (not null) if not available
	public String getAge(String caseID);
	
	//Provides a concatenation of all narratives for this case
	//Returns "" (not null) if no data is available for this case
	public String getConcatenatedNarratives(String caseID);
	
	//Returns the names of all products that this case officially assigns to the patient
	//returns an empty Set (not null) if not available
	public Set<String> getAssignedProducts(String caseID);
	
	//Returns an object with all features extracted from this case stored inside
	//Returns an empty object (not null) if no data is available for this case
	public CaseFeatureSet getAllExtractedFeatures(String caseID);
}
