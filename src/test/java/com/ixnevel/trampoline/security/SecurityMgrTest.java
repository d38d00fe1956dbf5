/*
 * Exercises SecurityMgr and UserLoginMgr. Groups hold users and permissions per component type,
 * and a user belongs to one group at a time. Login checks username, password and status, then
 * keeps the user in the session for later managers on the same request. Each test empties the five
 * tables, starts a new manager and recreates the editors group.
 */
package com.ixnevel.trampoline.security;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.ixnevel.trampoline.TestDb;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.datasources.DbResources;
import com.ixnevel.trampoline.navigation.Navigation;

public class SecurityMgrTest {

	private DbResources res;
	private SecurityMgr mgr;
	private Group editors;

	@BeforeClass
	public static void pool() throws Exception {
		TestDb.bindPool();
	}

	@Before
	public void open() throws Exception {
		// groups is a reserved word in MySQL, so that table name is quoted.
		TestDb.truncate("users", "`groups`", "permissions", "groups_users", "groups_permissions");
		res = new DbResources();
		mgr = new SecurityMgr();
		mgr.init(res, null);
		editors = group("editors");
	}

	@After
	public void close() {
		res.close();
	}

	private Group group(String name) throws Exception {
		Group g = mgr.newGroup();
		g.setName(name);
		g.setId(mgr.addGroup(g));
		return g;
	}

	private User user(String name, String password, String status, Group g) throws Exception {
		User u = mgr.newUser();
		u.setUsername(name);
		u.setPassword(password);
		u.setFname(name);
		u.setLname("Doe");
		u.setStatus(status);
		u.setId(mgr.addUser(u, g));
		return u;
	}

	/**
	 * Grants edit and withholds delete; admin is left unset and reads back false.
	 */
	private Permission permission(String type, Group g) throws Exception {
		Permission p = mgr.newPermission();
		p.setComponentType(type);
		p.setEdit(true);
		p.setDelete(false);
		p.setId(mgr.addPermission(p, g));
		return p;
	}

	@Test
	public void groupsPermissionsAndUsersWithTheirLinks() throws Exception {
		Group readers = group("readers");
		Permission nav = permission(Navigation.class.getName(), editors);
		// A second permission for the same type in the same group is refused with id 0.
		assertEquals(0, permission(Navigation.class.getName(), editors).getId());
		permission(User.class.getName(), editors);
		permission(Navigation.class.getName(), readers);
		User ann = user("ann", "pw", User.STATUS_ACTIVE, editors);
		User bob = user("bob", "pw", User.STATUS_ACTIVE, editors);
		// A username already taken is refused with id 0, whatever the password or group.
		assertEquals(0, user("ann", "pw", User.STATUS_ACTIVE, readers).getId());
		assertEquals(0, user("ann", "other", User.STATUS_ACTIVE, readers).getId());

		Group search = mgr.newGroup();
		search.setId(editors.getId());
		// The two flags load the group's permissions and its users.
		Group full = mgr.getGroup(search, true, true);
		assertEquals("editors", full.getName());
		assertEquals(2, full.getPermissions().howMany());
		assertEquals(2, full.getUsers().howMany());
		// hasPermission takes an entity or a type name, and a Navigation entity matches the
		// permission stored under Navigation's class name.
		assertTrue(full.hasPermission(new Navigation()));
		assertFalse(full.hasPermission(Group.class.getName()));
		Permission got = full.getPermission(Navigation.class.getName());
		assertTrue(got.getEdit());
		assertFalse(got.getDelete());
		assertFalse(got.getAdmin());

		User find = mgr.newUser();
		find.setUsername("ann");
		User withGroup = mgr.getUser(find, true, true);
		// getName joins first and last name with a space.
		assertEquals("ann Doe", withGroup.getName());
		assertEquals("editors", withGroup.getGroup().getName());
		assertEquals(2, withGroup.getGroup().getPermissions().howMany());

		// Linking to another group moves the user, leaving editors with bob only.
		mgr.linkGroupToUser(ann, readers);
		assertEquals("readers", mgr.getGroup(ann, false).getName());
		assertEquals(1, mgr.getUsers(editors).howMany());

		CompEntities users = mgr.getUsers(mgr.newUser(), true);
		users.sortByMethodName("getUsername", true);
		// Sorted by username, ann comes first and is now in readers, while bob stays in editors.
		assertEquals("readers", ((User) users.get(0)).getGroup().getName());
		assertEquals("editors", ((User) users.get(1)).getGroup().getName());
		// Sorted by name, editors has two permissions and bob as its only user, and readers has
		// one permission.
		CompEntities groups = mgr.getGroups(mgr.newGroup(), true, true);
		groups.sortByMethodName("getName", true);
		assertEquals(2, ((Group) groups.get(0)).getPermissions().howMany());
		assertEquals("bob", ((User) ((Group) groups.get(0)).getUsers().get(0)).getUsername());
		assertEquals(1, ((Group) groups.get(1)).getPermissions().howMany());

		nav.setAdmin(true);
		mgr.updatePermission(nav);
		Permission p = mgr.newPermission();
		p.setId(nav.getId());
		assertTrue(mgr.getPermission(p).getAdmin());
		bob.setEmail("bob@localhost");
		// updateUser saves the email and moves bob to readers, which then holds both users.
		mgr.updateUser(bob, readers);
		assertEquals("bob@localhost", mgr.getUser(bob, true, false).getEmail());
		assertEquals(2, mgr.getUsers(readers).howMany());
		mgr.unlinkGroupToUser(bob, readers);
		// After unlinking, getGroup returns a group without data.
		assertFalse(mgr.getGroup(bob, false).hasData());

		// Deleting editors also deletes its permissions, so the admin permission can no longer be
		// pulled.
		mgr.deleteGroup(editors, null);
		assertEquals(1, mgr.getGroups(mgr.newGroup(), false, false).howMany());
		assertFalse(mgr.getPermission(p).hasData());
		mgr.deleteUser(ann, null);
		assertEquals(0, mgr.getUsers(readers).howMany());
		// Deleting ann removes her from readers, and bob, now without a group, is the one user
		// left.
		assertEquals(1, mgr.getUsers(mgr.newUser(), false).howMany());
	}

