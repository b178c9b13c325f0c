/*
 * Immutable record of one report feature: a type, text and date tied to the caseID of the report
 * it came from. isASharedFeature compares type, text and date ignoring case and ignores caseID.
 * equals and hashCode compare all four fields exactly, so features from two reports can be shared
 * yet unequal.
 */
package com.dr.dataresource;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Class representing a feature of a report.
 * 
 * Features represent properties that reports can have in common with other 
 * reports.
 *
 */
public final class ETHERFeature {

	private final String type;
	private final String text;
	private final String date;
	private final String caseID;
	
	public ETHERFeature(String type, String text, String date, String caseID) {
		this.type = type;
		this.text = text;
		this.date = date;
		this.caseID = caseID;
		
	}
	
	/**
	 * A null field on this feature, or a null argument, throws NullPointerException; a null field
	 * only on the other feature gives false.
	 */
	public boolean isASharedFeature(ETHERFeature another) {
		if (this.type.equalsIgnoreCase( another.getType() ) && 
				this.text.equalsIgnoreCase(another.getText()) &&
				this.date.equalsIgnoreCase(another.getDate())) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getType() {
		return type;
	}
	
	public String getText() {
		return text;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getCaseID() {
		return caseID;
	}
	
	@Override
	public int hashCode() {
		return new HashCodeBuilder(19,43)
				.append(type)
				.append(text)
				.append(date)
				.append(caseID)
				.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// The instanceof test also returns false for a null argument.
		if (!(obj instanceof ETHERFeature)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		ETHERFeature other = (ETHERFeature) obj;
		return new EqualsBuilder()
				.append(type,other.type)
				.append(text,other.text)
				.append(date,other.date)
				.append(caseID,other.caseID)
				.isEquals();
	}
	
	@Override
	public String toString() {
		return new StringBuilder("From: ")
				.append(caseID)
				.append(" ")
				.append(type)
				.append(" ")
				.append(text)
				.append(" ")
				.append(date)
				.toString();
	}

}
