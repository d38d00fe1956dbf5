/*
 * Represents one permission row tied to a component type, with five yes/no flags: add, edit,
 * delete, activate and admin. Each flag is stored as the string Y or N in its own column and
 * turned back into a boolean on read. Group matches permissions to entities by comparing this
 * component type with the entity's type.
 */
package com.ixnevel.trampoline.security;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.Numberable;

public class Permission extends CompEntity implements Numberable {
	public static final String PARAM = "permission";
	public static final String COMPONENT_TYPE_COLUMN = "component_type";
	public static final String ADD_COLUMN = "can_add";
	public static final String EDIT_COLUMN = "can_edit";
	public static final String DELETE_COLUMN = "can_delete";
	public static final String ACTIVATE_COLUMN = "can_activate";
	public static final String ADMIN_COLUMN = "admin";
	
	public String getTableName() {
		return "permissions";
	}
	public String getTypeName() {
		return "permissions";
	}
	public String getSeqTableName() {
		return "permissions_seq";
	}
	public int getId() {
		return ((Integer) getData().getValue("id", new Integer(0))).intValue();
	}
	public void setId(int value) {
		getData().setInteger("id", new Integer(value));
	}
	/**
	 * Group.getPermission compares this by exact string equality against an entity's getType(), so
	 * it must match that type name character for character.
	 */
	public String getComponentType() {
		return (String) getData().getValue(COMPONENT_TYPE_COLUMN, "");
	}
	public void setComponentType(String value) {
		getData().setString(COMPONENT_TYPE_COLUMN, value);
	}
	/**
	 * Every flag setter writes Y for true and N for false.
	 */
	public void setAdd(boolean value) {
		if (value) {
			getData().setString(ADD_COLUMN, "Y");
		}
		else {
			getData().setString(ADD_COLUMN, "N");
		}
	}
	/**
	 * Every flag getter returns true only for an exact Y. A missing column defaults to N, and any
	 * other stored value, such as a lowercase y, reads as false.
	 */
	public boolean getAdd() {
		if (((String) getData().getValue(ADD_COLUMN, "N")).equals("Y")) {
			return true;
		}
		else {
			return false;
		}
	}
	public void setEdit(boolean value) {
		if (value) {
			getData().setString(EDIT_COLUMN, "Y");
		}
		else {
			getData().setString(EDIT_COLUMN, "N");
		}
	}
	public boolean getEdit() {
		if (((String) getData().getValue(EDIT_COLUMN, "N")).equals("Y")) {
			return true;
		}
		else {
			return false;
		}
	}
	public void setDelete(boolean value) {
		if (value) {
			getData().setString(DELETE_COLUMN, "Y");
		}
		else {
			getData().setString(DELETE_COLUMN, "N");
		}
	}
	public boolean getDelete() {
		if (((String) getData().getValue(DELETE_COLUMN, "N")).equals("Y")) {
			return true;
		}
		else {
			return false;
		}
	}
	public void setActivate(boolean value) {
		if (value) {
			getData().setString(ACTIVATE_COLUMN, "Y");
		}
		else {
			getData().setString(ACTIVATE_COLUMN, "N");
		}
	}
	public boolean getActivate() {
		if (((String) getData().getValue(ACTIVATE_COLUMN, "N")).equals("Y")) {
			return true;
		}
		else {
			return false;
		}
	}
	public void setAdmin(boolean value) {
		if (value) {
			getData().setString(ADMIN_COLUMN, "Y");
		}
		else {
			getData().setString(ADMIN_COLUMN, "N");
		}
	}
	public boolean getAdmin() {
		if (((String) getData().getValue(ADMIN_COLUMN, "N")).equals("Y")) {
			return true;
		}
		else {
			return false;
		}
	}
}
