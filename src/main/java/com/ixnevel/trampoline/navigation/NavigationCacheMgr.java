package com.ixnevel.trampoline.navigation;

import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.component.CompManager;
import com.ixnevel.trampoline.datasources.DbResources;
import com.ixnevel.trampoline.datasources.ErrorLog;

/**
 * <p> Holds on to navigation and templates.
 * 
 */
public class NavigationCacheMgr extends CompManager {
	
	//**************************
	//**               	    **
	//**   Instance Fields    **
	//**                      **
	//**************************
	
	/** shared cache instance; the cache is reset on init while this is null */
	private static NavigationCacheMgr CACHE = null;
	
	/** A CompDbController, for adding, updating and deleting CompEntities */
	private CompDbController controller = null;
	
	/** manager used to load the navigations */
	private NavigationMgr navMgr = null;
	
	/** all the navigations loaded up on start **/
	private CompEntities navs = new CompEntities();
	
	/** the active navigations only */
	private CompEntities activeNavs = new CompEntities();
	
	/**
	 * <p> Constructor with no params.
	 */
	public NavigationCacheMgr()
	{
	}
	
	/** 
	 * <p> Constructor that create array of navigation objects with references
	 * to their related templates. 
	 * @param dbs
	 * @param dataSource
	 */
	public NavigationCacheMgr( DbResources dbs, String dataSource )
	{
		// Same as the no-argument constructor followed by init.
		init( dbs , dataSource);	
	}
	
	/**
	 * <p> Initializes the manager and loads the navigation cache.
	 * @param dbs database resources
	 * @param dataSource data source that navigations are stored in
	 */
	public void init( DbResources dbs , String dataSource ) {

		// navMgr must be initialised before resetCache, which pulls through it.
		super.init( dbs , dataSource );
	
		// get a controller
		controller = newCompController();
	
		navMgr = newNavigationMgr();
		navMgr.init( dbs , dataSource );
		// Load failures are logged, not thrown, so init always returns; the cached lists keep
		// whatever had been assigned when the failure happened, empty on a first load.
		if ( CACHE == null ) {
			try {
				resetCache();
			}
			catch (Exception ex){ // failed to load cache
				new ErrorLog().log("error resetting navigation cache.", ex);
			}
		}
	}
	
	/**
	 * <p> Call this method to reset the cache.  Autocalled on init and could
	 * be called anytime the menus change.
	 * 
	 * @throws Exception
	 */
	public void resetCache() throws Exception{
		// Both lists are pulled with templates filled in, so getURL works on cached navigations.
		navs = navMgr.getNavigations( false , true );
		activeNavs = navMgr.getNavigations(true, true);
		// The flat lists, ordered by "pos", become trees rooted at parent ID 0; makeTree is called
		// only on non-empty lists.
		if ( navs.howMany() > 0 ) {
		
			// sort into tree.
			navs = controller.makeTree( navs , 0 );
		}	
		if ( activeNavs.howMany() > 0 ) {
			
			activeNavs = controller.makeTree(activeNavs, 0);
		}
	}
	
	//**************************
	//**                      **
	//**  Factory Methods     **
	//**                      **
	//**************************
	
	/**
	 * <p> Creates a new navigation manager.
	 * 
	 * @return NavigationMgr
	 */
	public NavigationMgr newNavigationMgr() {
	
		return new NavigationMgr();
	}	
	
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
	 * <p> Creates a new, empty NavigationToTemplate.
	 * 
	 * @return NavigationToTemplate
	 */
	public NavigationToTemplate newNavigationToTemplate() {
		
		return new NavigationToTemplate();
	}
	
	/**
	 * <p> Use this to get one specific navigation.
	 * 
	 * @param id ID of the navigation 
	 * @return navigation (a CompEntity)
	 * @throws Exception
	 */
	public Navigation getNavigation( int id ) throws Exception{
		
		// Searches the full tree, so inactive navigations are found too.
		return ( Navigation )controller.grabFromTree( this.navs, id );
	}
	
	/**
	 * <p> Use this to get the top level navigations.
	 * 
	 * @param activeNavsOnly only set to true if you wish to get active navigations
	 * @return the top level navigations
	 */
	public CompEntities getMainNavigation( boolean activeNavsOnly ){
	
		// Returns the cached list itself, not a copy; changing it changes the cache.
		if ( activeNavsOnly )
			return this.activeNavs;
						
		return navs;
	}
	
	/**
	 * <p> Gets all the siblings of the navigation passed in.  It only returns
	 * active navigations.
	 * 
	 * @param nav navigation object that contains the parentID for lookup
	 * @return the sibling navigations
	 */
	public CompEntities getNavigationSiblings( Navigation nav ){
	
		// Looks up the children of nav's parent, so nav itself is among the results. Only active
		// ones are returned.
		return getNavigationSiblings( nav.getParentId(), true );
	}
	/**
	 * Returns the children of parentId; parent ID 0 gives the top-level list.
	 */
	public CompEntities getNavigationSiblings( int parentId, boolean activeNavsOnly ) { 

		// top level menus requested
		if (parentId == 0)
			return getMainNavigation(activeNavsOnly);
		
		// On a failed lookup the error is logged and this blank navigation is used, as it is when
		// the parent is not in the tree, so no exception reaches the caller.
		Navigation navigation = newNavigation();
		if (activeNavsOnly) {
			
			try {
				
				navigation = (Navigation) controller.grabFromTree(activeNavs, parentId);
			}
			catch (Exception ex) {
				new ErrorLog().log("erro getting navigation siblings.", ex);
			}
		} else {
			
			try {
				
				navigation = (Navigation) controller.grabFromTree(navs, parentId);
			}
			catch (Exception ex) {
				new ErrorLog().log("erro getting navigation siblings.", ex);
			}	
		}
		if (navigation == null)
			navigation = newNavigation();
		return navigation.getCompEntities(newNavigation());
	}
	
