/*
 * Carries out the database work for users, groups and permissions through one controller created
 * in init, so init must run before any method that reads or writes. Users and permissions are tied
 * to groups only through link rows in groups_users and groups_permissions. Lookups build a
 * CompEntityPuller from a search entity and a link, and the fill methods pull the linked records
 * for a whole collection at once and attach them to each member. Deletes remove a record's links,
 * and for a group also its permissions, before deleting the record itself.
 */
package com.ixnevel.trampoline.security;

import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.component.CompEntityPuller;
import com.ixnevel.trampoline.component.CompManager;
import com.ixnevel.trampoline.datasources.DbResources;

import java.util.Date;

public class SecurityMgr extends CompManager {
	/**
	 * Set in init and null until then, so any earlier call that uses it fails.
	 */
	private CompDbController controller = null;
	
	/**
	 * Takes care of initializing variables and stuff that are needed.
	 * 
	 * @param resources a DbResources object
	 */
	public void init(DbResources resources, String configuration) {
		super.init(resources, configuration);
		controller = newCompController();
	}
	
	/**
	 * Instantiates a new User object.
	 * 
	 * @return
	 */
	public User newUser() {
		return new User();
	}
	
	/**
	 * Instantiates a new Group object.
	 * 
	 * @return
	 */
	public Group newGroup() {
		return new Group();
	}
	
	/**
	 * Instantiates a new Permission object.
	 * 
	 * @return
	 */
	public Permission newPermission() {
		return new Permission();
	}
	
	/**
	 * Instantiates a new GroupToPermission object.
	 * 
	 * @return
	 */
	public GroupToPermission newGroupToPermission() {
		return new GroupToPermission();
	}
	
	/**
	 * Instantiates a new GroupToUser object.
	 * 
	 * @return
	 */
	public GroupToUser newGroupToUser() {
		return new GroupToUser();
	}
	
	/**
	 * Adds a group to the database and returns the new
	 * group's id.
	 * 
	 * @param a Group object to be added to the database
	 * @return int
	 */
	public int addGroup(Group group) throws Exception {
		return controller.add(group);
	}
	
	/**
	 * Updates a group's record in the database based on
	 * the contents of the passed in Group object.
	 * 
	 * @param a Group object
	 */
	public void updateGroup(Group group) throws Exception {
		controller.update(group);
	}
	
	/**
	 * Gets a single group record from the database and
	 * returns it as a Group object.
	 * 
	 * @param searchGroup
	 * @param usersToo
	 * @param permissionsToo
	 * @return
	 * @throws Exception
	 */
	public Group getGroup(Group searchGroup, boolean permissionsToo, 
			boolean usersToo) throws Exception {
		// The search group serves both as the type to pull and as the search criteria. Permissions
		// and users are then loaded by separate pulls keyed on the found group's id.
		CompEntityPuller puller = new CompEntityPuller(searchGroup);
		puller.addSearch(searchGroup);
		Group realgroup = (Group) controller.pullCompEntity(puller);
		if (permissionsToo ==  true) {
			realgroup.setPermissions(getPermissions(realgroup));
		}
		if (usersToo == true) {
			realgroup.setUsers(getUsers(realgroup));
		}
		return realgroup;
	}
	
	/**
	 * Finds the user's group by pulling groups through a groups_users link whose referenced id is
	 * the user's id. Permissions are loaded only when the pull returned a non-null group that has
	 * data.
	 */
	public Group getGroup(User user, boolean permissionsToo) throws Exception {
		GroupToUser l = newGroupToUser();
		l.setRefCompEntityId(user.getId());
		CompEntityPuller puller = new CompEntityPuller(newGroup());
		puller.addLink(l);
		Group group = (Group) controller.pullCompEntity(puller);
		if (group != null) {
			if (group.hasData()) {
				if (permissionsToo) {
					group.setPermissions(getPermissions(group));
				}
			}
		}
		return group;
	}
	
	/**
	 * Same search as getGroup but keeps every match. Permissions and users are then attached to
	 * all groups with one pull each, not one pull per group.
	 */
	public CompEntities getGroups(Group searchGroup, boolean permissionsToo,
			boolean usersToo) throws Exception {
		CompEntityPuller puller = new CompEntityPuller(searchGroup);
		puller.addSearch(searchGroup);
		CompEntities groups = controller.pullCompEntities(puller, 0, 0);
		if (permissionsToo ==  true) {
			groups = fillWithPermissions(groups);
		}
		if (usersToo == true) {
			groups = fillWithUsers(groups);
		}
		return groups;
	}
	
