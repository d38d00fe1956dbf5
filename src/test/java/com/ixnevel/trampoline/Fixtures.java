/*
 * Gives the tests entity classes that keep every field in getData() under a column name, plus the
 * tables those names point at. createTables binds the JNDI pool before any DDL and uses CREATE
 * TABLE IF NOT EXISTS, so it can run once per test class while earlier tables and rows survive;
 * tests empty them with TestDb.truncate. join and date turn query results and fixed timestamps
 * into plain values that assertions can compare.
 */
package com.ixnevel.trampoline;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.ixnevel.trampoline.component.CompCMEntity;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.Parentable;
import com.ixnevel.trampoline.content.Content;
import com.ixnevel.trampoline.modules.calendar.Calendarable;
import com.ixnevel.trampoline.modules.history.History;
import com.ixnevel.trampoline.navigation.NavigationToCompEntity;

/**
 * Test helper: the small entity subclasses a site would define, and their tables.
 */
public class Fixtures {

	public static void createTables() throws Exception {
		// Bound first so the controllers under test can find the pool; bindPool does nothing on
		// later calls.
		TestDb.bindPool();
		// Column names here must match the keys the getters below read, such as parent_id and pos
		// for Item; navigations_items holds both link sides plus pos for link order.
		TestDb.execute(
				"CREATE TABLE IF NOT EXISTS items (id INT AUTO_INCREMENT PRIMARY KEY, parent_id INT NOT NULL DEFAULT 0,"
						+ " pos INT NOT NULL DEFAULT 0, name VARCHAR(100), qty INT, price DOUBLE, happened DATETIME)",
				"CREATE TABLE IF NOT EXISTS navigations_items (id INT AUTO_INCREMENT PRIMARY KEY,"
						+ " compentity_id INT NOT NULL DEFAULT 0, ref_compentity_id INT NOT NULL DEFAULT 0, pos INT NOT NULL DEFAULT 0)",
				"CREATE TABLE IF NOT EXISTS notes_history (id INT AUTO_INCREMENT PRIMARY KEY, compentity_id INT,"
						+ " created DATETIME, action VARCHAR(50), description VARCHAR(255), user_id INT, user_name VARCHAR(100))",
				"CREATE TABLE IF NOT EXISTS events (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(100), status VARCHAR(20),"
						+ " created DATETIME, updated DATETIME, activated DATETIME, start_date DATETIME, start_time TIME,"
						+ " end_date DATETIME, end_time TIME)",
				"CREATE TABLE IF NOT EXISTS articles (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(100), status VARCHAR(20),"
						+ " created DATETIME, updated DATETIME, activated DATETIME, published DATETIME)");
	}

	/** Joins, with commas, what the named getter returns for each entity of the list. */
	public static String join(CompEntities list, String getter) throws Exception {
		// Calls the named public no-argument getter on each entity by reflection, so a wrong name
		// throws NoSuchMethodException; entities named a and b give "a,b", and an empty list gives
		// an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.howMany(); i++) {
			Object o = list.get(i);
			sb.append(i > 0 ? "," : "").append(o.getClass().getMethod(getter).invoke(o));
		}
		return sb.toString();
	}

	public static Date date(String yyyyMMddHHmm) throws Exception {
		// Parsed in the default time zone, to the minute; any other layout throws ParseException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(yyyyMMddHHmm);
	}

	public static class Item extends CompEntity implements Parentable {
		public String getTableName() { return "items"; }
		public String getTypeName() { return "item"; }
		public String getSeqTableName() { return "items_seq"; }
		/**
		 * An unsaved Item reports id, parent and position 0 because each of these getters falls
		 * back to Integer 0.
		 */
		public int getId() { return ((Integer) getData().getValue("id", new Integer(0))).intValue(); }
		public void setId(int id) { getData().setInteger("id", new Integer(id)); }
		public int getParentId() { return ((Integer) getData().getValue("parent_id", new Integer(0))).intValue(); }
		public void setParentId(int id) { getData().setInteger("parent_id", new Integer(id)); }
		public int getPosition() { return ((Integer) getData().getValue("pos", new Integer(0))).intValue(); }
		public void setPosition(int pos) { getData().setInteger("pos", new Integer(pos)); }
		public String getName() { return getData().getString("name", ""); }
		public void setName(String name) { getData().setString("name", name); }
		/**
		 * Unlike the int getters, qty comes back null when unset, so tests can tell an unset qty
		 * from 0.
		 */
		public Integer getQty() { return getData().getInteger("qty", null); }
		public void setQty(int qty) { getData().setInteger("qty", new Integer(qty)); }
		public void setPrice(double price) { getData().setDouble("price", new Double(price)); }
		public Date getHappened() { return getData().getDate("happened", null); }
		/**
		 * Stored as a timestamp, so both the date and the time of day survive; Event stores its
		 * times with setTime instead.
		 */
		public void setHappened(Date d) { getData().setTimestamp("happened", d); }
	}

	public static class NavigationToItem extends NavigationToCompEntity {
		/**
		 * Tells the link which entity its referenced side builds, here an Item.
		 */
		public CompEntity newRefCompEntity() { return new Item(); }
		public String getTableName() { return "navigations_items"; }
		public String getSeqTableName() { return "navigations_items_seq"; }
		public String getTypeName() { return "navigations_items"; }
	}

	public static class Note extends History {
		public String getTableName() { return "notes_history"; }
		public String getTypeName() { return "note"; }
		public String getSeqTableName() { return "notes_history_seq"; }
	}

	/**
	 * Dates go through setTimestamp and times through setTime, matching the DATETIME and TIME
	 * columns of events.
	 */
	public static class Event extends CompCMEntity implements Calendarable {
		public String getTableName() { return "events"; }
		public String getTypeName() { return "event"; }
		public String getSeqTableName() { return "events_seq"; }
		public String getTitle() { return getData().getString("title", ""); }
		public void setTitle(String title) { getData().setString("title", title); }
		public Date getStartDate() { return getData().getDate(START_DATE_COLUMN, null); }
		public void setStartDate(Date d) { getData().setTimestamp(START_DATE_COLUMN, d); }
		public Date getStartTime() { return getData().getDate(START_TIME_COLUMN, null); }
		public void setStartTime(Date d) { getData().setTime(START_TIME_COLUMN, d); }
		public Date getEndDate() { return getData().getDate(END_DATE_COLUMN, null); }
		public void setEndDate(Date d) { getData().setTimestamp(END_DATE_COLUMN, d); }
		public Date getEndTime() { return getData().getDate(END_TIME_COLUMN, null); }
		public void setEndTime(Date d) { getData().setTime(END_TIME_COLUMN, d); }
		/**
		 * Formats the start date, so 2026-01-05 becomes 01/05/2026; a start date must be set.
		 */
		public String getDateMDY() { return new SimpleDateFormat("MM/dd/yyyy").format(getStartDate()); }
	}

	public static class Article extends Content {
		public String getTableName() { return "articles"; }
		public String getTypeName() { return "article"; }
		public String getSeqTableName() { return "articles_seq"; }
		public String getTitle() { return getData().getString("title", ""); }
		public void setTitle(String title) { getData().setString("title", title); }
	}
}
