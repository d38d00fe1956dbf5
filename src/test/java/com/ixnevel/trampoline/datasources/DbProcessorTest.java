/*
 * Checks DbProcessor's query building and row access on MySQL. DbQuery objects collect tables,
 * selects, conditions, ordering, paging, grouping and typed values, and DbProcessor turns them
 * into SQL and runs them. Results come back as EntityList and Entity, whose typed getters fall
 * back to a supplied default. The table is created once per class and emptied before each test,
 * and each test opens its own DbProcessor on a pooled connection that close releases.
 */
package com.ixnevel.trampoline.datasources;

import static org.junit.Assert.*;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixnevel.trampoline.TestDb;

public class DbProcessorTest {

	private DbResources res;
	private DbProcessor db;

	@BeforeClass
	public static void table() throws Exception {
		TestDb.bindPool();
		TestDb.execute("CREATE TABLE IF NOT EXISTS dbq_rows (id INT AUTO_INCREMENT PRIMARY KEY,"
				+ " name VARCHAR(100), code CHAR(3), qty INT, price DOUBLE, born DATE, stamp DATETIME, note TEXT)");
	}

	@Before
	public void open() throws Exception {
		TestDb.truncate("dbq_rows");
		res = new DbResources();
		db = new DbProcessor(res.getConnection(TestDb.POOL));
	}

	@After
	public void close() {
		res.close();
	}

	/**
	 * The same date goes in as both a DATE and a TIMESTAMP, so each column type's conversion is
	 * exercised; qty is added without a JDBC type.
	 */
	private void insert(String name, int qty, double price, Date born) throws Exception {
		DbQuery q = new DbQuery();
		q.setTable("dbq_rows");
		q.addInsert("name", name, Types.VARCHAR);
		q.addInsert("qty", new Integer(qty));
		q.addInsert("price", new Double(price), Types.DOUBLE);
		q.addInsert("born", born, Types.DATE);
		q.addInsert("stamp", born, Types.TIMESTAMP);
		db.insert(q);
	}

	@Test
	public void insertSelectUpdateAndDeleteThroughDbQuery() throws Exception {
		Date born = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-04 05:06:07");
		assertTrue(db.isMySQL());
		insert("alpha", 3, 2.5, born);
		insert("beta", 5, 1.25, born);
		insert("gamma", 7, 4.0, born);

		DbQuery q = new DbQuery();
		q.setTable("dbq_rows");
		// The boolean on each condition picks the joining word, true for and, false for or. The
		// group opened with true is itself joined by and, which yields the string asserted below.
		q.addCondition("qty>2", true);
		q.startConditionGroup(true);
		q.addCondition("name='alpha'", true);
		q.addCondition("name='gamma'", false);
		q.endConditionGroup();
		q.addOrder("qty", false);
		assertEquals("select * from dbq_rows where qty>2 and (name='alpha' or name='gamma') order by qty desc",
				db.createSelectString(q));
		// Of alpha, beta and gamma with qty 3, 5 and 7, only alpha and gamma pass the name group,
		// and descending qty puts gamma first.
		EntityList rows = db.getRows(q);
		assertEquals(2, rows.size());
		Entity gamma = (Entity) rows.get(0);
		assertEquals("gamma", gamma.getString("name", null));
		assertEquals(new Integer(7), gamma.getInteger("qty", null));
		assertEquals(new Double(4.0), gamma.getDouble("price", null));
		// The DOUBLE column reads back as a Double or, on request, as a Float of the same value.
		assertEquals(new Float(4.0f), gamma.getFloat("price", null));
		assertEquals(born, gamma.getDate("stamp", null));
		assertEquals("2026-03-04", new SimpleDateFormat("yyyy-MM-dd").format(gamma.getDate("born", null)));
		// A NULL column and a column that does not exist both yield the supplied default.
		assertEquals("none", gamma.getString("note", "none"));
		assertEquals("dflt", gamma.getString("nosuch", "dflt"));
		assertEquals("alpha", ((Entity) rows.get(1)).getString("name", null));

		DbQuery page = new DbQuery();
		page.setTable("dbq_rows");
		// Ascending qty gives alpha, beta, gamma, so skipping one and taking one yields beta.
		// After clearSkip, a limit of 2 starts from alpha again.
		page.addOrder("qty", true);
		page.setLimit(1);
		page.setSkip(1);
		assertEquals("beta", db.getRow(page).getString("name", null));
		page.clearSkip();
		page.setLimit(2);
		assertEquals(2, db.getRows(page).size());

		// The self join counts, for each name, the rows whose qty is at most its own: alpha 1,
		// beta 2, gamma 3. Ascending n therefore puts beta second and gamma's count of 3 last.
		DbQuery group = new DbQuery();
		group.addTable("dbq_rows");
		group.addTable("dbq_rows b");
		group.addSelect("dbq_rows.name");
		group.addSelect("count(*) as n");
		group.addCondition("b.qty<=dbq_rows.qty", true);
		group.addGroup("dbq_rows.name");
		group.addOrder("n", true);
		EntityList counted = db.getRows(group);
		assertEquals("beta", ((Entity) counted.get(1)).getString("name", null));
		assertEquals(new Integer(3), ((Entity) counted.get(2)).getInteger("n", null));

		DbQuery up = new DbQuery();
		up.setTable("dbq_rows");
		up.addUpdate("qty", new Integer(9), Types.INTEGER);
		// The quote in the note has to survive the round trip, so the VARCHAR value is escaped
		// when the update is built.
		up.addUpdate("note", "it's", Types.VARCHAR);
		up.addCondition("name='beta'", true);
		db.update(up);
		Entity beta = db.getRow("select * from dbq_rows where name='beta'");
		assertEquals(new Integer(9), beta.getInteger("qty", null));
		assertEquals("it's", beta.getString("note", null));

		DbQuery del = new DbQuery();
		del.setTable("dbq_rows");
		del.addCondition("name='alpha'", true);
		db.delete(del);
		assertEquals(2, db.getRows("select * from dbq_rows").size());
		db.deleteAll("dbq_rows");
		// With no rows left, getRow returns null rather than an empty Entity.
		assertNull(db.getRow("select * from dbq_rows"));
	}

