/*
 * Exercises NavigationMgr and NavigationCacheMgr. Templates carry a URL, and navigations form a
 * tree through parent ids, are ordered by position and take their URL from the template they are
 * linked to. Other entities link to navigations through a separate link table. The cache serves
 * main, sub and sibling lists, trails and flattened hierarchies, and keeps old data until
 * resetCache. Every test empties the five tables and starts a fresh manager on a new DbResources.
 */
package com.ixnevel.trampoline.navigation;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixnevel.trampoline.Fixtures;
import com.ixnevel.trampoline.Fixtures.Item;
import com.ixnevel.trampoline.Fixtures.NavigationToItem;
import com.ixnevel.trampoline.TestDb;
import com.ixnevel.trampoline.component.CompEntities;
import com.ixnevel.trampoline.datasources.DbResources;

public class NavigationMgrTest {

	private DbResources res;
	private NavigationMgr mgr;

	@BeforeClass
	public static void tables() throws Exception {
		Fixtures.createTables();
	}

	@Before
	public void open() throws Exception {
		TestDb.truncate("templates", "navigations", "navigations_templates", "navigations_items", "items");
		res = new DbResources();
		mgr = new NavigationMgr();
		mgr.init(res, null);
	}

	@After
	public void close() {
		res.close();
	}

	/**
	 * The id from addTemplate is written back so the template can be linked and updated later; nav
	 * does the same for navigations.
	 */
	private Template template(String name, String url) throws Exception {
		Template t = mgr.newTemplate();
		t.setName(name);
		t.setURL(url);
		t.setId(mgr.addTemplate(t));
		return t;
	}

	private Navigation nav(String name, int parent, int pos, String status) throws Exception {
		Navigation n = mgr.newNavigation();
		n.setName(name);
		n.setParentId(parent);
		n.setPosition(pos);
		n.setStatus(status);
		n.setId(mgr.addNavigation(n));
		return n;
	}

	private String names(CompEntities navs) throws Exception {
		return Fixtures.join(navs, "getName");
	}

