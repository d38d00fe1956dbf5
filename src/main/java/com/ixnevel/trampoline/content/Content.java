/*
 * Abstract base for content records whose fields live in the map returned by getData(), keyed by
 * the column-name constants below. Each date (created, activated, updated, published) has a raw
 * getter and setter plus three string formatters that return an empty string when the date is
 * absent. Status and id fall back to STATUS_NONE and 0 when nothing is stored. Subclasses supply
 * getTitle.
 */
package com.ixnevel.trampoline.content;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.Numberable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for content entities, exposing status and the created, updated,
 * activated and published dates.
 */
public abstract class Content extends CompEntity implements Numberable {

	public static String PARAM = "content";
	public static final String STATUS_COLUMN="status";
	public static final String CREATED_COLUMN="created";
	public static final String UPDATED_COLUMN="updated";
	public static final String ACTIVATED_COLUMN="activated";
	public static final String PUBLISHED_COLUMN="published";
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_INACTIVE = "inactive";
	public static final String STATUS_NONE="none";
	public static final String STATUS_PENDING = "pending";
	public static final String STATUS_NEW = "new";

	public abstract String getTitle();
	
	/**
	 * Builds the path from the component directory and the id, so a record with id 42 gets a path
	 * ending in "/42" and an unsaved record with no id ends in "/0".
	 */
	public String getCompEntityDirectory() {
		return getComponentDirectory() + "/" + getId();
	}
	
	public int getId() {
		// The value is cast to Integer, so the "id" entry must hold an Integer, which setId
		// guarantees.
		return ((Integer)getData().getValue("id",  new Integer(0))).intValue();
	}
	
	public void setId( int id ) {
		getData().setInteger("id", new Integer(id));
	}
	
	public String getStatus() {
		return (String)getData().getValue(STATUS_COLUMN,STATUS_NONE);
	}
	
	public void setStatus( String status ) {
		getData().setString(STATUS_COLUMN, status);
	}
	
	public boolean isStatus( String status ) {
		// The comparison is case-sensitive and passes STATUS_NONE as the fallback, so
		// isStatus(STATUS_NONE) is the check for a record with no status; a null argument yields
		// false.
		String status_attr = (String)getData().getValue(STATUS_COLUMN,STATUS_NONE);
		if (status_attr.equals(status) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public Date getCreated() {
		return (Date)getData().getValue(CREATED_COLUMN,null);
	}
	
	public void setCreated( Date d ) {
		// Stored with setTimestamp, and getCreated casts the value back to Date, so every date
		// setter and getter pair relies on that type.
		getData().setTimestamp(CREATED_COLUMN, d);
	}
	
	public String getCreatedDateNumeric(){
		if ( getCreated() != null ) {
			// The pattern gives a two-digit month, day and two-digit year joined by dots; the "MMM
			// d, yyyy" pattern below gives an abbreviated month name, the unpadded day and a
			// four-digit year.
			return new SimpleDateFormat("MM.dd.yy").format(getCreated());
		} else {
			return "";
		}
	}
	
	public String getCreatedDateText(){
		if ( getCreated() != null ) {
			return new SimpleDateFormat("MMM d, yyyy").format(getCreated());
		} else {
			return "";
		}
	}
	
	public String getCreatedTime(){
		if ( getCreated() != null ) {
			// The pattern gives a 12-hour time with an AM/PM marker and the default time zone's
			// name, formatted in the JVM's default locale.
			return new SimpleDateFormat("h:mm aaa z").format(getCreated());
		} else {
			return "";
		}
	}
	
	public Date getActivated() {
		return (Date)getData().getValue(ACTIVATED_COLUMN,null);
	}
	
	public void setActivated( Date d ) {
		getData().setTimestamp(ACTIVATED_COLUMN, d);
	}
	
	public String getActivatedDateNumeric(){
		if ( getActivated() != null ) {
			return new SimpleDateFormat("MM.dd.yy").format(getActivated());
		} else {
			return "";
		}
	}
	
	public String getActivatedDateText(){
		if ( getActivated() != null ) {
			return new SimpleDateFormat("MMM d, yyyy").format(getActivated());
		} else {
			return "";
		}
	}
	
	public String getActivatedTime(){
		if ( getActivated() != null ) {
			return new SimpleDateFormat("h:mm aaa z").format(getActivated());
		} else {
			return "";
		}
	}
	
	public Date getUpdated() {
		return (Date)getData().getValue(UPDATED_COLUMN,null);
	}
	
	public void setUpdated( Date d ) {
		getData().setTimestamp(UPDATED_COLUMN, d);
	}
	
	public String getUpdatedDateNumeric(){
		if ( getUpdated() != null ) {
			return new SimpleDateFormat("MM.dd.yy").format(getUpdated());
		} else {
			return "";
		}
	}
	
	public String getUpdatedDateText(){
		if ( getUpdated() != null ) {
			return new SimpleDateFormat("MMM d, yyyy").format(getUpdated());
		} else {
			return "";
		}
	}
	
	public String getUpdatedTime(){
		if ( getUpdated() != null ) {
			return new SimpleDateFormat("h:mm aaa z").format(getUpdated());
		} else {
			return "";
		}
	}
	
	public Date getPublished() {
		return (Date)getData().getValue(PUBLISHED_COLUMN,null);
	}
	
	public void setPublished( Date d ) {
		getData().setTimestamp(PUBLISHED_COLUMN, d);
	}
	
	public String getPublishDateNumeric(){
		// hasPublished does the same null check that the other date formatters do inline.
		if ( hasPublished() ) {
			return new SimpleDateFormat("MM.dd.yy").format(getPublished());
		} else {
			return "";
		}
	}
	
	public String getPublishDateText(){
		if ( hasPublished() ) {
			return new SimpleDateFormat("MMM d, yyyy").format(getPublished());
		} else {
			return "";
		}
	}
	
	public String getPublishTime(){
		if ( hasPublished() ) {
			return new SimpleDateFormat("h:mm aaa z").format(getPublished());
		} else {
			return "";
		}
	}

	public boolean hasPublished(){
		// Reads the raw value directly, so it reports only whether a published date is stored, not
		// what it is.
		Date tmp = (Date)getData().getValue(PUBLISHED_COLUMN,null);
		if ( tmp != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasActivated(){
		Date tmp = (Date)getData().getValue(ACTIVATED_COLUMN,null);
		if ( tmp != null ) {
			return true;
		} else {
			return false;
		}
	}
}
