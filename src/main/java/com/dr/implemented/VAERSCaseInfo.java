/*
 * Reads per-case fields for a fixed collection of case IDs from a local database once, at
 * construction, and then answers every lookup from in-memory maps. The constructor stores the path
 * and IDs and calls populateFromLocalDatabase. That method opens a single DatabaseReader and fills
 * twelve maps: extracted features, assigned products, and ten text fields each fetched by column
 * name. It closes the reader whether or not a query fails. Each getter returns an empty string, an
 * empty set or a new empty feature set when its map has no key for the case. contains answers from
 * the ID collection, not from the maps.
 */
package com.dr.implemented;

import com.dr.collectionresource.CaseFeatureSet;
import com.dr.dataresource.structure.VAERSCaseInfoRetriever;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VAERSCaseInfo implements VAERSCaseInfoRetriever {

    private String databasePath;
    /**
     * The caller's collection as passed in; contains queries it directly, so the cost of a lookup
     * depends on its type, for example a linear scan for a List.
     */
    private Collection<String> caseIDs;
    private Map<String, CaseFeatureSet> featuresForCases;
    private Map<String, String> narrativesForCases;
    private Map<String, Set<String>> productsForCases;
    private Map<String, String> agesForCases;
    private Map<String, String> sexesForCases;
    private Map<String, String> birthDatesForCases;
    private Map<String, String> vaccinationDatesForCases;
    private Map<String, String> onsetDatesForCases;
    private Map<String, String> locationsForCases;
    private Map<String, String> firstNamesForCases;
    private Map<String, String> middleInitialsForCases;
    private Map<String, String> lastNamesForCases;

    /**
     * All database I/O happens here; any exception from opening or reading propagates and no
     * object is returned.
     */
    public VAERSCaseInfo(String databasePath, Collection<String> caseIDs) throws IOException, SQLException, ClassNotFoundException {

        this.databasePath = databasePath;
        this.caseIDs = caseIDs;

        populateFromLocalDatabase();
    }

    private void populateFromLocalDatabase() throws IOException, SQLException, ClassNotFoundException {

        // One reader serves all twelve queries, and the finally block closes it even when a query
        // throws part way through.
        DatabaseReader dbReader = new DatabaseReader(databasePath);
        try {
            featuresForCases = dbReader.retrieveAllFeaturesForCases(caseIDs);
            // Each text field is looked up by its database column name; adding a field takes a
            // map, a query here and a getter.
            narrativesForCases = dbReader.retrieveFieldForCases(caseIDs, "FREE_TEXT");
            productsForCases = dbReader.retrieveAssignedProductsForCases(caseIDs);
            agesForCases = dbReader.retrieveFieldForCases(caseIDs, "AGE");
            sexesForCases = dbReader.retrieveFieldForCases(caseIDs, "GENDER");
            birthDatesForCases = dbReader.retrieveFieldForCases(caseIDs, "BIRTH_DATE");
            vaccinationDatesForCases = dbReader.retrieveFieldForCases(caseIDs, "DATE_EXPOSURE");
            onsetDatesForCases = dbReader.retrieveFieldForCases(caseIDs, "DATE_ONSET");
            locationsForCases = dbReader.retrieveFieldForCases(caseIDs, "LOCATION");
            firstNamesForCases = dbReader.retrieveFieldForCases(caseIDs, "FIRST_NAME");
            middleInitialsForCases = dbReader.retrieveFieldForCases(caseIDs, "MIDDLE_INITIAL");
            lastNamesForCases = dbReader.retrieveFieldForCases(caseIDs, "LAST_NAME");
        }
        finally {
            dbReader.close();
        }
    }

    @Override
    public boolean contains(String caseID) {

        // Can be true for a case with no entry in some or all maps, in which case the getters give
        // their empty defaults.
        return caseIDs.contains(caseID);
    }

    @Override
    public String getSex(String caseID) {

        // An absent case yields "" rather than null, which suits the Conversions helpers, since
        // they call trim or isEmpty on their input.
        if(sexesForCases.containsKey(caseID)) {
            return sexesForCases.get(caseID);
        }
        return "";
    }

    @Override
    public String getBirthDate(String caseID) {

        if(birthDatesForCases.containsKey(caseID)) {
            return birthDatesForCases.get(caseID);
        }
        return "";
    }

    @Override
    public String getAge(String caseID) {

        if(agesForCases.containsKey(caseID)) {
            return agesForCases.get(caseID);
        }
        return "";
    }

    @Override
    public String getConcatenatedNarratives(String caseID) {

        if(narrativesForCases.containsKey(caseID)) {
            return narrativesForCases.get(caseID);
        }
        return "";
    }

    @Override
    public Set<String> getAssignedProducts(String caseID) {

        if(productsForCases.containsKey(caseID)) {
            // Returns the set held in the map, not a copy; the fallback is a new empty HashSet on
            // each call, so changes made to it are not kept.
            return productsForCases.get(caseID);
        }
        return new HashSet<String>();
    }

    @Override
    public CaseFeatureSet getAllExtractedFeatures(String caseID) {

        if(featuresForCases.containsKey(caseID)) {
            return featuresForCases.get(caseID);
        }
        // A new empty CaseFeatureSet is built on every miss, so repeated calls for an unknown case
        // never share one instance.
        return new CaseFeatureSet();
    }

    @Override
    public String getVaccinationDate(String caseID) {

        if(vaccinationDatesForCases.containsKey(caseID)) {
            return vaccinationDatesForCases.get(caseID);
        }
        return "";
    }

    @Override
    public String getOnsetDate(String caseID) {

        if(onsetDatesForCases.containsKey(caseID)) {
            return onsetDatesForCases.get(caseID);
        }
        return "";
    }

    @Override
    public String getLocation(String caseID) {

        if(locationsForCases.containsKey(caseID)) {
            return locationsForCases.get(caseID);
        }
        return "";
    }

    @Override
    public String getFirstName(String caseID) {

        if(firstNamesForCases.containsKey(caseID)) {
            return firstNamesForCases.get(caseID);
        }
        return "";
    }

    @Override
    public String getMiddleInitial(String caseID) {

        if(middleInitialsForCases.containsKey(caseID)) {
            return middleInitialsForCases.get(caseID);
        }
        return "";
    }

    @Override
    public String getLastName(String caseID) {

        if(lastNamesForCases.containsKey(caseID)) {
            return lastNamesForCases.get(caseID);
        }
        return "";
    }
}
