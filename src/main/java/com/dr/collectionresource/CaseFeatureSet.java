package com.dr.collectionresource;

import com.dr.dataresource.ETHERFeature;

/**
 * Class to contain a collection of ETHERFeature objects whose caseIDs are all the same
 */
public class CaseFeatureSet extends NonSharedFeatureSet {
	/**
	 * Creates a new CaseFeatureSet with no items in it
	 */
	public CaseFeatureSet() {
		super();
	}
	
	/**
	 * Creates a new CaseFeatureSet with no items in it
	 * @param initialCapacity  how many features the set initially can contain
	 */
	public CaseFeatureSet(int initialCapacity) {
		super(initialCapacity);
	}
	
	/**
	 * Adds a features to this set.
	 * All features contained in a CaseFeatureSet must have the same caseID.
	 * @param newFeature  the feature to be added, which must have the same caseID as all the other features in the set
	 * @return  true if the feature was added, false if feature already in set or has a different caseID than the rest
	 */
	@Override
	public boolean add(ETHERFeature newFeature) {
		if (this.size() > 0) {
			ETHERFeature currFeature = this.iterator().next();
			if (newFeature.getCaseID().equals(currFeature.getCaseID())) {
				return super.add(newFeature);
			}
			return false;
		}
		return super.add(newFeature);
	}	
}
