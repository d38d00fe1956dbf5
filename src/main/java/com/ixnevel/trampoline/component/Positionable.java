/*
 * Numberable entity that also carries an integer position, stored in pos.
 */
package com.ixnevel.trampoline.component;

public interface Positionable extends Numberable {

  public static String POSITION_COLUMN = "pos";

  public int getPosition();

  public void setPosition(int value);
}
