package com.ixnevel.trampoline.modules.history;

import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.component.CompEntityPuller;
import com.ixnevel.trampoline.component.CompWebManager;
import com.ixnevel.trampoline.datasources.DbResources;

import java.util.Date;

/**
 * A Trampoline history module.
 */
public class HistoryMgr extends CompWebManager {

	private CompDbController controller = null;

	/**
	 * Call this to initialize the manager.
	 */
	public void init( DbResources dbs, String dataSource ) {

		super.init( dbs, dataSource );
		controller = newCompController();
	}

	/**
	 * This method adds in the necessary history items
	 * @throws Exception
	 */
	public int addHistory( History h ) throws Exception {

		// Any created date set by the caller is replaced with the current time.
		h.setCreated( new Date() );

		return controller.add( h );
	}

	/**
	 * <p> A General method for getting history.  You pass it the object and ID
	 * you want returned.  I.E. h = getHistory( new Contact( 50 ) ), this
	 * would return all the history items associated with the Contact you passed in.
	 * 
	 * @param h an instance of the History object you want returned
	 * @param orderBy the name of the column name you want to sort by, null for created date sort
	 * @param ascending true for sort ascending, false for sort descending
	 * @return the matching histories
	 * @throws Exception
	 */
	public CompEntities getHistory( History h, String orderBy, boolean ascending ) throws Exception {

		// Default sort is by creation time.
		if ( orderBy == null )
			orderBy = History.CREATED_COLUMN;
		CompEntityPuller pull = new CompEntityPuller( h );
		pull.addSearch( h );
		// The sort uses h's own table, so orderBy must be a column of that table.
		pull.setSortBy( h.getTableName(), orderBy, ascending );
		return controller.pullCompEntities( pull, 0, 0 );
	}

	/**
	 * <p> Hook for cleaning up anything related to a history before it is deleted.
	 * @param h
	 * @param userName user performing the delete
	 * @throws Exception
	 */
	protected void cleanupHistory( History h, String userName ) throws Exception {}

	/**
	 * <p> Deletes the passed in history.  If a better search is needed
	 * over here, then the history should be searched for before calling this method.
	 * @param h
	 * @param userName user performing the delete
	 * @throws Exception
	 */
	public void deleteHistory( History h, String userName ) throws Exception {

		// Every history matching h's search values is removed, newest first.
		CompEntities hists = getHistory( h, null, false );
		for ( int i = 0; i < hists.howMany(); i++ ) {
			History hStore = ( History )hists.get( i );
			// The hook runs before each delete so subclasses can clear related data while the
			// history still exists.
			cleanupHistory( hStore, userName );
			controller.delete( userName, hStore );
		}
	}
}
