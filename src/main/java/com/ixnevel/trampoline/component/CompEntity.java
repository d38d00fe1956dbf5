package com.ixnevel.trampoline.component;

import com.ixnevel.trampoline.datasources.Entity;

import java.util.HashMap;

/**
 * Base entity that wraps an Entity data row. It also holds named child entities and child
 * collections, search operators per method, and temporary values.
 */
public abstract class CompEntity implements Cloneable {

  private String configuration = null;
  private CompProperties props = null;
  private HashMap compEntities = new HashMap();
  private HashMap compEntity = new HashMap();
  private HashMap searchOps = new HashMap();
  private HashMap tempValues = new HashMap();
  protected Entity data;

  public static String PARAM = "compentity";

  //Used for searching/comparing
  public static final String LT = "<";
  public static final String LTEQ = "<=";
  public static final String EQ = "=";
  public static final String BLANK_OR_NULL_OK = "blankornull";
  public static final String NOT_NULL = "notnull";
  public static final String GT = ">";
  public static final String GTEQ = ">=";
  public static final String MONTH = "month";
  public static final String MONTHYEAR = "monthyear";
  public static final String DAYMONTHYEAR = "daymonthyear";
  public static final String YEAR = "year";
  public static final String EXACT = "exact";
  public static final String WHOLE = "whole";
  public static final String PARTIAL = "partial";
  public static final String TRUE_PARTIAL = "true_partial";
  public static final String NOT_EQUAL = "!=";

  /**
    * Returns the table name associated with the object.
    * @return the table name associated with the object.
    */
  public abstract String getTableName();

  /**
    * Returns the name of the object type.
    * @return the name of the object type.
    */
  public abstract String getTypeName();

  /**
   * Runs the overridable newCompProperties() and, through clearData(), the abstract getTableName()
   * and getTypeName() before subclass fields are initialised. Subclass implementations must not
   * rely on their own instance fields.
   */
  public CompEntity() {
    props = newCompProperties();
    clearData();
  }

  public CompProperties newCompProperties() {
    return new CompProperties();
  }

  public CompProperties getCompProperties() {
    return props;
  }

  /**
    * Returns the class name for this entity type.
    * @return the class name for this entity type.
    */
  public final String getType() {
    return this.getClass().getName();
  }

  /**
    * Set a tempoary value associated with the entity that is
    * not meant to be permanently part of the entity.
    */
  public void setTempValue(String name, Object value) {
    tempValues.put(name, value);
  }

  /**
    * Clear the tempoary values.
    */
  public void clearTempValues() {
    tempValues = new HashMap();
  }

  /**
    * Retrieve the tempoary value. Returns null if not found.
    * @return the value associated with the named temp object.
    */
  public Object getTempValue(String name) {
    return tempValues.get(name);
  }

  /**
    * Sets the search comparision operator.
    * @param methodName the method name associated with the search.
    * @param op the operator to use for comparision.
    */
  public void setSearchOp(String methodName, String op) {
    searchOps.put(methodName, op);
  }

  /**
    * Clears the comparison operator associated with
    * search functions.
    */
  public void clearSearchOps() {
    searchOps = new HashMap();
  }

  /**
    * Returns the comparison operator associated with
    * directed search methods.
    * @return the comparison operator associated with
    *         directed search methods.
    */
  public String getSearchOp(String methodName) {
    return (String)searchOps.get(methodName);
  }

  /**
    * Returns the lightweight data object.
    * @return the lightweight data object.
    */
  public final Entity getData() {
    return data;
  }

  /**
    * Set the data.
    * @param data the data.
    */
  public final void setData(Entity data) {
    // The table and type names are stamped onto every data row set here. null is accepted, and
    // hasData() then returns false.
    if (data != null) {
      data.setTableName(getTableName());
      data.setTypeName(getTypeName());
    }
    this.data = data;
  }


  public final void clearData() {
    setData(new Entity());
  }

