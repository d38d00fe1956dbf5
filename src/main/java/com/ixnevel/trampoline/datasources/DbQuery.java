package com.ixnevel.trampoline.datasources;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Encapsulates all the information neccessary for a single SQL query. Since there is potentially
 * so much info that goes into a query, we encapsulate all of the elements such as selects, 
 * conditions, orderings, insertions, table names, etc. and define convenient methods for 
 * adding and changing them. An example of using this class to do an update is as 
 * follows:
 * 
 * <pre>
 * DbQuery query = new DbQuery();
 * query.setTable("tableName");
 * query.addCondition( "idColumn=" + idValue, false );
 * query.addUpdate( "columnName1", columnValue );
 * query.addUpdate( "columnName2", columnValue );
 * processor.update(query);
 * </pre>
*/
public class DbQuery {

	private LinkedList table=null;
	private StringBuffer order=null;
	private StringBuffer group=null;
	private int limit=0;
	private int skip=0;
	private LinkedList insert=null;
	private LinkedList update=null;
	private StringBuffer select=null;
	private StringBuffer conditions=null;


	/**
	 * addSelect
	 * adds a column to the select clause of the sql query
	 *  
	 * @param column
	 */
	public void addSelect( String column ) {

		if (select == null) {
			select = new StringBuffer();
			select.append(column);
		} else {
			select.append(",").append(column);
		}
	}

	/**
	 * adds a constant column "selected_from_table" holding the given table name
	 * to the select clause
	 * 
	 * @param table
	 */
	public void addSelectedFromTable( String table ) {

		if (select == null) {
			select = new StringBuffer();
			select.append("\'" + table + "\' as selected_from_table");
		} else {
			select.append(",").append("\'" + table + "\' as selected_from_table");
		}
	}

	
	/**
	 * getSelect
	 * <p>
	 * gets all columns that will be in the select clause of the sql query
	 * @return
	 */
	public String getSelect() {
		if (select != null) {
			return select.toString();
		}
		else 
		    return null;
	}

	/**
	 * clearSelect
	 * <p>
	 * resets the select clause 
	 */
	public void clearSelect() {
		select = null;
	}

	/**
	 * insert
	 * @param entity
	 * 
	 */
	public void insert(Entity entity) {
		if (insert == null) {
			insert = new LinkedList();
		}
		Iterator it = entity.getEntityValues();
		while (it.hasNext()) {
			insert.add(it.next());
		}
	}

	/**
	 * addInsert
	 * @param key
	 * @param data
	 */
	public void addInsert(String key, Object data) {
		if (insert == null) {
			insert = new LinkedList();
		}
		EntityValue dbval = new EntityValue();
		dbval.setColumnName(key);
		dbval.setColumnValue(data);
		insert.add(dbval);
	}

	/**
	 * addInsert
	 * @param key
	 * @param data
	 * @param jdbc_type
	 */
	public void addInsert(String key, Object data, int jdbc_type) {
		if (insert == null) {
			insert = new LinkedList();
		}
		EntityValue dbval = new EntityValue();
		dbval.setColumnName(key);
		dbval.setColumnValue(data);
		dbval.setSqlType(jdbc_type);

		insert.add(dbval);
	}

	/**
	 * getInsert
	 * @return
	 */
	public LinkedList getInsert() {
		return insert;
	}

	/**
	 * clearInsert
	 */
	public void clearInsert() {
		insert = null;
	}


	/**
	 * update
	 * @param entity
	 */
	public void update(Entity entity) {

		if (update == null) {
			update = new LinkedList();
		}

		Iterator it = entity.getEntityValues();
		while (it.hasNext()) {
			update.add(it.next());
		}
	}

	/**
	 * addUpdate
	 * @param key
	 * @param data
	 */
	public void addUpdate(String key, Object data) {
		if (update == null) {
			update = new LinkedList();
		}
		EntityValue dbval = new EntityValue();
		dbval.setColumnName(key);
		dbval.setColumnValue(data);
		update.add(dbval);
	}

	/**
	 * addUpdate
	 * @param key
	 * @param data
	 * @param jdbc_type
	 */
	public void addUpdate(String key, Object data, int jdbc_type) {

		if (update == null) {
			update = new LinkedList();
		}
		EntityValue dbval = new EntityValue();
		dbval.setColumnName(key);
		dbval.setColumnValue(data);
		dbval.setSqlType(jdbc_type);

		update.add(dbval);
	}

	/**
	 * getUpdate
	 * @return
	 */
	public LinkedList getUpdate() {
		return update;
	}

	/**
	 * clearUpdate
	 */
	public void clearUpdate() {
		update=null;
	}

	/****************************************
	 * Begin Condition Building functions
	 * 
	 */
	/**
	 * startConditionGroup
	 * @param BUseAnd
	 */
	public void startConditionGroup (boolean BUseAnd) {
		addCondition( "(", BUseAnd );
	}
	
