/*
 * Empties the demo database and refills it through one CompDbController on a plain JDBC
 * connection, then starts an embedded Tomcat whose webapp reads that data through JNDI. Seeding
 * runs to completion before the server starts, so the server never serves a half-filled database.
 * The helpers template, navigation and link each write one row and return or store the new id,
 * which later calls use as a parent or as one side of a link.
 */
package example;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;

import org.apache.catalina.startup.Tomcat;

import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompEntityLink;
import com.ixnevel.trampoline.navigation.Navigation;
import com.ixnevel.trampoline.navigation.NavigationToTemplate;
import com.ixnevel.trampoline.navigation.Template;
import com.ixnevel.trampoline.security.Group;
import com.ixnevel.trampoline.security.GroupToPermission;
import com.ixnevel.trampoline.security.GroupToUser;
import com.ixnevel.trampoline.security.Permission;
import com.ixnevel.trampoline.security.User;

/**
 * Loads a short seed through the library's CompDbController, then serves webapp/ on
 * http://127.0.0.1:8080/ with naming enabled, so META-INF/context.xml serves jdbc/trampoline.
 */
public class ExampleServer {

	/**
	 * Emptied before each seed; groups is quoted with backticks so the database reads it as a
	 * table name, not a keyword.
	 */
	static final String[] TABLES = { "templates", "navigations", "navigations_templates", "users", "`groups`",
			"permissions", "groups_users", "groups_permissions" };

	public static void main(String[] args) throws Exception {
		seed();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		tomcat.setHostname("127.0.0.1");
		tomcat.getConnector().setPort(8080);
		// Binds the listener to the loopback interface only, so other hosts cannot reach the demo.
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// Naming must be on before start so the resource in the webapp's context.xml is published.
		tomcat.enableNaming();
		tomcat.addWebapp("", new File("webapp").getAbsolutePath());
		tomcat.start();
		System.out.println("Trampoline example on http://127.0.0.1:8080/ (user demo, password demo123)");
		tomcat.getServer().await();
	}

	static void seed() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/trampoline", "trampoline", "trampoline");
		Statement st = con.createStatement();
		for (int i = 0; i < TABLES.length; i++) {
			st.execute("TRUNCATE TABLE " + TABLES[i]);
		}
		st.close();
		CompDbController c = new CompDbController(con);

		Template home = template(c, "Home", "index.jsp");
		Template about = template(c, "About", "index.jsp?page=about");
		Template mail = template(c, "Contact", "mailto:info@localhost");
		// Parent 0 marks a top-level entry and positions 1 to 3 set the menu order; the About id
		// is kept so Our team becomes its child.
		navigation(c, "Home", 0, 1, home);
		int aboutNav = navigation(c, "About us", 0, 2, about);
		navigation(c, "Contact", 0, 3, mail);
		navigation(c, "Our team", aboutNav, 1, about);

		Group group = new Group();
		group.setName("Editors");
		// add returns the new row id, and storing it back lets link read group.getId().
		group.setId(c.add(group));
		Permission permission = new Permission();
		permission.setComponentType(Navigation.class.getName());
		permission.setAdd(true);
		permission.setEdit(true);
		permission.setDelete(false);
		permission.setActivate(true);
		permission.setAdmin(false);
		link(c, new GroupToPermission(), group.getId(), c.add(permission));

		User user = new User();
		user.setUsername("demo");
		user.setPassword("demo123");
		user.setFname("Demo");
		user.setLname("User");
		user.setEmail("demo@localhost");
		user.setStatus(User.STATUS_ACTIVE);
		user.setUserType(User.USER_TYPE_REGULAR);
		user.setCreated(new Date());
		user.setUpdated(new Date());
		link(c, new GroupToUser(), group.getId(), c.add(user));
		con.close();
	}

	static Template template(CompDbController c, String name, String url) throws Exception {
		Template t = new Template();
		t.setName(name);
		t.setURL(url);
		t.setId(c.add(t));
		return t;
	}

	static int navigation(CompDbController c, String name, int parent, int pos, Template t) throws Exception {
		Navigation n = new Navigation();
		n.setName(name);
		n.setParentId(parent);
		n.setPosition(pos);
		n.setStatus(Navigation.STATUS_ACTIVE);
		int id = c.add(n);
		// The navigation is the owning side of the link and the template the referenced side.
		link(c, new NavigationToTemplate(), id, t.getId());
		return id;
	}

	/**
	 * id fills the owning side and refId the referenced one; the result of addLink is ignored.
	 */
	static void link(CompDbController c, CompEntityLink link, int id, int refId) throws Exception {
		link.setCompEntityId(id);
		link.setRefCompEntityId(refId);
		c.addLink(link);
	}
}
