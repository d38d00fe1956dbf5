/*
 * Exercises history notes and calendar queries against the test database. History is stored per
 * referenced entity id and pulled either in creation order or ordered by a named field. Calendar
 * events are added through CalendarMgr's controller and pulled by month, week and day, as lists or
 * as tables keyed by day. Tables are created once, the two used tables are emptied before each
 * test, and one DbResources per test is shared by every manager the test creates.
 */
package com.ixnevel.trampoline.modules;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

import com.ixnevel.trampoline.Fixtures;
import com.ixnevel.trampoline.Fixtures.Event;
import com.ixnevel.trampoline.Fixtures.Item;
import com.ixnevel.trampoline.Fixtures.Note;
import com.ixnevel.trampoline.TestDb;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.datasources.DbResources;
import com.ixnevel.trampoline.modules.calendar.CalendarMgr;
import com.ixnevel.trampoline.modules.history.HistoryMgr;

public class HistoryAndCalendarTest {

	private DbResources res;

	@BeforeClass
	public static void tables() throws Exception {
		Fixtures.createTables();
	}

	@Before
	public void open() throws Exception {
		TestDb.truncate("notes_history", "events");
		res = new DbResources();
	}

	@After
	public void close() {
		res.close();
	}

	private Note note(int ref, String action) {
		Note n = new Note();
		n.setCompEntityId(ref);
		n.setAction(action);
		n.setUserName("ann");
		return n;
	}

	private String actions(CompEntities list) throws Exception {
		return Fixtures.join(list, "getAction");
	}

	@Test
	public void historyIsAddedPulledAndDeletedPerEntity() throws Exception {
		HistoryMgr mgr = new HistoryMgr();
		mgr.init(new MockPageContext(), res);
		long before = System.currentTimeMillis() - 2000;
		assertTrue(mgr.addHistory(note(5, "created")) > 0);
		// The pause puts the second note in a later second, so ordering created before edited by
		// creation time is fixed.
		Thread.sleep(1100);
		mgr.addHistory(note(5, "edited"));
		mgr.addHistory(note(6, "created"));

		// With no order field, entity 5's notes come back by creation, oldest first when the flag
		// is true.
		CompEntities five = mgr.getHistory(note(5, null), null, true);
		assertEquals("created,edited", actions(five));
		assertTrue(((Note) five.get(0)).getCreated().getTime() > before);
		assertEquals("ann", ((Note) five.get(0)).getUserName());
		assertEquals("edited,created", actions(mgr.getHistory(note(5, null), null, false)));
		// An empty Note matches every entity, and here the notes are ordered by action,
		// descending.
		assertEquals("edited,created,created", actions(mgr.getHistory(new Note(), "action", false)));

		// Deletion is per referenced entity, so entity 6's note remains.
		mgr.deleteHistory(note(5, null), "ann");
		assertEquals("", actions(mgr.getHistory(note(5, null), null, true)));
		assertEquals("created", actions(mgr.getHistory(note(6, null), null, true)));
	}

	private void event(String title, String when, String status) throws Exception {
		Event e = new Event();
		e.setTitle(title);
		e.setStatus(status);
		e.setStartDate(Fixtures.date(when));
		calendar().getCompController().add(e);
	}

	/**
	 * Each call builds a new manager on the same DbResources, so events added through one manager
	 * are seen by another.
	 */
	private CalendarMgr calendar() {
		CalendarMgr mgr = new CalendarMgr();
		mgr.init(res, null);
		return mgr;
	}

	private String titles(CompEntities list) throws Exception {
		// Sorting by start date first makes the joined titles independent of the order the pull
		// returns them in.
		list.sortByMethodName("getStartDate", true);
		return Fixtures.join(list, "getTitle");
	}

	@Test
	public void calendarPullsByMonthWeekAndDay() throws Exception {
		event("before", "2026-12-26 12:00", "active");
		event("sunday", "2026-12-27 08:00", "active");
		event("eve", "2026-12-31 09:00", "active");
		event("draft", "2026-12-31 10:00", "pending");
		event("newyear", "2027-01-01 18:00", "active");
		event("after", "2027-01-03 00:00", "active");
		CalendarMgr mgr = calendar();
		Event any = new Event();

		// Weeks run Sunday through Saturday, so the first two calls, on days of the same week,
		// give the same four titles. The Saturday event before falls in the week before, and
		// after, at midnight on the next Sunday, opens a new week.
		assertEquals("sunday,eve,draft,newyear", titles(mgr.getByWeek(any, 1, Calendar.JANUARY, 2027)));
		assertEquals("sunday,eve,draft,newyear", titles(mgr.getByWeek(any, 27, Calendar.DECEMBER, 2026)));
		assertEquals("before", titles(mgr.getByWeek(any, 26, Calendar.DECEMBER, 2026)));
		// The month pull leaves newyear out. It includes the pending draft because the criteria
		// carry no status.
		assertEquals("before,sunday,eve,draft", titles(mgr.getByMonth(any, Calendar.DECEMBER, 2026)));
		assertEquals("eve,draft", titles(mgr.getByDay(any, 31, Calendar.DECEMBER, 2026)));
		assertEquals("", titles(mgr.getByDay(any, 2, Calendar.JANUARY, 2027)));
		assertEquals("after", titles(mgr.getByDay(any, 3, Calendar.JANUARY, 2027)));
		assertEquals("after", titles(mgr.getByWeek(any, 3, Calendar.JANUARY, 2027)));
		Event active = new Event();
		active.setStatus("active");
		// A criteria status of active drops the pending draft.
		assertEquals("eve", titles(mgr.getByDay(active, 31, Calendar.DECEMBER, 2026)));

		// Keys are days in MM/dd/yyyy form, and the three active December events fall on three
		// different days, one each.
		Hashtable month = mgr.getHashByMonth(active, Calendar.DECEMBER, 2026);
		assertEquals(3, month.size());
		assertEquals(1, ((CompEntities) month.get("12/31/2026")).howMany());
		// The week's table has the days of sunday, the 31st and newyear, with both events of the
		// 31st under one key.
		Hashtable week = mgr.getHashByWeek(any, 31, Calendar.DECEMBER, 2026);
		assertEquals(3, week.size());
		assertEquals(2, ((CompEntities) week.get("12/31/2026")).howMany());

		try {
			// Item is rejected because its type does not implement Calendarable.
			mgr.getByWeek(new Item(), 1, Calendar.JANUARY, 2027);
			fail();
		} catch (Exception e) {
			assertEquals("Return type does not implement Calendarable interface", e.getMessage());
		}
	}
}
