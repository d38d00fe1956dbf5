package com.ixnevel.trampoline.modules.calendar;

import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.CompEntityPuller;
import com.ixnevel.trampoline.component.CompManager;
import com.ixnevel.trampoline.datasources.DbResources;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * <p> Utility class for organizing collections of Trampoline objects
 * according to a date and time.
 */
public class CalendarMgr extends CompManager {

	/**
	 * Set by init; every query method below uses it, so init must run first.
	 */
	CompDbController controller = null;

	/**
	 * Call this to initialize the manager.
	 */	
	public void init( DbResources dbs, String dataSource ) {

		super.init( dbs, dataSource );
		controller = newCompController();
	}

	/**
	 * <p> This method puts all calendar-type CompEntities (that entendedly implement
	 * the Calendarable interface) that are in a given month into a CompEntities.
	 * 
	 * <p> When searching, you make a clean object of the return type you want and set whatever search
	 * paramaters you want to that object.  The return type MUST implement the Calendarable Interface.
	 * 
	 * <p> Example:  If you wanted to get all the contacts that have a month and year of Jan. 2004
	 * @example CompEntities events = CalendarMgr.getByMonth( new Contact(), 0, 2004 );
	 * 
	 * @param retObj clean instance of the object type you want returned
	 * @param month use Calendar month constants
	 * @param year
	 * @return CompEntities
	 */
	public CompEntities getByMonth( CompEntity retObj, int month, int year ) throws Exception {

		// Anything that does not implement Calendarable is rejected here, before any query runs.
		if ( !( retObj instanceof Calendarable ) )
			throw new Exception( "Return type does not implement Calendarable interface" );

		// A fresh instance of the same type carries the date criterion, so the search values
		// already set on retObj are not overwritten. The type needs a public no-argument
		// constructor.
		CompEntity calMonth = ( CompEntity )Class.forName( retObj.getType() ).newInstance();
		
		//month and year searching
		GregorianCalendar cal = new GregorianCalendar();
		// The day of month is set to 1, so today's day cannot roll a shorter month over into the
		// next; the time of day comes from the current clock.
		cal.set( Calendar.DAY_OF_MONTH, 1 );
		cal.set( Calendar.MONTH, month );
		cal.set( Calendar.YEAR, year );
		( ( Calendarable )calMonth ).setStartDate( cal.getTime() );
		calMonth.setSearchOp( Calendarable.START_DATE_COLUMN, "monthyear" );
		
		CompEntityPuller pull = new CompEntityPuller( retObj );
		pull.addSearch( calMonth );
		// retObj's own search values are added as a further criterion next to the date.
		pull.addSearch( retObj );
		return controller.pullCompEntities( pull, 0, 0 );
	}
	
	/**
	 * <p> Returns all the items in the week that contains the given day.
	 * 
	 * @param retObj clean instance of the return type needed
	 * @param day day of the month
	 * @param month see Calendar for month constants
	 * @param year
	 * @return CompEntities
	 * @throws Exception
	 */
	public CompEntities getByWeek( CompEntity retObj, int day, int month, int year ) throws Exception {
		
		if ( !( retObj instanceof Calendarable ) )
			throw new Exception( "Return type does not implement Calendarable interface" );
		
		Class retClass = Class.forName( retObj.getType() );
		CompEntity calWeekStart = ( CompEntity )retClass.newInstance();
		CompEntity calWeekEnd = ( CompEntity )retClass.newInstance();		
		
		//get the day of week of the day passed in, then go back that number of days
		// minus one.  That should give you a Sunday.  Then set the endWeek = to that day plus
		// seven days, the midnight that ends Saturday, which itself is left out.
		GregorianCalendar cal = new GregorianCalendar( year, month, day );
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7.
		int numDayOfWeek = cal.get( Calendar.DAY_OF_WEEK );
		// Example: Wednesday the 15th has DAY_OF_WEEK 4, so the week starts on 15 - 4 + 1 = 12. A
		// result below 1 is accepted by the lenient calendar and rolls back into the previous
		// month.
		GregorianCalendar fstDayOfWeek = new GregorianCalendar( year, month, day - numDayOfWeek + 1 );
		// Cloned so adding seven days leaves the start untouched. Both bounds fall at midnight,
		// since the calendar is built from year, month and day only.
		GregorianCalendar lstDayOfWeek = ( GregorianCalendar )fstDayOfWeek.clone();
		lstDayOfWeek.add( Calendar.DAY_OF_MONTH, 7 );
		
		( ( Calendarable )calWeekStart ).setStartDate( fstDayOfWeek.getTime() );
		( ( Calendarable )calWeekEnd ).setStartDate( lstDayOfWeek.getTime() );
		
		// Two instances of the type give a lower and an upper bound on the same column.
		calWeekStart.setSearchOp( Calendarable.START_DATE_COLUMN, ">=" );
		calWeekEnd.setSearchOp( Calendarable.START_DATE_COLUMN, "<" );
		
		CompEntityPuller pull = new CompEntityPuller( retObj );
		pull.addSearch( calWeekStart );
		pull.addSearch( calWeekEnd );
		pull.addSearch( retObj );
		return controller.pullCompEntities( pull, 0, 0 );
	}
	
