/*
 * Checks how VAERSWeights and CBAERSWeights turn a field's difference value into a weight. Each is
 * built from per-field maps, either from exact difference values to weights or from standard
 * DoubleRange bins to weights. Undefined (NaN) weights are filled when the object is built: a
 * binary one becomes 0, and an inner range one becomes the mean of its two neighbours. A NaN in
 * the first or last range makes construction throw IllegalArgumentException. The standard weights
 * are also checked at and just past bin edges, and for a null difference.
 */
package com.dr.compare;

import static org.junit.Assert.assertEquals;

import com.dr.compare.CBAERSWeights.CBAERSWeightedField;
import com.dr.compare.VAERSWeights.VAERSWeightedField;
import com.dr.dataresource.DoubleRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.junit.Test;

public class WeightsTest {
	private static final List<DoubleRange> RANGES = DoubleRange.getStandardDoubleRanges();

	/**
	 * The i-th weight goes to the i-th standard range in list order; every test here passes six
	 * weights.
	 */
	private static NavigableMap<DoubleRange, Double> rangeWeights(double... weights) {
		NavigableMap<DoubleRange, Double> map = new TreeMap<DoubleRange, Double>();
		for (int i = 0; i < weights.length; i++) {
			map.put(RANGES.get(i), weights[i]);
		}
		return map;
	}

	private static VAERSWeights vaersWeights(double... rangeWeights) {
		Map<Double, Double> ageWeights = new HashMap<Double, Double>();
		// Difference 0 maps to 5 and difference 1 maps to NaN, which the test expects to read back
		// as 0.
		ageWeights.put(0.0, 5.0);
		ageWeights.put(1.0, Double.NaN);
		Map<VAERSWeightedField, Map<Double, Double>> binary = new HashMap<VAERSWeightedField, Map<Double, Double>>();
		binary.put(VAERSWeightedField.AGE, ageWeights);
		Map<VAERSWeightedField, NavigableMap<DoubleRange, Double>> approximate = new HashMap<VAERSWeightedField, NavigableMap<DoubleRange, Double>>();
		approximate.put(VAERSWeightedField.DATED_FEATURES, rangeWeights(rangeWeights));
		return new VAERSWeights(binary, approximate);
	}

	private static CBAERSWeights cbaersWeights(CBAERSWeightedField field, double... rangeWeights) {
		Map<CBAERSWeightedField, NavigableMap<DoubleRange, Double>> approximate = new HashMap<CBAERSWeightedField, NavigableMap<DoubleRange, Double>>();
		approximate.put(field, rangeWeights(rangeWeights));
		return new CBAERSWeights(new HashMap<CBAERSWeightedField, Map<Double, Double>>(), approximate);
	}

	@Test
	public void testUndefinedWeightsAreFilled() {
		VAERSWeights vaers = vaersWeights(6, 4, Double.NaN, 2, 1, -1);
		assertEquals("binary weight set to zero", 0.0, vaers.getWeightForDifference(1.0, VAERSWeightedField.AGE), 0);
		assertEquals(5.0, vaers.getWeightForDifference(0.0, VAERSWeightedField.AGE), 0);
		// With weights 6, 4, NaN, 2, the difference 0.4 lands on the NaN bin and reads back 3, the
		// mean of 4 and 2.
		assertEquals("range weight interpolated", 3.0, vaers.getWeightForDifference(0.4, VAERSWeightedField.DATED_FEATURES), 0);

		CBAERSWeights cbaers = cbaersWeights(CBAERSWeightedField.UNDATED_PRODUCTS, 6, 4, 2, Double.NaN, 1, -1);
		// Here the NaN is in the fourth bin; 0.6 reads back 1.5, the mean of 2 and 1.
		assertEquals(1.5, cbaers.getWeightForDifference(0.6, CBAERSWeightedField.UNDATED_PRODUCTS), 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testUndefinedVAERSWeightAtAnEndRange() {
		// A NaN in the last range has only one neighbour to fill from, so building the weights
		// throws.
		vaersWeights(6, 4, 3, 2, 1, Double.NaN);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testUndefinedCBAERSWeightAtAnEndRange() {
		// The same holds for a NaN in the first range, checked through CBAERS.
		cbaersWeights(CBAERSWeightedField.DATED_FEATURES, Double.NaN, 4, 3, 2, 1, 0);
	}

	@Test
	public void testDifferenceOnABinEdge() {
		VAERSWeights vaers = VAERSWeights.getStandardVAERSWeights();
		// 0.25 lies on a bin edge, and the expected value pins which of the two bins it takes.
		assertEquals(11.351193550409592, vaers.getWeightForDifference(0.25, VAERSWeightedField.DATED_FEATURES), 0);
		assertEquals(-0.5629011527972084, vaers.getWeightForDifference(1.0, VAERSWeightedField.DATED_FEATURES), 0);
		// A null difference, which the comparison methods return for missing data, gives weight 0.
		assertEquals(0.0, vaers.getWeightForDifference(null, VAERSWeightedField.DATED_FEATURES), 0);
		assertEquals(0.0, vaers.getWeightForDifference(0.5, VAERSWeightedField.AGE), 0);
		CBAERSWeights cbaers = CBAERSWeights.getStandardCBAERSWeights();
		assertEquals(15.9, cbaers.getWeightForDifference(0.5, CBAERSWeightedField.DATED_FEATURES), 0);
		// A value just past 0.75 gives a weight different from the one for 0.5, so the two fall in
		// different bins.
		assertEquals(13.4, cbaers.getWeightForDifference(0.75 + 1e-9, CBAERSWeightedField.DATED_FEATURES), 0);
		assertEquals(-1.1, cbaers.getWeightForDifference(1.0, CBAERSWeightedField.BIRTH_DATE), 0);
	}
}
