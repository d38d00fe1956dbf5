/*
 * Maps one record of the templates table onto typed accessors. Getters read a column from the
 * entity's data holder with a default: 0 for id, and an empty string for name and url. Setters
 * write the column back. The table, sequence-table and type names tell the component layer where
 * these records live.
 */
package com.ixnevel.trampoline.navigation;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.Numberable;

public class Template extends CompEntity implements Numberable {
	public static final String PARAM = "template";
	public static final String NAME_COLUMN = "name";
	public static final String URL_COLUMN = "url";
	
	public String getTableName() {
		return "templates";
	}
	public String getSeqTableName() {
		return "templates_seq";
	}
	public String getTypeName() {
		return PARAM;
	}
	public int getId() {
		return ((Integer) getData().getValue("id", new Integer(0))).intValue();
	}
	public void setId(int value) {
		getData().setInteger("id", new Integer(value));
	}
	public String getName() {
		return (String) getData().getValue(NAME_COLUMN, "");
	}
	public void setName(String value) {
		getData().setString(NAME_COLUMN, value);
	}
	public String getURL() {
		return (String) getData().getValue(URL_COLUMN, "");
	}
	public void setURL(String value) {
		getData().setString(URL_COLUMN, value);
	}
}
