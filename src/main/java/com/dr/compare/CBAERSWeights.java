/*
 * Holds the weight tables used to score how two cases compare, field by field. Seven fields score
 * a binary difference (0.0 same, 1.0 different) through a map keyed by those two values, and five
 * score a fractional difference through a range-keyed sorted map. getStandardCBAERSWeights builds
 * fixed tables. The constructor keeps the caller's maps by reference and repairs them in place.
 * getWeightForDifference routes each field to the binary or range lookup, and
 * getMaximumPossibleWeight sums the best weight of every field present.
 */
package com.dr.compare;

import com.dr.dataresource.DoubleRange;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Represents the CBAERS weighting scheme, consisting of constants to multiply by the difference
 * calculation between two features to get a weighted score for that feature.
 */
public class CBAERSWeights implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Per binary field, the weight at key 0.0 (same) and key 1.0 (different); after construction
	 * both keys hold finite values for every field present.
	 */
	private Map<CBAERSWeightedField, Map<Double, Double>> binaryMatchWeights;
	/**
	 * Per approximate field, weights ordered by range; lookups scan this order and take the first
	 * range that contains the difference.
	 */
	private Map<CBAERSWeightedField, NavigableMap<DoubleRange, Double>> approximateMatchWeights;
	
	/**
	 * The first seven constants are scored as binary matches and the last five as range lookups,
	 * as the switch in getWeightForDifference shows.
	 */
	public enum CBAERSWeightedField {
		AGE, BIRTH_DATE, REPORTER_COUNTRY, SEX,
				DIAGNOSES, MED_HISTORIES, FAM_HISTORIES,
				ASSIGNED_PRODUCTS, DATED_FEATURES, UNDATED_FEATURES,
				DATED_PRODUCTS, UNDATED_PRODUCTS
	}
	
	/**
	 * Gets CBAERS with the standard weights.
	 */
	public static CBAERSWeights getStandardCBAERSWeights() {
		
		// Get standard binary weights
		Map<CBAERSWeightedField, Map<Double, Double>> binaryMatchFieldWeights = new HashMap<CBAERSWeightedField, Map<Double, Double>>();
		
		// Agreement weights are positive and disagreement weights negative, so matching birth
		// dates add 16.2 while differing ones add -1.1.
		Map<Double, Double> ageWeights = new HashMap<Double, Double>();
		ageWeights.put(0.0, 6.6);
		ageWeights.put(1.0, -0.7);
		binaryMatchFieldWeights.put(CBAERSWeightedField.AGE, ageWeights);
		Map<Double, Double> birthDateWeights = new HashMap<Double, Double>();
		birthDateWeights.put(0.0, 16.2);
		birthDateWeights.put(1.0, -1.1);
		binaryMatchFieldWeights.put(CBAERSWeightedField.BIRTH_DATE, birthDateWeights);
		Map<Double, Double> reporterCountryWeights = new HashMap<Double, Double>();
		reporterCountryWeights.put(0.0, 0.8);
		reporterCountryWeights.put(1.0, -3.5);
		binaryMatchFieldWeights.put(CBAERSWeightedField.REPORTER_COUNTRY, reporterCountryWeights);
		Map<Double, Double> sexWeights = new HashMap<Double, Double>();
		sexWeights.put(0.0, 1.1);
		sexWeights.put(1.0, -2.7);
		binaryMatchFieldWeights.put(CBAERSWeightedField.SEX, sexWeights);
		Map<Double, Double> diagnosesWeights = new HashMap<Double, Double>();
		diagnosesWeights.put(0.0, 7.9);
		diagnosesWeights.put(1.0, -1.5);
		binaryMatchFieldWeights.put(CBAERSWeightedField.DIAGNOSES, diagnosesWeights);
		Map<Double, Double> medHistoriesWeights = new HashMap<Double, Double>();
		medHistoriesWeights.put(0.0, 8.1);
		medHistoriesWeights.put(1.0, -0.8);
		binaryMatchFieldWeights.put(CBAERSWeightedField.MED_HISTORIES, medHistoriesWeights);
		Map<Double, Double> famHistoriesWeights = new HashMap<Double, Double>();
		famHistoriesWeights.put(0.0, 15.4);
		famHistoriesWeights.put(1.0, -0.02);
		binaryMatchFieldWeights.put(CBAERSWeightedField.FAM_HISTORIES, famHistoriesWeights);
		
		// Get standard percent overlap weights
		Map<CBAERSWeightedField, NavigableMap<DoubleRange, Double>> approximateMatchFieldWeights = new HashMap<CBAERSWeightedField, NavigableMap<DoubleRange, Double>>();
		
		// Every range table below uses indices 0 to 5, so the standard list must hold at least six
		// ranges.
		List<DoubleRange> ranges = DoubleRange.getStandardDoubleRanges();
		
		// A TreeMap is needed because interpolation relies on lowerKey/higherKey and lookup relies
		// on ordered iteration.
		NavigableMap<DoubleRange, Double> assignedProductsWeights = new TreeMap<DoubleRange, Double>();
		assignedProductsWeights.put(ranges.get(0), 6.2);
		assignedProductsWeights.put(ranges.get(1), 14.8);
		assignedProductsWeights.put(ranges.get(2), 7.9);
		assignedProductsWeights.put(ranges.get(3), 5.5);
		assignedProductsWeights.put(ranges.get(4), 2.6);
		assignedProductsWeights.put(ranges.get(5), -2.4);
		approximateMatchFieldWeights.put(CBAERSWeightedField.ASSIGNED_PRODUCTS, assignedProductsWeights);
		NavigableMap<DoubleRange, Double> datedFeaturesWeights = new TreeMap<DoubleRange, Double>();
		datedFeaturesWeights.put(ranges.get(0), 15.1);
		datedFeaturesWeights.put(ranges.get(1), 19.9);
		datedFeaturesWeights.put(ranges.get(2), 15.9);
		datedFeaturesWeights.put(ranges.get(3), 15.4);
		datedFeaturesWeights.put(ranges.get(4), 13.4);
		datedFeaturesWeights.put(ranges.get(5), -1.8);
		approximateMatchFieldWeights.put(CBAERSWeightedField.DATED_FEATURES, datedFeaturesWeights);
		NavigableMap<DoubleRange, Double> undatedFeaturesWeights = new TreeMap<DoubleRange, Double>();
		undatedFeaturesWeights.put(ranges.get(0), 9.8);
		undatedFeaturesWeights.put(ranges.get(1), 15.7);
		undatedFeaturesWeights.put(ranges.get(2), 9.2);
		undatedFeaturesWeights.put(ranges.get(3), 6.8);
		undatedFeaturesWeights.put(ranges.get(4), 4.9);
		undatedFeaturesWeights.put(ranges.get(5), -2.8);
		approximateMatchFieldWeights.put(CBAERSWeightedField.UNDATED_FEATURES, undatedFeaturesWeights);
		NavigableMap<DoubleRange, Double> datedProductsWeights = new TreeMap<DoubleRange, Double>();
		datedProductsWeights.put(ranges.get(0), 16.4);
		datedProductsWeights.put(ranges.get(1), 20.6);
		datedProductsWeights.put(ranges.get(2), 15.8);
		datedProductsWeights.put(ranges.get(3), 13.0);
		datedProductsWeights.put(ranges.get(4), 12.6);
		datedProductsWeights.put(ranges.get(5), -2.5);
		approximateMatchFieldWeights.put(CBAERSWeightedField.DATED_PRODUCTS, datedProductsWeights);
		NavigableMap<DoubleRange, Double> undatedProductsWeights = new TreeMap<DoubleRange, Double>();
		undatedProductsWeights.put(ranges.get(0), 8.8);
		undatedProductsWeights.put(ranges.get(1), 11.6);
		undatedProductsWeights.put(ranges.get(2), 7.6);
		undatedProductsWeights.put(ranges.get(3), 6.6);
		undatedProductsWeights.put(ranges.get(4), 3.9);
		undatedProductsWeights.put(ranges.get(5), -2.6);
		approximateMatchFieldWeights.put(CBAERSWeightedField.UNDATED_PRODUCTS, undatedProductsWeights);
		
		// All standard values are finite, so the constructor's repair step leaves them unchanged.
		return new CBAERSWeights(binaryMatchFieldWeights, approximateMatchFieldWeights);
	}
	
	/**
	 * Both maps are stored without copying and then repaired in place, so the caller's maps change
	 * too. Only fields already present are checked; none are added.
	 */
	public CBAERSWeights(Map<CBAERSWeightedField, Map<Double, Double>> binaryMatchFieldWeights, 
			Map<CBAERSWeightedField, NavigableMap<DoubleRange, Double>> approximateMatchFieldWeights) {
		this.binaryMatchWeights = binaryMatchFieldWeights;
		this.approximateMatchWeights = approximateMatchFieldWeights;
		this.fillAnyMissingWeights();
	}
	
	/**
	 * Binary weights that are missing or not finite become 0.0. A non-finite range weight becomes
	 * the mean of its neighbours, and the first or last range cannot be repaired this way, so it
	 * throws.
	 */
	private void fillAnyMissingWeights() throws IllegalArgumentException {
		// Binary matches
		for (Entry<CBAERSWeightedField, Map<Double, Double>> entry: this.binaryMatchWeights.entrySet()) {
			Map<Double, Double> weightMap = entry.getValue();
			for (Double difference: new Double[]{0.0, 1.0}) {
				// The null test must come first, because isFinite would otherwise unbox a null.
				if (weightMap.get(difference) == null || !Double.isFinite(weightMap.get(difference))) {
					weightMap.put(difference, 0.0);
					System.out.println("Setting weight for " + entry.getKey() + " at difference " 
						+ difference + " to be zero because it was undefined");
				}
			}
		}
		// Approximate matches
		for (Entry<CBAERSWeightedField, NavigableMap<DoubleRange, Double>> entry: this.approximateMatchWeights.entrySet()) {
			NavigableMap<DoubleRange, Double> weightMap = entry.getValue();
			// Keys are visited in ascending order, and replacing a value is not a structural
			// change, so iteration continues. A range repaired earlier then counts as a finite
			// lower neighbour. Two adjacent undefined ranges still throw, because the first one's
			// higher neighbour is not finite.
			for (DoubleRange range: weightMap.keySet()) {
				if (!Double.isFinite(weightMap.get(range))) {
					DoubleRange lowerRange = weightMap.lowerKey(range);
					DoubleRange higherRange = weightMap.higherKey(range);
					if (lowerRange == null || higherRange == null) {
						// If the range is the first range or the last range, throw an exception--can't interpolate
						throw new IllegalArgumentException("Cannot interpolate undefined weight for a range " +
							"that is not between two other ranges");
					} else {
						Double lowerWeight = weightMap.get(lowerRange);
						Double higherWeight = weightMap.get(higherRange);
						if (!Double.isFinite(lowerWeight) || !Double.isFinite(higherWeight)) {
							throw new IllegalArgumentException("Cannot interpolate undefined weight for a range " + 
							"that is not between two other ranges with defined weights");
						} else {
							// Example: neighbours 6.2 and 7.9 give (6.2 + 7.9) / 2 = 7.05.
							double avg = (lowerWeight + higherWeight) / 2;
							weightMap.put(range, avg);
							System.out.println("Interpolating weight for " + entry.getKey() + " at " +
								range + " as " + avg);
						}
					}
				}
			} 
		}
	}
	
	/**
	 * Gets the maximum weight for this set of weights--i.e., the weight that would be 
	 * obtained if every field was a perfect overlap/match
	 */
	public double getMaximumPossibleWeight() {
		
		// Binary fields contribute their 0.0 weight and range fields their largest weight, which
		// need not be the first range. For the standard tables the total is 56.1 + 82.6 = 138.7. A
		// range table with no values yields NaN from getMaxValue, making the total NaN.
		double maxWeight = 0.0;
		
		for (CBAERSWeightedField binaryField: this.binaryMatchWeights.keySet()) {
			double weight = binaryMatchWeights.get(binaryField).get(0.0);
			maxWeight += weight;
		}
		
		for (CBAERSWeightedField approximateField: this.approximateMatchWeights.keySet()) {
			double weight = getMaxValue(approximateMatchWeights.get(approximateField).values());
			maxWeight += weight;
		}
		
		return maxWeight;
	}
	
	/**
	 * Gets the weight for a certain difference in the feature
	 * @param difference Measures the difference in the feature
	 * @param field The field to weight
	 */
	public double getWeightForDifference(Double difference, CBAERSWeightedField field) {
		// The comparison helpers return null when data is missing, so a missing, NaN or infinite
		// difference adds nothing rather than rewarding or penalising.
		if (difference == null) {
			return 0.0;
		} else if (difference.isNaN() || difference.isInfinite()) {
			return 0.0;
		}
		switch (field) {
		case AGE:
		case BIRTH_DATE:
		case REPORTER_COUNTRY:
		case SEX:
		case DIAGNOSES:
		case MED_HISTORIES:
		case FAM_HISTORIES:
			return this.getWeightForDifferenceBinary(difference, field);
		case ASSIGNED_PRODUCTS:
		case DATED_FEATURES:
		case UNDATED_FEATURES:
		case DATED_PRODUCTS:
		case UNDATED_PRODUCTS:
			return this.getWeightForDifferenceApproximate(difference, field);
		default:
			return 0.0;
		}
	}
	
	/**
	 * Gets the weight for a certain difference in a feature being measured with a binary match,
	 * where difference 0 == same and difference 1 == different
	 * @param difference Should be either 0 (same) or 1 (different)
	 * @param field The weighted field
	 */
	private double getWeightForDifferenceBinary(Double difference, CBAERSWeightedField field) {
		// Only values within SAME_DOUBLE_THRESHOLD of 0 or 1 match, so a difference such as 0.5
		// scores 0.0.
		if (Math.abs(difference) < DoubleRange.SAME_DOUBLE_THRESHOLD) {
			// Case with no difference
			return this.binaryMatchWeights.get(field).get(0.0);
		} else if (Math.abs(difference - 1.0) < DoubleRange.SAME_DOUBLE_THRESHOLD) {
			// Case with different
			return this.binaryMatchWeights.get(field).get(1.0);
		} else {
			// Case not predicted, no weight
			return 0.0;
		}
	}
	
	/**
	 * Gets the weight for a certain difference in a feature being measured with an approximate match
	 * using a sliding scale, where difference 0 == perfect overlap and difference 1 == no overlap
	 */
	private double getWeightForDifferenceApproximate(Double difference, CBAERSWeightedField field) {
		// The scan is linear in range order, so where ranges share a boundary the earlier range
		// wins. A difference outside every range scores 0.0.
		final SortedMap<DoubleRange, Double> possibleWeights = this.approximateMatchWeights.get(field);
		for (Entry<DoubleRange, Double> entry: possibleWeights.entrySet()) {
			DoubleRange currRange = entry.getKey();
			if (currRange.containsValue(difference)) {
				return entry.getValue();
			}
		}
		return 0.0;
	}
	
	/**
	 * Gets the maximum value in a collection of values; returns NaN if empty or all null
	 */
	static double getMaxValue(Collection<Double> values) {
		// Null entries are skipped, and NaN entries never win the comparison. For example, {2.6,
		// null, -2.4} gives 2.6. A collection holding only nulls or negative infinity also ends in
		// NaN.
		if (values == null || values.isEmpty()) {
			return Double.NaN;
		}
		double max = Double.NEGATIVE_INFINITY;
		for (Double value: values) {
			if (value != null) {
				if (value > max) {
					max = value;
				}
			}
		}
		if (max == Double.NEGATIVE_INFINITY) {
			return Double.NaN;
		} else {
			return max;
		}
	}

}
