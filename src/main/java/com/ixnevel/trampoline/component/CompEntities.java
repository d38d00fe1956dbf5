package com.ixnevel.trampoline.component;

import com.ixnevel.trampoline.datasources.EntityList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Ordered list of entities with a cursor. pos is -1 before the first element, and next() and
 * previous() move it. orderedMethods records the method names used in successive additive sorts.
 */
public class CompEntities {

  private ArrayList orderedMethods = new ArrayList();
  protected LinkedList complist = new LinkedList();
  protected int pos = -1;

  public CompEntities() {}

  /**
   * Walks the source with its own cursor, so only elements after the source's current position are
   * copied, and the source cursor ends at -1. The entity objects are shared, not cloned.
   */
  public CompEntities(CompEntities compEntities) {
    while(compEntities.hasNext()) {
      CompEntity compEntity = compEntities.next();
      add(compEntity);
    }
  }

  public EntityList getEntityList() {
    EntityList entityList = new EntityList();
    for (int i = 0; i < howMany(); i++) {
      CompEntity compEntity = get(i);
      entityList.add(compEntity.getData());
    }
    return entityList;
  }

  /**
   * Builds one link per entity, instantiated from link.getType(), which needs a public no-arg
   * constructor. The id column is chosen from the first entity only. If it has the type of
   * link.newRefCompEntity(), ids go to ref_compentity_id, otherwise to compentity_id. Every entity
   * must implement Numberable or a ClassCastException is thrown.
   */
  public CompEntityLink[] makeLinks(CompEntityLink link) throws Exception {
    if (howMany() == 0) {
      return new CompEntityLink[0];
    }
    CompEntityLink[] makeLinks = new CompEntityLink[howMany()];
    Class clazz = Class.forName(link.getType());
    boolean refCompEntityTypeIdentified = true;
    CompEntity compEntity = get(0);
    if (compEntity.getType().equals(link.newRefCompEntity().getType())) {
      refCompEntityTypeIdentified = false;
    }
    for (int i = 0; i < howMany(); i++) {
      CompEntity aCompEntity = get(i);
      CompEntityLink newLink =
        (CompEntityLink)clazz.newInstance();
      if (refCompEntityTypeIdentified) {
        newLink.setCompEntityId(((Numberable)aCompEntity).getId());
      }
      else {
        newLink.setRefCompEntityId(((Numberable)aCompEntity).getId());
      }
      makeLinks[i] = newLink;
    }
    return makeLinks;
  }

  /**
    * Returns the number of entities in the collection.
    * @return the number of entities in the collection.
    */
  public int howMany() {
    return complist.size();
  }

  /**
    * Returns the current position in the collection.
    * @return the current position in the collection.
    */
  public int currentPosition() {
    return pos;
  }

  /**
    * Returns true if there is a next position in the collection.
    * @return true if there is a next position in the collection.
    */
  public boolean hasNext() {
    // When this returns false the cursor resets to -1, so a later while(hasNext()) loop starts
    // again from the first element.
    if (pos + 1 < complist.size()) {
      return true;
    }
    pos = -1;
    return false;
  }

  /**
    * Returns true if there is a previous position in the collection.
    * @return true if there is a previous position in the collection.
    */
  public boolean hasPrevious() {
    // A cursor of -1 counts as having a previous element when the list is non-empty, because
    // previous() then wraps to the last element.
    if ((pos - 1) == -2 && complist.size() > 0) {
      return true;
    }
    else if ((pos - 1) >= 0) {
      return true;
    }
    pos = -1;
    return false;
  }

  /**
    * Returns the next posiition in the collection.
    * @return the next posiition in the collection.
    */
  public CompEntity next() {
    // No bounds check: calling this without hasNext() past the end throws
    // IndexOutOfBoundsException.
    pos++;
    return (CompEntity) complist.get(pos);
  }

  /**
    * Returns the previous posiition in the collection.
    * @return the previous posiition in the collection.
    */
  public CompEntity previous() {
    // From the unstarted cursor (-1), previous() jumps to the last element. From position 0 it
    // moves to -1 and get(-1) throws.
    if ((pos - 1) == -2) {
      pos = complist.size() - 1;
    }
    else {
      pos--;
    }
    return (CompEntity) complist.get(pos);
  }

  /**
    * Returns the internallist object. Used for formatting the list.
    * @return the internallist object. Used for formatting the list.
    */
  public LinkedList list() {
    // The live backing list, not a copy. Edits made through it change this collection.
    return complist;
  }

