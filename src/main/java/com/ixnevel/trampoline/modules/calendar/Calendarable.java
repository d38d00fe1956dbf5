package com.ixnevel.trampoline.modules.calendar;

import java.util.Date;

/**
 * <p> Base object that needs to implement Calendarable so that it can be used in
 * CalendarMgr.
 */
public interface Calendarable {

	//***************************
	//***                     ***
	//***   Field Constants   ***
	//***                     ***
	//***************************

	// START_DATE_COLUMN - reference column name for start date field
	/** Reference column name for Trampoline standard <i>start_date</i>. */
	public static final String START_DATE_COLUMN = "start_date";

	// START_TIME_COLUMN - the column name for the start time
	/** Reference column name for Trampoline standard <i>start_time</i>. */
	public static final String START_TIME_COLUMN = "start_time";

	// END_DATE_COLUMN - the column name for the end date
	/** Reference column name for Trampoline standard <i>end_date</i>. */
	public static final String END_DATE_COLUMN = "end_date";

	// END_TIME_COLUMN - the column name for the end time
	/** Reference column name for Trampoline standard <i>end_time</i>. */
	public static final String END_TIME_COLUMN = "end_time";

	// |
	// | Getters / setters
	// |

	// getStartDate/setStartDate - gets and sets the start date/time of the item
	/** Gets the start_date field of the object. */
	public Date getStartDate();
	/** Sets the start_date field of the object. */
	public void setStartDate( Date startDate );
	
	// getStartTime/setStartTime - gets and sets the start time of the item
	/** Gets the start_time field of the object. */
	public Date getStartTime();
	/** Sets the start_time field of the object. */
	public void setStartTime( Date startTime );
	
	// getEndDate/setEndDate - gets and sets the end date/time of the item
	/** Gets the end_date field of the object. */
	public Date getEndDate();
	/** Sets the end_date field of the object. */
	public void setEndDate( Date endDate );
	
	// getEndTime/setEndTime - gets and sets the end time of the item
	/** Gets the end_time field of the object. */
	public Date getEndTime();
	/** Sets the end_time field of the object. */
	public void setEndTime( Date endTime );
	
	// getDateMDY - gets the dateMDY representation of the start or end date of the item
	/** Gets the month/day/year representation of the date, without the time. */
	public String getDateMDY();
}
