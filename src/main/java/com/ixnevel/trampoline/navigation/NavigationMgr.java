package com.ixnevel.trampoline.navigation;

import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.component.CompEntityPuller;
import com.ixnevel.trampoline.component.CompWebManager;
import com.ixnevel.trampoline.datasources.DbResources;

/**
 * <p> Contains all necessary objects needed for handling navigations 
 * and fulfilling the templates for the navigations.
 * 
 * Navigations and templates take care of the hyperlinks in our applications.
 * By using navigations and templates rather than real hyperlinks, names and locations
 * of pages (aka templates) can be updated without the user finding an invalid link.
 * 
 * ******************************************************
 * ** !! IMPORTANT - Very important to remember !!
 * ** This should only be used in the back end and 
 * ** NOT in the presentation tier.
 * ******************************************************
 * 
 */
public class NavigationMgr extends CompWebManager {

	//**************************
	//**                      **
	//**   Instance Fields    **
	//**                      **
	//**************************
	
	/** A CompDbController, for adding, updating and deleting CompEntities */
	private CompDbController controller = null;
	
	/**
	 * <p> Call this to initialize the system.
	 * @param dbs database resources
	 * @param dataSource data source that navigations are stored in
	 */
	public void init( DbResources dbs , String dataSource ){
	
		// init superclass
		super.init( dbs , dataSource );
	
		// get a controller
		controller = newCompController();
	}
	
	//**************************
	//**                      **
	//**  Factory Methods     **
	//**                      **
	//**************************
	
	/**
	 * <p> Creates a new, empty Navigation.
	 * @return navigation
	 */
	public Navigation newNavigation() {
	
		return new Navigation();
	}
	
	/**
	 * <p> Creates a new, empty template.
	 * 
	 * @return Template
	 */
	public Template newTemplate() {
		
		return new Template();
	}
	
	/**
	 * <p> Creates a new, empty NavigationToTemplate object.
	 * 
	 * @return NavigationToTemplate
	 */
	public NavigationToTemplate newNavigationToTemplate() {
		
		return new NavigationToTemplate();
	}
	
	//**************************
	//**                      **
	//**  Template Methods    **
	//**                      **
	//**************************
	
	/**
	 * <p> Adds a template.  The template should be entirely filled out.
	 * 
	 * @param t template to add
	 * @return ID of added template
	 */
	public int addTemplate( Template t ) throws Exception {
	
		return controller.add( t );
	}
	
	/**
	 * <p> Updates the template.
	 * @param t
	 * @throws Exception
	 */
	public void updateTemplate( Template t ) throws Exception {
	
		controller.update( t );
	}	
	
	//** Template Linking to Navigation **
	
	/**
	 * <p> Puts the template in the navigation.
	 * 
	 * @param navs container to hold the computed template
	 * @return the navigations filled with their templates
	 * @throws Exception
	 */
	public CompEntities fillWithTemplates( CompEntities navs ) throws Exception{
	
		// if we have elements, then we will do the template pulling
		if ( navs.howMany() > 0 ) {
			
			// make a puller
			CompEntityPuller stpull = new CompEntityPuller( newTemplate() );
			// One navigation-to-template link per navigation, so the pull returns only the
			// templates linked to these navigations.
			stpull.addLink( navs.makeLinks( newNavigationToTemplate() ) );
			stpull.setLinkTo( newNavigation() );
			
			CompEntities temps = controller.pullCompEntities( stpull, 0 , 0 );
			
			// put templates into navigation
			controller.fillSingleWithPulled( navs , temps, Navigation.TEMPLATE_REF );	
		}			
		// Returns the same collection it was given, now holding each navigation's template under
		// TEMPLATE_REF; empty input is returned without a query.
		return navs;
	}	

	
	/**
	 * <p> Gets the set of templates that match the Template passed in.
	 * 
	 * @param t the template object holding the search values of the ones you want
	 * @return set of templates
	 */
	public CompEntities getTemplates( Template t ) throws Exception{
	
		CompEntityPuller pull = new CompEntityPuller( newTemplate() );
		pull.addSearch( t );
		// Sorted by template name, ascending.
		pull.setSortBy( t.getTableName() , "name", true );
		
		return controller.pullCompEntities( pull, 0 , 0 );
	}
	
	/**
	 * <p> Cleans up any links and such before deleting the template.
	 * 
	 * @param t
	 * @param userName user performing the delete
	 * @throws Exception
	 */
	protected void cleanupTemplate( Template t , String userName ) throws Exception {
	
		// delete the links to navs
		NavigationToTemplate templink = newNavigationToTemplate();
		// Only the template side is set, so every link to this template, from any navigation, is
		// removed.
		templink.setRefCompEntityId( t.getId() );
		controller.deleteLinks( templink );
	}
	