	/**
	 * The login manager reads the session from the mock request, so a second manager on the same
	 * request sees the first one's login.
	 */
	private UserLoginMgr login(MockHttpServletRequest request, MockHttpServletResponse response) {
		UserLoginMgr login = new UserLoginMgr();
		login.init(new MockPageContext(new MockServletContext(), request, response), res);
		return login;
	}

	@Test
	public void loginKeepsTheUserInTheSession() throws Exception {
		permission(Navigation.class.getName(), editors);
		user("ann", "secret", User.STATUS_ACTIVE, editors);
		MockHttpServletRequest request = new MockHttpServletRequest();
		UserLoginMgr login = login(request, new MockHttpServletResponse());
		assertFalse(login.isLoggedIn());
		String visitorId = request.getSession().getId();
		assertTrue(login.login("ann", "secret"));
		assertTrue(login.isLoggedIn());
		// Login replaces the session, so its id differs from the visitor's.
		assertNotEquals(visitorId, request.getSession().getId());
		assertEquals("editors", login.getUser().getGroup().getName());
		assertTrue(login.getUser().getGroup().hasPermission(new Navigation()));

		UserLoginMgr next = login(request, new MockHttpServletResponse());
		assertEquals("ann", next.getUser().getUsername());
		// A logged-in user passes onlyUsers.
		assertTrue(next.onlyUsers("login.jsp"));
		next.logout();
		// Logout invalidates the session.
		assertNull(request.getSession(false));

		UserLoginMgr plain = login(new MockHttpServletRequest(), new MockHttpServletResponse());
		// With true, false the group is loaded without its permissions; with false, false no group
		// is loaded.
		assertTrue(plain.login("ann", "secret", true, false));
		assertEquals(0, plain.getUser().getGroup().getPermissions().howMany());
		assertTrue(plain.login("ann", "secret", false, false));
		assertNull(plain.getUser().getGroup());
	}

	@Test
	public void loginIsRefusedAndVisitorsAreRedirected() throws Exception {
		user("ann", "secret", User.STATUS_ACTIVE, editors);
		user("old", "secret", User.STATUS_INACTIVE, editors);
		MockHttpServletResponse response = new MockHttpServletResponse();
		UserLoginMgr login = login(new MockHttpServletRequest(), response);
		// Each refusal below returns false without throwing: wrong password, password in another
		// case or with trailing spaces, inactive user, empty username, empty password and unknown
		// user.
		assertFalse(login.login("ann", "wrong"));
		assertFalse(login.login("ann", "SECRET"));
		assertFalse(login.login("ann", "secret  "));
		assertFalse(login.login("old", "secret"));
		assertFalse(login.login("", "secret"));
		assertFalse(login.login("ann", "", true, true));
		assertFalse(login.login("nobody", "secret", true, true));
		assertFalse(login.isLoggedIn());
		assertFalse(login.onlyUsers("login.jsp"));
		// A visitor fails onlyUsers and is redirected to the page passed in.
		assertEquals("login.jsp", response.getRedirectedUrl());
	}
}
