/*
 * Connects tests to the database in two ways: bindPool publishes a DataSource under JNDI for code
 * that looks the pool up by name, while connect, execute and truncate open a direct DriverManager
 * connection for setup.
 */
package com.ixnevel.trampoline;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * Test helper: binds a MariaDB DataSource under java:comp/env with Tomcat's naming classes, as a
 * servlet container serves the pool named in trampoline.props.
 */
public class TestDb {

	/**
	 * Each setting can be overridden with a system property of the same key.
	 */
	public static final String URL = System.getProperty("trampoline.test.url",
			"jdbc:mysql://localhost:3306/trampoline");
	public static final String USER = System.getProperty("trampoline.test.user", "trampoline");
	public static final String PASSWORD = System.getProperty("trampoline.test.password", "trampoline");
	public static final String POOL = "jdbc/trampoline";

	/**
	 * Guards against binding twice, since creating the same subcontexts again would fail.
	 */
	private static boolean bound = false;

	public static synchronized void bindPool() throws Exception {
		if (bound) {
			return;
		}
		// Points new InitialContexts at Tomcat's in-memory java: namespace.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
		MysqlDataSource ds = new MysqlDataSource();
		ds.setURL(URL);
		ds.setUser(USER);
		ds.setPassword(PASSWORD);
		InitialContext ic = new InitialContext();
		// Each parent context is created before its child, and then the source is bound at the
		// leaf.
		ic.createSubcontext("java:");
		ic.createSubcontext("java:comp");
		ic.createSubcontext("java:comp/env");
		ic.createSubcontext("java:comp/env/jdbc");
		ic.bind("java:comp/env/" + POOL, ds);
		bound = true;
	}

	public static Connection connect() throws Exception {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	/** Runs DDL or other statements that take no values. */
	public static void execute(String... sql) throws Exception {
		Connection con = connect();
		// The connection closes even if a statement fails, but statements after the failing one do
		// not run.
		try {
			Statement st = con.createStatement();
			for (int i = 0; i < sql.length; i++) {
				st.execute(sql[i]);
			}
			st.close();
		} finally {
			con.close();
		}
	}

	/** Empties the given tables. */
	public static void truncate(String... tables) throws Exception {
		String[] sql = new String[tables.length];
		for (int i = 0; i < tables.length; i++) {
			sql[i] = "TRUNCATE TABLE " + tables[i];
		}
		execute(sql);
	}
}
