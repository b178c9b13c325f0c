package com.dr.collectionresource;

import com.dr.dataresource.ETHERFeature;

import java.util.HashSet;

/**
 * Class to contain a collection of ETHERFeature objects none of which are shared with each other
 */
public class NonSharedFeatureSet extends HashSet<ETHERFeature> {
	/**
	 * Creates a new NonSharedFeatureSet with no items in it
	 */
	public NonSharedFeatureSet() {
		super();
	}
	
	/**
	 * Creates a new NonSharedFeatureSet with no items in it
	 * @param initialCapacity how many features the set initially can contain
	 */
	public NonSharedFeatureSet(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Adds non-shared features to this set.
	 * For use here, two features are shared if they have the same text, type and date.
	 * If the new feature is identical in all properties to any feature in the set already, it will not be added.
	 * @param newFeature  the feature to be added, which cannot have the same text, type and date as another feature in the set
	 * @return  true if the feature was added, false if it was not (it shared text, type and date with an existing item, or already was in the set)
	 */
	@Override
	public boolean add(ETHERFeature newFeature) {
		for (ETHERFeature currFeature : this) {
			if (currFeature.isASharedFeature(newFeature)) {
				return false;
			}
		}
		return (super.add(newFeature));
	}
}
