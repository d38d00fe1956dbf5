package com.ixnevel.trampoline.datasources;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Provides support for getting and managing a database connection from a DataSource. 
 * 
 */
public class DbResources {
	
	/**
	 * a HashMap that will maintain all of the data connections we have referenced
	 */
	private HashMap pooled_cons = new HashMap();
	
	
	/**
	 * getConnection
	 * @return a direct connection to the database based on the parameters
	 */
	public Connection getConnection(String dbdriverfullname, String url, String username, String password) {


		// Cached per url, user name and password, so another login never gets this one's connection.
		String key = url + ";" + username + ";" + password;
		Connection ret = (Connection) pooled_cons.get(key);

		if ( ret == null || !testConnection(ret, key) ) {
			try {

				Class.forName(dbdriverfullname).newInstance();
				ret = DriverManager.getConnection(url, username, password);

				if (ret != null) {
					addConnection(key, ret);
				}
			} catch (Exception e) {
				System.out.println("Error opening direct database connection:" + e);
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	
	public Connection getConnection(String poolname) {

		// Get a connection from a connection pool.
		Connection con = (Connection) pooled_cons.get(poolname);

		if ( con == null || !testConnection(con, poolname) ) {

			try {
				Context env = (Context)(new InitialContext().lookup("java:comp/env"));
				DataSource ds = (DataSource) env.lookup(poolname);
				con = ds.getConnection();

				if (con != null) {
					addConnection(poolname, con);
				}
			} catch (Exception e) {
				System.out.println("Error getting database connection from container"+ e);
				e.printStackTrace();
			}
		}

		return con;
	}
	
	/**
	 * testConnection
	 * 
	 * checks whether the connection is still open and drops it from the pool if it is closed
	 * 
	 * @param con
	 * @param key
	 * @return
	 */
	private boolean testConnection(Connection con, String key) {
		try {
			if (!con.isClosed()) {
				return true;
			} else {
				pooled_cons.remove(key);
				return false;
			}
		} catch (Exception e) {
			System.out.println("Error checking to see if the connection had been closed:"+e);
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * addConnection
	 * @param key
	 * @param con
	 */
	private void addConnection( String key, Connection con) {
		pooled_cons.put(key, con);
	}
	
	
	/**
	 * closeConnections
	 */
	private void closeConnections() {
		if (pooled_cons.size() > 0) {
			Iterator keys = pooled_cons.keySet().iterator();
			String key;
			while (keys.hasNext()) {
				key = (String) keys.next();
				try {
					((Connection) pooled_cons.get(key)).close();
				} catch (Exception e) {
					System.out.println("error closing database connections:"	+ e);
					e.printStackTrace();
				}
			}
			pooled_cons.clear();
		}
	}


	/*****************************************************************************
	 * CLASS: Death and Dismemberment
	 * ***************************************************************************
	 */
	/**
	 * close
	 * Close all connections held by this object.
	 */
	public void close() {
		closeConnections();
	}

	/**
	 * finalize
	 */
	protected void finalize() {
		close();
	}
}
