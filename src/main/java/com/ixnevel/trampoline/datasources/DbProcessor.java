package com.ixnevel.trampoline.datasources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class provides functions for getting data out of and manipulating the
 * data in the database. This class does not understand particular table
 * structures or any particulars of the database structure itself, and does not
 * have shortcuts for getting the data back as meaningful Java objects.
 * 
 * <p>
 * This class is initialized with an open database connection upon
 * instantiation. It remains active until it is closed.
 * 
 * <br>
 */
public class DbProcessor {
	private Connection con = null;
	private Statement stmt = null;
	private boolean isMySQL = false, isOracle = false, isSQLServer = false;

	private StringBuffer sql = null;

	/**
	 * constructor
	 */
	public DbProcessor(Connection con) {
		open(con);
	}

	/**
	 * Stores a connection for later use
	 * 
	 * @param con
	 */
	public void open(Connection con) {
		if (con == null) {
			throw new IllegalArgumentException(
					"The Connection was null. Ugh!");
		}

		try {
			String dbname = con.getMetaData().getDatabaseProductName();
			isMySQL = isOracle = isSQLServer = false;
			if( dbname.toLowerCase().indexOf("mysql") != -1 ) {
				isMySQL = true;
			} else if( dbname.toLowerCase().indexOf("oracle") != -1 ) {
				isOracle = true;
			} else if( dbname.toLowerCase().indexOf("microsoft") != -1 ) {
				isSQLServer = true;
			}
			
		} catch (SQLException sqle) {
			throw new IllegalArgumentException(
					"The Connection is not live. Is it closed?\n"
							+ sqle.toString());
		}
		this.con = con;
	}

	public Connection getConnection() {
		return this.con;
	}

