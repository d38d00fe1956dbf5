/*
 * Holds the column values of one result set row as an ordered list of EntityValue objects, with
 * typed getters and setters that find a column by name, ignoring case. fill copies the current row
 * from a ResultSet and splits the columns into per-table groups at each selected_from_table
 * column. The lookups, the typed accessors and the per-table methods all go through the linear
 * name search in getEntityValue. Setters change an existing value in place or append a new one, so
 * the list keeps insertion order.
 */
package com.ixnevel.trampoline.datasources;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *      record is a database row record that contains the column values of one
 * result set row. The database table name of the record is kept in the
 * tableName variable.
 */
public class Entity {

    /**
     * Lookups return only the first value whose name matches ignoring case, so a second column
     * with the same label is reachable by position only.
     */
    private LinkedList values = new LinkedList();
    /**
     * Entity-level name set only through setTableName; fill leaves it untouched and records a
     * table name on each value instead.
     */
    private String tableName = null;
    private String typeName = null;

    /**
     * Creates a new instance of Entity - an empty entity
     */
    public Entity() {
    //empty entity
    }

    /**
     * The result set must already be positioned on a row; see fill.
     */
    public Entity(ResultSet rs) throws SQLException {
        this.fill(rs);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return this.typeName;
    }

    /**
     * Replaces all values with those of the row rs is on, reading columns left to right with
     * 1-based JDBC indexes. rs must already be on a row, for example after next() returned true,
     * or getRow() returns 0 and an IllegalArgumentException is thrown.
     */
    public void fill(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = null;
        int columns = 0;
        // Table name given to every column that appears before the first selected_from_table
        // column.
        String selectedFromTable = "unknown"; //default table name
        
        if (rs.getRow()==0){
            throw new IllegalArgumentException("The resultset is on row number 0");
        }
        
        //set a new linked list
        this.values = new LinkedList();
        
        rsmd = rs.getMetaData();
        columns = rsmd.getColumnCount();
         
        for (int i=0;i<columns;i++) {
            EntityValue currentValue = new EntityValue();
            
            currentValue.setColumnName(rsmd.getColumnLabel(i+1));
            
            // A selected_from_table column is a marker: its own value is not stored, and it
            // becomes the table name of every later column up to the next marker. Example: columns
            // id, selected_from_table='users', name give id the table "unknown" and name the table
            // "users".
            if (currentValue.getColumnName().equalsIgnoreCase("selected_from_table")) {
                //check for a new table name
                selectedFromTable = rs.getString(i+1);
            } else {
                //set the current table name
                currentValue.setTableName(selectedFromTable);
                
                currentValue.setSqlType(rsmd.getColumnType(i+1));
                currentValue.setSqlTypeName(rsmd.getColumnTypeName(i+1));
                currentValue.setSqlClassName(rsmd.getColumnClassName(i+1));
                
                //set the object
                switch (currentValue.getSqlType()) {
                    case Types.TIMESTAMP:
                        currentValue.setColumnValue(rs.getTimestamp(i+1));
                        break;
                    // DATE columns are also read through getTimestamp, so they are held as
                    // java.sql.Timestamp.
                    case Types.DATE:
                        currentValue.setColumnValue(rs.getTimestamp(i+1));
                        break;
                    // All four integer types are read with getInt and stored as Integer.
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.TINYINT:
                    case Types.BIGINT:
                        // SQL NULL stays null, so getValue returns the default.
                        currentValue.setColumnValue(rs.getObject(i+1) == null ? null : new Integer(rs.getInt(i+1)));
                        break;
                    // NUMERIC is stored as Double, and getValue turns it into an Integer only when
                    // an Integer default is passed. getDouble returns 0 for SQL NULL, so these
                    // columns hold 0.0 rather than null and never fall back to a default.
                    case Types.NUMERIC:
                        currentValue.setColumnValue(new Double(rs.getDouble(i+1)));
                        break;
                    case Types.FLOAT:
                    case Types.REAL:
                    case Types.DOUBLE:
                        currentValue.setColumnValue(new Double(rs.getDouble(i+1)));
                        break;
                    case Types.CHAR:
                    case Types.VARCHAR:
                    case java.sql.Types.LONGVARCHAR:
                    case Types.CLOB:
                        currentValue.setColumnValue(rs.getString(i+1));
                        break;
                    // Any other type keeps whatever object the driver returns from getObject,
                    // which is null for SQL NULL.
                    default:
                        currentValue.setColumnValue(rs.getObject(i+1));
                }
                
                // Only non-marker columns are added, so getColumnCount can be smaller than the
                // result set's column count.
                this.values.add(currentValue);
            }
        }
    }

