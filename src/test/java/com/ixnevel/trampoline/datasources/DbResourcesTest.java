/*
 * Checks how DbResources hands out connections. Direct JDBC connections are reused for the same
 * arguments until closed, and pooled ones come from a JNDI name. Failures return null rather than
 * throwing, and close shuts the connections it handed out.
 */
package com.ixnevel.trampoline.datasources;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixnevel.trampoline.TestDb;
import com.ixnevel.trampoline.component.CompProperties;

public class DbResourcesTest {

	@BeforeClass
	public static void pool() throws Exception {
		TestDb.bindPool();
	}

	@Test
	public void directConnectionIsCachedUntilClosed() throws Exception {
		DbResources res = new DbResources();
		Connection con = res.getConnection("com.mysql.cj.jdbc.Driver", TestDb.URL, TestDb.USER, TestDb.PASSWORD);
		assertNotNull(con);
		assertSame(con, res.getConnection("com.mysql.cj.jdbc.Driver", TestDb.URL, TestDb.USER, TestDb.PASSWORD));
		// A wrong password gives null instead of an exception.
		assertNull(res.getConnection("com.mysql.cj.jdbc.Driver", TestDb.URL, TestDb.USER, "wrong"));
		con.close();
		// Once the cached connection is closed, a new one is opened in its place.
		Connection again = res.getConnection("com.mysql.cj.jdbc.Driver", TestDb.URL, TestDb.USER, TestDb.PASSWORD);
		assertNotSame(con, again);
		assertFalse(again.isClosed());
		res.close();
		assertTrue(again.isClosed());
	}

	@Test
	public void pooledConnectionComesFromTheJndiNameInTheSettings() throws Exception {
		DbResources res = new DbResources();
		Connection con = res.getConnection(new CompProperties().getDatabase(null));
		assertNotNull(con);
		assertEquals("MySQL", con.getMetaData().getDatabaseProductName());
		// The database name from the default settings names the same pool, so the same connection
		// object is returned.
		assertSame(con, res.getConnection(TestDb.POOL));
		res.close();
		assertTrue(con.isClosed());
		// An unknown pool name yields null.
		assertNull(res.getConnection("jdbc/nosuchpool"));
	}
}
