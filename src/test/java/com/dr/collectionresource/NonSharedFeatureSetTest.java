/*
 * JUnit 4 tests that NonSharedFeatureSet refuses a feature whose type, text and date all match a
 * held feature even when its last constructor argument differs, and that addAll goes through the
 * same check. setUp builds fresh sets and four features: the second shares type, text and date
 * with the first, while the third and fourth each differ from it in type or date.
 */
package com.dr.collectionresource;

import com.dr.dataresource.ETHERFeature;

import java.util.HashSet;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class NonSharedFeatureSetTest {
	protected NonSharedFeatureSet set;
	protected NonSharedFeatureSet otherSet;
	protected ETHERFeature firstFeature;
	protected ETHERFeature secondFeature;
	protected ETHERFeature thirdFeature;
	protected ETHERFeature fourthFeature;
	
	@Before
	public void setUp() {
		set = new NonSharedFeatureSet();
		otherSet = new NonSharedFeatureSet();
		firstFeature = new ETHERFeature("type", "text", "date", "origReport");
		secondFeature = new ETHERFeature("type", "text", "date", "secondReport");
		thirdFeature = new ETHERFeature("other type", "text", "date", "origReport");
		fourthFeature = new ETHERFeature("type", "text", "other date", "secondReport");
	}

	@Test
	public void testAddETHERFeature() {
		Assert.assertTrue("Set should allow adding an original feature", set.add(firstFeature));
		Assert.assertTrue("Set should contain the original feature", set.contains(firstFeature));
		Assert.assertEquals("Set should contain only the original feature", 1, set.size());
		// secondFeature differs from firstFeature only in its report argument, which the shared
		// check ignores. The test also expects contains to be false, so the two must not be equal
		// under equals.
		Assert.assertFalse("Set should not allow adding a shared feature", set.add(secondFeature));
		Assert.assertFalse("Set should not contain the shared feature", set.contains(secondFeature));
		Assert.assertEquals("Set should contain only the original feature and not the shared one", 1, set.size());
		Assert.assertTrue("Set should allow adding a non-shared feature", set.add(thirdFeature));
		Assert.assertTrue("Set should contain the non-shared feature", set.contains(thirdFeature));
		Assert.assertEquals("Set should contain the two non-shared features only", 2, set.size());
		// The different report argument plays no part here; this feature is accepted because its
		// date differs from every held feature.
		Assert.assertTrue("Set should allow adding a non-shared feature from a different case", set.add(fourthFeature));
		Assert.assertTrue("Set should contain the non-shared feature from a different case", set.contains(fourthFeature));
		Assert.assertEquals("Set should contain the three non-shared features only", 3, set.size());
	}
	
	@Test
	public void testAddAll() {
		set.add(firstFeature);
		otherSet.add(secondFeature);
		otherSet.add(thirdFeature);
		// addAll returns true when any element goes in: thirdFeature is added while secondFeature
		// is refused, which leaves 2 features.
		Assert.assertTrue("Set should change when attempting to addAll another set with some non-shared featuers", set.addAll(otherSet));
		Assert.assertFalse("Set should not contain the shared feature", set.contains(secondFeature));
		Assert.assertEquals("Set should contain only the two non-shared features", 2, set.size());
	}
	
	@Test
	public void testAddAll2() {
		HashSet<ETHERFeature> regularSet = new HashSet<ETHERFeature>();
		regularSet.add(firstFeature);
		regularSet.add(secondFeature);
		Assert.assertTrue("A HashSet should contain any unique feature added to it", regularSet.contains(firstFeature));
		Assert.assertTrue("A HashSet should contain any unique feature added to it", regularSet.contains(secondFeature));
		Assert.assertEquals("The HashSet should contain both features added to it", 2, regularSet.size());
		// Whichever of the two shared features the HashSet yields first is added and the other is
		// refused. Iteration order is unspecified, so the test checks only that both are not
		// present.
		Assert.assertTrue("An empty NonSharedFeatureSet should change when attempting to addAll another set that includes shared features", set.addAll(regularSet));
		Assert.assertFalse("Only one of the two shared features should have been added to set", set.contains(firstFeature) && set.contains(secondFeature));
		Assert.assertEquals("Set should contain only one of the shared features", 1, set.size());
	}

}