  /**
    * Returns true if the object has data.
    * @return true if the object has data.
    */
  public final boolean hasData() {
    if (data == null || data.getColumnCount() == 0) {
      return false;
    }
    return true;
  }

  /**
    * Set the configuration to work with.
    * @param configuration the configuration to work with.
    */
  public final void setConfiguration(String configuration) {
    this.configuration = configuration;
  }

  /**
    * Returns the configuration property.
    * @return the configuration property.
    */
  public String getConfiguration() {
    return configuration;
  }

  /**
    * Set a component object.
    * @param value the component object to set.
    */
  public final void setCompEntity(CompEntity value) {
    // Keyed by fully qualified class name, so only one child per class is kept.
    // getCompEntity(CompEntity) uses its argument only to derive that key.
    setCompEntity(value.getType(), value);
  }

  /**
    * Set a component object.
    * @param method the method to associate the value with.
    * @param value the component object to set.
    */
  public final void setCompEntity(String method, CompEntity value) {
    compEntity.put(method, value);
  }

  /**
    * Returns the component object.
    * @param method the method name associated with the CompEntity.
    * @return the compEntity to return.
    */
  public final CompEntity getCompEntity(CompEntity method) {
    return getCompEntity(method.getType());
  }

  /**
    * Returns the component object.
    * @param method the method name associated with the CompEntity.
    * @return the compEntity to return.
    */
  public final CompEntity getCompEntity(String method) {
  Object value = compEntity.get(method);
    if (value != null) {
      return (CompEntity)value;
    }
    return null;
  }

  /**
    * Set a component object.
    * @param compEntityz the component object to set.
    */
  public final void setCompEntities(CompEntities compEntityz, CompEntity method) {
    setCompEntities(method.getType(), compEntityz);
  }

  /**
    * Set a component object.
    * @param method the method to associate the value with.
    * @param compEntityz the component object to set.
    */
  public final void setCompEntities(String method, CompEntities compEntityz) {
    compEntities.put(method, compEntityz);
  }

  /**
    * Returns the component object.
    * @param method the method name associated with the CompEntities.
    * @return the component object to return.
    */
  public final CompEntities getCompEntities(CompEntity method) {
    return getCompEntities(method.getType());
  }

  /**
    * Returns the component object.
    * @param method the method name associated with the CompEntities.
    * @return the component object to return.
    */
  public final CompEntities getCompEntities(String method) {
  Object value = compEntities.get(method);
    if (value != null) {
      return (CompEntities)value;
    }
    // A missing key yields a new, unstored empty collection. Adding to it has no effect unless it
    // is passed to setCompEntities().
    return new CompEntities();
  }

  public final void addCompEntity(CompEntity value) {
    addCompEntity(value.getType(), value);
  }

  public final void addCompEntity(String method, CompEntity value) {
    // Storing the collection back is what creates the entry on the first add.
    CompEntities currentCompEntities = getCompEntities(method);
    if (currentCompEntities == null) {
      currentCompEntities = new CompEntities();
    }
    currentCompEntities.add(value);
    setCompEntities(method, currentCompEntities);
  }

  /**
    * Returns the component directory for the entity.
    * @return the component directory for the entity.
    */
  public String getComponentDirectory() {
    // Configured componentDirectory plus "/" plus the class name. Example: "comp" and com.x.Foo
    // give "comp/com.x.Foo".
    StringBuffer sb = new StringBuffer();
    sb.append(props.getComponentDirectory(getConfiguration()));
    sb.append("/" + getType());
    return sb.toString();
  }

  /**
    * Returns the entity directory to access from the JSP pages.
    * @return the entity directory to access from the JSP pages.
    */
  public String getCompEntityDirectory() {
    return getComponentDirectory();
  }

  /**
    * Returns the component upload directory for the entity.
    * @return the component upload directory for the entity.
    */
  public String getComponentUploadDirectory() {
    StringBuffer sb = new StringBuffer();
    sb.append(props.getUploadDirectory(getConfiguration()));
    sb.append("/" + getType());
    return sb.toString();
  }
}
