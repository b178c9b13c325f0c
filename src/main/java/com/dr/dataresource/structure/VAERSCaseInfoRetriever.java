package com.dr.dataresource.structure;

public interface VAERSCaseInfoRetriever extends CaseInfoRetriever
{
	//Provides the Patient's first name
	public String getFirstName(String caseID);
	
	//Provides the Patient's middle initial
	public String getMiddleInitial(String caseID);
	
	//Provides the Patient's last name
	public String getLastName(String caseID);
	
	//Provides the vaccination date for this case
	public String getVaccinationDate(String caseID);
	
	//Provides the symptom onset date for this case
	public String getOnsetDate(String caseID);
	
	//Provides the vaccination site (e.g. left thigh, right arm, etc) for this case
	public String getLocation(String caseID);
}
