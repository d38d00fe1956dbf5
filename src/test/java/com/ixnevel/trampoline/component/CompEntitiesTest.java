/*
 * Checks CompEntities in memory, with no database: unsaved Items with set ids, mixed-case names
 * and repeated quantities exercise the cursor, sorting, lookups and link building.
 */
package com.ixnevel.trampoline.component;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import com.ixnevel.trampoline.Fixtures.Item;
import com.ixnevel.trampoline.Fixtures.NavigationToItem;
import com.ixnevel.trampoline.navigation.Navigation;

public class CompEntitiesTest {

	private Item item(int id, String name, int qty) {
		Item i = new Item();
		i.setId(id);
		i.setName(name);
		i.setQty(qty);
		return i;
	}

	/**
	 * Quantities repeat as 2,1,2,1, so sorts meet runs of equal values, and Alpha's capital letter
	 * meets the case-sensitive lookup.
	 */
	private CompEntities list() {
		CompEntities l = new CompEntities();
		l.add(item(1, "delta", 2));
		l.add(item(2, "Alpha", 1));
		l.add(item(3, "charlie", 2));
		l.add(item(4, "bravo", 1));
		return l;
	}

	/**
	 * Walks with the list's own cursor; the check below shows that a full walk leaves it back at
	 * -1, so the list can be walked again.
	 */
	private String names(CompEntities l) {
		StringBuffer sb = new StringBuffer();
		while (l.hasNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(((Item) l.next()).getName());
		}
		return sb.toString();
	}

	@Test
	public void cursorWalksAndStartsOver() {
		CompEntities l = list();
		assertEquals("delta,Alpha,charlie,bravo", names(l));
		assertEquals(-1, l.currentPosition());
		assertEquals("delta,Alpha,charlie,bravo", names(new CompEntities(l)));
		l.reverseOrder();
		assertEquals("bravo,charlie,Alpha,delta", names(l));
		assertTrue(l.hasPrevious());
		// previous then steps back from the end of the reversed list.
		assertEquals("delta", ((Item) l.previous()).getName());
		assertEquals("Alpha", ((Item) l.previous()).getName());
		assertEquals(4, l.getEntityList().size());
		// The entity list holds the same data objects the entities wrap.
		assertSame(l.get(0).getData(), l.getEntityList().getFirst());
	}

	@Test
	public void additiveSortOrdersWithinEqualRuns() throws Exception {
		CompEntities l = list();
		// Ties keep their order, so Alpha stays ahead of bravo. The next call, with false,
		// reorders only within runs of equal qty, giving bravo,Alpha; the call with true sorts the
		// whole list by name again.
		l.sortByMethodName("getQty", true, false);
		assertEquals("Alpha,bravo,delta,charlie", names(l));
		l.sortByMethodName("getName", false, false);
		assertEquals("bravo,Alpha,delta,charlie", names(l));
		l.sortByMethodName("getName", true, true);
		assertEquals("Alpha,bravo,charlie,delta", names(l));
	}

	@Test
	public void findingAndFiltering() throws Exception {
		CompEntities l = list();
		// Positions count from 0, and matching is case-sensitive.
		assertEquals(2, l.findPos("getName", "charlie"));
		assertEquals(-1, l.findPos("getName", "Charlie"));
		assertEquals("charlie", names(l.findEntities("getName", "charlie")));
		ArrayList methods = new ArrayList();
		ArrayList values = new ArrayList();
		methods.add("getQty");
		values.add(new Integer(1));
		assertEquals("Alpha,bravo", names(l.findEntities(methods, values)));
		// Returns the entities that fail the criteria as a new list, while l itself keeps all 4.
		assertEquals("delta,charlie", names(l.removeByCriteria(methods, values)));
		methods.add("getName");
		values.add("bravo");
		assertEquals("bravo", names(l.findEntities(methods, values)));
		assertEquals(2, l.getUnique("getQty").howMany());
		assertEquals(4, l.howMany());
	}

	@Test
	public void makeLinksFillsTheSideOfTheEntityType() throws Exception {
		// Items are the referenced side of NavigationToItem, so each link gets the item id as its
		// ref and 0 as its owner. Navigations fill the owning side instead, and an empty list
		// gives no links.
		CompEntityLink[] links = list().makeLinks(new NavigationToItem());
		assertEquals(4, links.length);
		assertEquals(3, links[2].getRefCompEntityId());
		assertEquals(0, links[2].getCompEntityId());
		CompEntities navs = new CompEntities();
		Navigation n = new Navigation();
		n.setId(9);
		navs.add(n);
		links = navs.makeLinks(new NavigationToItem());
		assertEquals(9, links[0].getCompEntityId());
		assertTrue(links[0] instanceof NavigationToItem);
		assertEquals(0, new CompEntities().makeLinks(new NavigationToItem()).length);
	}
}