	/**
	 * <p> Deletes a template.
	 * @param t template dummy or real template
	 * @param userName user performing the delete
	 * @throws Exception if something bad happens
	 */
	public void deleteTemplate( Template t , String userName) throws Exception {
	
		// delete links
		cleanupTemplate( t , userName );
		// Links go first so none are left pointing at the deleted template.
		controller.delete( userName, t );
	}
	
	//**************************
	//**                      **
	//**  Navigation Methods  **
	//**                      **
	//**************************
	
	//** Template Links **
			
	/**
	 * <p> Links the navigation passed in and the template passed in.
	 * @param nav navigation to link
	 * @param t template to link
	 */
	public void linkNavigationToTemplate( Navigation nav , Template t ) throws Exception {
	
		// A null template is ignored.
		if ( t == null ) return;
		
		// template without an ID: remove the navigation's template links instead of linking
		if ( t.getId() == 0 ) {
			NavigationToTemplate dlink = newNavigationToTemplate();
			dlink.setCompEntityId( nav.getId() );
			controller.deleteLinks( dlink );
		}
		else {
			
			// create template/navigation link
			NavigationToTemplate stage = newNavigationToTemplate();
			// The navigation is the CompEntity side of NavigationToTemplate and the template is
			// the reference side.
			stage.setCompEntityId( nav.getId() );
			stage.setRefCompEntityId( t.getId() );
			
			// perform the link
			controller.addSingleLink( stage, false );
		}
	}
	
	/**
	 * <p> Unlinks the navigation and template passed in.
	 * @param nav navigation to unlink
	 * @param t template to unlink
	 */
	public void unlinkNavigationToTemplate( Navigation nav , Template t ) throws Exception{
	
		// create template/navigation link
		NavigationToTemplate stage = newNavigationToTemplate();
		// Both sides are set, so only this one link is removed.
		stage.setCompEntityId( nav.getId() );
		stage.setRefCompEntityId( t.getId() );
		
		// perform the unlink
		controller.deleteLink( stage );
	}	
	
	//** Navigation CRUD **
	
	/**
	 * <p> Adds a navigation to the system.  The ID should be zero on
	 * a new navigation.  
	 * 
	 * @param nav navigation to add
	 * @return ID of the new navigation
	 */
	public int addNavigation( Navigation nav ) throws Exception{
	
		// The navigation is added first to obtain its ID. The position is then applied through
		// setCompEntityPosition, using a copy with only ID, parent and position set.
		int id = controller.add( nav );
		
		// now set the position of the new navigation to the one passed in
		Navigation temp = newNavigation();
		temp.setId( id );
		temp.setParentId( nav.getParentId() );
		temp.setPosition( nav.getPosition() );
		controller.setCompEntityPosition( temp );					
		
		return id;
	}
	
	/**
	 * <p> Updates a navigation.  Position is not changed on an update, you
	 * move the position by calling setPosition().
	 * @param nav navigation to update to
	 */
	public void updateNavigation( Navigation nav ) throws Exception{
	
		// Position is left as is; use setPosition to move a navigation.
		controller.update( nav );
	}
	
	/**
	 * <p> Searches a navigation.
	 * 
	 * @param nav an empty navigation object with the fields set of what you want to search on
	 * @param usingTemplateSet true if we are using the template in searching and
	 * need to compute the template of the navigation.
	 * @return the matching navigations
	 * @throws Exception
	 */
	public CompEntities searchNavigations( Navigation nav, boolean usingTemplateSet ) throws Exception{
	
		// search for navigation
		CompEntityPuller pull = new CompEntityPuller( nav );
		pull.addSearch( nav );
		// Results are ordered by "pos", ascending.
		pull.setSortBy( nav.getTableName(), "pos", true );
		
		CompEntities pulledNavs = controller.pullCompEntities( pull, 0, 0 );
		
		// put in template if needed
		if ( usingTemplateSet ) pulledNavs = fillWithTemplates( pulledNavs );
		
		return pulledNavs;
	}
	
	/**
	 * <p> Get a single menu.
	 * @param nav
	 * @return the matching navigation
	 * @throws Exception
	 */
	public Navigation get( Navigation nav ) throws Exception{
		
		CompEntityPuller pull = new CompEntityPuller( newNavigation() );
		pull.addSearch( nav );		
		// Returns one navigation matching nav's search values.
		return (Navigation)controller.pullCompEntity( pull );
	}
	
	protected void cleanupNavigation( Navigation nav, String userName ) throws Exception {
		// delete all template links to this navigation
		NavigationToTemplate templink = newNavigationToTemplate();
		// Only the navigation side is set, so all of this navigation's template links are removed.
		templink.setCompEntityId( nav.getId() );
		controller.deleteLinks( templink );		
	}
	