	@Test
	public void templatesAndNavigationsWithTheirUrls() throws Exception {
		Template home = template("Home", "index.jsp");
		Template mail = template("Mail", "mailto:info@localhost");
		home.setURL("index.jsp?lang=en");
		mgr.updateTemplate(home);
		Template search = mgr.newTemplate();
		search.setName("Home");
		assertEquals("index.jsp?lang=en", ((Template) mgr.getTemplates(search).get(0)).getURL());
		assertEquals(2, mgr.getTemplates(mgr.newTemplate()).howMany());

		// Higher positions come first, and equal positions go by lower id, so Contact at 1
		// precedes About and Blog at 0.
		Navigation a = nav("About", 0, 0, Navigation.STATUS_ACTIVE);
		Navigation b = nav("Blog", 0, 0, Navigation.STATUS_INACTIVE);
		Navigation c = nav("Contact", 0, 1, Navigation.STATUS_ACTIVE);
		assertEquals("Contact,About,Blog", names(mgr.getNavigations(false)));
		// The true flag keeps only active navigations.
		assertEquals("Contact,About", names(mgr.getNavigations(true)));

		mgr.linkNavigationToTemplate(a, mail);
		// Linking again replaces the earlier link, so About ends up with home's URL rather than
		// mail's.
		mgr.linkNavigationToTemplate(a, home);
		mgr.linkNavigationToTemplate(c, home);
		mgr.linkNavigationToTemplate(b, mail);
		CompEntities active = mgr.getNavigations(true, true);
		// The navigation id is appended with & because the template URL already has a query
		// string.
		assertEquals("index.jsp?lang=en&navigation=" + c.getId(), ((Navigation) active.get(0)).getURL());
		assertEquals("index.jsp?lang=en&navigation=" + a.getId(), ((Navigation) active.get(1)).getURL());

		Navigation find = mgr.newNavigation();
		find.setStatus(Navigation.STATUS_INACTIVE);
		CompEntities found = mgr.searchNavigations(find, true);
		assertEquals("Blog", names(found));
		// The mail template's URL comes back as stored, with no navigation parameter, while a
		// plain page gets ?navigation= as shown below.
		assertEquals("mailto:info@localhost", ((Navigation) found.get(0)).getURL());
		// With false, the template is not loaded.
		assertNull(((Navigation) mgr.searchNavigations(find, false).get(0)).getTemplate());

		Template plain = template("Plain", "plain.jsp");
		mgr.linkNavigationToTemplate(b, plain);
		assertEquals("plain.jsp?navigation=" + b.getId(), ((Navigation) mgr.searchNavigations(find, true).get(0)).getURL());
		mgr.unlinkNavigationToTemplate(b, plain);
		// Unlinking the only template leaves no linked entities and no template.
		assertEquals(0, mgr.searchNavigations(find, true).get(0).getCompEntities(new Navigation()).howMany());
		assertNull(((Navigation) mgr.searchNavigations(find, true).get(0)).getTemplate());
		mgr.linkNavigationToTemplate(c, mgr.newTemplate());
		// After c is linked to an unsaved template, get on c reports no template, while About,
		// still linked to home, keeps its own.
		assertNull(((Navigation) mgr.get(c)).getTemplate());
		assertNotNull(((Navigation) mgr.getNavigations(true, true).get(1)).getTemplate());

		c.setDescription("Write to us");
		mgr.updateNavigation(c);
		Navigation byId = mgr.newNavigation();
		byId.setId(c.getId());
		assertEquals("Write to us", mgr.get(byId).getDescription());
		// A navigation saved without a target reports _parent.
		assertEquals("_parent", mgr.get(byId).getTarget());

		b.setPosition(1);
		mgr.setPosition(b);
		// Blog and Contact now share position 1, and Blog, with the lower id, comes first.
		assertEquals("Blog,Contact,About", names(mgr.getNavigations(false)));

		mgr.deleteTemplate(home, null);
		// Deleting home drops its links, so About no longer has a template.
		assertNull(((Navigation) mgr.getNavigations(true, true).get(1)).getTemplate());
		mgr.deleteNavigation(b, null);
		assertEquals("Contact,About", names(mgr.getNavigations(false)));
		// A deleted navigation is still returned by get, but without data.
		assertFalse(mgr.get(b).hasData());
	}

	@Test
	public void otherEntitiesLinkToNavigations() throws Exception {
		Navigation a = nav("About", 0, 0, Navigation.STATUS_ACTIVE);
		Navigation b = nav("Blog", 0, 0, Navigation.STATUS_ACTIVE);
		Item item = new Item();
		item.setName("photo");
		// The item is stored through the navigation manager's controller, which also handles this
		// non-navigation entity.
		item.setId(mgr.getCompController().add(item));

		NavigationToItem link = new NavigationToItem();
		link.setCompEntityId(a.getId());
		// One link object is reused throughout; only its navigation id changes between calls.
		link.setRefCompEntityId(item.getId());
		mgr.linkCompEntityToNavigation(link);
		link.setCompEntityId(b.getId());
		mgr.linkCompEntityToNavigation(link);
		assertEquals(2, count(0, item.getId()));

		Navigation c = nav("Contact", 0, 0, Navigation.STATUS_ACTIVE);
		link.setCompEntityId(c.getId());
		// Single linking removes the item's other navigation links, leaving only Contact.
		mgr.linkCompEntityToSingleNavigation(link);
		assertEquals(1, count(0, item.getId()));
		assertEquals(1, count(c.getId(), 0));
		link.setCompEntityId(a.getId());
		mgr.linkCompEntityToNavigation(link);

		NavigationToItem half = new NavigationToItem();
		half.setCompEntityId(a.getId());
		// A link without the item id is rejected with IllegalArgumentException.
		try {
			mgr.unlinkCompEntityFromNavigation(half);
			fail();
		} catch (IllegalArgumentException e) {
		}
		mgr.unlinkCompEntityFromNavigation(link);
		assertEquals(0, count(a.getId(), 0));

		mgr.linkCompEntityToNavigation(link);
		// This removes every link of navigation a; the call further down removes every link of the
		// item.
		mgr.unlinkCompEntitiesByNavigation(link);
		assertEquals(0, count(a.getId(), 0));
		link.setCompEntityId(b.getId());
		link.setRefCompEntityId(item.getId());
		mgr.linkCompEntityToNavigation(link);
		mgr.unlinkNavigationsByCompEntity(link);
		assertEquals(0, count(0, item.getId()));
	}

