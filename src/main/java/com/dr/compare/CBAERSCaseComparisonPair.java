package com.dr.compare;

import com.dr.compare.CBAERSWeights.CBAERSWeightedField;
import com.dr.dataresource.structure.CBAERSCaseInfoRetriever;
import com.dr.dataresource.structure.CaseInfoRetriever;
import com.dr.util.Conversions;

/**
 * Class for storing information about two different cases with a report in the CBAERS database and comparing it for dissimilarity.
 * <p>The class calculates dissimilarity between individual fields ({@link #getDifferenceForField})
 * and adds up the weighted differences into a total information distance ({@link #calculateTotalWeightForPair}).
 * The fields being compared are as follows:</p>
 * <ul>
 * <li>demographics
 *   <ul>
 *   <li>age ({@link #getAgeDifference})</li>
 *   <li>birth date ({@link #getDateDifference})</li>
 *   <li>reporter country ({@link #getStringDifference})</li>
 *   <li>sex ({@link #getStringDifference})</li>
 *   </ul>
 * </li>
 * <li>diagnoses ({@link #getBinaryCaseFeatureSetDifference})</li>
 * <li>medication histories ({@link #getBinaryCaseFeatureSetDifference})</li>
 * <li>family histories ({@link #getBinaryCaseFeatureSetDifference})</li>
 * <li>assigned product name ({@link #getAssignedProductsDifference})</li>
 * <li>dated reactions ({@link #getCaseFeatureSetDifference})</li>
 * <li>undated reactions ({@link #getCaseFeatureSetDifference})</li>
 * <li>dated medications ({@link #getCaseFeatureSetDifference})</li>
 * <li>undated medications ({@link #getCaseFeatureSetDifference})</li>
 * </ul>
 */
public class CBAERSCaseComparisonPair extends CaseComparisonPair {
	private CBAERSCaseInfoRetriever cbaersInfo;
	private CBAERSWeights weights;
	
	/**
	 * Creates a new CBAERSCaseComparisonPair
	 * @param caseID1  the CBAERS caseID of the first ETHERCase
	 * @param caseID2  the CBAERS caseID of the second ETHERCase
	 * @param infoSource  the source of information on the cases, which must be a CBAERSCaseInfoRetriever
	 * @param weights  the weights used to turn the differences for each field into weights
	 * @throws IllegalArgumentException  if infoSource is not a CBAERSCaseInfoRetriever
	 */
	public CBAERSCaseComparisonPair(String caseID1, String caseID2, CaseInfoRetriever infoSource, CBAERSWeights weights) {
		if (!(infoSource instanceof CBAERSCaseInfoRetriever)) {
			throw new IllegalArgumentException("Cannot create a CBAERSCaseComparisonPair object using an info source that is not a CBAERSCaseInfoRetriever.");
		}
		this.caseID1 = caseID1;
		this.caseID2 = caseID2;
		this.infoSource = infoSource;
		this.cbaersInfo = (CBAERSCaseInfoRetriever) infoSource;
		this.weights = weights;
	}
	
	/**
	 * Calculates the information distance between the two cases in this object
	 * @return  a double representing the total information distance between the two cases,
	 * by adding up all the information differences weighted using the weights passed in during construction
	 */
	@Override
	public double calculateTotalWeightForPair() {
		if (!hasPrepared) {
			this.prepareForComparisons();
		}
		double totalWeight = 0;
		for (CBAERSWeightedField field : CBAERSWeights.CBAERSWeightedField.values()) {
			Double difference = getDifferenceForField(field);
			double weightForField = weights.getWeightForDifference(difference, field);
			totalWeight += weightForField;
		}
		return totalWeight;
	}
	
	/* Returns the information distance between two cases for a given field, or 'field'.
	 * The type of calculation used for this field varies depending on the type of data that field requires.
	 * @param field  the field for which to calculate the difference
	 * @return  a Double representing the information distance between the two cases for that field,
	 * or null if no difference could be determined for that field
	 */
	private Double getDifferenceForField(CBAERSWeightedField field) {
		if (!hasPrepared) {
			this.prepareForComparisons();
		}
		Double difference;
		switch (field) {
			case AGE: difference = getAgeDifference(cbaersInfo.getAge(caseID1), cbaersInfo.getAge(caseID2)); break;
			case BIRTH_DATE: difference = getDateDifference(cbaersInfo.getBirthDate(caseID1), cbaersInfo.getBirthDate(caseID2)); break;
			case REPORTER_COUNTRY: difference = getStringDifference(Conversions.normalizeReporterCountry(cbaersInfo.getReporterCountry(caseID1)), Conversions.normalizeReporterCountry(cbaersInfo.getReporterCountry(caseID2))); break;
			case SEX: difference = getStringDifference(Conversions.normalizeSex(cbaersInfo.getSex(caseID1)), Conversions.normalizeSex(cbaersInfo.getSex(caseID2))); break;
			case DIAGNOSES: difference = getBinaryCaseFeatureSetDifference(diagnoses); break;
			case MED_HISTORIES: difference = getBinaryCaseFeatureSetDifference(medHistories); break;
			case FAM_HISTORIES: difference = getBinaryCaseFeatureSetDifference(famHistories); break;
			case ASSIGNED_PRODUCTS: difference = getAssignedProductsDifference(cbaersInfo.getAssignedProducts(caseID1), cbaersInfo.getAssignedProducts(caseID2)); break;
			case DATED_FEATURES: difference = getCaseFeatureSetDifference(datedFeatures); break;
			case UNDATED_FEATURES: difference = getCaseFeatureSetDifference(undatedFeatures); break;
			case DATED_PRODUCTS: difference = getCaseFeatureSetDifference(datedProducts); break;
			case UNDATED_PRODUCTS: difference = getCaseFeatureSetDifference(undatedProducts); break;
			default: difference = null; break;
		}
		return difference;
	}
}
