/*
 * JUnit 4 tests for DoubleRange covering constructor validation, membership at open and closed
 * bounds, equals and hashCode, and ordering. Rejected constructions are checked with a try block
 * that calls Assert.fail after the constructor, so the test passes only if
 * IllegalArgumentException skips that call. testCompareTo checks pairwise results and then the
 * order Collections.sort gives a shuffled list.
 */
package com.dr.dataresource;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class DoubleRangeTest {


	/**
	 * Test method for {@link com.dr.dataresource.DoubleRange#DoubleRange(double, boolean, double, boolean)}.
	 */
	@Test
	public void testDoubleRange() {
		DoubleRange sample = new DoubleRange(0.0,false,1.0,false);
		Assert.assertTrue(sample != null);
		// The empty catch block is the expected path: the constructor throws on the infinite end
		// before Assert.fail is reached.
		try {
			sample = new DoubleRange(0.0,true,Double.POSITIVE_INFINITY,true);
			Assert.fail("Constructor is supposed to throw exception when given Infinity as input.");
		} catch (IllegalArgumentException e) {
			
		}
		try {
			sample = new DoubleRange(Double.NaN,true,1.0,false);
			Assert.fail("Constructor is supposed to throw exception when given NaN as input.");
		} catch (IllegalArgumentException e) {
			
		}
		try {
			sample = new DoubleRange(2.0,true,1.0,true);
			Assert.fail("Constructor is supposed to throw exception when start is greater than end.");
		} catch (IllegalArgumentException e) {
			
		}
		// Rejected by the point-range rule, not the order rule: 1.5 to 1.5 passes the
		// start-after-end check but has an open start.
		try {
			sample = new DoubleRange(1.5,true,1.5,false);
			Assert.fail("Constructor is supposed to throw exception when start and end are the same and are not both closed.");
		} catch (IllegalArgumentException e) {
			
		}
	}

	
	/**
	 * Test method for {@link com.dr.dataresource.DoubleRange#containsValue(Double)}.
	 */
	@Test
	public void testContainsValue() {
		DoubleRange open = new DoubleRange(0.0,true,1.0,true);
		DoubleRange closed = new DoubleRange(0.0,false,1.0,false);
		DoubleRange same = new DoubleRange(1.0,false,1.0,false);
		// 0.99 checks a value just inside the open end, while 0.0 and 1.0 sit exactly on the
		// bounds, so only the closed range accepts them.
		Assert.assertTrue("The open interval (0,1) should contain 0.5", open.containsValue(0.5));
		Assert.assertTrue("The open interval (0,1) should contain 0.99", open.containsValue(0.99));
		Assert.assertFalse("The open interval (0,1) should not contain 0.0", open.containsValue(0.0));
		Assert.assertFalse("The open interval (0,1) should not contain 1.0", open.containsValue(1.0));
		Assert.assertTrue("The closed interval [0,1] should contain 0.5", closed.containsValue(0.5));
		Assert.assertTrue("The closed interval [0,1] should contain 0.99", closed.containsValue(0.99));
		Assert.assertTrue("The closed interval [0,1] should contain 0.0", closed.containsValue(0.0));
		Assert.assertTrue("The closed interval [0,1] should contain 1.0", closed.containsValue(1.0));
		// [1,1] is a point range, so containsValue uses the threshold test; 0.99 is 0.01 away, far
		// above 0.00000001.
		Assert.assertFalse("The closed interval [1,1] should not contain 0.99", same.containsValue(0.99));
		Assert.assertTrue("The closed interval [1,1] should contain 1.0", same.containsValue(1.0));
	}

	
	/**
	 * Test method for {@link com.dr.dataresource.DoubleRange#hashCode()}.
	 */
	@Test
	public void testHashCode() {
		DoubleRange first = new DoubleRange(0.0,false,1.0,false);
		DoubleRange second = new DoubleRange(0.0,false,1.0,false);
		DoubleRange third = new DoubleRange(0.0,false,1.0,true);
		DoubleRange fourth = new DoubleRange(0.2,false,1.0,false);
		// third differs from first only in the open-end flag and fourth only in start. The
		// inequality assertions rely on HashCodeBuilder giving distinct values for these
		// particular inputs.
		Assert.assertTrue("Two objects with the same values should have the same hashcode.", first.hashCode() == second.hashCode());
		Assert.assertFalse("Two objects with different values should not have the same hashcode.", first.hashCode() == third.hashCode());
		Assert.assertFalse("Two objects with different values should not have the same hashcode.", first.hashCode() == fourth.hashCode());
	}

	/**
	 * Test method for {@link com.dr.dataresource.DoubleRange#equals(Object)}.
	 */
	@Test
	public void testEqualsObject() {
		DoubleRange first = new DoubleRange(0.0,false,1.0,false);
		DoubleRange second = new DoubleRange(0.0,false,1.0,false);
		DoubleRange third = new DoubleRange(0.0,false,1.0,true);
		DoubleRange fourth = new DoubleRange(0.2,false,1.0,false);
		Assert.assertTrue("Two objects with the same values should be equal.", first.equals(second));
		Assert.assertFalse("Two objects with different values should not be equal.", first.equals(third));
		Assert.assertFalse("Two objects with different values should not be equal.", first.equals(fourth));
	}

	/**
	 * Test method for {@link com.dr.dataresource.DoubleRange#compareTo(com.dr.dataresource.DoubleRange)}.
	 */
	@Test
	public void testCompareTo() {
		DoubleRange first = new DoubleRange(0.0,false,1.0,true);
		DoubleRange second = new DoubleRange(0.0,false,1.0,true);
		DoubleRange third = new DoubleRange(0.0,false,1.0,false);
		DoubleRange fourth = new DoubleRange(0.2,false,1.0,false);
		DoubleRange fifth = new DoubleRange(0.2,true,1.0,false);
		DoubleRange sixth = new DoubleRange(0.2,true,1.2,false);
		// first [0,1) and third [0,1] tie on start and end, and the open end puts first ahead.
		// third precedes fourth [0.2,1] by start, fourth precedes fifth (0.2,1] because a closed
		// start sorts first, and fifth precedes sixth (0.2,1.2] by end.
		Assert.assertTrue("first and second should be equal",first.compareTo(second) == 0);
		Assert.assertTrue("first should be before third",first.compareTo(third) < 0);
		Assert.assertTrue("third should be before fourth",third.compareTo(fourth) < 0);
		Assert.assertTrue("fourth should be before fifth",fourth.compareTo(fifth) < 0);
		Assert.assertTrue("fifth should be before sixth",fifth.compareTo(sixth) < 0);
		Assert.assertTrue("third should be after second",third.compareTo(second) > 0);
		Assert.assertTrue("fifth should be after fourth",fifth.compareTo(fourth) > 0);
		Assert.assertTrue("sixth should be after first",sixth.compareTo(first) > 0);
		
		ArrayList<DoubleRange> list = new ArrayList<DoubleRange>();
		list.add(third);
		list.add(fifth);
		list.add(first);
		list.add(sixth);
		list.add(second);
		list.add(fourth);
		Collections.sort(list);
		// first and second compare equal and are equal objects, so each of the first two sorted
		// positions is checked against both.
		Assert.assertTrue("first and second should both equal first item in sorted list", list.get(0).equals(first) && list.get(0).equals(second));
		Assert.assertTrue("first and second should both equal second item in sorted list", list.get(1).equals(first) && list.get(1).equals(second));
		Assert.assertTrue("third should equal third item in sorted list", list.get(2).equals(third));
		Assert.assertTrue("fourth should equal fourth item in sorted list", list.get(3).equals(fourth));
		Assert.assertTrue("fifth should equal fifth item in sorted list", list.get(4).equals(fifth));
		Assert.assertTrue("sixth should equal sixth item in sorted list", list.get(5).equals(sixth));
		
	}

}