    /**
     * Linear search ignoring case. It returns the first match, or null when no column has that
     * name, and the other methods treat that null as "column absent".
     */
    public EntityValue getEntityValue(String columnName) {
        EntityValue entityValue=null;
        EntityValue evCurrent = null;
        
        for(int i=0;i<this.values.size();i++) {
            evCurrent = (EntityValue)this.values.get(i);
            if (evCurrent.getColumnName().equalsIgnoreCase(columnName)) {
                entityValue = evCurrent;
                break;
            }
        }
        
        return entityValue;
    }
    
    /**
     * Position is the insertion index; an index outside 0 to getColumnCount()-1 throws
     * IndexOutOfBoundsException from LinkedList.
     */
    public EntityValue getEntityValue(int position) {
        return (EntityValue)this.values.get(position);
    }
    
    /**
     * A value with no column name is rejected; a name not yet present is appended to the end, and
     * the value of a name already present is replaced in its place.
     */
    public void setEntityValue(EntityValue newValue) {
        EntityValue currentValue = null;
        
        if (newValue.getColumnName()==null) {
            throw new IllegalArgumentException("The EntityValue must have a column name.");
        }
        
        currentValue = this.getEntityValue(newValue.getColumnName());
        
        if (currentValue==null) {
            this.values.add(newValue);
        } else {
            // The slot to replace is found with indexOf, which compares with equals; the new
            // object takes that slot, so the column keeps its position.
            this.values.set(this.values.indexOf(currentValue), newValue);
        }
    }

    /**
     * Walks the live list in column order; the EntityValue objects are the stored ones, so
     * changing them changes this entity.
     */
    public Iterator getEntityValues() {
        return this.values.iterator();
    }
    
    /**
     * Returns null both when the column is missing and when its stored value is null; the public
     * getters cannot tell these apart.
     */
    private Object getValue(String columnName) {
        Object result = null;
        EntityValue entityValue = this.getEntityValue(columnName);
        
        if (entityValue!=null) {
            result = entityValue.getColumnValue();
        }
        
        return result;
    }

    /**
     * Returns defaultValue whenever the stored value is null or the column is missing. A NUMERIC
     * value paired with a non-null Integer default is truncated to an Integer, so 3.9 gives 3 and
     * -3.9 gives -3; every other value is returned as stored.
     */
    public Object getValue(String columnName, Object defaultValue) {
        Object result = null;
        
        result = this.getValue(columnName);
        
        if (result!=null) {
            // getEntityValue cannot return null here, because a non-null result means the column
            // was found.
            if (this.getEntityValue(columnName).getSqlType()==Types.NUMERIC) {
                        
                if (defaultValue!=null&&defaultValue instanceof Integer) {
                    //return an integer value
                    double dblValue = ((Double)result).doubleValue();

                    result = new Integer((int)dblValue);
                }            
            }
        } else {
            result = defaultValue;
        }
        
        return result;
    } 
    
    /**
     * Appends a new value, or updates the existing one in place and overwrites its SQL type;
     * saveAsTab later checks that type to decide on quoting.
     */
    private void setValue(String columnName, Object value, int sqlType) {
        EntityValue ev = null;
        
        if (columnName==null) {
            throw new IllegalArgumentException("The column name cannot be null.");
        }
        
        ev = this.getEntityValue(columnName);
        
        if (ev==null) {
            ev = new EntityValue();
            ev.setColumnName(columnName);
            ev.setSqlType(sqlType);
            ev.setColumnValue(value);
            this.values.add(ev);
        } else {
            // Updating in place also changes any other Entity that shares this EntityValue, such
            // as one built by getSelectedFromTableEntity.
            ev.setColumnValue(value);
            ev.setSqlType(sqlType);
        }
    }
    
    /**
     * Tagged OTHER, so getValue never applies its NUMERIC conversion to it and saveAsTab never
     * quotes it.
     */
    public void setValue(String columnName, Object value) {
        setValue(columnName, value, java.sql.Types.OTHER);
    }
    
    /**
     * The stored object is cast directly, so a column that holds a non-String value makes this
     * throw ClassCastException.
     */
    public String getString(String columnName, String defaultValue) {
        return (String)this.getValue(columnName,defaultValue);
    }

    public void setString(String columnName, String value) {
        setValue(columnName, value, java.sql.Types.VARCHAR);
    }