	/**
	 * <p> Deletes the navigation.
	 * 
	 * @param nav the navigation you want deleted
	 * @param userName user performing the delete
	 * @throws Exception
	 */
	public void deleteNavigation( Navigation nav, String userName ) throws Exception{
		
		// delete all template links to this navigation
		cleanupNavigation( nav, userName );
		
		// delete it
		controller.delete( userName, nav );
	}
	
	/**
	 * <p> Sets the position in the navigation of the navigation
	 * you pass in.
	 * 
	 * @param nav position to set.
	 */
	public void setPosition( Navigation nav ) throws Exception{
	
		// do set
		Navigation temp = newNavigation();
		// Only ID, parent and position are copied into the object handed to setCompEntityPosition.
		temp.setId( nav.getId() );
		temp.setParentId( nav.getParentId() );
		temp.setPosition( nav.getPosition() );
		controller.setCompEntityPosition( temp );
	}
	
	/**
	 * <p> Gets all navigations.  If active only is set to true, then it only
	 * returns the navigations that are marked as active.
	 */
	public CompEntities getNavigations( boolean activeOnly ) throws Exception {
	
		Navigation n = newNavigation();
		
		// setup
		CompEntityPuller pull = new CompEntityPuller( n );
		
		// Without activeOnly no search is added, so every navigation is returned.
		if ( activeOnly ) {	
			n.setStatus( Navigation.STATUS_ACTIVE );
			pull.addSearch( n );
		}
		
		pull.setSortBy( n.getTableName() , "pos", true );
		
		return controller.pullCompEntities( pull, 0 , 0 );
	}
	
	/**
	 * <p> This method fills the navigations with templates and returns the
	 * navigations filled with templates.
	 * 
	 * @param activeOnly
	 * @param fillWithTemplates
	 * @throws Exception
	 */
	public CompEntities getNavigations( boolean activeOnly, boolean fillWithTemplates ) throws Exception{
	
		// Same pull as getNavigations(boolean), with templates optionally filled in.
		Navigation n = newNavigation();
		
		// setup
		CompEntityPuller pull = new CompEntityPuller( n );
		
		if ( activeOnly ) {	
			n.setStatus( Navigation.STATUS_ACTIVE );
			pull.addSearch( n );
		}
		
		pull.setSortBy( n.getTableName() , "pos", true );
		
		CompEntities navs = controller.pullCompEntities( pull, 0 , 0 );
		
		// if they want templates
		if ( fillWithTemplates ) {
		
			navs = fillWithTemplates( navs );
		}
		
		return navs;
	}
	
	//**************************
	//**                      **
	//**  Linking Methods     **
	//**                      **
	//**************************
	
	/**
	 * <p> Performs a link.  It will unlink the previous linked navigation.
	 * 
	 * @param link new link
	 */
	public void linkCompEntityToSingleNavigation( NavigationToCompEntity link ) throws Exception{
	
		controller.addSingleLink( link, true );
	}
	
	/**
	 * <p> This is the method that should be called when you need to
	 * set a current navigation for another CompEntity.
	 * 
	 * @param link
	 * @throws Exception
	 */
	public void linkCompEntityToNavigation( NavigationToCompEntity link) throws Exception{
	
		controller.addLink( link, true );
	}
	
	/**
	 * <p> Removes the link between the navigation and the CompEntity; both sides must be set.
	 * 
	 * @param link
	 */
	public void unlinkCompEntityFromNavigation( NavigationToCompEntity link ) throws Exception{
	
		// An ID of 0 means that side is unset; the check runs before any delete.
		if ( (link.getCompEntityId() == 0 ) ||
			 (link.getRefCompEntityId() == 0 ) )
			throw new IllegalArgumentException( "You must set both sides of the link.");
					 
		controller.deleteLink( link );
	}
	
	/**
	 * <p> Unlinks all CompEntities linked to the ID of the Navigation
	 * that you pass in.
	 * 
	 * @param link
	 * @throws Exception
	 */
	public void unlinkCompEntitiesByNavigation( NavigationToCompEntity link ) throws Exception{
	
		if ( link.getCompEntityId() == 0 )
			throw new IllegalArgumentException( "You must set the navigation ID.");
		
		// Clears the reference side on the caller's own link object so deleteLinks matches on the
		// navigation ID alone; the caller sees the change.
		link.setRefCompEntityId( 0 );
		controller.deleteLinks( link );
	}
	
	/**
	 * <p> Unlinks all navigations linked to the ID of the CompEntity
	 * you pass in.
	 * 
	 * @param link
	 * @throws Exception
	 */
	public void unlinkNavigationsByCompEntity( NavigationToCompEntity link ) throws Exception{
	
		if ( link.getRefCompEntityId() == 0 )
			throw new IllegalArgumentException( "You must set the RefCompEntity ID.");
		
		// Clears the navigation side on the passed link so only the CompEntity ID is matched; the
		// caller sees the change.
		link.setCompEntityId( 0 );
		controller.deleteLinks( link );
	}
}
