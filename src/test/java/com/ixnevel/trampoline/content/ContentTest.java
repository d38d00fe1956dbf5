/*
 * Exercises content entities against the test database: a manager built over a mock page context
 * hands out its controller, and articles are added, pulled back by id, updated and deleted through
 * it. The date and status helpers are also checked on unsaved entities. Before each test the
 * articles table is emptied and a fresh DbResources is opened, and it is closed afterwards, so
 * rows and connections do not carry over between tests.
 */
package com.ixnevel.trampoline.content;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

import com.ixnevel.trampoline.Fixtures;
import com.ixnevel.trampoline.Fixtures.Article;
import com.ixnevel.trampoline.Fixtures.Event;
import com.ixnevel.trampoline.TestDb;
import com.ixnevel.trampoline.component.CompCMEntity;
import com.ixnevel.trampoline.component.CompDbController;
import com.ixnevel.trampoline.component.CompEntityPuller;
import com.ixnevel.trampoline.datasources.DbResources;

public class ContentTest {

	private DbResources res;

	@BeforeClass
	public static void tables() throws Exception {
		Fixtures.createTables();
	}

	@Before
	public void open() throws Exception {
		TestDb.truncate("articles");
		res = new DbResources();
	}

	@After
	public void close() {
		res.close();
	}

	/**
	 * The same Article is both the type the puller builds and the search criteria, so only its id
	 * narrows the pull.
	 */
	private Article byId(CompDbController c, int id) throws Exception {
		Article crit = new Article();
		crit.setId(id);
		CompEntityPuller p = new CompEntityPuller(crit);
		p.addSearch(crit);
		return (Article) c.pullCompEntity(p);
	}

	@Test
	public void contentManagerStoresContentThroughItsBridge() throws Exception {
		// The empty anonymous body is enough to get a manager instance; init picks the controller
		// and bridge that the next two asserts check.
		ContentManager mgr = new ContentManager() {};
		mgr.init(new MockPageContext(), res);
		CompDbController c = mgr.getCompController();
		assertTrue(c instanceof ContentController);
		assertTrue(c.getCompBridge() instanceof ContentBridge);

		Date published = Fixtures.date("2026-12-17 14:05");
		Article a = new Article();
		a.setTitle("Hello");
		a.setStatus(Content.STATUS_NEW);
		a.setCreated(published);
		a.setPublished(published);
		int id = c.add(a);
		Article got = byId(c, id);
		assertEquals("Hello", got.getTitle());
		assertTrue(got.isStatus(Content.STATUS_NEW));
		// Created renders as two-digit month, day and year joined by dots, and the publish date as
		// abbreviated month, day and four-digit year. The time is in twelve-hour form and is
		// matched by prefix, since more may follow it.
		assertEquals("12.17.26", got.getCreatedDateNumeric());
		assertEquals("Dec 17, 2026", got.getPublishDateText());
		assertTrue(got.getPublishTime().startsWith("2:05 PM"));
		assertFalse(got.hasActivated());
		// With no activation date set, hasActivated is false and the text form is an empty string
		// rather than null.
		assertEquals("", got.getActivatedDateText());

		got.setStatus(Content.STATUS_ACTIVE);
		got.setActivated(published);
		c.update(got);
		// A second controller on the pooled connection shows that the status change is visible
		// outside the manager's own controller.
		ContentController direct = new ContentController(res.getConnection(TestDb.POOL));
		assertEquals("/components/" + a.getType() + "/" + id, direct.getCompProperties().getComponentDirectory(null) + "/"
				+ a.getType() + "/" + id);
		Article active = byId(direct, id);
		assertEquals(Content.STATUS_ACTIVE, active.getStatus());
		assertTrue(active.hasActivated());
		direct.delete(null, active);
		// After the delete the pull still returns an Article, only one without data, so callers
		// test hasData instead of null.
		assertFalse(byId(c, id).hasData());
	}

	@Test
	public void statusDefaultsAndDateFormats() throws Exception {
		Article a = new Article();
		assertEquals(Content.STATUS_NONE, a.getStatus());
		assertTrue(a.isStatus(Content.STATUS_NONE));
		assertFalse(a.hasPublished());
		assertEquals("", a.getCreatedTime());

		Event e = new Event();
		e.setId(42);
		assertEquals("compcmentity=42", e.getParamString());
		assertTrue(e.isStatus(CompCMEntity.STATUS_NONE));
		// A null status compares false rather than throwing.
		assertFalse(e.isStatus(null));
		assertEquals("", e.getUpdatedDateNumeric());
		e.setUpdated(Fixtures.date("2026-01-02 03:04"));
		assertEquals("01.02.26", e.getUpdatedDateNumeric());
		assertEquals("Jan 2, 2026", e.getUpdatedDateText());
		assertTrue(e.getUpdatedTime().startsWith("3:04 AM"));
		e.setStatus(CompCMEntity.STATUS_PENDING);
		assertEquals(CompCMEntity.STATUS_PENDING, e.getStatus());
	}
}
