/*
 * Collects the parts of a query for loading entities: the entity to select, link and foreign-key
 * joins, search criteria, id lists, grouping, distinct and sort order. Setters and add methods
 * only record values. Getters hand back the same lists and maps, so changes made through a getter
 * affect this puller.
 */
package com.ixnevel.trampoline.component;

import java.util.ArrayList;
import java.util.HashMap;

public class CompEntityPuller {

  private ArrayList links = new ArrayList();
  private ArrayList fk_links = new ArrayList();
  private ArrayList searchIds = new ArrayList();
  private boolean searchIdsIn = true;
  private CompEntity select = null;
  private HashMap search = new HashMap();
  private HashMap searchInclusive = new HashMap();
  private CompEntity linkTo = null;
  private String groupBy = null;
  private String groupByColumn = null;
  private boolean distinct = false;
  private String sortBy = null;
  /**
   * Descending unless setSortBy passes true.
   */
  private boolean sortByAsc = false;
  private String groupByName = null;

  public CompEntityPuller(CompEntity select) {
    this.select = select;
  }

  //CompLinks
  public void addLink(CompEntityLink link) {
    links.add(link);
  }

  //CompLinks
  public void addLink(CompEntityLink[] links) {
    // The whole array is stored as a single element, so getLinks can return CompEntityLink items
    // mixed with arrays of them.
    this.links.add(links);
  }

  //CompLinks
  public ArrayList getLinks() {
    return links;
  }

  //CompEntity and ForeignKey
  public void addLink(CompEntity table1, String pk1, CompEntity table2, String fk2) {
    // Any null argument makes the call do nothing. Each stored entry is a four-element list in the
    // order table1, pk1, table2, fk2.
    if (table1 == null || table2 == null || pk1 == null || fk2 == null) {
      return;
    }
    ArrayList values = new ArrayList();
    values.add(table1);
    values.add(pk1);
    values.add(table2);
    values.add(fk2);
    fk_links.add(values);
  }

  //CompEntity and ForeignKey
  public void addFKLink(CompEntity table1, CompEntity table2, String fk2) {
    if (table1 == null || table2 == null || fk2 == null) {
      return;
    }
    // table1 must implement Numberable, or the cast throws ClassCastException. Its id column
    // serves as the primary key.
    Numberable compEntity = (Numberable)table1;
    addLink(table1, compEntity.ID_COLUMN, table2, fk2);
  }

  //CompEntity and ForeignKey
  public ArrayList getFKLinks() {
    return fk_links;
  }

  /**
   * Returns null when there is no select entity; otherwise a table such as orders gives orders.*.
   */
  public String getSelectString() {
    if (select != null) {
      // If Counter, do not select anything.
      if (select instanceof Counter) {
        return "";
      }
      return select.getTableName() + ".*";
    }
    return null;
  }

  public CompEntity getSelect() {
    return select;
  }

  /**
   * Creates a fresh instance of the select entity's runtime class by reflection, so that class
   * needs an accessible no-argument constructor.
   */
  public CompEntity newSelect() throws Exception {
    return (CompEntity)
      Class.forName(
        select.getType()).newInstance();
  }

  public void addSearchByIds(CompEntities compEntities) {
    // One flag covers all id lists, so the latest call decides it for every list added.
    searchIdsIn = true;
    searchIds.add(compEntities);
  }

  public void addSearchByIds(CompEntities compEntities, boolean searchIdsIn) {
    this.searchIdsIn = searchIdsIn;
    searchIds.add(compEntities);
  }

  public ArrayList getSearchByIds() {
    return searchIds;
  }

  //Used for addSearchByIds.
  public boolean getSearchByIdsIn() {
    return searchIdsIn;
  }

  public void addSearch(CompEntity compentity) {
    // Entries are keyed by the entity object, so adding the same entity again replaces its flag.
    search.put(compentity, new Boolean(true));
  }

  //Adds crit to search by
  public void addSearch(CompEntity compentity, boolean cleanToKeep) {
    search.put(compentity, new Boolean(cleanToKeep));
  }

  public HashMap getSearch() {
    return search;
  }

  public void addInclusiveSearch(CompEntity compentity) {
    searchInclusive.put(compentity, new Boolean(true));
  }

  public void addInclusiveSearch(CompEntity compentity, boolean cleanToKeep) {
    searchInclusive.put(compentity, new Boolean(cleanToKeep));
  }

  public HashMap getInclusiveSearch() {
    return searchInclusive;
  }

  //CompLinks
  public void setLinkTo(CompEntity linkTo) {
    this.linkTo = linkTo;
  }

  //CompLinks
  public CompEntity getLinkTo() {
    return linkTo;
  }

  //CompLinks
  public CompEntity newLinkTo() throws Exception {
    return (CompEntity)
      Class.forName(
        linkTo.getType()).newInstance();
  }

  public void setGroupBy(String table, String column,
  String tempName) {
    // Here both groupBy and groupByColumn become table.column. The four-argument form stores its
    // first argument as groupBy unchanged.
    groupBy = table + "." + column;
    groupByColumn = table + "." + column;
    groupByName = tempName;
  }

  public void setGroupBy(String groupBy, String table,
  String column, String tempName) {
    this.groupBy = groupBy;
    groupByColumn = table + "." + column;
    groupByName = tempName;
  }

  public String getGroupBy() {
    return groupBy;
  }

  public String getGroupByColumn() {
    return groupByColumn;
  }

  public String getGroupByName() {
    return groupByName;
  }

  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  public boolean getDistinct() {
    return distinct;
  }

  public void setSortBy(String table, String column, boolean asc) {
    // For example, table orders with column total gives orders.total.
    sortBy = table + "." + column;
    sortByAsc = asc;
  }

  public String getSortBy() {
    return sortBy;
  }

  public boolean getSortByAsc() {
    return sortByAsc;
  }
}
