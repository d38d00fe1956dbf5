/*
 * Exercises CompDbController against a live database. The tables are created once per class, and
 * before each test the item, navigation and link tables are truncated, so ids start again and no
 * rows leak between tests. Each test gets its controller from a CompManager initialised with fresh
 * DbResources, which are released afterwards. The helpers item and nav insert a row and store its
 * id back, while search and byId build CompEntityPuller queries whose results are compared as
 * comma-joined names.
 */
package com.ixnevel.trampoline.component;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnevel.trampoline.Fixtures;
import com.ixnevel.trampoline.Fixtures.Event;
import com.ixnevel.trampoline.Fixtures.Item;
import com.ixnevel.trampoline.Fixtures.NavigationToItem;
import com.ixnevel.trampoline.TestDb;
import com.ixnevel.trampoline.datasources.DbResources;
import com.ixnevel.trampoline.navigation.Navigation;

public class CompDbControllerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DbResources res;
	private CompDbController c;

	@BeforeClass
	public static void tables() throws Exception {
		Fixtures.createTables();
	}

	@Before
	public void open() throws Exception {
		TestDb.truncate("items", "navigations", "navigations_items");
		res = new DbResources();
		CompManager mgr = new CompManager() {};
		mgr.init(res);
		c = mgr.getCompController();
	}

	@After
	public void close() {
		res.close();
	}

	/**
	 * Price is derived from qty, so qty 3 gives 1.5.
	 */
	private Item item(String name, int parent, int qty, Date happened) throws Exception {
		Item i = new Item();
		i.setName(name);
		i.setParentId(parent);
		i.setQty(qty);
		i.setPrice(qty / 2.0);
		i.setHappened(happened);
		i.setId(c.add(i));
		return i;
	}

	private Navigation nav(String name) throws Exception {
		Navigation n = new Navigation();
		n.setName(name);
		n.setId(c.add(n));
		return n;
	}

	private String names(CompEntities list) throws Exception {
		return Fixtures.join(list, "getName");
	}

	/**
	 * Only the fields set on crit filter, so an empty Item matches every row; the arguments 0, 0
	 * return all matches.
	 */
	private String search(Item crit) throws Exception {
		CompEntityPuller p = new CompEntityPuller(new Item());
		p.addSearch(crit);
		p.setSortBy("items", "name", true);
		return names(c.pullCompEntities(p, 0, 0));
	}

	/**
	 * When no row has that id, the result is an Item with no data rather than null, and the check
	 * after delete relies on this.
	 */
	private Item byId(int id) throws Exception {
		Item crit = new Item();
		crit.setId(id);
		CompEntityPuller p = new CompEntityPuller(crit);
		p.addSearch(crit);
		return (Item) c.pullCompEntity(p);
	}

	@Test
	public void addUpdateUpdateMatchingAndDelete() throws Exception {
		Date when = Fixtures.date("2026-01-05 10:00");
		Item a = item("apple", 0, 3, when);
		item("pear", 0, 4, when);
		Item got = byId(a.getId());
		assertEquals("apple", got.getName());
		assertEquals(when, got.getHappened());

		got.setName("apricot");
		c.update(got);
		assertEquals("apricot", byId(a.getId()).getName());

		Item match = new Item();
		match.setName("apricot");
		Item update = new Item();
		update.setQty(9);
		// Every row named apricot gets qty 9; its name survives, as the search after shows.
		c.updateMatching(match, update);
		assertEquals(new Integer(9), byId(a.getId()).getQty());
		assertEquals("apricot,pear", search(new Item()));

		File file = tmp.newFile("photo.jpg");
		String root = tmp.getRoot().getPath();
		assertTrue(CompDbController.saveFileToCompEntityDirectory(file, root, got, false));
		File dir = new File(root + got.getCompEntityDirectory());
		assertTrue(new File(dir, "photo.jpg").exists());
		c.delete(root, got);
		assertFalse(dir.exists());
		assertFalse(byId(a.getId()).hasData());
		assertEquals("pear", search(new Item()));

		try {
			c.add(new Counter());
			fail();
		} catch (Exception e) {
			assertEquals("Your CompEntity must implement Numberable!", e.getMessage());
		}
	}

	@Test
	public void eachSearchOpReturnsTheRowsMariaDbMatches() throws Exception {
		item("red apple", 0, 3, Fixtures.date("2026-01-05 10:00"));
		item("green apple pie", 0, 5, Fixtures.date("2026-02-05 11:00"));
		item("pineapple", 0, 7, Fixtures.date("2025-01-05 12:00"));
		item("banana", 0, 9, null);

		// Each row is operator, value and expected names. A null operator means equality. exact
		// needs the whole name, with quotes for a phrase. whole matches a whole word, so pineapple
		// is left out. partial matches from a word start and true_partial anywhere. < compares
		// text, so only banana sorts before c.
		String[][] text = { { null, "banana", "banana" }, { "!=", "banana", "green apple pie,pineapple,red apple" },
				{ "exact", "pineapple", "pineapple" }, { "exact", "apple", "" },
				{ "exact", "\"red apple\"", "red apple" },
				{ "whole", "apple", "green apple pie,red apple" }, { "partial", "app", "green apple pie,red apple" },
				{ "true_partial", "app", "green apple pie,pineapple,red apple" }, { "<", "c", "banana" } };
		for (int i = 0; i < text.length; i++) {
			Item crit = new Item();
			crit.setName(text[i][1]);
			crit.setSearchOp("name", text[i][0]);
			assertEquals(text[i][0] + " " + text[i][1], text[i][2], search(crit));
		}

		// Quantities are red 3, green 5, pineapple 7 and banana 9, so > 5 gives banana and
		// pineapple, and != 5 drops only green.
		String[][] qty = { { "<", "5", "red apple" }, { ">", "5", "banana,pineapple" }, { "!=", "5", "banana,pineapple,red apple" } };
		for (int i = 0; i < qty.length; i++) {
			Item crit = new Item();
			crit.setQty(Integer.parseInt(qty[i][1]));
			crit.setSearchOp("qty", qty[i][0]);
			assertEquals(qty[i][0], qty[i][2], search(crit));
		}

		// year and month each compare one part of the date, so January 2024 picks red (January
		// 2026) and pineapple (January 2025). daymonthyear ignores the time. > is strict, so red
		// at exactly 10:00 is left out. blankornull finds banana, whose date is null.
		String[][] dates = { { "year", "2026-06-01 00:00", "green apple pie,red apple" },
				{ "month", "2024-01-20 00:00", "pineapple,red apple" }, { "monthyear", "2026-01-20 00:00", "red apple" },
				{ "daymonthyear", "2026-02-05 00:00", "green apple pie" }, { ">", "2026-01-05 10:00", "green apple pie" },
				{ "blankornull", null, "banana" }, { "notnull", null, "green apple pie,pineapple,red apple" } };
		for (int i = 0; i < dates.length; i++) {
			Item crit = new Item();
			crit.setHappened(dates[i][1] == null ? null : Fixtures.date(dates[i][1]));
			crit.setSearchOp("happened", dates[i][0]);
			assertEquals(dates[i][0], dates[i][2], search(crit));
		}
	}

	@Test
	public void inclusiveSearchIdsSortLimitAndCount() throws Exception {
		Item a = item("a", 0, 1, null);
		Item b = item("b", 0, 2, null);
		item("c", 0, 3, null);
		item("d", 0, 4, null);

		// The plain search qty > 1 must hold and at least one inclusive search must match; a has
		// qty 1, so only d remains, and the count agrees.
		CompEntityPuller p = new CompEntityPuller(new Item());
		Item big = new Item();
		big.setQty(1);
		big.setSearchOp("qty", ">");
		p.addSearch(big);
		Item d = new Item();
		d.setName("d");
		Item a2 = new Item();
		a2.setName("a");
		p.addInclusiveSearch(d);
		p.addInclusiveSearch(a2);
		assertEquals("d", names(c.pullCompEntities(p, 0, 0)));
		assertEquals(1, c.pullCompEntitiesCount(p));

		CompEntities ids = new CompEntities();
		ids.add(a);
		ids.add(b);
		p = new CompEntityPuller(new Item());
		// Restricts the pull to a and b; with false below, the ids are excluded instead, leaving c
		// and d.
		p.addSearchByIds(ids);
		p.setSortBy("items", "name", false);
		assertEquals("b,a", names(c.pullCompEntities(p, 0, 0)));
		p = new CompEntityPuller(new Item());
		p.addSearchByIds(ids, false);
		p.setSortBy("items", "qty", false);
		assertEquals("d,c", names(c.pullCompEntities(p, 0, 0)));

		p = new CompEntityPuller(new Item());
		p.setSortBy("items", "qty", false);
		// With rows in qty order d, c, b, a, asking for 2 rows from offset 1 gives c,b;
		// pullCompEntity takes the first row, d.
		assertEquals("c,b", names(c.pullCompEntities(p, 2, 1)));
		assertEquals("d", ((Item) c.pullCompEntity(p)).getName());
		assertEquals(4, c.pullCompEntitiesCount(p));
		Item none = new Item();
		none.setName("zzz");
		p.addSearch(none);
		// No row matches, and pullCompEntity still returns an Item, only without data.
		assertFalse(((Item) c.pullCompEntity(p)).hasData());
	}

	@Test
	public void linksFromBothSidesArraysForeignKeysAndDistinct() throws Exception {
		Navigation n1 = nav("one");
		Navigation n2 = nav("two");
		// Each of these items has a parent_id that points at a navigation, for the foreign-key
		// join at the end.
		Item a = item("a", n1.getId(), 1, null);
		Item b = item("b", n2.getId(), 2, null);
		item("c", 0, 3, null);
		// The links are n1 to a, n1 to b and n2 to b; c has none.
		link(n1, a);
		link(n1, b);
		link(n2, b);

		CompEntityPuller p = new CompEntityPuller(new Item());
		NavigationToItem l = new NavigationToItem();
		l.setCompEntityId(n1.getId());
		// A link with only the owning id set joins the items linked from n1.
		p.addLink(l);
		p.setSortBy("items", "name", true);
		assertEquals("a,b", names(c.pullCompEntities(p, 0, 0)));

		CompEntityPuller navs = new CompEntityPuller(new Navigation());
		l = new NavigationToItem();
		l.setRefCompEntityId(a.getId());
		// With only the referenced id set, the join runs the other way and finds the navigation of
		// a.
		navs.addLink(l);
		assertEquals(n1.getId(), ((Navigation) c.pullCompEntity(navs)).getId());

		p = new CompEntityPuller(new Item());
		// An empty link joins every link row, so b appears once per link, giving 3 rows; distinct
		// folds them to 2.
		p.addLink(new NavigationToItem());
		assertEquals(3, c.pullCompEntities(p, 0, 0).howMany());
		p.setDistinct(true);
		assertEquals(2, c.pullCompEntities(p, 0, 0).howMany());

		CompEntities roots = new CompEntities();
		roots.add(n1);
		roots.add(n2);
		p = new CompEntityPuller(new Item());
		// makeLinks adds one link per navigation, and setLinkTo pulls each item with its
		// navigation, so fillWithPulled can hang a under n1 and b under both.
		p.addLink(roots.makeLinks(new NavigationToItem()));
		p.setLinkTo(new Navigation());
		CompEntities pulled = c.pullCompEntities(p, 0, 0);
		assertEquals(3, pulled.howMany());
		p.setDistinct(true);
		assertEquals(3, c.pullCompEntitiesCount(p));
		c.fillWithPulled(roots, pulled, "items");
		CompEntities ofOne = n1.getCompEntities("items");
		ofOne.sortByMethodName("getName", true);
		assertEquals("a,b", names(ofOne));
		assertEquals("b", names(n2.getCompEntities("items")));
		c.fillSingleWithPulled(roots, pulled, "item");
		assertNotNull(n1.getCompEntity("item"));

		p = new CompEntityPuller(new Item());
		Navigation named = new Navigation();
		named.setName("two");
		// Joins navigations on items.parent_id, so searching for the navigation named two yields
		// b.
		p.addFKLink(named, new Item(), "parent_id");
		p.addSearch(named);
		assertEquals("b", names(c.pullCompEntities(p, 0, 0)));
	}

	private void link(Navigation n, Item i) throws Exception {
		NavigationToItem l = new NavigationToItem();
		l.setCompEntityId(n.getId());
		l.setRefCompEntityId(i.getId());
		assertTrue(c.addLink(l));
	}

	@Test
	public void groupByFillsCounters() throws Exception {
		Navigation n1 = nav("one");
		Navigation n2 = nav("two");
		Item a = item("a", 0, 1, null);
		Item b = item("b", 0, 2, null);
		item("c", 5, 3, null);
		link(n1, a);
		link(n1, b);
		link(n2, b);

		CompEntityPuller p = new CompEntityPuller(new Item());
		// Items group by parent_id: a and b have 0 and c has 5, giving two groups with counts 2
		// and 1. The count is attached as a Counter under the alias cnt, not stored as a column
		// value.
		p.setGroupBy("items", "parent_id", "cnt");
		p.setSortBy("items", "parent_id", true);
		CompEntities groups = c.pullCompEntities(p, 0, 0);
		assertEquals(2, groups.howMany());
		assertEquals(2, ((Counter) groups.get(0).getCompEntity("cnt")).getCount());
		assertEquals(1, ((Counter) groups.get(1).getCompEntity("cnt")).getCount());
		assertNull(groups.get(0).getData().getEntityValue("cnt"));

		// Counts link rows per navigation: n1 has two and n2 one, and each Counter carries its
		// Navigation.
		p = new CompEntityPuller(new Counter());
		p.setLinkTo(new Navigation());
		p.addLink(new NavigationToItem());
		p.setGroupBy("navigations", "id", "cnt");
		p.setSortBy("navigations", "id", true);
		CompEntities counts = c.pullCompEntities(p, 0, 0);
		assertEquals(2, counts.howMany());
		assertEquals(2, ((Counter) counts.get(0)).getCount());
		assertEquals(n1.getId(), ((Navigation) counts.get(0).getCompEntity(new Navigation())).getId());
		assertEquals(1, ((Counter) counts.get(1)).getCount());
	}

	private String linked(Navigation n) throws Exception {
		NavigationToItem l = new NavigationToItem();
		l.setCompEntityId(n.getId());
		CompEntities links = c.getLinks(l);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < links.howMany(); i++) {
			NavigationToItem li = (NavigationToItem) links.get(i);
			// Each entry is the item name followed by the link position, such as a1, in the order
			// getLinks returns.
			sb.append(i > 0 ? "," : "").append(byId(li.getRefCompEntityId()).getName() + li.getPosition());
		}
		return sb.toString();
	}

	@Test
	public void linkManagementKeepsPositions() throws Exception {
		Navigation n1 = nav("one");
		Navigation n2 = nav("two");
		Item a = item("a", 0, 1, null);
		Item b = item("b", 0, 2, null);
		Item d = item("d", 0, 3, null);
		link(n1, a);
		link(n1, b);
		link(n1, d);
		// Positions are given as 1, 2, 3 in insertion order, and repeating the n1 to a pair is
		// refused.
		assertEquals("a1,b2,d3", linked(n1));
		NavigationToItem dup = new NavigationToItem();
		dup.setCompEntityId(n1.getId());
		dup.setRefCompEntityId(a.getId());
		assertFalse(c.addLink(dup));

		NavigationToItem count = new NavigationToItem();
		count.setCompEntityId(n1.getId());
		assertEquals(3, c.getLinksCount(count));
		count.setRefCompEntityId(a.getId());
		// With both sides set, the count is refused with IllegalArgumentException.
		try {
			c.getLinksCount(count);
			fail();
		} catch (IllegalArgumentException e) {
		}

		NavigationToItem move = new NavigationToItem();
		move.setCompEntityId(n1.getId());
		move.setRefCompEntityId(d.getId());
		move.setPosition(1);
		// Moving d to 1 shifts a and b down one place each.
		c.setLinkPosition(move);
		assertEquals("d1,a2,b3", linked(n1));
		assertEquals(1, c.getLink(move).getPosition());
		move.setPosition(3);
		// updateLink writes only this link's position, so d reads 3 while b also stays at 3.
		c.updateLink(move);
		assertEquals(3, c.getLink(move).getPosition());

		NavigationToItem single = new NavigationToItem();
		single.setCompEntityId(n2.getId());
		single.setRefCompEntityId(a.getId());
		// Linking a to n2 with true drops a's link from n1, so n1 now counts 2 and the new link
		// sits at position 0.
		assertTrue(c.addSingleLink(single, true));
		count.setRefCompEntityId(0);
		assertEquals(2, c.getLinksCount(count));
		assertEquals("a0", linked(n2));

		// Deletes n1 to d, leaving b; a link with only the referenced id then deletes every link
		// to b, while n2 to a survives.
		c.deleteLink(move);
		assertEquals("b3", linked(n1));
		NavigationToItem all = new NavigationToItem();
		all.setRefCompEntityId(b.getId());
		c.deleteLinks(all);
		assertEquals("", linked(n1));
		assertTrue(c.checkIfLinkExists(single));
	}

	@Test
	public void setCompEntityPositionRenumbersSiblings() throws Exception {
		Item[] items = new Item[4];
		for (int i = 0; i < 4; i++) {
			// Each new child of parent 7 is placed through setCompEntityPosition with no position
			// set, and the first order check shows it lands after the others.
			items[i] = item("i" + i, 7, i, null);
			Item pos = new Item();
			pos.setId(items[i].getId());
			pos.setParentId(7);
			c.setCompEntityPosition(pos);
		}
		item("other", 8, 9, null);
		assertEquals("i0,i1,i2,i3", order());
		// Position 1 puts i3 first and shifts the rest down, and 3 moves it back to third.
		// Position 0 and the out-of-range 9 both send an item to the end, and positions restart at
		// 1.
		move(items[3], 1);
		assertEquals("i3,i0,i1,i2", order());
		move(items[3], 3);
		assertEquals("i0,i1,i3,i2", order());
		move(items[0], 0);
		assertEquals("i1,i3,i2,i0", order());
		move(items[1], 9);
		assertEquals("i3,i2,i0,i1", order());
		assertEquals(1, byId(items[3].getId()).getPosition());
		try {
			c.setCompEntityPosition(new Event());
			fail();
		} catch (Exception e) {
			assertEquals("Your CompEntity must implement Positionable!", e.getMessage());
		}
	}

	private void move(Item i, int pos) throws Exception {
		Item m = new Item();
		m.setId(i.getId());
		m.setParentId(7);
		m.setPosition(pos);
		c.setCompEntityPosition(m);
	}

	private String order() throws Exception {
		Item crit = new Item();
		crit.setParentId(7);
		CompEntityPuller p = new CompEntityPuller(new Item());
		p.addSearch(crit);
		p.setSortBy("items", "pos", true);
		return names(c.pullCompEntities(p, 0, 0));
	}

	@Test
	public void makeTreeAndGrabFromTree() throws Exception {
		Item a = item("a", 0, 1, null);
		Item b = item("b", a.getId(), 1, null);
		Item cc = item("c", b.getId(), 1, null);
		item("d", 0, 1, null);
		item("orphan", 999, 1, null);
		CompEntityPuller p = new CompEntityPuller(new Item());
		p.setSortBy("items", "name", true);
		// Roots are the rows with parent 0, and children hang under their parent keyed by the
		// parent entity; orphan, whose parent 999 is not pulled, is not a root.
		CompEntities tree = c.makeTree(c.pullCompEntities(p, 0, 0), 0);
		assertEquals("a,d", names(tree));
		assertEquals("b", names(tree.get(0).getCompEntities(tree.get(0))));
		assertEquals("", names(tree.get(1).getCompEntities(tree.get(1))));
		// grabFromTree searches every level, finding c two levels below a, and returns null for an
		// unknown id.
		assertEquals("c", ((Item) c.grabFromTree(tree, cc.getId())).getName());
		assertNull(c.grabFromTree(tree, 12345));
	}

	@Test
	public void componentFilesLiveUnderTheConfiguredDirectories() throws Exception {
		String root = tmp.getRoot().getPath();
		File file = tmp.newFile("doc.txt");
		Files.write(file.toPath(), "v1".getBytes());
		Item i = new Item();
		// Component files go under /components/<type> and uploads under /uploads/<type>, both
		// relative to root.
		assertEquals("/components/" + i.getType(), i.getComponentDirectory());
		assertEquals("/uploads/" + i.getType(), i.getComponentUploadDirectory());
		assertTrue(CompDbController.saveFileToComponentDirectory(file, root, i, false));
		assertTrue(CompDbController.saveFileToComponentDirectory(file, root, i, "alias.txt", false));
		// Saving doc.txt a second time without a new name is refused, so the directory holds
		// doc.txt and alias.txt.
		assertFalse(CompDbController.saveFileToComponentDirectory(file, root, i, false));
		File dir = new File(root + "/components/" + i.getType());
		assertEquals(2, dir.list().length);
		CompDbController.deleteFileFromComponentDirectory(root, i, "alias.txt");
		assertEquals(1, dir.list().length);

		Event e = new Event();
		e.setId(42);
		assertEquals("/components/" + e.getType() + "/42", e.getCompEntityDirectory());
		assertTrue(CompDbController.saveFileToCompEntityDirectory(file, root, e, "x.txt", false));
		assertTrue(new File(root + e.getCompEntityDirectory(), "x.txt").exists());
		CompDbController.deleteFileFromCompEntityDirectory(root, e, "x.txt");
		assertFalse(new File(root + e.getCompEntityDirectory(), "x.txt").exists());
		CompDbController.deleteCompEntityDirectory(root, e);
		assertFalse(new File(root + e.getCompEntityDirectory()).exists());
		assertTrue(dir.exists());
	}
}