  /**
    * Adds the value to the collection.
    * @param value the value to the collection.
    */
  public void add(CompEntity value) {
    complist.add(value);
  }

  /**
    * Adds the value to the collection at the specified position.
    * @param pos the position to add the value.
    * @param value the value to add.
    */
  public void add(int pos, CompEntity value) {
    complist.add(pos, value);
  }

  /**
    * Adds the combo to the collection.
    * @param combo the combo to add.
    */
  public void add(CompEntities combo) {
    for(int i = 0; i < combo.howMany(); i++) {
      complist.add(combo.get(i));
    }
  }

  /**
    * Removes the value at the given position.
    * @param pos the position to remove value at.
    */
  public void remove(int pos) {
    complist.remove(pos);
  }

  /**
    * Returns the value at the given position.
    * @return the value at the given position.
    */
  public CompEntity get(int pos) {
    return (CompEntity) complist.get(pos);
  }

  /**
   * The old list reference is kept before clear() swaps in a new one, so reading from it is
   * unaffected. clear() also empties the sort history. Example: [a, b, c] becomes [c, b, a].
   */
  public void reverseOrder() {
    LinkedList tobereversed = list();
    clear();
    int size = tobereversed.size();
    for (int i = size; i > 0; i--) {
      add((CompEntity)tobereversed.get(i-1));
    }
  }

  public void clear() {
    // Also forgets the additive sort history. The sorts use clearData() instead, so the history
    // survives them.
    complist = new LinkedList();
    orderedMethods = new ArrayList();
  }

  private void clearData() {
    complist = new LinkedList();
  }

  /**
    * Sort primary by a method then sort for additive by
    * successive calls by new method names.
    * @param methodName the method name to sort by.
    * @param ascSort sort in ascending order.
    * @throws java.lang.Exception if an exception occurs.
    */
  public void sortByMethodName(String methodName, boolean ascSort, boolean overRideAdditive)
  throws Exception {
    // The first call, or an override, sorts the whole list and restarts the history. A later call
    // only reorders runs that are equal under every earlier method. Example: sorting by
    // getLastName and then getFirstName orders first names only within each last name.
    if (overRideAdditive) {
      orderedMethods = new ArrayList();
      sortByMethodName(methodName, ascSort);
      orderedMethods.add(methodName);
      return;
    }
    if (orderedMethods.size() == 0) {
      orderedMethods = new ArrayList();
      sortByMethodName(methodName, ascSort);
      orderedMethods.add(methodName);
      return;
    }
    sortByMethodName(methodName, orderedMethods, ascSort);
    orderedMethods.add(methodName);
    return;
  }

  /**
    * Sort by the method name.
    * @param methodName the method name to sort by.
    * @param ascSort sort in ascending order.
    * @throws java.lang.Exception if an exception occurs.
    */
  public void sortByMethodName(String methodName, boolean ascSort)
  throws Exception {
    if ((howMany()) < 2) { // there is nothing to sort
      return;
    }
    // The old list is captured before clearData() replaces complist. The loop reads from the old
    // list and insertion-sorts into the new one.
    LinkedList tobesorted = list();
    Object methodvalue = null;
    clearData();
    CompEntity compEntity = null;
    for (int i2 = 0; i2 < tobesorted.size(); i2++) {
      compEntity = (CompEntity)tobesorted.get(i2);
      // The method must be public, take no arguments and return a Comparable. A null result throws
      // NullPointerException at compareTo.
      methodvalue = compEntity.getClass().getMethod(methodName).invoke(compEntity);
      int position = -1;
      Object value = null;
      for (int i = 0; i < howMany(); i++) {
        CompEntity temp = get(i);
        value = temp.getClass().getMethod(methodName).invoke(temp);
        methodvalue = adjustCompareValue(methodvalue);
        value = adjustCompareValue(value);
        // Strict less-than places an entity after existing equal ones, so ties keep their original
        // order. Descending order reverses ties too.
        if (((Comparable)methodvalue).compareTo(value) < 0) {
          position = i;
          break;
        }
        position = i + 1;
      }
      // -1 only happens while the new list is still empty.
      if (position == -1) {
        // add to end
        add(compEntity);
      }
      else if (position == howMany()) {
        // go to end
        add(compEntity);
      }
      else {
        // sort data
        add(position, compEntity);
      }
    }
    // reverseOrder() goes through clear(), which empties orderedMethods. The three-argument
    // overload adds the method name only after this returns.
    if (!ascSort) {
      reverseOrder();
    }
  }