	/**
	 * Passing 0 for one side leaves that side open, so count(0, item) counts all of an item's
	 * links.
	 */
	private int count(int nav, int item) throws Exception {
		NavigationToItem l = new NavigationToItem();
		l.setCompEntityId(nav);
		l.setRefCompEntityId(item);
		return mgr.getCompController().getLinksCount(l);
	}

	@Test
	public void cacheHoldsTheTreesOfAllAndOfActiveNavigations() throws Exception {
		Template home = template("Home", "index.jsp");
		Navigation a = nav("About", 0, 0, Navigation.STATUS_ACTIVE);
		Navigation team = nav("Team", a.getId(), 0, Navigation.STATUS_ACTIVE);
		Navigation jobs = nav("Jobs", a.getId(), 0, Navigation.STATUS_INACTIVE);
		Navigation lead = nav("Lead", team.getId(), 0, Navigation.STATUS_ACTIVE);
		Navigation b = nav("Blog", 0, 0, Navigation.STATUS_INACTIVE);
		// About holds Team (active) and Jobs (inactive), Team holds Lead, and Blog is an inactive
		// root. All of them link to home, so each has a URL.
		Navigation[] all = { a, team, jobs, lead, b };
		for (int i = 0; i < all.length; i++) {
			mgr.linkNavigationToTemplate(all[i], home);
		}

		// As the end of the test shows, the cache does not see later database updates until
		// resetCache.
		NavigationCacheMgr cache = new NavigationCacheMgr(res, null);
		assertEquals("About,Blog", names(cache.getMainNavigation(false)));
		assertEquals("About", names(cache.getMainNavigation(true)));
		assertEquals("index.jsp?navigation=" + lead.getId(), cache.getNavigation(lead.getId()).getURL());
		assertEquals("Team", names(cache.getSubNavigations(a, true)));
		assertEquals("Team,Jobs", names(cache.getAllSubNavigations(a)));
		assertEquals("Team,Jobs", names(cache.getSubNavigations(a.getId(), false)));
		assertEquals("Lead", names(cache.getAllSubNavigations(team.getId())));
		assertEquals(0, cache.getSubNavigations(jobs.getId(), true).howMany());
		// An id that no navigation has yields an empty list, not null.
		assertEquals(0, cache.getAllSubNavigations(b.getId() + 99).howMany());
		// Siblings include the navigation itself but leave out inactive ones such as Jobs and
		// Blog.
		assertEquals("Team", names(cache.getNavigationSiblings(team)));
		assertEquals("About", names(cache.getNavigationSiblings(a)));
		// The trail runs from the root down to the given navigation.
		assertEquals("About,Team,Lead", names(cache.getNavigationTrail(lead.getId())));

		assertEquals("About,Team,Lead", names(cache.createHierarchy(true)));
		// The hierarchy is depth first: each navigation is followed by its children before its
		// next sibling.
		assertEquals("About,Team,Lead,Jobs,Blog", names(cache.createHierarchy(false)));
		assertEquals("Team,Lead", names(cache.createHierarchyFromNav(team, true)));

		Navigation stored = mgr.newNavigation();
		stored.setId(b.getId());
		stored = mgr.get(stored);
		stored.setStatus(Navigation.STATUS_ACTIVE);
		mgr.updateNavigation(stored);
		// The cache still holds the old status until it is reset.
		assertEquals("About", names(cache.getMainNavigation(true)));
		cache.resetCache();
		assertEquals("About,Blog", names(cache.getMainNavigation(true)));
	}
}
