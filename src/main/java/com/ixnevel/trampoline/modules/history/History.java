package com.ixnevel.trampoline.modules.history;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.Numberable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p> Models the History module/functionality.  Whenever a history from
 * this module is created, this class should be extended to hold the specific
 * information.
 */
public abstract class History extends CompEntity implements Numberable {

	// PARAM - constant for URL param name
	public static final String PARAM = "history";
	/**
	 * Column names, also used as the keys into getData().
	 */
	public static final String COMPENTITY_ID_COLUMN = "compentity_id";
	public static final String CREATED_COLUMN = "created";
	public static final String ACTION_COLUMN = "action";
	public static final String DESCRIPTION_COLUMN = "description";
	public static final String USER_ID_COLUMN = "user_id";
	public static final String USER_NAME_COLUMN = "user_name";

	/**
	 * <p> Gets the unique ID for this history item. 
	 * @return int
	 */
	public int getId() {
		// A missing id reads as 0.
		return ( ( Integer )getData().getValue( "id", new Integer( 0 ) ) ).intValue();
	}

	/**
	 * <p> Sets the unique ID for this history item.
	 * @param id unique ID of this history item
	 */
	public void setId( int id ) {
		getData().setInteger( "id", new Integer( id ) );
	}

	public int getCompEntityId() {
		return ( ( Integer )getData().getValue( COMPENTITY_ID_COLUMN,
												new Integer( 0 ) ) ).intValue();
	}

	public void setCompEntityId( int ref ) {
		getData().setInteger( COMPENTITY_ID_COLUMN, new Integer( ref ) );
	}

	public String getAction() {
		return ( String )getData().getValue( ACTION_COLUMN, "" );
	}

	public void setAction( String s ) {
		getData().setString( ACTION_COLUMN, s );
	}

	public String getDescription() {
		return ( String )getData().getValue( DESCRIPTION_COLUMN, "" );
	}

	public void setDescription( String s ) {
		getData().setString( DESCRIPTION_COLUMN, s );
	}

	public int getUserId() {
		return ( ( Integer )getData().getValue( USER_ID_COLUMN,
												new Integer( 0 ) ) ).intValue();
	}

	public void setUserId( int userId ) {
		getData().setInteger( USER_ID_COLUMN, new Integer( userId ) );
	}

	public String getUserName() {
		return ( String )getData().getValue( USER_NAME_COLUMN, "" );
	}

	public void setUserName( String userName ) {
		getData().setString( USER_NAME_COLUMN, userName );
	}

	public Date getCreated() {
		// Null when no created date is set; the formatting methods below return "" in that case.
		return ( Date )getData().getValue( CREATED_COLUMN, null );
	}

	public void setCreated( Date d ) {
		// Stored as a timestamp so the time of day survives for getCreatedTime.
		getData().setTimestamp( CREATED_COLUMN, d );
	}

	/**
	 * @return the created date in the format.  Example: 11.21.06
	 */
	public String getCreatedDateNumeric() {

		// A new SimpleDateFormat per call, since instances of that class are not safe to share
		// between threads.
		return ( ( getCreated() != null ) ? new SimpleDateFormat( "MM.dd.yy" ).format( getCreated() ) : "" );
	}

	/**
	 * <p> Returns a text format of the date. Example: Nov 21, 2006
	 */
	public String getCreatedDateText() {

		return ( ( getCreated() != null ) ?	new SimpleDateFormat( "MMM d, yyyy" ).format( getCreated() ) : "" );
	}

	/**
	 * <p> Returns the time of the created date with its time zone.
	 * @return the formatted time, or an empty string if no created date is set
	 */
	public String getCreatedTime() {

		// Formats in the JVM's default time zone, giving a shape like "3:05 PM" followed by the
		// zone abbreviation.
		return ( ( getCreated() != null ) ?	new SimpleDateFormat( "h:mm aaa z" ).format( getCreated() ) : "" );
	}
}