  /**
    * Sorts the data.
    * @param methodName the method name to sort by.
    * @param methodNames the list method names to sort by.
    * @param ascSort sort in ascending order.
    * @throws java.lang.Exception if an exception occurs.
    */
  private void sortByMethodName(String methodName, ArrayList methodNames, boolean ascSort)
  throws Exception {
    // Splits the current order into runs that are equal under every method in methodNames,
    // comparing each element with the one before it. Each run is then sorted by methodName. The
    // list must already be sorted by those methods, or equal values that are not adjacent end up
    // in separate runs.
    if ((howMany()) < 2) { // there is nothing to sort
      return;
    }
    CompEntities tosort = new CompEntities();
    CompEntities sorted = new CompEntities();
    // Starting with the first element makes its comparison 0, so it opens the first run.
    CompEntity prevobject = get(0);
    Object methodvalue = null;
    int result = -1;
    CompEntity currentobject = null;
    for (int i = 0; i < howMany(); i++) {
      currentobject = get(i);
      for (int j = 0; j < methodNames.size(); j++) {
        methodvalue = currentobject.getClass().getMethod((String)methodNames.get(j)).invoke(currentobject);
        Object prevvalue = prevobject.getClass().getMethod((String)methodNames.get(j)).invoke(prevobject);
        methodvalue = adjustCompareValue(methodvalue);
        prevvalue = adjustCompareValue(prevvalue);
        result = ((Comparable)methodvalue).compareTo(prevvalue);
        if (result != 0) {
          break;
        }
      }
      // A nonzero result means currentobject begins a new run. The run collected so far is flushed
      // before currentobject is added.
      if (result != 0) {
        //safe to sort!
        if ((tosort.howMany()) > 1) {
          tosort.sortByMethodName(methodName, ascSort);
        }
        for (int k = 0; k < tosort.howMany(); k++) {
          sorted.add(tosort.get(k));
        }
        tosort = new CompEntities();
      }
      tosort.add(currentobject);
      prevobject = currentobject;
    }
    //if data to be sorted add it to sorted
    if ((tosort.howMany()) > 1) {
      tosort.sortByMethodName(methodName, ascSort);
    }
    for (int k2 = 0; k2 < tosort.howMany(); k2++) {
      sorted.add(tosort.get(k2));
    }
    clearData();
    for (int i1 = 0; i1 < sorted.howMany(); i1++) {
      add(sorted.get(i1));
    }
  }

  /**
    * Adjust the comparable value. Currently, if its a string, then make it
    * lower case.
    * @return an object.
    */
  private Object adjustCompareValue(Object value) {
    if (value instanceof String) {
      // Lowercasing makes string sorting case-insensitive. It uses the default locale.
      value = value.toString().toLowerCase();
    }
    return value;
  }

  /**
    * Find the position of the value of the specified method name.
    * @param value the value to find.
    * @param methodName the method to match the value.
    * @return the position of the value of the specified method name.
    * @throws java.lang.Exception if an exception occurs.
    */
  public int findPos(String methodName, Object value) throws Exception {
    // Returns the first index whose method value equals value, or -1. value must not be null.
    // Unlike sorting, strings are compared case-sensitively.
    LinkedList tobesearched = list();
    for(int i = 0; i < tobesearched.size(); i++) {
      CompEntity currentobject = (CompEntity)tobesearched.get(i);
      Object methodvalue = currentobject.getClass().getMethod(methodName).invoke(currentobject);
      if (value.equals(methodvalue)) {
        return i;
      }
    }
    return -1;
  }

  /**
    * Compare crit to CompEntity, starting at index, matching objects
    * with non-native tpes.
    * @param currentobject the object to compare the criteria to.
    * @param crit the criteria
    * @param k the index to start at.
    * @return true if a match; otherwise false.
    * @throws java.lang.Excpetion if an exception occurs.
    */
  private boolean findCrit(CompEntity currentobject,
  ArrayList methodnames, ArrayList crit, int k) throws Exception {
    //2 cases, one for no more CompEntities, and one for match with CompEntity
    if (k == methodnames.size()) {
      // Reached once every criterion has matched. Empty lists match every entity.
      return true;
    }
    // compare object to CompEntity
    Object methodvalue = currentobject.getClass().getMethod(
      (String) methodnames.get(k)).invoke(currentobject);
    Object critobject = crit.get(k);
    if (!(methodvalue.getClass().equals(critobject.getClass()))) {
      return false;
    }
    if (methodvalue.equals(critobject)) {
      k = k + 1;
      return findCrit(currentobject, methodnames, crit, k);
    }
    return false;
  }

