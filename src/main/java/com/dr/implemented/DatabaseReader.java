package com.dr.implemented;

import com.dr.collectionresource.CaseFeatureSet;
import com.dr.dataresource.ETHERFeature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseReader
{
	private static final int MAX_EXPRESSION_TREE_DEPTH = 950;
	
	private Connection conn;
	
	//Constructs a new DatabaseReader connected to the given local database
	//Throws a FileNotFoundException when no database can be found at the given path
	public DatabaseReader(String databasePath) throws FileNotFoundException, SQLException, ClassNotFoundException
	{
		if(new File(databasePath).exists())
		{
			Class.forName("org.sqlite.JDBC");
	        this.conn = DriverManager.getConnection("jdbc:sqlite:" + databasePath);
	        if(this.conn == null)
	        {
	        	throw new SQLException("Could not connect to database at " + databasePath);
	        }
	        System.out.println("Connected to database at " + databasePath);
		}
		else
		{
			throw new FileNotFoundException("Could not find database at " + databasePath);
		}
	}
	
	//Retrieves all features for each of the given cases as a Map of CaseFeatureSets
	//Returns a map with as many entries as cases that have at least one feature
	//This Map will not contain entries for any cases that lack features
	//Throws an SQLException when the query does not return a result, or when some other SQL error occurs
	public Map<String, CaseFeatureSet> retrieveAllFeaturesForCases(Collection<String> caseIDs) throws SQLException
	{
		Map<String, CaseFeatureSet> featuresForCases = new HashMap<String, CaseFeatureSet>();
		
		String queryBase = "SELECT VAERS_ID, FEATURE_TYPE, FEATURE_TEXT, FEATURE_TEMP_START FROM ETHER_FEATURES WHERE VAERS_ID = ?";

		//Iterate through the case features in intervals, since a limited number of OR statements can be in a SQLite expression tree
		int iterationsRequired = (1 + ((caseIDs.size() - 1) / MAX_EXPRESSION_TREE_DEPTH));
		List<List<String>> caseIDsPerIteration = splitCaseIDsForIterations(caseIDs);
		for(int iter = 0; iter < iterationsRequired; iter++)
		{
			List<String> iterCaseIDs = caseIDsPerIteration.get(iter);
			
			PreparedStatement stmt = createPreparedStatement(queryBase, iterCaseIDs);
			
		    ResultSet rs = stmt.executeQuery();
			if(rs.isAfterLast())
			{
				throw new SQLException("No results found in local database when searching for features for the current case list.");
			}
			while(rs.next())
		    {
				//Determine current Case ID
				String idFromLine = rs.getString("VAERS_ID");
				String currCaseID = "";
				for(String caseID : iterCaseIDs)
				{
					if(idFromLine.equals(caseID))
					{
						currCaseID = caseID;
						break;
					}
				}
		    	
				//Add this feature's data to the current Case Feature Set
				if(!currCaseID.isEmpty())
				{
					//Build a new Feature object from data
			    	String type = rs.getString("FEATURE_TYPE");
			    	String text = rs.getString("FEATURE_TEXT");
			    	String date = rs.getString("FEATURE_TEMP_START");

			    	CaseFeatureSet featuresForCurrCase;
			    	if(featuresForCases.containsKey(currCaseID))
			    	{
			    		featuresForCurrCase = featuresForCases.get(currCaseID);
			    	}
			    	else
			    	{
			    		featuresForCurrCase = new CaseFeatureSet();
			    	}
			    	
			    	//Some ETHER Features are actually lists of comma-separated "features"
					String[] splitTexts = text.split(",");
					for(String splitFeatureText : splitTexts)
					{
						featuresForCurrCase.add(new ETHERFeature(type, splitFeatureText.trim(), date, currCaseID));
					}
					featuresForCases.put(currCaseID, featuresForCurrCase);
				}
		    }
			rs.close();
			stmt.close();
		}
		return featuresForCases;
	}

	//Retrieves all Assigned Products for each of the given cases
	//Some cases will lack Assigned Products
	//This Map will not contain entries for any cases that lack any assigned products
	//Throws an SQLException when the query does not return a result, or when some other SQL error occurs
	public Map<String, Set<String>> retrieveAssignedProductsForCases(Collection<String> caseIDs) throws SQLException
	{
		Map<String, Set<String>> productsForCases = new HashMap<String, Set<String>>();
		
		String queryBase = "SELECT VAERS_ID, VACCINE_NAMES FROM ETHER_REPORT_FORM WHERE VAERS_ID = ?";

		//Iterate through cases in intervals, since a limited number of OR statements can be in a SQLite expression tree
		int iterationsRequired = (1 + ((caseIDs.size() - 1) / MAX_EXPRESSION_TREE_DEPTH));
		List<List<String>> caseIDsPerIteration = splitCaseIDsForIterations(caseIDs);
		for(int iter = 0; iter < iterationsRequired; iter++)
		{
			List<String> iterCaseIDs = caseIDsPerIteration.get(iter);
			
			PreparedStatement stmt = createPreparedStatement(queryBase, iterCaseIDs);
			
		    ResultSet rs = stmt.executeQuery();
			if(rs.isAfterLast())
			{
				throw new SQLException("No results found in local database when searching for assigned products for the current case list.");
			}
			while(rs.next())
		    {
				//Determine current Case ID
				String idFromLine = rs.getString("VAERS_ID");
				String currCaseID = "";
				for(String caseID : iterCaseIDs)
				{
					if(idFromLine.equals(caseID))
					{
						currCaseID = caseID;
						break;
					}
				}
		    	
				if(!currCaseID.isEmpty())
				{
					String productsString = rs.getString("VACCINE_NAMES").trim();
			    	
			    	Set<String> productsSet; 
			    	if(productsForCases.containsKey(currCaseID))
			    	{
			    		productsSet = productsForCases.get(currCaseID);
			    	}
			    	else
			    	{
			    		productsSet = new HashSet<String>();
			    	}
					for(String product : productsString.split(","))
					{
						productsSet.add(product.trim());
					}
					productsForCases.put(currCaseID, productsSet);
				}
		    }
			rs.close();
			stmt.close();
		}
		return productsForCases;
	}
	
	//Retrieves the value of the given field for each of the given cases as a Map of Strings
	//This Map will not contain entries for any cases that have no row in the report form table
	//Throws an SQLException when the query does not return a result, or when some other SQL error occurs
	public Map<String, String> retrieveFieldForCases(Collection<String> caseIDs, String fieldName) throws SQLException
	{
		Map<String, String> contentsForCases = new HashMap<String, String>();
		
		String queryBase = "SELECT VAERS_ID, " + fieldName + " FROM ETHER_REPORT_FORM WHERE VAERS_ID = ?";
		
		//Iterate through cases in intervals, since a limited number of OR statements can be in a SQLite expression tree
		int iterationsRequired = (1 + ((caseIDs.size() - 1) / MAX_EXPRESSION_TREE_DEPTH));
		List<List<String>> caseIDsPerIteration = splitCaseIDsForIterations(caseIDs);
		for(int iter = 0; iter < iterationsRequired; iter++)
		{
			List<String> iterCaseIDs = caseIDsPerIteration.get(iter);

			PreparedStatement stmt = createPreparedStatement(queryBase, iterCaseIDs);
		    ResultSet rs = stmt.executeQuery();
		    
			if(rs.isAfterLast())
			{
				throw new SQLException("No results found in local database when searching for narratives for the current case list.");
			}
			while(rs.next())
		    {
				//Determine current Case ID
				String idFromLine = rs.getString("VAERS_ID");
				String currCaseID = "";
				for(String caseID : iterCaseIDs)
				{
					if(idFromLine.equals(caseID))
					{
						currCaseID = caseID;
						break;
					}
				}
		    	
				//Store this field's value for the current Case
				if(!currCaseID.isEmpty())
				{
					contentsForCases.put(currCaseID, rs.getString(fieldName));
				}
		    }
			
			rs.close();
			stmt.close();	
		}
		return contentsForCases;
	}
	
	//Takes a SQL SELECT query base that contains VAERS_ID = ? at the end (i.e. SELECT FEATURE_TEXT FROM x WHERE VAERS_ID = ?)
	//Constructs a query with the appropriate number of OR lines to include all of the given case IDs
	//Returns the PreparedStatement generated this way 
	private PreparedStatement createPreparedStatement(String queryBase, Collection<String> caseIDs) throws SQLException, IllegalArgumentException
	{
		List<String> caseIDsList = new ArrayList<String>(caseIDs);

		//Construct a query with the appropriate number of "OR VAERS_ID = ?" lines
		StringBuilder querySB = new StringBuilder(queryBase);
		for(int i = 0; i < caseIDsList.size() - 1; i++)
		{
			querySB.append(" OR VAERS_ID = ?");	
		}
		PreparedStatement stmt = this.conn.prepareStatement(querySB.toString());
		for(int i = 0; i < caseIDsList.size(); i++)
		{
			stmt.setString(i+1, caseIDsList.get(i));
		}
		return stmt;
	}
	
	//Iterate through cases in intervals, since a limited number of OR statements can be in a SQLite expression tree
	//Sorting case IDs makes it more likely that they appear in the same iteration of processing
	private List<List<String>> splitCaseIDsForIterations(Collection<String> caseIDs)
	{
		List<String> allCaseIDs = new ArrayList<String>(caseIDs);
		Collections.sort(allCaseIDs);
		List<List<String>> caseIDsPerIteration = new ArrayList<List<String>>();
		
		while(allCaseIDs.size() > MAX_EXPRESSION_TREE_DEPTH)
		{
			List<String> subListView = allCaseIDs.subList(0, MAX_EXPRESSION_TREE_DEPTH);
			List<String> iterCaseIDs = new ArrayList<String>(subListView);
			caseIDsPerIteration.add(iterCaseIDs);
			subListView.clear();
		}
		caseIDsPerIteration.add(allCaseIDs);
		
		return caseIDsPerIteration;
	}
	
	//Closes the database connection
	public void close() throws IOException, SQLException
	{
		if(this.conn != null)
		{
			this.conn.close();
		}
	}
}
