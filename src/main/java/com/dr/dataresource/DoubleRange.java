/*
 * Immutable interval of finite doubles, each end open or closed, used as a sortable key.
 * containsValue tests membership, compareTo orders ranges by start and then by end, and the nested
 * comparator wraps compareTo to accept nulls for sorted maps. Ranges whose ends lie within
 * SAME_DOUBLE_THRESHOLD of each other are treated as single points and must be closed at both
 * ends. getStandardDoubleRanges builds six bins that split 0 to 1.
 */
package com.dr.dataresource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * Class encapsulating a range of Double values.
 *
 */
public final class DoubleRange implements Comparable<DoubleRange>, Serializable {

	private static final long serialVersionUID = 1L;
	
	//Used to determine when two doubles are the same
	public static final double SAME_DOUBLE_THRESHOLD = 0.00000001;

	private final double start;
	private final double end;
	private final boolean openStart;
	private final boolean openEnd;
	
	/**
	 * True when the ends are closer than SAME_DOUBLE_THRESHOLD; containsValue then tests closeness
	 * to start instead of the bounds.
	 */
	private final boolean sameDouble;
	
	public static class DoubleRangeComparator implements Comparator<DoubleRange>, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * A null orders before any range and two nulls compare equal, so a sorted collection using
		 * this comparator can hold a null.
		 */
		@Override
		public int compare(DoubleRange range1, DoubleRange range2) {
			if (range1 == null && range2 != null) {
				return -1;
			} else if (range2 == null && range1 != null) {
				return 1;
			} else if (range1 == null && range2 == null) {
				return 0;
			} else {
				return range1.compareTo(range2);
			}
		}
		
	}
	
	/**
	 * Checks run in order: non-finite ends, then start after end, then a point range with an open
	 * end. Example: start 1.0 and end 1.000000005 differ by less than the threshold, so they form
	 * a point range and both ends must be closed.
	 */
	public DoubleRange(double start, boolean openStart, double end, boolean openEnd) throws IllegalArgumentException {

		if (!Double.isFinite(start) || !Double.isFinite(end)) {
			throw new IllegalArgumentException("Cannot create a range using Infinity or NaN values");
		}
		
		if (start > end) {
			throw new IllegalArgumentException("Cannot create a range where starting point is after ending point");
		}
		this.start = start;
		this.openStart = openStart;
		this.end = end;
		this.openEnd = openEnd;
		
		this.sameDouble = Math.abs(start-end) < SAME_DOUBLE_THRESHOLD;
		
		if (this.sameDouble && (openStart || openEnd)) {
			throw new IllegalArgumentException("Cannot create a range with the same starting and ending point unless both points are closed (inclusive)");
		}
		
	}
	
	public boolean containsValue(Double value) {
		if (value == null) {
			return false;
		} else if (value.isNaN() || value.isInfinite()) {
			return false;
		}
		
		// A point range accepts any value within the threshold of start, so 1.000000001 is inside
		// [1,1].
		if (this.sameDouble) {
			if (Math.abs(value-this.start) < SAME_DOUBLE_THRESHOLD) {
				return true;
			} else {
				return false;
			}
		} else {
		
			boolean startOK = openStart ? value>this.start : value>=this.start; 
			boolean endOK = openEnd ? value<this.end : value<=this.end;
	
			if (startOK && endOK) {
				return true;
			} else {
				return false;
			}
		
		}
	}
	
	/**
	 * hashCode and equals compare the stored ends and flags exactly, without
	 * SAME_DOUBLE_THRESHOLD.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(13,59)
				.append(start)
				.append(end)
				.append(openStart)
				.append(openEnd)
				.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DoubleRange)) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		DoubleRange other = (DoubleRange) obj;
		return new EqualsBuilder()
				.append(start,other.start)
				.append(end,other.end)
				.append(openStart,other.openStart)
				.append(openEnd,other.openEnd)
				.isEquals();
		
	}

	@Override
	public int compareTo(DoubleRange another) {
		if (another == null) {
			return 1;
		}
		
		int check;
		
		check = Double.compare(start, another.start);
		if (check != 0) {
			return check;
		}
		
		// At equal starts a closed start sorts before an open one, and at equal ends an open end
		// sorts before a closed one. So [0,1) precedes [0,1], and [0.2,1] precedes (0.2,1].
		if (openStart) {
			check = another.openStart ? 0 : 1;
		} else {
			check = another.openStart ? -1 : 0;
		}		
		if (check != 0) {
			return check;
		}
		
		check = Double.compare(end, another.end);
		if (check != 0) {
			return check;
		}
		
		if (openEnd) {
			check = another.openEnd ? 0 : -1;
		} else {
			check = another.openEnd ? 1 : 0;
		}
		return check;
		
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Range: ");
		sb.append(openStart ? "(" : "[");
		sb.append(start);
		sb.append(",");
		sb.append(end);
		sb.append(openEnd ? ")" : "]");
		return sb.toString();
	} 
	
	/**
	 * The six bins are [0,0], (0,0.25], (0.25,0.5], (0.5,0.75], (0.75,1) and [1,1], and every
	 * value from 0 to 1 falls in exactly one. For example, 0.25 lands in (0,0.25] and 1.0 only in
	 * [1,1]. A new list is built on each call.
	 */
	public static List<DoubleRange> getStandardDoubleRanges() {
		List<DoubleRange> standardBins = new ArrayList<DoubleRange>();
		DoubleRange range1 = new DoubleRange(0.0, false, 0.0, false);
		DoubleRange range2 = new DoubleRange(0.0, true, 0.25, false);
		DoubleRange range3 = new DoubleRange(0.25, true, 0.5, false);
		DoubleRange range4 = new DoubleRange(0.5, true, 0.75, false);
		DoubleRange range5 = new DoubleRange(0.75, true, 1.0, true);
		DoubleRange range6 = new DoubleRange(1.0, false, 1.0, false);
		standardBins.add(range1);
		standardBins.add(range2);
		standardBins.add(range3);
		standardBins.add(range4);
		standardBins.add(range5);
		standardBins.add(range6);
		return standardBins;
	}
	
	/**
	 * Convenience method for creating a Comparator of type 
	 * DoubleRange.DoubleRangeComparator that can be given when creating 
	 * sorted maps keyed by DoubleRange objects.
	 * 
	 * @return	a DoubleRangeComparator object
	 */
	public static Comparator<DoubleRange> getComparatorForSortedMap() {
		return new DoubleRangeComparator();
	}

}