    /**
     * Works for integer columns and, when the default is a non-null Integer, for NUMERIC columns
     * through the truncation in getValue; with a null default a NUMERIC column's Double fails the
     * cast.
     */
    public Integer getInteger(String columnName, Integer defaultValue) {
        return (Integer)this.getValue(columnName,defaultValue);
    }
    
    /**
     * Any Number is stored as it is and only tagged INTEGER, so a Double passed here still comes
     * back as a Double.
     */
    public void setNumber(String columnName, Number value) {
        setValue(columnName, value, java.sql.Types.INTEGER);
    }
    
    public void setInteger(String columnName, Integer value) {
        setValue(columnName, value, java.sql.Types.INTEGER);
    }
        
    public Double getDouble(String columnName, Double defaultValue) {
        return (Double)this.getValue(columnName,defaultValue);
    }

    public void setDouble(String columnName, Double value) {
        setValue(columnName, value, java.sql.Types.DOUBLE);
    }

    /**
     * The stored value is cast to Double before narrowing, so only values held as Double (FLOAT,
     * REAL, DOUBLE or NUMERIC columns, or setDouble) can be read here; for example 2.5 gives 2.5f.
     */
    public Float getFloat(String columnName, Float defaultValue) {
        Object result = null;
        double dblValue = 0;

        result = this.getValue(columnName);
        
        if (result!=null) {
            dblValue = ((Double)result).doubleValue();
            result = new Float((float)dblValue);
        } else {
            result = defaultValue;
        }
        
        return (Float)result;
    }
    
    public void setFloat(String columnName, Float value) {
        setValue(columnName, value, java.sql.Types.FLOAT);
    }

    /**
     * Date and timestamp columns filled from a result set hold java.sql.Timestamp, a subclass of
     * java.util.Date, so they pass this cast.
     */
    public java.util.Date getDate(String columnName, java.util.Date defaultValue) {
        Object result = null;
        
        result = this.getValue(columnName);
        
        if (result==null) {
            result = defaultValue;
        }
        
        return (java.util.Date)result;
    }

    
    /**
     *      Represents a SQL DATE value, which is a year, month and day value.
     * 
     * @param value the java.util date that all date related fields will be derived from.
     */    
    public void setDate(String columnName, java.util.Date value) {
        setValue(columnName, value, java.sql.Types.DATE);
    }

    public void setTime(String columnName, java.util.Date value) {
        setValue(columnName, value, java.sql.Types.TIME);
    }

    
    public void setTimestamp(String columnName, java.util.Date value){
        setValue(columnName, value, java.sql.Types.TIMESTAMP);
    }

    
    /**
     * Removes only the first column whose name matches, ignoring case; nothing happens when no
     * name matches.
     */
    public void removeValue(String columnName) {
        EntityValue evCurrent = null;
        
        for(int i=0;i<this.values.size();i++) {
            evCurrent = (EntityValue)this.values.get(i);
            if (evCurrent.getColumnName().equalsIgnoreCase(columnName)) {
                this.values.remove(i);
                break;
            }
        }
    }    
    
    /**
     * Drops every value but keeps the entity's table and type names.
     */
    public void clear() {
        this.values =  new LinkedList();
    }

    /**
     * Removes every value whose table name, as set by fill's marker columns, equals tableName
     * ignoring case.
     */
    public void clearSelectedFromTableValues(String tableName) {
        EntityValue evCurrent = null;
        
        for(int i=0;i<this.values.size();i++) {
            evCurrent = (EntityValue)this.values.get(i);
            if (evCurrent.getTableName().equalsIgnoreCase(tableName)) {
                this.values.remove(i);
                i--; //stay on the element that moved into this position
            }
        }
    }
    
    /**
     * Copies matching values by reference, so both entities share the same EntityValue objects and
     * a setValue on either one changes both. The new entity's own table name is left unset.
     */
    public Entity getSelectedFromTableEntity(String tableName) {
        Entity resultEntity = new Entity();
        EntityValue evCurrent = null;
        
        for(int i=0;i<this.values.size();i++) {
            evCurrent = (EntityValue)this.values.get(i);
            if (evCurrent.getTableName().equalsIgnoreCase(tableName)) {
                resultEntity.setEntityValue(evCurrent);
            }
        }
        
        return resultEntity;
    }
    
    /**
     * Counts stored values, which leaves out the marker columns.
     */
    public int getColumnCount(){
        return this.values.size();
    }
    
}