	/**
	 * <p> Returns all the items that match the given day and month.
	 * 
	 * @param retObj clean instance of the return type needed
	 * @param day day of the month
	 * @param month see Calendar for month constants
	 * @param year
	 * @return CompEntities
	 * @throws Exception
	 */
	public CompEntities getByDay( CompEntity retObj, int day, int month, int year ) throws Exception {
		
		if ( !( retObj instanceof Calendarable ) )
			throw new Exception( "Return type does not implement Calendarable interface" );
		
		Class retClass = Class.forName( retObj.getType() );
		CompEntity calStartSearch = ( CompEntity )retClass.newInstance();
		CompEntity calEndSearch = ( CompEntity )retClass.newInstance();
		
		// Start is midnight of the day and end, left out, is midnight of the next day. day + 1 past the
		// month's end rolls over, e.g. January 31 gives February 1.
		GregorianCalendar startCal = new GregorianCalendar( year, month, day, 0, 0, 0 );
		GregorianCalendar endCal = new GregorianCalendar( year, month, day + 1, 0, 0, 0 );
		
		( ( Calendarable )calStartSearch ).setStartDate( startCal.getTime() );
		( ( Calendarable )calEndSearch ).setStartDate( endCal.getTime() );
		
		calStartSearch.setSearchOp( Calendarable.START_DATE_COLUMN, ">=" );
		calEndSearch.setSearchOp( Calendarable.START_DATE_COLUMN, "<" );
		
		CompEntityPuller pull = new CompEntityPuller( retObj );
		pull.addSearch( calStartSearch );
		pull.addSearch( calEndSearch );
		pull.addSearch( retObj );
		return controller.pullCompEntities( pull, 0, 0 );
	}
	
	/**
	 * <p> Gets the CompEntities by month and breaks them up into a Hashtable by the dateMDY
	 * which disregards the actual time.
	 * 
	 * @param retObj
	 * @param month
	 * @param year
	 * @return Hashtable
	 * @throws Exception
	 */
	public Hashtable getHashByMonth( CompEntity retObj, int month, int year ) throws Exception {
		
		// Keys are getDateMDY strings and values are CompEntities for that day.
		return getHashOfCalendarItems( getByMonth( retObj, month, year ) );
	}
	
	/**
	 * <p> Gets the CompEntities by week and breaks them up into a Hashtable by the dateMDY
	 * which disregards the actual time.
	 * 
	 * @param retObj
	 * @param day
	 * @param month
	 * @param year
	 * @return Hashtable
	 * @throws Exception
	 */
	public Hashtable getHashByWeek( CompEntity retObj, int day, int month, int year ) throws Exception {
		
		return getHashOfCalendarItems( getByWeek( retObj, day, month, year ) );
	}
	
	/**
	 * Groups items by getDateMDY, keeping pull order within each day's list. Empty input gives an
	 * empty table. Every item must implement Calendarable or the cast fails.
	 */
	private Hashtable getHashOfCalendarItems( CompEntities items ) throws Exception {
		
		Hashtable hash = new Hashtable();
		for ( int i = 0; i < items.howMany(); i++ ) {
			
			Calendarable item = ( Calendarable )items.get( i );
			if ( hash.containsKey( item.getDateMDY() ) ) {
				
				CompEntities list = ( CompEntities )hash.get( item.getDateMDY() );
				list.add( ( CompEntity )item );
				hash.put( item.getDateMDY(), list );
			}
			else {
				
				CompEntities list = new CompEntities();
				list.add( ( CompEntity )item );
				hash.put( item.getDateMDY(), list );
			}
		}
		
		return hash;
	}
}
