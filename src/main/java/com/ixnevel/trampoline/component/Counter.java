package com.ixnevel.trampoline.component;

/**
 * Holds the count of a group-by pull. It has no table of its own: CompDbBridge selects no columns
 * for it, and CompDbController fills only the count.
 */
public class Counter extends CompEntity {

  public static String PARAM = "counter";

  private int count = 0;

  public String getTableName() {
    return null;
  }

  public String getTypeName() {
    return PARAM;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