	/**
	 * Pulls groups through links built from every user in the collection, then stores each user's
	 * group under Group.PARAM. User.GROUP_REF is also group, so User.getGroup reads that value.
	 * The collection is changed in place and returned.
	 */
	public CompEntities fillWithGroups(CompEntities users) throws Exception {
		CompEntityPuller puller = new CompEntityPuller(newGroup());
		puller.addLink(users.makeLinks(newGroupToUser()));
		puller.setLinkTo(newUser());
		CompEntities results = controller.pullCompEntities(puller, 0, 0);
		controller.fillSingleWithPulled(users, results, Group.PARAM);
        return users;
    }
	
	/**
	 * Permissions are read before the groups_permissions links are deleted, because getPermissions
	 * finds them through those links; in the other order the permission rows would be left behind.
	 * The user links are removed too, but the users themselves are kept.
	 */
	protected void cleanupGroup(Group group, String deleted_by) throws Exception {
		CompEntities permissions = getPermissions(group);
		GroupToPermission gtpLink = newGroupToPermission();
		gtpLink.setCompEntityId(group.getId());
		controller.deleteLinks(gtpLink);
		for (int i = 0 ; i < permissions.howMany() ; i++) {
			deletePermission((Permission) permissions.get(i), deleted_by);
		}
		GroupToUser gtuLink = newGroupToUser();
		gtuLink.setCompEntityId(group.getId());
        controller.deleteLinks(gtuLink);
	}
	
	/**
	 * Links and permissions are cleared first, so no link row still points at the deleted group.
	 */
	public void deleteGroup(Group group, String deleted_by) throws Exception {
		cleanupGroup(group, deleted_by);
		controller.delete(deleted_by, group);
	}
	
	
	/**
	 * Refuses a second permission for the same component type in this group: if any permission
	 * linked to the group has that type, it returns 0 without writing. Otherwise the permission
	 * row is added first, because the link needs its new id, and that id is returned.
	 */
	public int addPermission(Permission permission, Group group) throws Exception {
		Permission testperm = newPermission();
		testperm.setComponentType(permission.getComponentType());
		GroupToPermission l = newGroupToPermission();
		l.setCompEntityId(group.getId());
		CompEntityPuller puller = new CompEntityPuller(testperm);
		puller.addSearch(testperm);
		puller.addLink(l);
		if (controller.pullCompEntities(puller, 0, 0).howMany() > 0) {
			return 0;
		}
		int newpermid = controller.add(permission);
		GroupToPermission ltwo = newGroupToPermission();
		ltwo.setCompEntityId(group.getId());
		ltwo.setRefCompEntityId(newpermid);
		controller.addLink(ltwo);
		return newpermid;
	}
	
	public void updatePermission(Permission permission) throws Exception {
		controller.update(permission);
	}
	
	public Permission getPermission(Permission searchPermission) throws Exception {
		CompEntityPuller puller = new CompEntityPuller(searchPermission);
		puller.addSearch(searchPermission);
		return (Permission) controller.pullCompEntity(puller);
	}
	
	public CompEntities getPermissions(Group group) throws Exception {
		GroupToPermission l = newGroupToPermission();
		l.setCompEntityId(group.getId());
		CompEntityPuller puller = new CompEntityPuller(newPermission());
		puller.addLink(l);
		return controller.pullCompEntities(puller, 0, 0);
	}
	
	/**
	 * Batch version of getPermissions for a collection of groups. Results are attached to each
	 * group under Group.PERMISSIONS_REF, the key Group.getPermissions reads.
	 */
	public CompEntities fillWithPermissions(CompEntities entities) throws Exception {
		CompEntityPuller puller = new CompEntityPuller(newPermission());
		puller.addLink(entities.makeLinks(newGroupToPermission()));
		puller.setLinkTo(newGroup());
		CompEntities results = controller.pullCompEntities(puller, 0, 0);
		controller.fillWithPulled(entities, results, Group.PERMISSIONS_REF);
        return entities;
    }
	
	/**
	 * Removes every groups_permissions link that references this permission, whichever group owns
	 * it.
	 */
	protected void cleanupPermission(Permission permission, String deleted_by) throws Exception {
		GroupToPermission l = newGroupToPermission();
		l.setRefCompEntityId(permission.getId());
		controller.deleteLinks(l);
	}
	