	@Test
	public void valuesAreQuotedPerJdbcType() throws Exception {
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 10:11:12");
		// A null becomes NULL whatever the type, and numbers stay unquoted. Type 0 passes a string
		// through as is, and character types are quoted with inner quotes doubled. Dates follow
		// yyyy-MM-dd, HH:mm:ss or both combined, depending on the type.
		assertEquals("NULL", db.valueToSqlString(null, Types.VARCHAR));
		assertEquals("42", db.valueToSqlString(new Integer(42), Types.INTEGER));
		assertEquals("plain", db.valueToSqlString("plain", 0));
		assertEquals("'it''s'", db.valueToSqlString("it's", Types.CHAR));
		assertEquals("'2026-12-17'", db.valueToSqlString(d, Types.DATE));
		assertEquals("'10:11:12'", db.valueToSqlString(d, Types.TIME));
		assertEquals("'2026-12-17 10:11:12'", db.valueToSqlString(d, Types.TIMESTAMP));

		String tricky = "O'Brien \\ back";
		DbQuery q = new DbQuery();
		q.setTable("dbq_rows");
		q.addInsert("name", tricky, Types.VARCHAR);
		q.addInsert("code", "a'b", Types.CHAR);
		db.insert(q);
		Entity row = db.getRow("select * from dbq_rows");
		// A name holding both a quote and a backslash must read back unchanged, as must the quote
		// in the CHAR column.
		assertEquals(tricky, row.getString("name", null));
		assertEquals("a'b", row.getString("code", null));
		// qty was never set, so it is NULL and the default -1 comes back.
		assertEquals(new Integer(-1), row.getInteger("qty", new Integer(-1)));
	}

	@Test
	public void selectedFromTableMarkersSplitARowByTable() throws Exception {
		insert("alpha", 3, 2.5, new Date());
		DbQuery q = new DbQuery();
		q.setTable("dbq_rows");
		q.addSelect("name");
		// The marker splits the select list, so columns after it belong to the named table. The
		// row keeps name directly, with table unknown, and puts qty in a sub-entity called other,
		// while the list still reports both columns.
		q.addSelectedFromTable("other");
		q.addSelect("qty");
		EntityList rows = db.getRows(q);
		assertEquals(2, rows.getColumnCount());
		assertEquals("qty", rows.getColumnName(1));
		assertTrue(rows.hasNext());
		Entity row = rows.nextEntity();
		assertFalse(rows.hasNext());
		assertEquals(2, row.getColumnCount());
		assertEquals("unknown", row.getEntityValue("name").getTableName());
		Entity other = row.getSelectedFromTableEntity("other");
		assertEquals(1, other.getColumnCount());
		assertEquals(new Integer(3), other.getInteger("qty", null));
		// Clearing the other table's values removes qty from the row itself as well.
		row.clearSelectedFromTableValues("other");
		assertNull(row.getEntityValue("qty"));
		EntityValue renamed = new EntityValue();
		renamed.setColumnName("NAME");
		renamed.setColumnValue("beta");
		// getString for name finds the value set under upper-case NAME, so column lookups here
		// ignore case.
		row.setEntityValue(renamed);
		assertEquals("beta", row.getString("name", null));
	}
}
