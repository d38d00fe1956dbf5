/*
 * Represents a group record (id, position, parent id, name) that can also carry two attached
 * collections: its users under USERS_REF and its permissions under PERMISSIONS_REF, both loaded
 * and set by SecurityMgr. The permission lookups search only what has been attached to this
 * object, not the database. With nothing attached, getPermissions returns an empty collection, so
 * the lookups return null or false rather than failing.
 */
package com.ixnevel.trampoline.security;

import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.Numberable;
import com.ixnevel.trampoline.component.Parentable;

public class Group extends CompEntity implements Numberable, Parentable {
	private CompEntities permissions = null;
	public static final String PARAM = "group";
	public static final String NAME_COLUMN = "name";
	public static final String USERS_REF = "users";
	public static final String PERMISSIONS_REF = "permissions";
	
	public String getTableName() {
		return "groups";
	}
	public String getTypeName() {
		return PARAM;
	}
	public String getSeqTableName() {
		return "groups_seq";
	}
	public int getId() {
		return ((Integer) getData().getValue("id", new Integer(0))).intValue();
	}
	public void setId(int value) {
		getData().setInteger("id", new Integer(value));
	}
    /**
     * Position and parent id are stored in the pos and parent_id columns and read as 0 when unset.
     */
    public int getPosition() {
    	return ((Integer) getData().getValue("pos", new Integer(0))).intValue();
    }
    public void setPosition(int value) {
    	getData().setInteger("pos", new Integer(value));
    }
    public int getParentId() {
    	return ((Integer) getData().getValue("parent_id", new Integer(0))).intValue();
    }
    public void setParentId(int value) {
    	getData().setInteger("parent_id", new Integer(value));
    }
	public String getName() {
		return (String) getData().getValue(NAME_COLUMN, "");
	}
	public void setName(String value) {
		getData().setString(NAME_COLUMN, value);
	}
	public void setUsers(CompEntities entities) {
		setCompEntities(USERS_REF, entities);
	}
	public CompEntities getUsers() {
		if (getCompEntities(USERS_REF) != null) {
			return getCompEntities(USERS_REF);
		}
		// to prevent null pointer exceptions
		else {
			return new CompEntities();
		}
	}
	public void setPermissions(CompEntities entities) {
		setCompEntities(PERMISSIONS_REF, entities);
	}
	public CompEntities getPermissions() {
		if (getCompEntities(PERMISSIONS_REF) != null) {
			return getCompEntities(PERMISSIONS_REF);
		}
		// to prevent null pointer exceptions
		else {
			return new CompEntities();
		}
	}
	public Permission getPermission(CompEntity entity) {
		return getPermission(entity.getType());
	}
	/**
	 * Scans the attached permissions for one whose component type equals comp_type exactly. The
	 * loop does not stop at a match, so with duplicates the last one wins; with no match it
	 * returns null.
	 */
	public Permission getPermission(String comp_type) {
		Permission perm = null;
		CompEntities perms = getPermissions();
		for (int i = 0 ; i < perms.howMany() ; i++) {
			if (((Permission) perms.get(i)).getComponentType().equals(comp_type)) {
				perm = (Permission) perms.get(i);
			}
		}
		return perm;
	}
	public boolean hasPermission(CompEntity entity) {
		return hasPermission(entity.getType());
	}
	/**
	 * True whenever a matching permission row is attached, regardless of its add, edit, delete,
	 * activate or admin flags.
	 */
	public boolean hasPermission(String comp_type) {
		if (getPermission(comp_type) != null) {
			return true;
		}
		else {
			return false;
		}
	}
}