	public void deletePermission(Permission permission, String deleted_by) throws Exception {
		cleanupPermission(permission, deleted_by);
		controller.delete(deleted_by, permission);
	}
	
	
	/**
	 * Stamps created and updated on the passed object with the current time, then checks the
	 * username. If the username already exists, it returns 0 instead of an id, and the timestamps
	 * stay set on the object even though it was rejected.
	 */
	public int addUser(User user) throws Exception {
		user.setCreated(new Date());
		user.setUpdated(new Date());
		User testuser = newUser();
		testuser.setUsername(user.getUsername());
		CompEntityPuller puller = new CompEntityPuller(newUser());
		puller.addSearch(testuser);
		if (((User) controller.pullCompEntity(puller)).hasData() == true) {
			return 0;
		}
		return controller.add(user);
	}
	
	/**
	 * The new id is written back to the user before linking, because linkGroupToUser reads
	 * user.getId(). When the username already exists (id 0), no link is made.
	 */
	public int addUser(User user, Group group) throws Exception {
		int id = addUser(user);
		if (id != 0) {
			user.setId(id);
			linkGroupToUser(user, group);
		}
		return id;
	}
	
	public void updateUser(User user) throws Exception {
		user.setUpdated(new Date());
		controller.update(user);
	}
	
	/**
	 * A null group leaves links unchanged. A group with id 0 removes all of the user's group
	 * links, detaching the user. Any other id adds a link between the two through addSingleLink.
	 */
	public void linkGroupToUser(User user, Group group) throws Exception {
		if (group == null) {
			return;
		}
		if (group.getId() == 0) {
			GroupToUser l = newGroupToUser();
			l.setRefCompEntityId(user.getId());
			controller.deleteLinks(l);
		}
		else {
			GroupToUser l = newGroupToUser();
			l.setCompEntityId(group.getId());
			l.setRefCompEntityId(user.getId());
			controller.addSingleLink(l, true);
		}
	}
	
	public void unlinkGroupToUser(User user, Group group) throws Exception {
		GroupToUser l = newGroupToUser();
		l.setCompEntityId(group.getId());
		l.setRefCompEntityId(user.getId());
		controller.deleteLink(l);
	}
	
	public void updateUser(User user, Group group) throws Exception {
		updateUser(user);
		linkGroupToUser(user, group);
	}
	
	/**
	 * Searches users by whatever the search user holds; login passes username and password. The
	 * group is attached under Group.PARAM only when a matching user was found and groupToo is set,
	 * and permissionsToo is passed on to that group lookup.
	 */
	public User getUser(User searchUser, boolean groupToo, boolean permissionsToo) throws Exception {
		CompEntityPuller puller = new CompEntityPuller(newUser());
		puller.addSearch(searchUser);
		User realuser = (User) controller.pullCompEntity(puller);
		if (realuser.hasData() && groupToo) {
			realuser.setCompEntity(Group.PARAM, getGroup(realuser, permissionsToo));
		}
		return realuser;
	}
	
	public CompEntities getUsers(User searchUser, boolean withGroups) throws Exception {
		CompEntityPuller puller = new CompEntityPuller(newUser());
		puller.addSearch(searchUser);
		CompEntities users = controller.pullCompEntities(puller, 0, 0);
		if (withGroups) {
			users = fillWithGroups(users);
		}
		return users;
	}
	
	public CompEntities getUsers(Group group) throws Exception {
		GroupToUser l = newGroupToUser();
		l.setCompEntityId(group.getId());
		CompEntityPuller puller = new CompEntityPuller(newUser());
		puller.addLink(l);
		return controller.pullCompEntities(puller, 0, 0);
	}
	
	/**
	 * Batch version of getUsers for groups; each group's users are attached under Group.USERS_REF,
	 * the key Group.getUsers reads.
	 */
	public CompEntities fillWithUsers(CompEntities groups) throws Exception {
		CompEntityPuller puller = new CompEntityPuller(newUser());
		puller.addLink(groups.makeLinks(newGroupToUser()));
		puller.setLinkTo(newGroup());
		CompEntities results = controller.pullCompEntities(puller, 0, 0);
		controller.fillWithPulled(groups, results, Group.USERS_REF);
        return groups;
    }
	
	/**
	 * Only the user's group links are removed; the groups themselves remain.
	 */
	protected void cleanupUser(User user, String deleted_by) throws Exception {
		GroupToUser gtuLink = newGroupToUser();
		gtuLink.setRefCompEntityId(user.getId());
        controller.deleteLinks(gtuLink);
	}
	
	public void deleteUser(User user, String deleted_by) throws Exception {
		cleanupUser(user, deleted_by);
		controller.delete(deleted_by, user);
	}
}