	/**
	 * <p> Gets all subchildren of the navigation passed in.
	 * 
	 * @param nav navigation to look for subchildren
	 * @param activeNavsOnly only set to true if you wish to get active navigations
	 * @return the child navigations
	 */
	public CompEntities getSubNavigations( Navigation nav, boolean activeNavsOnly ){
	
		// Children are found by passing nav's own ID as the parent.
		return getNavigationSiblings( nav.getId(), activeNavsOnly );
	}
	
	/**
	 * <p> Gets all subchildren of navigation with id passed in.
	 * 
	 * @param parentId 
	 * @param activeNavsOnly only set to true if you wish to get active navigations
	 * @return the child navigations
	 */
	public CompEntities getSubNavigations( int parentId, boolean activeNavsOnly ){
	
		return getNavigationSiblings( parentId, activeNavsOnly );
	}
	
	/**
	 * <p> Gets navigations, active and inactive, for given navigation.
	 * 
	 * @param navigation
	 * @return the child navigations
	 */
	public CompEntities getAllSubNavigations( Navigation navigation ){
	
		return getNavigationSiblings( navigation.getId(), false ); 
	}
	
	/**
	 * <p> Gets all navigations, active and inactive, for the parentId given.
	 * 
	 * @param parentId
	 * @return the child navigations
	 */
	public CompEntities getAllSubNavigations( int parentId ){
	
		return getNavigationSiblings( parentId, false );
	}
	
	/**
	 * <p> Gets the trail from the root to the navigation whose ID is passed in.
	 * @example If Navigation A has ID 1000 && is a subnav of B, which is a subnav of C.
	 * 
	 * CompEntities trail = CacheMgr.getNavigationTrail( 1000 );
	 * trail.get( 0 ) would be C
	 * trail.get( 1 ) would be B
	 * trail.get( 2 ) would be A
	 * 
	 * @param navId
	 * @return the navigations from the root down to the given one
	 */
	public CompEntities getNavigationTrail( int navId ) throws Exception{
	
		CompEntities trail = new CompEntities();
		Navigation nav = getNavigation( navId );
		trail.add( nav );
		// Built leaf first by walking parent IDs up to 0, each looked up in the full tree, so
		// inactive ancestors appear too. Reversed below so the root comes first.
		while ( nav.getParentId() != 0 ){
			nav = getNavigation( nav.getParentId() );
			trail.add( nav );
		}
		
		// put it in the correct order and return
		trail.reverseOrder();
		return trail;
	}
	
	/**
	 * <p> Creates a hierarchy of all navigations from the main parent down to it's
	 * children and sub-children, all the way to the bottom.
	 * 
	 * @param activeNavsOnly
	 * @return CompEntities
	 * @throws Exception
	 */
	public CompEntities createHierarchy( boolean activeNavsOnly ) throws Exception{
	
		CompEntities mainNavs = getMainNavigation( activeNavsOnly );
		CompEntities navHier = new CompEntities();
		
		for ( int i = 0; i < mainNavs.howMany(); i++ ){
			
			// Each entry has the nested shape built by the private createHierarchy.
			navHier.add( createHierarchy( ( Navigation )mainNavs.get( i ), activeNavsOnly ) );
		}
		
		return navHier;
	}
	
	/**
	 * <p> Creates a hierarchy starting from the given navigation and proceeds all
	 * the way to it's children and sub-children down to the bottom.
	 * 
	 * @param nav
	 * @param activeNavsOnly
	 * @return the hierarchy below the given navigation
	 * @throws Exception
	 */
	public CompEntities createHierarchyFromNav( Navigation nav, boolean activeNavsOnly ) throws Exception{
	
		// Resolves to the private recursive overload.
		return createHierarchy( nav, activeNavsOnly );
	}
	
	/**
	 * <p> Recursive method that creates the hierarchy. 
	 */
	private CompEntities createHierarchy( Navigation nav, boolean activeNavsOnly ){
	
		// Result shape: the navigation first, then one nested CompEntities per child in the same
		// shape. Example: A with children B and C, where C has child D, gives [A, [B], [C, [D]]].
		CompEntities navHier = new CompEntities();
		
		navHier.add( nav );
		
		CompEntities subNavs = getSubNavigations( nav.getId(), activeNavsOnly );
		
		// Leaves end the recursion; a null result also counts as no children.
		if ( subNavs == null || subNavs.howMany() == 0 )
			return navHier;
		
		for ( int i = 0; i < subNavs.howMany(); i++ ){
			
			navHier.add( createHierarchy( ( Navigation )subNavs.get( i ), activeNavsOnly ) );
		}
		
		return navHier;
	}	
}
