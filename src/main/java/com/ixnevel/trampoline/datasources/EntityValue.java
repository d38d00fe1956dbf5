package com.ixnevel.trampoline.datasources;

/**
 * One column of a row: its name, value, table name and JDBC type. The JDBC type stays 0 until
 * set, so DbProcessor.valueToSqlString writes such a value with its plain toString.
 */
public class EntityValue {

    private String columnName = null;
    private Object columnValue = null;
    private String tableName = null;
    private int sqlType = 0;
    private String sqlTypeName = null;
    private String sqlClassName = null;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    /**
     * Returns the value, or defaultValue when the value is null.
     */
    public Object getColumnValue(Object defaultValue) {
        return (columnValue != null) ? columnValue : defaultValue;
    }

    public void setColumnValue(Object columnValue) {
        this.columnValue = columnValue;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public void setSqlTypeName(String sqlTypeName) {
        this.sqlTypeName = sqlTypeName;
    }

    public void setSqlClassName(String sqlClassName) {
        this.sqlClassName = sqlClassName;
    }
}
