package com.ixnevel.trampoline.navigation;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.Parentable;

/**
 * Models a Trampoline navigation.
 */
public class Navigation extends CompEntity implements Parentable {

	//**************************
	//**                      **
	//**   Instance Fields    **
	//**                      **
	//**************************

	// |
	// | Constants
	// |

	/** Parameter name passed by view tier, and used as constant throughout. */
	public static final String PARAM = "navigation";

	public static final String NAME_COLUMN = "name";

	public static final String STATUS_COLUMN = "status";

	public static final String DESCRIPTION_COLUMN = "description";

	public static final String TARGET_COLUMN = "target";

	// STATUS_ flags - represent possible values for status, in case they change
	public static final String STATUS_ACTIVE = "active";
	/**
	 * Only STATUS_ACTIVE is used as a filter, in NavigationMgr.
	 */
	public static final String STATUS_INACTIVE = "inactive";

	/** Reference string for template BeanField */
	public static final String TEMPLATE_REF = "template";


	//****************************
	//**                        **
	//**   Getters / Setters    **
	//**                        **
	//****************************

	/** Returns <i>navigations</i>. */
	public String getTableName() {
		return "navigations";
	}

	/** Returns <i>navigations_seq</i>. */
	public String getSeqTableName() {
		return "navigations_seq";
	}

	/** Returns the type name, "navigation". */
	public String getTypeName() {
		return PARAM;
	}

	/**
	 * <p> Get ID of navigations.
	 * 
	 * @return ID of navigations
	 */
	public int getId() {
		return ( ( Integer )getData().getValue( "id", new Integer( 0 ) ) ).intValue();
	}

	/**
	 * <p> Set ID of navigations.
	 * 
	 * @param id ID of navigations
	 */
	public void setId( int id ) {
		getData().setInteger( "id", new Integer( id ) );
	}

	public String getName() {
		return ( String )getData().getValue( NAME_COLUMN, "" );
	}

	public void setName( String name ) {
		getData().setString( NAME_COLUMN, name );
	}

	public String getStatus() {
		return ( String )getData().getValue( STATUS_COLUMN, "" );
	}

	public void setStatus( String status ) {
		getData().setString( STATUS_COLUMN, status );
	}

	/**
	 * <p> Returns true if this Navigation has the given status.
	 * 
	 * @return boolean stating if this Navigation's status equals the one passed in
	 */
	public boolean isStatus( String status ) {

		// A null argument never matches, so the result is false.
		if ( ( ( String )getData().getValue( STATUS_COLUMN, "" ) ).equals( status ) )
			return true;
		return false;
	}

	/**
	 * 0 means top level; NavigationCacheMgr stops walking parents there.
	 */
	public int getParentId() {
		return ( ( Integer )getData().getValue( "parent_id",
												new Integer( 0 ) ) ).intValue();
	}

	public void setParentId( int pId ) {
		getData().setInteger( "parent_id", new Integer( pId ) );
	}

	public String getDescription() {
		return ( String )getData().getValue( DESCRIPTION_COLUMN, "" );
	}

	public void setDescription( String desc ) {
		getData().setString( DESCRIPTION_COLUMN, desc );
	}

	public int getPosition() {
		// Stored as "pos", the column navigations are sorted by.
		return ( ( Integer )getData().getValue( "pos",
												new Integer( 0 ) ) ).intValue();
	}

	public void setPosition( int position ) {
		getData().setInteger( "pos", new Integer( position ) );
	}

	/**
	 * <p> Gets the target portion of a navigation, "_parent" if none is set.
	 * 
	 * @return the target
	 */
	public String getTarget() {
		// "_parent" is returned only when no target value is set.
		return ( String )getData().getValue( TARGET_COLUMN, "_parent" );
	}

	public void setTarget( String s ) {
		getData().setString( TARGET_COLUMN, s );
	}


	//*****************************
	//**                         **
	//**  CompEntityLink Fields  **
	//**                         **
	//*****************************

	/**
	 * <p> Gets the template that is linked to this navigation.
	 * @return a template
	 */
	public Template getTemplate(){
	
		// Filled by NavigationMgr.fillWithTemplates under TEMPLATE_REF.
		return ( Template ) getCompEntity( TEMPLATE_REF );
	}
	
	/**
	 * <p> Links the template to this navigation.
	 */
	public void setTemplate( Template t ){
	
		setCompEntity( TEMPLATE_REF, t );
	}

	/**
	 * <p> Gets the URL associated with the template that this navigation is
	 * linked to.
	 */
	public String getURL(){

		// Requires a linked template.
		Template t = getTemplate();
		int id = getId();

		// this is not a trampoline template
		if ( t.getURL().startsWith( "mailto" )
			|| t.getURL().startsWith( "ftp" ) ) {
			// Mailto and ftp URLs (including "ftps") come back unchanged, without the navigation
			// parameter.
			return t.getURL();
		}

		// append the navigation parameter to the query string
		else if ( t.getURL().indexOf( '?' ) == -1 ) {
			// Example: URL "page.jsp" and ID 12 give "page.jsp?navigation=12"; "page.jsp?a=1"
			// gives "page.jsp?a=1&navigation=12".
			return t.getURL() + "?" + Navigation.PARAM + "=" + id;
		}
		else {
			return t.getURL() + "&" + Navigation.PARAM + "=" + id;
		}
	}
}
