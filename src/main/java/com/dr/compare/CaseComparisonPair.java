package com.dr.compare;

import com.dr.collectionresource.CaseFeatureSet;
import com.dr.dataresource.ETHERFeature;
import com.dr.dataresource.structure.CaseInfoRetriever;
import com.dr.util.Conversions;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Represents a pair of cases to compare, as well as the methods used for making comparisons
 * between the cases.
 */
public abstract class CaseComparisonPair {
	
	String caseID1, caseID2;
	CaseInfoRetriever infoSource;
	CaseFeatureSet[] datedFeatures, datedProducts, undatedFeatures, undatedProducts, diagnoses, famHistories, medHistories;
	boolean hasPrepared = false;
	
	/**
	 * Calculates the total weight for this pair
	 */
	public abstract double calculateTotalWeightForPair();
	
	/**
	 * Prepares the object for making comparisons--does not need to be run for methods that don't need it
	 */
	void prepareForComparisons() {
		this.diagnoses = new CaseFeatureSet[]{new CaseFeatureSet(), new CaseFeatureSet()};
		this.medHistories =  new CaseFeatureSet[]{new CaseFeatureSet(), new CaseFeatureSet()};
		this.famHistories = new CaseFeatureSet[]{new CaseFeatureSet(), new CaseFeatureSet()};
		this.datedFeatures = new CaseFeatureSet[]{new CaseFeatureSet(), new CaseFeatureSet()};
		this.datedProducts = new CaseFeatureSet[]{new CaseFeatureSet(), new CaseFeatureSet()};
		this.undatedFeatures = new CaseFeatureSet[]{new CaseFeatureSet(), new CaseFeatureSet()};
		this.undatedProducts = new CaseFeatureSet[]{new CaseFeatureSet(), new CaseFeatureSet()};
		for (int i = 0; i < 2; i++) {
			String currCaseID = (i == 0) ? this.caseID1 : this.caseID2;
			CaseFeatureSet allFeatures = this.infoSource.getAllExtractedFeatures(currCaseID);
			for (ETHERFeature feature: allFeatures) {
				if (feature.getType().equalsIgnoreCase("DRUG") || feature.getType().equalsIgnoreCase("VACCINE")) {
					if (feature.getDate().isEmpty()) {
						this.undatedProducts[i].add(feature);
					} else {
						this.datedProducts[i].add(feature);
					}
				} else if (feature.getType().equalsIgnoreCase("DIAGNOSIS")) {
					this.diagnoses[i].add(feature);
				} else if (feature.getType().equalsIgnoreCase("FAMILY_HISTORY")) {
					this.famHistories[i].add(feature);
				} else if (feature.getType().equalsIgnoreCase("MEDICAL_HISTORY")) {
					this.medHistories[i].add(feature);
				} else if (feature.getDate().isEmpty()) {
					this.undatedFeatures[i].add(feature);
				} else {
					this.datedFeatures[i].add(feature);
				}
			}
		}
		this.hasPrepared = true;
	}
	
	/**
	 * Gets the difference between two lists of CaseFeatureSets using a binary match
	 * @param featureSets the two feature sets to compare
	 * @return Binary (0 or 1) for similar products/no similar products, or null if missingData
	 */
	static Double getBinaryCaseFeatureSetDifference(CaseFeatureSet[] featureSets) {
		if (featureSets[0].isEmpty() || featureSets[1].isEmpty()) {
			return null;
		} else {
			// Determine if any shared features
			for (ETHERFeature firstFeature: featureSets[0]) {
				for (ETHERFeature secondFeature: featureSets[1]) {
					if (firstFeature.isASharedFeature(secondFeature)) {
						return 0.0;
					}
				}
			}
			return 1.0;
		}
		
	}
	
	/**
	 * Gets the weighted overlap between the two lists of CaseFeatureSets
	 * @param featureSets the two feature sets to compare
	 * @return Double between [0, 1] measuring difference, or null if missingData
	 */
	static Double getCaseFeatureSetDifference(CaseFeatureSet[] featureSets) {
		if (featureSets[0].isEmpty() || featureSets[1].isEmpty()) {
			return null;
		} else {
			// Return the total weighted overlap
			Set<ETHERFeature> sharedFeatures = new HashSet<ETHERFeature>();
			for (ETHERFeature thisFeature: featureSets[0]) {
				for (ETHERFeature anotherFeature: featureSets[1]) {
					if (anotherFeature.isASharedFeature(thisFeature)) {
						sharedFeatures.add(thisFeature);
						break;
					}
				}
			}
			double intersection = sharedFeatures.size();
			double similarity = intersection / (Math.sqrt(featureSets[0].size()) * Math.sqrt(featureSets[1].size()));
			return 1.0 - similarity;
		}
		
	}
	
	/**
	 * Gets the weighted overlap between pairs of assigned products (doesn't consider if dates are
	 * overlapping)
	 * @param products1 all assigned products for case A
	 * @param products2 all assigned products for case B
	 * @return Double between [0, 1] measuring difference, or null if missingData
	 */
	static Double getAssignedProductsDifference(Set<String> products1, Set<String> products2) {
		if (products1.isEmpty() || products2.isEmpty()) {
			return null;
		} else {
			int intersectionCount = 0;
			for (String product1: products1) {
				if (products2.contains(product1)) {
					intersectionCount++;
				}
			}
			double intersection = intersectionCount;
			double similarity = intersection / (Math.sqrt(products1.size()) * Math.sqrt(products2.size()));
			return 1.0 - similarity;
		}
	}
	
	/**
	 * Gets difference between two dates
	 * @param date1
	 * @param date2
	 * @return 0 for identical dates, 1 for different, and null if either cannot be converted. 
	 */
	static Double getDateDifference(String date1, String date2) {
		final LocalDate d1 = Conversions.convertStringToDate(date1);
		final LocalDate d2 = Conversions.convertStringToDate(date2);
		if (d1 == null || d2 == null) {
			return null;
		} else {
			return d1.isEqual(d2) ? 0.0 : 1.0;
		}
	}
	
	private static final double AGE_SIMILARITY_THRESHOLD = 0.0001;
	
	/**
	 * Gets difference between two ages
	 * @param age1
	 * @param age2
	 * @return 0 for identical or overlapping values, 1 for different, and null for missing, NaN or infinite. 
	 */
	static Double getAgeDifference(String age1, String age2) {
		final Double a1 = Conversions.convertStringToAge(age1);
		final Double a2 = Conversions.convertStringToAge(age2);
		if (a1 == null || a2 == null) {
			return null;
		} else if (a1.isNaN() || a2.isNaN()) {
			return null;
		} else if (a1.isInfinite() || a2.isInfinite()) {
			return null;
		}
		return (Math.abs(a1 - a2) < AGE_SIMILARITY_THRESHOLD) ? 0.0 : 1.0;
	}
	
	/**
	 * Gets the difference between two Strings. Checks null and empty status, then uses equalsIgnoreCase
	 * @param s1
	 * @param s2
	 * @return 0 for equal values ignoring case, 1 for different, and null for null or empty. 
	 */
	static Double getStringDifference(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return null;
		} else if (s1.isEmpty() || s2.isEmpty()) {
			return null;
		} else {
			return s1.equalsIgnoreCase(s2) ? 0.0 : 1.0;
		}
	}
	
}
