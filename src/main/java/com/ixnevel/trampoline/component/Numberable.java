package com.ixnevel.trampoline.component;

/**
  * Specifies behavior for entities identified by a numeric id.
  */
public interface Numberable {

  /**
   * Id column name, read by CompEntityLink and used by CompEntityPuller.addFKLink().
   */
  public static String ID_COLUMN = "id";

  /**
    * Returns the sequence table name associated with the object.
    * @return the table name associated with the object.
    */
  public String getSeqTableName();

  public int getId();

  public void setId(int value);

}
