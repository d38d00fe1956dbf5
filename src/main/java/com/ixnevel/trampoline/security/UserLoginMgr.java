/*
 * Keeps the logged-in user in the web session under USER_ATTRIBUTE. init creates the SecurityMgr
 * that login uses to find a user by username and password. A login succeeds only for a found user
 * whose status is active; the session id is then changed before the user is stored. The other
 * methods check for that attribute, redirect when it is absent, or invalidate the session.
 */
package com.ixnevel.trampoline.security;

import com.ixnevel.trampoline.component.CompWebManager;
import com.ixnevel.trampoline.datasources.DbResources;

import java.sql.SQLException;

import javax.servlet.jsp.PageContext;

public class UserLoginMgr extends CompWebManager {
	private SecurityMgr secMgr = null;
	public static final String USER_ATTRIBUTE = "trampoline_user";
	
	public void init(PageContext pageContext, DbResources resources) {
		super.init(pageContext, resources);
		secMgr = newSecurityMgr();
		secMgr.init(resources);
	}
	public User newUser() {
		return new User();
	}
	public SecurityMgr newSecurityMgr() {
		return new SecurityMgr();
	}
	public User getUser() throws SQLException {
		return (User) session.getAttribute(USER_ATTRIBUTE);
	}
	/**
	 * Always loads the user's group and its permissions. Empty credentials return false without a
	 * query, and null ones throw.
	 */
	public boolean login(String username, String password) throws Exception {
		if (username.equals("") || password.equals("")) {
			return false;
		} else {
			User user_search = newUser();
			user_search.setUsername(username);
			user_search.setPassword(password);
			User user = secMgr.getUser(user_search, true, true);
			if (user.hasData() && user.isStatus(User.STATUS_ACTIVE)) {
				// A new session id is issued before the user is stored, so the authenticated
				// session does not keep the id it had before login.
				request.changeSessionId();
				session.setAttribute(USER_ATTRIBUTE, user);
				return true;
			}
			else {
				return false;
			}
		}
	}
   /**
    * Same as the two-argument login, but the caller chooses whether the group and its permissions
    * are loaded.
    */
   public boolean login(String username, String password, boolean withGroup, boolean withPermissions) throws Exception {
		if (username.equals("") || password.equals("")) {
			return false;
		} else {
			User user_search = newUser();
			user_search.setUsername(username);
			user_search.setPassword(password);
			User user = secMgr.getUser(user_search, withGroup, withPermissions);
			if (user.hasData() && user.isStatus(User.STATUS_ACTIVE)) {
				request.changeSessionId();
				session.setAttribute(USER_ATTRIBUTE, user);
				return true;
			}
			else {
				return false;
			}
		}
	}
	/**
	 * For page guards: with no session or no stored user, it closes the database resources and
	 * sends a redirect, and the false result tells the caller to stop producing the page.
	 */
	public boolean onlyUsers(String redirect) throws Exception {
		if (session == null || session.getAttribute(USER_ATTRIBUTE) == null) {
			getDbResources().close();
			response.sendRedirect(redirect);
			return false;
		} else {
			return true;
		}
	}
	public boolean isLoggedIn() {
		if (session.getAttribute(USER_ATTRIBUTE) != null) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Invalidating drops the stored user along with every other session attribute.
	 */
	public void logout() {
		session.invalidate();
	}
}
