/*
 * Loads every field this retriever serves for a fixed collection of case IDs from a local SQLite
 * file in one pass at construction, then answers each lookup from in-memory maps. The constructor
 * opens a DatabaseReader, fills one map per field, and closes the reader, so no getter touches the
 * database afterward. Each getter falls back to an empty string, a fresh empty set or a fresh
 * CaseFeatureSet when the case has no map entry, since DatabaseReader leaves out cases with no
 * matching rows.
 */
package com.dr.implemented;

import com.dr.collectionresource.CaseFeatureSet;
import com.dr.dataresource.structure.CBAERSCaseInfoRetriever;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CBAERSCaseInfo implements CBAERSCaseInfoRetriever
{
	private String databasePath;
	/**
	 * The IDs the maps were loaded for; contains checks this collection, not the maps, so a listed
	 * case with no database rows still counts as contained and gets the empty defaults.
	 */
	private Collection<String> caseIDs;

	private Map<String, CaseFeatureSet> featuresForCases;
	private Map<String, String> narrativesForCases;
	private Map<String, Set<String>> productsForCases;
	private Map<String, String> agesForCases;
	private Map<String, String> sexesForCases;
	private Map<String, String> birthDatesForCases;
	private Map<String, String> reporterCountriesForCases;
	private Map<String, String> patientIDsForCases;
	private Map<String, String> mfrControlNumsForCases;
	
	//Constructs a new CBAERSCaseInfo Object that retrieves data about the given case IDs from the given local database
	public CBAERSCaseInfo(String databasePath, Collection<String> caseIDs) throws IOException, SQLException, ClassNotFoundException
	{
		this.databasePath = databasePath;
		this.caseIDs = caseIDs;
		// Any IOException, SQLException or ClassNotFoundException from loading escapes the
		// constructor, so no half-filled instance is returned.
		populateFromLocalDatabase();
	}
	
	private void populateFromLocalDatabase() throws IOException, SQLException, ClassNotFoundException
	{
		DatabaseReader dbReader = new DatabaseReader(databasePath);
		// The reader is closed in the finally block whether or not a query throws. The column name
		// passed in each call decides which getter the column feeds, for example LOCATION feeds
		// the reporter country.
		try
		{
			this.featuresForCases = dbReader.retrieveAllFeaturesForCases(caseIDs);
			this.narrativesForCases = dbReader.retrieveFieldForCases(caseIDs, "FREE_TEXT");
			this.productsForCases = dbReader.retrieveAssignedProductsForCases(caseIDs);
			this.agesForCases = dbReader.retrieveFieldForCases(caseIDs, "AGE");
			this.sexesForCases = dbReader.retrieveFieldForCases(caseIDs, "GENDER");
			this.birthDatesForCases = dbReader.retrieveFieldForCases(caseIDs, "BIRTH_DATE");
			this.reporterCountriesForCases = dbReader.retrieveFieldForCases(caseIDs, "LOCATION");
			this.patientIDsForCases = dbReader.retrieveFieldForCases(caseIDs, "PATIENT_ID");
			this.mfrControlNumsForCases = dbReader.retrieveFieldForCases(caseIDs, "MFR_CONTROL_NUMBER");
		}
		finally
		{
			dbReader.close();
		}
	}
	
	@Override
	public boolean contains(String caseID)
	{
		return caseIDs.contains(caseID);
	}

	@Override
	public String getSex(String caseID)
	{
		if(sexesForCases.containsKey(caseID))
			return sexesForCases.get(caseID);
		else
			return "";
	}

	@Override
	public String getBirthDate(String caseID)
	{
		if(birthDatesForCases.containsKey(caseID))
			return birthDatesForCases.get(caseID);
		else
			return "";
	}

	@Override
	public String getAge(String caseID)
	{
		if(agesForCases.containsKey(caseID))
			return agesForCases.get(caseID);
		else
			return "";
	}

	@Override
	public String getConcatenatedNarratives(String caseID)
	{
		if(narrativesForCases.containsKey(caseID))
			return narrativesForCases.get(caseID);
		else
			return "";
	}

	@Override
	public Set<String> getAssignedProducts(String caseID)
	{
		// Returns the stored set itself, so changes a caller makes to it are seen by later calls
		// for the same case; a missing case gets a new empty set on every call.
		if(productsForCases.containsKey(caseID))
			return productsForCases.get(caseID);
		else
			return new HashSet<String>();
	}

	@Override
	public CaseFeatureSet getAllExtractedFeatures(String caseID)
	{
		if(featuresForCases.containsKey(caseID))
			return featuresForCases.get(caseID);
		else
			return new CaseFeatureSet();
	}

	@Override
	public String getReporterCountry(String caseID)
	{
		if(reporterCountriesForCases.containsKey(caseID))
			return reporterCountriesForCases.get(caseID);
		else
			return "";
	}

	@Override
	public String getPatientID(String caseID)
	{
		if(patientIDsForCases.containsKey(caseID))
			return patientIDsForCases.get(caseID);
		else
			return "";
	}

	@Override
	public String getManufacturerControlNumber(String caseID)
	{
		if(mfrControlNumsForCases.containsKey(caseID))
			return mfrControlNumsForCases.get(caseID);
		else
			return "";
	}

}
