/*
 * JUnit 4 tests for ETHERFeature. setUp rebuilds five features before each test: secondFeature
 * differs from firstFeature only in caseID, thirdFeature only in type, fourthFeature only in date,
 * and sameFirstFeature repeats every value. Together the tests show that caseID is ignored for
 * sharing but counts for equality and hashing.
 */
package com.dr.dataresource;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ETHERFeatureTest {
	
	ETHERFeature firstFeature;
	ETHERFeature secondFeature;
	ETHERFeature thirdFeature;
    ETHERFeature fourthFeature;
    ETHERFeature sameFirstFeature;

	@Before
	public void setUp() {
		firstFeature = new ETHERFeature("type","text","date","origReport");
		secondFeature = new ETHERFeature("type","text","date","secondReport");
		thirdFeature = new ETHERFeature("other type","text","date","origReport");
		fourthFeature = new ETHERFeature("type","text","other date","origReport");
		sameFirstFeature = new ETHERFeature("type","text","date","origReport");
	}
	
	/**
	 * Test method for {@link com.dr.dataresource.ETHERFeature#isASharedFeature(ETHERFeature)}.
	 */
	@Test
	public void testIsASharedFeature() {
		// Each pair is checked in both directions to show that sharing gives the same answer
		// either way for these inputs.
		Assert.assertTrue("ETHERFeatures from different reports should be shared features if other values match", firstFeature.isASharedFeature(secondFeature));
		Assert.assertTrue("ETHERFeatures from different reports should be shared features if other values match", secondFeature.isASharedFeature(firstFeature));
		Assert.assertFalse("ETHERFeatures with different feature types should not be shared features", firstFeature.isASharedFeature(thirdFeature));
		Assert.assertFalse("ETHERFeatures with different feature types should not be shared features", thirdFeature.isASharedFeature(firstFeature));
		Assert.assertFalse("ETHERFeatures with different dates should not be shared features", firstFeature.isASharedFeature(fourthFeature));
		Assert.assertFalse("ETHERFeatures with different dates should not be shared features", fourthFeature.isASharedFeature(firstFeature));
	}

	/**
	 * Test method for {@link com.dr.dataresource.ETHERFeature#hashCode()}.
	 */
	@Test
	public void testHashCode() {
		Assert.assertTrue("ETHERFeatures with all the same values should have the same hashcode", firstFeature.hashCode() == sameFirstFeature.hashCode() );
		// secondFeature matches firstFeature in type, text and date, so caseID alone must produce
		// this hash difference.
		Assert.assertFalse("ETHERFeatures with different original report values should not have the same hashcode", firstFeature.hashCode() == secondFeature.hashCode() );
		Assert.assertFalse("ETHERFeatures with different feature types should not have the same hashcode", firstFeature.hashCode() == thirdFeature.hashCode() );
	}

	/**
	 * Test method for {@link com.dr.dataresource.ETHERFeature#equals(Object)}.
	 */
	@Test
	public void testEqualsObject() {
		Assert.assertTrue("ETHERFeatures with all the same values should be equal", firstFeature.equals(sameFirstFeature));
		// secondFeature is shared with firstFeature yet not equal to it, because equals includes
		// caseID while isASharedFeature does not.
		Assert.assertFalse("ETHERFeatures with different original report values should not be equal", firstFeature.equals(secondFeature) );
		Assert.assertFalse("ETHERFeatures with different feature types should not be equal", firstFeature.equals(thirdFeature));
	}

}
