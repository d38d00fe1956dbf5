/*
 * Positionable entity that also stores its parent's numeric id in parent_id.
 */
package com.ixnevel.trampoline.component;

public interface Parentable extends Positionable {

  public static String PARENT_ID_COLUMN = "parent_id";

  public int getParentId();

  public void setParentId(int id);
}