	/**
	 * endConditionGroup
	 */
	public void endConditionGroup () {
		addCondition( ")", false );
	}

	/**
	 * addCondition
	 * @param condition
	 * @param BUseAnd
	 */
	public void addCondition( String condition, boolean BUseAnd ) {

		if( conditions == null ) {
			conditions = new StringBuffer();
			conditions.append(condition);
		}
		else if((conditions.charAt(conditions.length() -1 )== '(') ||
				 (condition.equals(")"))) {
			conditions.append(condition);
		}
		else {
			if (BUseAnd) {
				conditions.append(" and ");
			}
			else {
				conditions.append(" or ");
			}
			conditions.append(condition);
		}

		return;
	}

	/**
	 * getConditions
	 * @return
	 */
	public String getConditions() {
		if (conditions != null) {
			return conditions.toString();
		}
		else 
		    return null;
	}

	/**
	 * clearConditions
	 */
	public void clearConditions(){
		conditions=null;
	}


	/**
	 * setTable
	 * replaces the tables of the from clause with the given one
	 * @param tablename
	 */
	public void setTable(String tablename) {
		table = null;
		addTable(tablename);
	}


	/**
	 * addTable
	 * addes a table to the from clause of the sql statement
	 * @param tablename String
	 */
	public void addTable(String tablename) {
		if (table == null) {
			table = new LinkedList();
		}
		table.add(tablename);
	}


	/**
	 * getTable
	 * <p>
	 * gets the table in the "from clause of the sql statement 
	 * @return
	 */
	public LinkedList getTable() {
		if (table == null) {
			return null;
		}
		else {
			return table;
		}
	}

	/**
	 * addOrder
	 * <p>
	 * add a column to the "order by" clause. The order clause is a string of column names separated by commas that
	 * specify the criteria by which the data will be order (example: name asc, title desc, date desc)
	 * @param column
	 * @param assc
	 */
	public void addOrder(String column, boolean assc) {
		if (order == null) {
			order = new StringBuffer();
			order.append(column);
			if( assc ) {
				order.append(" asc");
			} else {
				order.append(" desc");
			}
		} else {
			order.append(", ").append(column);
			if( assc ) {
				order.append(" asc");
			} else {
				order.append(" desc");
			}
		}
	}


	/**
	 * getOrder
	 * <p>
	 * get the order by clause of the sql query 
	 * @return: the sort criteria, if not set then it returns null
	 */
	public String getOrder() {
		if (order == null) {
			return null;
		} else {
			return order.toString();
		}
	}
	
	
	/**
	 * addGroup
	 * <p>
	 * add a column to the "group by" clause. The group clause is a string of column names separated by commas that
	 * specify the criteria by which the data will be groups. The group by criteria provides you with ability to
	 * filter out duplicates from the result set. If this is set, then if the result set contains multiple rows with 
	 * the same value for the column in this filter, the results will contain only one of these rows.
	 * 
	 * @param column
	 */
	public void addGroup(String column) {
		if (group == null) {
			group = new StringBuffer();
			group.append(column);
		}
		else {
			group.append(", ").append(column);
		}
	}


	/**
	 * getGroup
	 * @return
	 */
	public String getGroup() {
		if (group == null) {
			return null;
		}
		else {
			return group.toString();
		}
	}

	/**
	 * clearGroup
	 */
	public void clearGroup() {
		group=null;
	}

	/**
	 * clearOrder
	 */
	public void clearOrder(){
		order=null;
	}


	/**
	 * getLimit
	 * @return
	 */
	public int getLimit() {
		return limit;
	}

 
	/**
	 * setLimit
	 * @param limit
	 */
	public void setLimit(int limit) {
		this.limit=limit;
	}


	/**
	 * clearLimit
	 */
	public void clearLimit() {
		this.limit=0;
	}


	/**
	 * setSkip
	 * This field should correspond to the offset into the result set where we should start grabbing datda
	 * @param skip
	 */
	public void setSkip( int skip ) {
		this.skip = skip;
	}


	/**
	 * getSkip
	 * Gets the offset into the result data to start getting data
	 * @return skip the offset into the resultset to start our query
	 */
	public int getSkip() {
		return skip;
	}


	/**
	 * clearSkip
	 * sets the skip data to 0, which means that skip will not be used to specify the offset into the
	 * result set where we start gathering our data.
	 */
	public void clearSkip(){
		skip = 0;
	}


	/**
	 * clear
	 * <p>
	 * resets the select, order, group, conditions, update, insert, limit and skip data of the query
	 */
	public void clear(){
		clearSelect();
		clearOrder();
		clearGroup();
		clearConditions();
		clearUpdate();
		clearInsert();
		limit=0; // value 0 == no limit
		skip=0; // value 0 == no skip
	}
}
