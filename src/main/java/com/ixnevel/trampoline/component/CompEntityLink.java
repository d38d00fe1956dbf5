package com.ixnevel.trampoline.component;

/**
 * Link row joining two entities through the compentity_id and ref_compentity_id columns.
 * CompEntities.makeLinks() fills one of them.
 */
public abstract class CompEntityLink extends CompEntity implements Positionable {

  public static String PARAM = "compentitylink";

  public static final String COMPENTITY_ID_COLUMN = "compentity_id";
  public static final String REF_COMPENTITY_ID_COLUMN = "ref_compentity_id";

  /**
    * Returns a new entity of the specified type.
    * @return a new entity of the specified type.
    */
  public abstract CompEntity newCompEntity();

  /**
    * Returns a new entity of the specified type.
    * @return a new entity of the specified type.
    */
  public abstract CompEntity newRefCompEntity();

  public int getId() {
    // A missing column reads as 0. A stored value that is not an Integer throws
    // ClassCastException.
    return ((Integer)getData().getValue(
      Numberable.ID_COLUMN, new Integer(0))).intValue();
  }

  public void setId(int id) {
    getData().setInteger(Numberable.ID_COLUMN, new Integer(id));
  }

  public int getPosition() {
    return ((Integer)getData().getValue(
      Positionable.POSITION_COLUMN, new Integer(0))).intValue();
  }

  public void setPosition(int position) {
    getData().setInteger(Positionable.POSITION_COLUMN,
                         new Integer(position));
  }

  public int getCompEntityId() {
    return ((Integer)getData().getValue(
      COMPENTITY_ID_COLUMN, new Integer(0))).intValue();
  }

  public void setCompEntityId(int compentity_id) {
    getData().setInteger(
      COMPENTITY_ID_COLUMN, new Integer(compentity_id));
  }

  public int getRefCompEntityId() {
    return ((Integer)getData().getValue(
      REF_COMPENTITY_ID_COLUMN, new Integer(0))).intValue();
  }

  public void setRefCompEntityId(int ref_compentity_id) {
    getData().setInteger(REF_COMPENTITY_ID_COLUMN,
                         new Integer(ref_compentity_id));
  }

}
