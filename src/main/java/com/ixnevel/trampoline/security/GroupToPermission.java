/*
 * Describes the groups_permissions link: its owning side is built as a Group and its referenced
 * side as a Permission, so SecurityMgr can pull permissions through a group's id or remove links
 * by either end.
 */
package com.ixnevel.trampoline.security;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.CompEntityLink;

public class GroupToPermission extends CompEntityLink {
	public CompEntity newCompEntity() {
		return new Group();
	}
	public CompEntity newRefCompEntity() {
		return new Permission();
	}
	public String getTableName() {
		return "groups_permissions";
	}
	public String getSeqTableName() {
		return "groups_permissions_seq";
	}
	public String getTypeName() {
		return "groups_permissions";
	}
}
