/*
 * Holds one scored pair of case IDs, ordered by suspect level's relative value, then weight,
 * confidence and the two IDs. equals and hashCode use the same five fields, so sorted and hashed
 * collections agree on which lines are duplicates. toString renders the line as one quoted,
 * comma-separated row.
 */
package com.dr.implemented;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class OutputLine implements Comparable<OutputLine>{

    private final String caseID1;
    private final String caseID2;
    private final double weight;
    private final int confidence;
    private final MainRanker.SuspectLevel suspectLevel;

    public OutputLine(String caseID1, String caseID2, double weight, int confidence, MainRanker.SuspectLevel suspectLevel) {

        this.caseID1 = caseID1;
        this.caseID2 = caseID2;
        this.weight = weight;
        this.confidence = confidence;
        this.suspectLevel = suspectLevel;
    }

    /**
     * Orders ascending and falls through each key only on a tie: with equal levels, weights 0.4
     * and 0.7 put the 0.4 line first, and equal weights go on to confidence, then lexicographic
     * IDs. A null argument sorts below this line. Double.compare puts NaN above every number and
     * -0.0 below 0.0.
     */
    @Override
    public int compareTo(OutputLine another) {

        if(another == null) {
            return 1;
        }
        int check = Integer.compare(this.suspectLevel.getRelativeValue(), another.suspectLevel.getRelativeValue());
        if(check != 0) {
            return check;
        }
        check = Double.compare(this.weight, another.weight);
        if(check != 0) {
            return check;
        }
        check = Integer.compare(this.confidence, another.confidence);
        if(check != 0) {
            return check;
        }
        check = this.caseID1.compareTo(another.caseID1);
        if(check != 0) {
            return check;
        }
        check = this.caseID2.compareTo(another.caseID2);
        return check;
    }
    /**
     * Hashes exactly the fields equals compares; a field added to one of compareTo, equals or
     * hashCode must be added to all three to keep them consistent.
     */
    @Override
    public int hashCode() {

        return new HashCodeBuilder(19, 43).append(caseID1).append(caseID2).append(weight).append(confidence).append(suspectLevel).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {

        // The instanceof test also rejects null before the cast below.
        if(!(obj instanceof OutputLine)) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        OutputLine other = (OutputLine)obj;

        return new EqualsBuilder().append(caseID1, other.caseID1).append(caseID2, other.caseID2).append(weight, other.weight)
                .append(confidence, other.confidence).append(suspectLevel, other.suspectLevel).isEquals();
    }

    @Override
    public String toString() {

        // Every field is wrapped in double quotes, e.g. IDs a and b, weight 0.5, confidence 3 give
        // "a","b","0.5","3", then the level's asString value.
        return new StringBuilder("\"").append(caseID1).append("\",\"").append(caseID2).append("\",\"").append(weight).append("\",\"").append(confidence).append("\",\"").append(suspectLevel.asString()).append("\"").toString();
    }
}