	/**
	 * close and release all allocated resources
	 */
	public void close() {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception _e) {
			}
			stmt = null;
		}
		con = null;
	}

	public boolean isOracle() {
		return isOracle;
	}

	public boolean isMySQL() {
		return isMySQL;
	}

	public boolean isSQLServer() {
		return isSQLServer;
	}

	/*****************************************************************************
	 * CLASS: Database Commands
	 * ***************************************************************************
	 */

	/**
	 * toggle autocommit
	 * 
	 * @param autocommit
	 * @throws SQLException
	 */
	public void setAutoCommit(boolean autocommit) throws SQLException {
		con.setAutoCommit(autocommit);
	}

	/**
	 * commit any unsaved transactions to the database
	 * 
	 * @throws SQLException
	 */
	public void commit() throws SQLException {
		con.commit();
	}

	/**
	 * rollback database transactions
	 * 
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		con.rollback();
	}

	/**
	 * Runs a query on a fresh statement, closing the previous one.
	 * 
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public ResultSet runQuery(String sql) throws SQLException {
		
		// Logging of executed SQL Statements
		try {
			SqlLog sqlLog = new SqlLog();
			sqlLog.log( sql );
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if (stmt != null) {
			stmt.close();
			stmt = null;
		}

		stmt = con.createStatement();
		return (stmt.executeQuery(sql));
	}

	/**
	 * runUpdate
	 * <p>
	 * 
	 * @param sql
	 *            <br>
	 * @exception SQLException
	 */
	public void runUpdate(String sql) throws SQLException {
		
		// Logging of executed SQL Statements
		try {
			SqlLog sqlLog = new SqlLog();
			sqlLog.log( sql );
		}catch (Exception e) {
			e.printStackTrace();
		}
		Statement st = con.createStatement();
		try {
			st.executeUpdate(sql);
		} finally {
			st.close();
		}
	}

	/*****************************************************************************
	 * CLASS: SELECT Commands
	 * ***************************************************************************
	 */

	/**
	 * getRS (ResultSet)
	 * <p>
	 * Using the same statement, query the resulting statement
	 * 
	 * @param sql
	 * @return <br>
	 * @exception SQLException
	 */
	public ResultSet getRS(String sql) throws SQLException {
		return runQuery(sql);
	}

	/**
	 * createSelectString
	 * <p>
	 * Create a sql string based on a DbQuery object.
	 * 
	 * @param query
	 * @return <br>
	 * @exception SQLException
	 */
	public String createSelectString(DbQuery query) throws SQLException {
		sql = new StringBuffer();
		LinkedList table = query.getTable();

		// Build Select Statement for ORACLE vs. other databases. For Oracle
		// applications in which the limit var is set, enclose the select to
		// limit the number of rows returned.
		if (query.getLimit() != 0 && isOracle()) {
			sql.append("select * from (");
		}

		sql.append("select ");

		// Top clause for select statement
		if (query.getLimit() != 0 && isSQLServer()) {
			sql.append("top " + query.getLimit() + " ");
		}

		if (query.getSelect() != null) {
			sql.append(query.getSelect());
		} else {
			sql.append("*");
		}

		sql.append(" from ");

		if (table.size() > 0) {
			sql.append((String) table.get(0));
		}
		for (int i = 1; i < table.size(); i++) {
			sql.append("," + ((String) table.get(i)));
		}

		if (query.getConditions() != null) {
			sql.append(" where ");
			sql.append(query.getConditions());
		}

		if (query.getGroup() != null) {
			sql.append(" group by ");
			sql.append(query.getGroup());
		}

		if (query.getOrder() != null) {
			sql.append(" order by ");
			sql.append(query.getOrder());
		}
		// Build Limit Clause for ORACLE vs. other database
		if (query.getLimit() != 0 && isOracle()) {
			sql.append(") where ");
			sql.append("rownum<=" + query.getLimit());
		}
		// MySQL limit clause, with or without a skip offset
		else if (query.getLimit() != 0 && isMySQL() ) {
			int limit = query.getLimit();
			int skip = query.getSkip();
			if( limit != 0 && skip == 0) {
				sql.append( " limit " + limit );
			} else if( limit != 0 && skip != 0) {
				sql.append( " limit " + skip + "," + limit );
			}
	    }
 
		
		return sql.toString();
	}

	/**
	 * getRS (DbQuery query)
	 * <p>
	 * 
	 * @param query
	 * @return <br>
	 * @exception SQLException
	 */
	public ResultSet getRS(DbQuery query) throws SQLException {
		return runQuery(createSelectString(query));
	}

	/**
	 * getRow (sql String)
	 * <p>
	 * select the first row returned by a sql query and return it as an Entity
	 * object
	 * 
	 * @param sql
	 * @return <br>
	 * @exception SQLException
	 */
	public Entity getRow(String sql) throws SQLException {
		ResultSet ds = runQuery(sql.toString());
		Entity row = null;
		if (ds.next()) {
			row = new Entity();
			row.fill(ds);
		}
		return row;
	}

	/**
	 * getRow (DbQuery)
	 * <p>
	 * return the first row as an Entity object based on the specifications in
	 * query. This function only returns the first row
	 * 
	 * @param query
	 * @return <br>
	 * @exception SQLException
	 */
	public Entity getRow(DbQuery query) throws SQLException {
		ResultSet rs = getRS(query);
		Entity row = null;
		if (rs.next()) {
			row = new Entity();
			row.fill(rs);
		}
		return row;
	}

	/**
	 * getRows (String sql)
	 * <p>
	 * Return many rows from the database contained in a single EntityList object
	 * 
	 * @param sql
	 * @return <br>
	 * @exception SQLException
	 */
	public EntityList getRows(String sql) throws SQLException {
		EntityList rows = new EntityList();
		rows.fill(runQuery(sql.toString()));
		return rows;
	}

	/**
	 * getRows (DbQuery query)
	 * <p>
	 * Return many rows from the database contained in a single EntityList object
	 * 
	 * @param query
	 * @return <br>
	 * @exception SQLException
	 */
	public EntityList getRows(DbQuery query) throws SQLException {
		EntityList rows = new EntityList();
		rows.fill(getRS(query));
		return rows;
	}

	/*****************************************************************************
	 * CLASS: DELETE/UPDATE/INSERT Commands
	 * ***************************************************************************
	 */

	/**
	 * runDelete
	 * <p>
	 * execute a sql delete string
	 * 
	 * @param sql
	 *            <br>
	 * @exception SQLException
	 */
	public void runDelete(String sql) throws SQLException {
		runUpdate(sql.toString());
	}

	/**
	 * createDeleteString
	 * <p>
	 * create a delete sql string
	 * 
	 * @param query
	 * @return <br>
	 * @exception SQLException
	 */
	public String createDeleteString(DbQuery query) throws SQLException {
		sql = new StringBuffer();
		if (query.getConditions() != null) {
			sql.append("delete from ");
			ListIterator table = query.getTable().listIterator();
			if (table.hasNext()) {
				sql.append(table.next());
			}
			sql.append(" where ");
			sql.append(query.getConditions());
		}

		return sql.toString();
	}

	/**
	 * delete
	 * <p>
	 * 
	 * @param query
	 *            <br>
	 * @exception SQLException
	 */
	public void delete(DbQuery query) throws SQLException {
		runDelete(createDeleteString(query));
	}

	/**
	 * deleteAll
	 * <p>
	 * Delete all of the rows from a table
	 * 
	 * @param tableName
	 *            <br>
	 * @exception SQLException
	 */
	public void deleteAll(String tableName) throws SQLException {
		sql = new StringBuffer();
		sql.append("delete from ");
		sql.append(tableName);
		runUpdate(sql.toString());
		sql = null;
	}

	/**
	 * update
	 * <p>
	 * 
	 * @param sql
	 *            <br>
	 * @exception SQLException
	 */
	public void update(String sql) throws SQLException {
		runUpdate(sql.toString());
	}

	/**
	 * createUpdateString
	 * <p>
	 * 
	 * @param query
	 * @return <br>
	 */
	public String createUpdateString(DbQuery query) {

		sql = new StringBuffer();

		sql.append("update ");
		ListIterator table = query.getTable().listIterator();
		if (table.hasNext()) {
			sql.append(table.next());
		}

		sql.append(" set ");

		EntityValue dbval;
		String curcolumn = "";
		boolean BNeedComma = false;
		LinkedList update_values = query.getUpdate();

		// Set every column except the id
		if (update_values != null) {
			for (int i = 0; i < update_values.size(); i++) {
				dbval = (EntityValue) update_values.get(i);
				curcolumn = dbval.getColumnName();
				if (!curcolumn.equalsIgnoreCase("id")) {
					String curval = valueToSqlString(dbval.getColumnValue(null), dbval.getSqlType());
					if (BNeedComma) {
						sql.append(",");
					}
					sql.append(curcolumn + "=" + curval);
					BNeedComma = true;
				}
			}
		}

		// now tack on where clause
		if (query.getConditions() != null) {
			sql.append(" where ");
			sql.append(query.getConditions());
		}

		return sql.toString();
	}

	/**
	 * update
	 * <p>
	 * 
	 * @param query
	 *            <br>
	 * @exception SQLException
	 */
	public void update(DbQuery query) throws SQLException {
		runUpdate(createUpdateString(query));
	}

	/**
	 * insert
	 * <p>
	 * 
	 * @param query
	 *            <br>
	 * @exception SQLException
	 */
	public void insert(String query) throws SQLException {
		runUpdate(query.toString());
	}

	/**
	 * createInsertString
	 * <p>
	 * 
	 * @param query
	 * @return <br>
	 */
	public String createInsertString(DbQuery query) {

		sql = new StringBuffer();

		sql.append("insert into ");
		ListIterator table = query.getTable().listIterator();
		if (table.hasNext()) {
			sql.append(table.next());
		}

		EntityValue dbval;
		StringBuffer sql_columns = new StringBuffer();
		StringBuffer sql_values = new StringBuffer();
		String curvalue, curcolumn;
		boolean BNeedComma = false;
		LinkedList insert_values = query.getInsert();

		// Collect the column names and values
		if (insert_values != null) {
			for (int i = 0; i < insert_values.size(); i++) {
				dbval = (EntityValue) insert_values.get(i);
				curcolumn = dbval.getColumnName();
				curvalue = valueToSqlString(dbval.getColumnValue(null), dbval.getSqlType());
				if (BNeedComma == true) {
					sql_columns.append(",");
				}
				sql_columns.append(curcolumn);

				// Now Values
				if (BNeedComma == true) {
					sql_values.append(",");
				}
				sql_values.append(curvalue);
				// set for next iteration
				BNeedComma = true;
			}
		}

		sql.append("(");
		sql.append(sql_columns);
		sql.append(")");

		sql.append(" values(");
		sql.append(sql_values);
		sql.append(")");

		return sql.toString();
	}

	/**
	 * 
	 * @param query
	 * @throws SQLException
	 */
	public void insert(DbQuery query) throws SQLException {
		runUpdate(createInsertString(query));
	}

	/**
	 * CLASS: doubleSingleQuotes
	 * <P>
	 * renamed function - same as escapeQuotes(Object str)
	 * 
	 * @param str
	 * @return
	 */
	public String doubleSingleQuotes(String str) {
		return escapeQuotes(str);
	}

	/**
	 * Doubles every single quote in the string form of the given object and,
	 * for MySQL, every backslash as well.
	 * 
	 * @param o
	 * @return
	 */
	private String escapeQuotes(Object o) {
		if (o != null) {
			String r = o.toString();
			if (isMySQL() && r.indexOf('\\') != -1) {
				r = r.replace("\\", "\\\\");
			}
			if (r.indexOf("'") != -1) {
				return r.replace("'", "''");
			} else {
				return r;
			}
		}
		return (String) o;
	}

	/**
	 * Converts a value to its SQL literal form for the given JDBC type.
	 * 
	 * @param o
	 * @param jdbc_type
	 * @return
	 */
	public String valueToSqlString(Object o, int jdbc_type) {

		if (o == null) {
			return "NULL";
		} else {
			StringBuffer ret = new StringBuffer();
			switch (jdbc_type) {
			case Types.BIGINT:
			case Types.BIT:
			case Types.BOOLEAN:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
			default:
				ret.append(o.toString());
				break;

			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
			    ret.append("'").append(escapeQuotes(o)).append("'");
			    break;
							
			case Types.DATE:
				try {
					ret.append("'");
					if (isOracle()) {
						ret.append(new SimpleDateFormat("dd-MMM-yyyy").format ((java.util.Date) o));
					} else if( isMySQL()) {
						ret.append(new SimpleDateFormat("yyyy-MM-dd").format ((java.util.Date) o));
					} else if( isSQLServer()) {
						ret.append(new SimpleDateFormat("yyyyMMdd").format ((java.util.Date) o));
				    }
					ret.append("'");
				} catch (Exception e) {
				}
				break;
			case Types.TIME:
				try {
				    if (isOracle()) {
					    SimpleDateFormat d = new SimpleDateFormat("H-mm-ss");
					    String s = d.format((java.util.Date) o);
					    ret.append("to_date('" + s + "','hh24-mi-ss')");
				    } else if( isMySQL() || isSQLServer() ) {
					    ret.append("'");
					    ret.append(new SimpleDateFormat("HH:mm:ss").format ((java.util.Date) o));
					    ret.append("'");
				    }
				} catch (Exception e) {
				}
				break;

			case Types.TIMESTAMP:
				try {
				    if( isOracle() ) {
						SimpleDateFormat t = new SimpleDateFormat("dd-MM-yyyy H-mm-ss");
						String s = t.format((java.util.Date) o);
						ret.append("to_date('" + s + "','dd-MM-YYYY hh24-mi-ss')");
					} else if (isMySQL() ) {
						ret.append("'");
						ret.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format ((java.util.Date) o));
						ret.append("'");
				    } else if (isSQLServer() ) {
					    ret.append("'");
					    ret.append(new SimpleDateFormat("yyyyMMdd HH:mm:ss").format ((java.util.Date) o));
					    ret.append("'");
				    }
				} catch (Exception e) {
				}
				break;

			}// end for all types

			return ret.toString();

		}
	}

	/*****************************************************************************
	 * CLASS: Death and Dismemberment
	 * ***************************************************************************
	 */

	protected void finalize() {
		close();
	}

}
