/*
 * Holds the per-field weight tables that turn a field difference between two cases into a score
 * contribution. Nine fields use binary tables keyed by the exact differences 0.0 and 1.0. Five
 * fields use ordered tables keyed by `DoubleRange`, which are searched for the range containing
 * the difference. The constructor repairs non-finite weights, zeroing binary ones and averaging
 * neighbours for ranged ones. `getStandardVAERSWeights` builds a fixed default set.
 */
package com.dr.compare;

import com.dr.dataresource.DoubleRange;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.TreeMap;

public class VAERSWeights implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The order of these constants is also the order in which `VAERSCaseComparisonPair` sums the
	 * fields.
	 */
	public enum VAERSWeightedField {
		AGE, BIRTH_DATE, LOCATION, SEX, VACCINATION_DATE, ONSET_DATE, DIAGNOSES, MED_HISTORIES,
		FAM_HISTORIES, ASSIGNED_PRODUCTS, DATED_FEATURES, UNDATED_FEATURES, DATED_PRODUCTS,
		UNDATED_PRODUCTS
	}
	
	/**
	 * For each binary field, maps difference 0.0 and difference 1.0 to a weight. Any other
	 * difference scores 0.0.
	 */
	private Map<VAERSWeightedField, Map<Double, Double>> binaryMatchWeights;
	/**
	 * `TreeMap`-backed tables, so ranges keep the sorted order that neighbour lookup and
	 * first-match search rely on.
	 */
	private Map<VAERSWeightedField, NavigableMap<DoubleRange, Double>> approximateMatchWeights;
	
	/**
	 * The caller's maps are stored and then edited in place by `fillAnyMissingWeights`, not
	 * copied.
	 */
	public VAERSWeights(Map<VAERSWeightedField, Map<Double, Double>> binaryMatchFieldWeights, Map<VAERSWeightedField, NavigableMap<DoubleRange, Double>> approximateMatchFieldWeights) throws IllegalArgumentException {
		binaryMatchWeights = binaryMatchFieldWeights;
		approximateMatchWeights = approximateMatchFieldWeights;
		
		fillAnyMissingWeights();
	}
	
	private void fillAnyMissingWeights() throws IllegalArgumentException {
		for(Entry<VAERSWeightedField, Map<Double, Double>> entry : binaryMatchWeights.entrySet()) {
			Map<Double, Double> weightMap = entry.getValue();
			// Only the two keys 0.0 and 1.0 are examined. A non-finite weight at either is
			// replaced by 0.0, so that difference contributes nothing.
			for(Double difference : new Double[] {0.0, 1.0}) {
				if(!Double.isFinite(weightMap.get(difference))) {
					weightMap.put(difference, 0.0);
					System.out.println("Setting weight for " + entry.getKey() + " at difference " + difference + " to be zero because it was undefined");
				}
			}
		}
		
		for(Entry<VAERSWeightedField, NavigableMap<DoubleRange, Double>> entry : approximateMatchWeights.entrySet()) {
			NavigableMap<DoubleRange, Double> weightMap = entry.getValue();
			// The `put` below only replaces the value of a key that already exists, so it does not
			// structurally change the map being iterated.
			for(DoubleRange range : weightMap.keySet()) {
				if(!Double.isFinite(weightMap.get(range))) {
					// an undefined weight is replaced by the average of its neighbouring ranges
					DoubleRange lowerRange = weightMap.lowerKey(range);
					DoubleRange higherRange = weightMap.higherKey(range);
					
					// The first and last ranges have no neighbour on one side, so a non-finite
					// weight there throws instead of being filled in.
					if(lowerRange == null || higherRange == null) {
						throw new IllegalArgumentException("Cannot interpolate undefined weight for a range that is not between two other ranges");
					}
					
					Double lowerWeight = weightMap.get(lowerRange);
					Double higherWeight = weightMap.get(higherRange);
					
					// The neighbours are checked too. Ranges are visited in ascending order, so a
					// lower neighbour that was already repaired counts as finite here, but a
					// non-finite higher neighbour throws.
					if(!Double.isFinite(lowerWeight) || !Double.isFinite(higherWeight)) {
						throw new IllegalArgumentException("Cannot interpolate undefined weight for a range that is not between two other ranges with defined weights");
					}
					
					// For example, neighbour weights 4.0 and 6.0 give 5.0 for the middle range.
					double avg = (lowerWeight + higherWeight) / 2.0;
					weightMap.put(range, avg);
					System.out.println("Interpolating weight for " + entry.getKey() + " at " + range + " as " + avg);
				}
			}
		}
	}
	
	/**
	 * Binary tables give each field a positive weight at difference 0.0 and a negative one at 1.0.
	 * Each ranged table lists six weights, so `getStandardDoubleRanges` must return at least six
	 * ranges.
	 */
	public static VAERSWeights getStandardVAERSWeights() {
		Map<VAERSWeightedField, Map<Double, Double>> binaryMatchFieldWeights = new HashMap<VAERSWeightedField, Map<Double, Double>>();
		
		Map<Double, Double> ageWeights = new HashMap<Double, Double>();
		ageWeights.put(0.0, 6.692638577915439);
		ageWeights.put(1.0, -3.1431341802917827);
		binaryMatchFieldWeights.put(VAERSWeightedField.AGE, ageWeights);
		
		Map<Double, Double> birthDateWeights = new HashMap<Double, Double>();
		birthDateWeights.put(0.0, 13.362391197705351);
		birthDateWeights.put(1.0, -0.4496098524332931);
		binaryMatchFieldWeights.put(VAERSWeightedField.BIRTH_DATE, birthDateWeights);
		
		Map<Double, Double> locationWeights = new HashMap<Double, Double>();
		locationWeights.put(0.0, 2.0260687768772927);
		locationWeights.put(1.0, -0.6499986371075266);
		binaryMatchFieldWeights.put(VAERSWeightedField.LOCATION, locationWeights);
		
		Map<Double, Double> sexWeights = new HashMap<Double, Double>();
		sexWeights.put(0.0, 1.3369369484483682);
		sexWeights.put(1.0, -3.841726326399943);
		binaryMatchFieldWeights.put(VAERSWeightedField.SEX, sexWeights);
		
		Map<Double, Double> vaccinationDateWeights = new HashMap<Double, Double>();
		vaccinationDateWeights.put(0.0, 8.846812144716568);
		vaccinationDateWeights.put(1.0, -3.096765160031749);
		binaryMatchFieldWeights.put(VAERSWeightedField.VACCINATION_DATE, vaccinationDateWeights);
		
		Map<Double, Double> onsetDateWeights = new HashMap<Double, Double>();
		onsetDateWeights.put(0.0, 8.87075554945614);
		onsetDateWeights.put(1.0, -1.7947762723780893);
		binaryMatchFieldWeights.put(VAERSWeightedField.ONSET_DATE, onsetDateWeights);
		
		Map<Double, Double> diagnosesWeights = new HashMap<Double, Double>();
		diagnosesWeights.put(0.0, 10.680600978162738);
		diagnosesWeights.put(1.0, -0.0521987047842118);
		binaryMatchFieldWeights.put(VAERSWeightedField.DIAGNOSES, diagnosesWeights);
		
		Map<Double, Double> medHistoriesWeights = new HashMap<Double, Double>();
		medHistoriesWeights.put(0.0, 6.50055023948119);
		medHistoriesWeights.put(1.0, -0.0648800077376096);
		binaryMatchFieldWeights.put(VAERSWeightedField.MED_HISTORIES, medHistoriesWeights);
		
		Map<Double, Double> famHistoriesWeights = new HashMap<Double, Double>();
		famHistoriesWeights.put(0.0, 11.88517212241194);
		famHistoriesWeights.put(1.0, -0.003208708919036093);
		binaryMatchFieldWeights.put(VAERSWeightedField.FAM_HISTORIES, famHistoriesWeights);
		
		
		
		Map<VAERSWeightedField, NavigableMap<DoubleRange, Double>> approximateMatchFieldWeights = new HashMap<VAERSWeightedField, NavigableMap<DoubleRange, Double>>();
		
		// Index i of this list labels the i-th weight in each ranged table below. All five tables
		// share the same ranges.
		List<DoubleRange> ranges = DoubleRange.getStandardDoubleRanges();
		
		NavigableMap<DoubleRange, Double> assignedProductsWeights = new TreeMap<DoubleRange, Double>();
		assignedProductsWeights.put(ranges.get(0), 4.645226405325595);
		assignedProductsWeights.put(ranges.get(1), 5.854630377937788);
		assignedProductsWeights.put(ranges.get(2), 1.3250973619250703);
		assignedProductsWeights.put(ranges.get(3), 1.7737806499502293);
		assignedProductsWeights.put(ranges.get(4), 1.2678194528242621);
		assignedProductsWeights.put(ranges.get(5), -3.80584388731861);
		approximateMatchFieldWeights.put(VAERSWeightedField.ASSIGNED_PRODUCTS, assignedProductsWeights);
		
		NavigableMap<DoubleRange, Double> datedFeaturesWeights = new TreeMap<DoubleRange, Double>();
		datedFeaturesWeights.put(ranges.get(0), 11.435864721048352);
		datedFeaturesWeights.put(ranges.get(1), 11.351193550409592);
		datedFeaturesWeights.put(ranges.get(2), 13.146086476371366);
		datedFeaturesWeights.put(ranges.get(3), 12.002364971924873);
		datedFeaturesWeights.put(ranges.get(4), 9.912865078274786);
		datedFeaturesWeights.put(ranges.get(5), -0.5629011527972084);
		approximateMatchFieldWeights.put(VAERSWeightedField.DATED_FEATURES, datedFeaturesWeights);
		
		NavigableMap<DoubleRange, Double> undatedFeaturesWeights = new TreeMap<DoubleRange, Double>();
		undatedFeaturesWeights.put(ranges.get(0), 5.078746432651887);
		undatedFeaturesWeights.put(ranges.get(1), 8.678971734578079);
		undatedFeaturesWeights.put(ranges.get(2), 3.7719331171112374);
		undatedFeaturesWeights.put(ranges.get(3), 4.199482398717018);
		undatedFeaturesWeights.put(ranges.get(4), 3.562539758513333);
		undatedFeaturesWeights.put(ranges.get(5), -0.250878236782871);
		approximateMatchFieldWeights.put(VAERSWeightedField.UNDATED_FEATURES, undatedFeaturesWeights);
		
		NavigableMap<DoubleRange, Double> datedProductsWeights = new TreeMap<DoubleRange, Double>();
		datedProductsWeights.put(ranges.get(0), 11.83488222435011);
		datedProductsWeights.put(ranges.get(1), 13.981387437671245);
		datedProductsWeights.put(ranges.get(2), 12.025279006340591);
		datedProductsWeights.put(ranges.get(3), 11.194557834126924);
		datedProductsWeights.put(ranges.get(4), 11.061515388025237);
		datedProductsWeights.put(ranges.get(5), -0.8852779514537423);
		approximateMatchFieldWeights.put(VAERSWeightedField.DATED_PRODUCTS, datedProductsWeights);
		
		NavigableMap<DoubleRange, Double> undatedProductsWeights = new TreeMap<DoubleRange, Double>();
		undatedProductsWeights.put(ranges.get(0), 3.7823059423371905);
		undatedProductsWeights.put(ranges.get(1), 10.46310735623913);
		undatedProductsWeights.put(ranges.get(2), 4.182388298217337);
		undatedProductsWeights.put(ranges.get(3), 4.769405932524162);
		undatedProductsWeights.put(ranges.get(4), 5.431901488401318);
		undatedProductsWeights.put(ranges.get(5), -0.9660917279158643);
		approximateMatchFieldWeights.put(VAERSWeightedField.UNDATED_PRODUCTS, undatedProductsWeights);
		
		return new VAERSWeights(binaryMatchFieldWeights, approximateMatchFieldWeights);
	}	
	
	/**
	 * Sums each binary field's weight at difference 0.0 with the value `CBAERSWeights.getMaxValue`
	 * returns for each ranged field's weights. With the standard weights, the binary part alone is
	 * 6.69 + 13.36 + 2.03 + 1.34 + 8.85 + 8.87 + 10.68 + 6.50 + 11.89.
	 */
	public double getMaximumPossibleWeight() {
		double maxWeight = 0.0;
		for(VAERSWeightedField binaryField : binaryMatchWeights.keySet()) {
			double weight = binaryMatchWeights.get(binaryField).get(0.0);
			maxWeight += weight;
		}
		
		for(VAERSWeightedField approximateField : approximateMatchWeights.keySet()) {
			double weight = CBAERSWeights.getMaxValue(approximateMatchWeights.get(approximateField).values());
			maxWeight += weight;
		}
		
		return maxWeight;
	}
	
	/**
	 * A null, NaN or infinite difference scores 0.0, so a field that could not be compared neither
	 * helps nor hurts the total.
	 */
	public double getWeightForDifference(Double difference, VAERSWeightedField field) {
		if(difference == null) {
			return 0.0;
		}
		
		if(difference.isNaN() || difference.isInfinite()) {
			return 0.0;
		}
		
		// Each field uses one kind of table only. A binary field is looked up in
		// `binaryMatchWeights` and a ranged field in `approximateMatchWeights`.
		switch(field) {
		case AGE:
		case BIRTH_DATE:
		case LOCATION:
		case SEX:
		case VACCINATION_DATE:
		case ONSET_DATE:
		case DIAGNOSES:
		case MED_HISTORIES:
		case FAM_HISTORIES:
			return getWeightForDifferenceBinary(difference, field);
		case ASSIGNED_PRODUCTS:
		case DATED_FEATURES:
		case UNDATED_FEATURES:
		case DATED_PRODUCTS:
		case UNDATED_PRODUCTS:
			return getWeightForDifferenceApproximate(difference, field);
		default:
			return 0.0;
		}
	}
	
	private double getWeightForDifferenceBinary(Double difference, VAERSWeightedField field) {
		// Matching uses the `SAME_DOUBLE_THRESHOLD` tolerance rather than exact equality. With the
		// standard weights, AGE at difference 0.0 gives 6.69, at 1.0 gives -3.14, and at 0.5 falls
		// through to 0.0.
		if(Math.abs(difference) < DoubleRange.SAME_DOUBLE_THRESHOLD) {
			return binaryMatchWeights.get(field).get(0.0);
		} else if(Math.abs(difference - 1.0) < DoubleRange.SAME_DOUBLE_THRESHOLD) {
			return binaryMatchWeights.get(field).get(1.0);
		} else {
			return 0.0;
		}
	}
	
	/**
	 * Ranges are scanned in ascending order and the first one whose `containsValue` accepts the
	 * difference supplies the weight, so overlapping ranges resolve to the lower one. A difference
	 * no range contains scores 0.0.
	 */
	private double getWeightForDifferenceApproximate(Double difference, VAERSWeightedField field) {
		NavigableMap<DoubleRange, Double> possibleWeights = approximateMatchWeights.get(field);
		for(Entry<DoubleRange, Double> entry : possibleWeights.entrySet()) {
			if(entry.getKey().containsValue(difference)) {
				return entry.getValue();
			}
		}
		return 0.0;
	}
}
