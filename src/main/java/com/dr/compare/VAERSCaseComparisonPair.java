/*
 * Scores how alike two VAERS cases are by summing, over every weighted field, a weight looked up
 * from a per-field difference. `calculateTotalWeightForPair` loops over the fields. For each one,
 * `getDifferenceForField` reads both cases' values from the `VAERSCaseInfoRetriever` or from the
 * feature sets filled by `prepareForComparisons`, and `VAERSWeights` turns that difference into a
 * weight. Preparation is triggered lazily the first time either method runs.
 */
package com.dr.compare;

import com.dr.compare.VAERSWeights.VAERSWeightedField;
import com.dr.dataresource.structure.CaseInfoRetriever;
import com.dr.dataresource.structure.VAERSCaseInfoRetriever;
import com.dr.util.Conversions;

public class VAERSCaseComparisonPair extends CaseComparisonPair {
	/**
	 * The same object as the inherited `infoSource`, held under its narrower type so the
	 * VAERS-specific getters can be called without casting each time.
	 */
	private VAERSCaseInfoRetriever vaersInfo;
	private VAERSWeights weights;
	
	/**
	 * Throws `IllegalArgumentException` unless the source is a `VAERSCaseInfoRetriever`, so every
	 * later `vaersInfo` call has a VAERS source behind it.
	 */
	public VAERSCaseComparisonPair(String caseID1, String caseID2, CaseInfoRetriever infoSource, VAERSWeights weights) {
		if(!(infoSource instanceof VAERSCaseInfoRetriever)) {
			throw new IllegalArgumentException("Cannot create a VAERSCaseComparisonPair object using an info source that is not a VAERSCaseInfoRetriever.");
		}
		
		this.caseID1 = caseID1;
		this.caseID2 = caseID2;
		this.infoSource = infoSource;
		// This cast cannot fail, because the instanceof check above has already passed.
		this.vaersInfo = (VAERSCaseInfoRetriever) infoSource;
		this.weights = weights;
	}
	
	@Override
	public double calculateTotalWeightForPair() {
		// Preparation is required because several fields read the inherited feature sets rather
		// than querying the retriever directly.
		if(!hasPrepared) {
			prepareForComparisons();
		}
		
		double totalWeight = 0.0;
		// A field whose difference is null or non-finite gets a weight of 0.0 from
		// `getWeightForDifference`, so it leaves the sum unchanged instead of failing.
		for(VAERSWeightedField field : VAERSWeightedField.values()) {
			Double difference = getDifferenceForField(field);
			double weightForField = weights.getWeightForDifference(difference, field);
			totalWeight += weightForField;
		}
		
		return totalWeight;
	}
	
	/**
	 * Picks the comparison helper that suits each field's kind: ages, dates, normalized strings,
	 * binary feature sets, or graded feature sets. A field with no case here yields null.
	 */
	private Double getDifferenceForField(VAERSWeightedField field) {
		if(!hasPrepared) {
			prepareForComparisons();
		}
		
		Double difference = 0.0;
		switch(field) {
		case AGE:
			difference = getAgeDifference(vaersInfo.getAge(caseID1), vaersInfo.getAge(caseID2));
			break;
		case BIRTH_DATE:
			difference = getDateDifference(vaersInfo.getBirthDate(caseID1), vaersInfo.getBirthDate(caseID2));
			break;
		case LOCATION:
			// Both locations go through `Conversions.normalizeLocation` before comparing, so the
			// two sides are in the same form.
			difference = getStringDifference(Conversions.normalizeLocation(vaersInfo.getLocation(caseID1)), Conversions.normalizeLocation(vaersInfo.getLocation(caseID2)));
			break;
		case SEX:
			difference = getStringDifference(Conversions.normalizeSex(vaersInfo.getSex(caseID1)), Conversions.normalizeSex(vaersInfo.getSex(caseID2)));
			break;
		case VACCINATION_DATE:
			difference = getDateDifference(vaersInfo.getVaccinationDate(caseID1), vaersInfo.getVaccinationDate(caseID2));
			break;
		case ONSET_DATE:
			difference = getDateDifference(vaersInfo.getOnsetDate(caseID1), vaersInfo.getOnsetDate(caseID2));
			break;
		case DIAGNOSES:
			// `diagnoses`, `medHistories` and `famHistories` are inherited fields, which is why
			// preparation must have run first.
			difference = getBinaryCaseFeatureSetDifference(diagnoses);
			break;
		case MED_HISTORIES:
			difference = getBinaryCaseFeatureSetDifference(medHistories);
			break;
		case FAM_HISTORIES:
			difference = getBinaryCaseFeatureSetDifference(famHistories);
			break;
		case ASSIGNED_PRODUCTS:
			difference = getAssignedProductsDifference(vaersInfo.getAssignedProducts(caseID1), vaersInfo.getAssignedProducts(caseID2));
			break;
		case DATED_FEATURES:
			// These four fields use the graded `getCaseFeatureSetDifference`, while the three
			// above use the binary variant.
			difference = getCaseFeatureSetDifference(datedFeatures);
			break;
		case UNDATED_FEATURES:
			difference = getCaseFeatureSetDifference(undatedFeatures);
			break;
		case DATED_PRODUCTS:
			difference = getCaseFeatureSetDifference(datedProducts);
			break;
		case UNDATED_PRODUCTS:
			difference = getCaseFeatureSetDifference(undatedProducts);
			break;
		default:
			difference = null;
			break;
		}
		
		return difference;
	}
}