  /**
    * Compare crit to CompEntity, starting at index, matching objects
    * with non-native types.
    * @param currentobject the object to compare the criteria to.
    * @param crit the criteria
    * @return true if a match; otherwise false.
    * @throws java.lang.Excpetion if an exception occurs.
    */
  private boolean findCrit(CompEntity currentobject, ArrayList methodnames,
  ArrayList crit) throws Exception {
    // methodnames and crit are parallel lists and all pairs must match. crit needs at least as
    // many entries as methodnames. A null method value throws NullPointerException.
    Class cls = currentobject.getClass();
    for (int i = 0; i < methodnames.size(); i++) {
      Object methodvalue =
        cls.getMethod((String) methodnames.get(i)).invoke(currentobject);
      Object critobject = crit.get(i);
      // The runtime classes must be identical, so an Integer criterion never matches a Long value.
      if (!(methodvalue.getClass().equals(critobject.getClass()))) {
        return false;
      }
      if (!(methodvalue.equals(critobject))) {
        return false;
      }
    }
    return true;
  }

  /**
    * Find all of the entities associated with the method names and values.
    * @param methodNames a list of method names.
    * @param methodValues a list of method values.
    * @return the entities associated with the method names and values.
    * @throws java.lang.Exception if an exception occurs.
    */
  public CompEntities findEntities(
  ArrayList methodNames, ArrayList methodValues) throws Exception {
    // The result holds the same entity objects, and this collection is left unchanged.
    LinkedList tobesearched = list();
    CompEntities returnentities = new CompEntities();
    for (int i = 0; i < tobesearched.size(); i++) {
      CompEntity currentobject = (CompEntity)tobesearched.get(i);
      if (findCrit(currentobject, methodNames, methodValues)) {
        returnentities.add(currentobject);
      }
    }
    return returnentities;
  }

  /**
    * Find all of the entities associated with the method name and value.
    * @param methodName the method name.
    * @param methodValue the method value.
    * @return the entities associated with the method names and values.
    * @throws java.lang.Exception if an exception occurs.
    */
  public CompEntities findEntities(String methodName, String methodValue)
    throws Exception {
    ArrayList mnames = new ArrayList();
    ArrayList mvalues = new ArrayList();
    mnames.add(methodName);
    mvalues.add(methodValue);
    // The value is a String, so only methods that return String can match because of the class
    // check in findCrit.
    return findEntities(mnames, mvalues);
  }

  /**
    * Opposite of findEntities(mnames,mvalues).
    */
  public CompEntities removeByCriteria(ArrayList methodNames,
  ArrayList methodValues) throws Exception {
    // Returns the entities that fail the criteria. This collection is not modified.
    LinkedList tobesearched = list();
    CompEntities returnentities = new CompEntities();
    for (int i = 0; i < tobesearched.size(); i++) {
      CompEntity currentobject = (CompEntity)tobesearched.get(i);
      if (!findCrit(currentobject, methodNames, methodValues)) {
        returnentities.add(currentobject);
      }
    }
    return returnentities;
  }

  /**
    * Find all of the unique entities by the method name.
    * @param methodName the object method to return unique entities by.
    * @return all of the unique entities by the method name.
    * @throws java.lang.Exception if an exception occurs.
    */
  public CompEntities getUnique(String methodName) throws Exception {
    // Keeps the last entity seen for each value. The result follows Hashtable enumeration order,
    // not list order. A null method value throws NullPointerException because Hashtable rejects
    // null keys.
    LinkedList tobesearched = list();
    CompEntities returnentities = new CompEntities();
    Hashtable h = new Hashtable();
    for(int i = 0; i < tobesearched.size(); i++) {
      CompEntity currentobject = (CompEntity)tobesearched.get(i);
      Object methodvalue = currentobject.getClass().getMethod(methodName).
        invoke(currentobject);
      h.put(methodvalue, currentobject);
    }
    for (Enumeration e = h.elements() ; e.hasMoreElements() ;) {
      CompEntity temp = (CompEntity)e.nextElement();
      returnentities.add(temp);
    }
    return returnentities;
  }
}
