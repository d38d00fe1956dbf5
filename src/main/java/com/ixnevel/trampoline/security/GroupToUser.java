/*
 * Describes the groups_users link, with a Group as the owning side and a User as the referenced
 * side; SecurityMgr sets one or both ids to add, search or delete these links.
 */
package com.ixnevel.trampoline.security;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.CompEntityLink;

public class GroupToUser extends CompEntityLink {
	public CompEntity newCompEntity() {
		return new Group();
	}
	public CompEntity newRefCompEntity() {
		return new User();
	}
	public String getTableName() {
		return "groups_users";
	}
	public String getSeqTableName() {
		return "groups_users_seq";
	}
	public String getTypeName() {
		return "groups_users";
	}
}
