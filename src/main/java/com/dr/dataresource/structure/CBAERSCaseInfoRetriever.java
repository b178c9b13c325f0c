package com.dr.dataresource.structure;

public interface CBAERSCaseInfoRetriever extends CaseInfoRetriever
{
	//Provides the primary reporter country for the case
	public String getReporterCountry(String caseID);
	
	//Provides the patient ID for the case
	public String getPatientID(String caseID);
	
	//Provides the manufacturer's control number for the case
	public String getManufacturerControlNumber(String caseID);
	
}
