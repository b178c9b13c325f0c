/*
 * Checks with JUnit 4 that a CaseFeatureSet accepts a feature only when it matches the case of the
 * features it already holds, both through add and through the inherited addAll. Each test starts
 * from fresh, empty sets and five features built in setUp. The tests treat features with the same
 * last constructor argument as one case, so secondFeature belongs to a different case from the
 * others.
 */
package com.dr.collectionresource;

import com.dr.dataresource.ETHERFeature;

import java.util.HashSet;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CaseFeatureSetTest {
	protected CaseFeatureSet set;
	protected CaseFeatureSet otherSet;
	protected ETHERFeature firstFeature;
	protected ETHERFeature secondFeature;
	protected ETHERFeature thirdFeature;
	protected ETHERFeature fourthFeature;
	protected ETHERFeature fifthFeature;
	
	@Before
	public void setUp() {
		set = new CaseFeatureSet();
		otherSet = new CaseFeatureSet();
		firstFeature = new ETHERFeature("type", "text", "date", "origReport");
		secondFeature = new ETHERFeature("some type", "text", "date", "secondReport");
		thirdFeature = new ETHERFeature("other type", "text", "date", "origReport");
		// fourthFeature differs from firstFeature only in its date, so it is neither shared with
		// nor equal to any earlier feature.
		fourthFeature = new ETHERFeature("type", "text", "other date", "origReport");
		// fifthFeature is built with the same four arguments as thirdFeature, so the test uses it
		// as a duplicate.
		fifthFeature = new ETHERFeature("other type", "text", "date", "origReport");
	}

	@Test
	public void testAddETHERFeature() {
		Assert.assertTrue("Set should allow adding an original feature", set.add(firstFeature));
		Assert.assertTrue("Set should contain the original feature", set.contains(firstFeature));
		Assert.assertEquals("Set should contain only the original feature", 1, set.size());
		// The first feature added fixes the case for the set, because CaseFeatureSet.add compares
		// against any element already held, so a feature from another case is refused before the
		// shared-feature check runs.
		Assert.assertFalse("Set should not allow adding another feature from a different case", set.add(secondFeature));
		Assert.assertFalse("Set should not contain a feature from a different case", set.contains(secondFeature));
		Assert.assertEquals("Set should contain only the original feature and not the new feature from a different case", 1, set.size());
		Assert.assertTrue("Set should allow adding another feature from the same case", set.add(thirdFeature));
		Assert.assertTrue("Set should contain another feature from the same case", set.contains(thirdFeature));
		Assert.assertEquals("Set should contain the two feature from the same case only", 2, set.size());
		Assert.assertTrue("Set should allow adding another feature from the same case", set.add(fourthFeature));
		Assert.assertTrue("Set should allow adding another feature from the same case", set.contains(fourthFeature));
		Assert.assertEquals("Set should contain the three features from the same case only", 3, set.size());
		// The case matches, but the feature duplicates thirdFeature, so super.add refuses it and
		// the size stays 3. contains still reports true because lookup goes by equality, not
		// identity.
		Assert.assertFalse("Set should not allow adding a feature that is equal to an existing feature", set.add(fifthFeature));
		Assert.assertTrue("Set should 'contain' this feature because it is equal to an already added feature", set.contains(fifthFeature));
		Assert.assertEquals("Set should contain only the 3 unique features from the same case", 3, set.size());
	}
	
	@Test
	public void testAddAll() {
		set.add(firstFeature);
		otherSet.add(secondFeature);
		// addAll calls the overridden add for each element and returns true only if the set
		// changed, so refusing the only foreign feature makes it return false.
		Assert.assertFalse("Set should not change when attempting to addAll another set with feature(s) from a different case", set.addAll(otherSet));
		Assert.assertFalse("Set should not contain a feature from a different case", set.contains(secondFeature));
		Assert.assertEquals("Set should contain only the original feature", 1, set.size());
	}
	
	@Test
	public void testAddAll2() {
		HashSet<ETHERFeature> regularSet = new HashSet<ETHERFeature>();
		regularSet.add(firstFeature);
		regularSet.add(secondFeature);
		Assert.assertTrue("A HashSet should contain any unique feature added to it", regularSet.contains(firstFeature));
		Assert.assertTrue("A HashSet should contain any unique feature added to it", regularSet.contains(secondFeature));
		Assert.assertEquals("The HashSet should contain both features added to it", 2, regularSet.size());
		// In the empty set, whichever feature the HashSet yields first is added and fixes the
		// case, and the other is refused. HashSet iteration order is unspecified, so the next
		// assertion checks only that the set does not hold both features.
		Assert.assertTrue("An empty CaseFeatureSet should change when attempting to addAll another set with features from different cases", set.addAll(regularSet));
		Assert.assertFalse("Only one of the two features (from different cases) should have been added to set", set.contains(firstFeature) && set.contains(secondFeature));		Assert.assertEquals("Set should contain only one of the features from different cases", 1, set.size());
	}

}
