/*
 * Sits between callers and a CompDbBridge that does the database work. It checks that entities
 * implement Numberable, Positionable or Parentable before delegating to the bridge. It also
 * renumbers positions, builds parent trees, manages link rows, turns pulled rows into entity
 * objects, and copies or deletes files under component and entity directories. Setup order
 * matters: properties are created first, then the connection is fetched using the database name
 * the properties give for the configuration, and only then is the bridge built around
 * getConnection(). The no-argument constructor sets only the properties, so view stays null until
 * init runs.
 */
package com.ixnevel.trampoline.component;

import com.ixnevel.trampoline.datasources.DbResources;
import com.ixnevel.trampoline.datasources.Entity;
import com.ixnevel.trampoline.datasources.EntityList;
import com.ixnevel.trampoline.datasources.FileProcessor;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>Database controller for component management tables.</p>
 */
public class CompDbController {
  private String configuration = null;

  private CompProperties props = null;
  /**
   * Set by the two-argument constructors and by init; newCompBridge reads it through
   * getConnection.
   */
  private Connection con = null;
  private DbResources resources = null;
  /**
   * Null after the no-argument constructor, so any delegating method used before init has no
   * bridge to call.
   */
  private CompDbBridge view = null;

  /**
   * These checks throw before the bridge is reached, so a wrong entity type never starts a
   * database call.
   */
  protected void checkNumberable(CompEntity compEntity) throws Exception {
    if (!(compEntity instanceof Numberable)) {
      throw(new Exception("Your CompEntity must implement Numberable!"));
    }
  }

  protected void checkPositionable(CompEntity compEntity) throws Exception {
    if (!(compEntity instanceof Positionable)) {
      throw (new Exception("Your CompEntity must implement Positionable!"));
    }
  }

  protected void checkParentable(CompEntity compEntity) throws Exception {
    if (!(compEntity instanceof Parentable)) {
      throw (new Exception("Your CompEntity must implement Parentable!"));
    }
  }

  public CompDbController() {
    props = newCompProperties();
  }

  /**
   * Leaves configuration null, so entities pulled through this controller receive a null
   * configuration.
   */
  public CompDbController(Connection con) {
    this.con = con;
    props = newCompProperties();
    view = newCompBridge();
  }

  public CompDbController(DbResources resources, String configuration) {
    this.configuration = configuration;
    props = newCompProperties();
    // Needs configuration assigned first, because getConfiguration() picks the database name.
    con = resources.getConnection(props.getDatabase(getConfiguration()));
    this.resources = resources;
    view = newCompBridge();
  }

  /**
   * Repeats the two-argument constructor's setup in the same order, for subclasses built with the
   * no-argument constructor.
   */
  protected void init(DbResources resources, String configuration) {
    this.configuration = configuration;
    props = newCompProperties();
    con = resources.getConnection(props.getDatabase(getConfiguration()));
    this.resources = resources;
    view = newCompBridge();
  }

  protected CompDbBridge newCompBridge() {
    // Reads con, so it must be called only after the connection is assigned.
    return new CompDbBridge(getConnection());
  }
 public CompDbBridge getCompBridge() {
    return view;
  }

  public CompProperties newCompProperties() {
    return new CompProperties();
  }

  public CompProperties getCompProperties() {
    return props;
  }

  public String getConfiguration() {
    return configuration;
  }

  public Connection getConnection() {
    return con;
  }

  public DbResources getDbResources() {
    return resources;
  }

  public CompEntities newCompEntities() {
    return new CompEntities();
  }

  public int add(CompEntity compEntity) throws Exception {
    checkNumberable(compEntity);
    return view.add(compEntity);
  }

  public void update(CompEntity compEntity) throws Exception {
    checkNumberable(compEntity);
    view.update(compEntity);
  }

  public void updateMatching(CompEntity match, CompEntity update) throws Exception {
    // Unlike add, update and delete, this checks neither argument's type.
    view.updateMatching(match,update);
  }

  public void delete(String compDir, CompEntity compEntity) throws Exception {
    checkNumberable(compEntity);
    // A null compDir skips file removal; otherwise compDir serves as the root directory, and the
    // directory is removed before the row.
    if(compDir != null){
       deleteCompEntityDirectory(compDir, compEntity);
    }
    view.delete(compEntity);
  }

  public void setCompEntityPosition(CompEntity entity) throws Exception {
    checkPositionable(entity);
    checkNumberable(entity);

    Positionable positionable = (Positionable) entity;
    CompEntityPuller puller = new CompEntityPuller(entity);
    // The id and position are saved because both are stripped from the entity's data, so it can
    // serve as a search template.
    int id = positionable.getId();
    int position = positionable.getPosition();

    // pull all matching entities of same type, sorted by position
    entity.getData().removeValue("id");
    entity.getData().removeValue("pos");
    // With id and pos removed, the template matches every row of the same type that shares the
    // entity's remaining fields, including this entity's own row.
    puller.addSearch(entity);
    puller.setSortBy(entity.getTableName(), "pos", true);
    CompEntities entities = pullCompEntities(puller, 0, 0);
    // Restores the values on the same object, which is the one inserted into the list below.
    positionable.setId(id);
    positionable.setPosition(position);

    // remove original entity
    for (int i = 0; i < entities.howMany(); i++) {
      // Drops the stored copy of this entity so it is not counted twice; only the first row with a
      // matching id is removed.
      if (((Positionable) entities.get(i)).getId() == positionable.getId()) {
        entities.remove(i);
        break;
      }
    }

    // With stored positions A=1, B=2, C=3 and C moved to 1, the list is first A,B, then C is added
    // at the front to give C,A,B. A position of 0, or one larger than the remaining count, appends
    // the entity instead.
    if (positionable.getPosition() == 1) {
      // if entity should be inserted first, add to beginning of list
      entities.list().addFirst(positionable);
    } else if (positionable.getPosition() == 0 || positionable.getPosition() > entities.howMany()) {
      // if entity should be inserted last, add to end of list
      entities.add(entity);
    } else {
      // add to list at position
      entities.add(positionable.getPosition() - 1, entity);
    }
    // adjust position numbering on all other entities of same type
    for (int i = 0; i < entities.howMany(); i++) {
      Positionable p = (Positionable) entities.get(i);
      // Renumbers from 1 and issues one update per entity, so every sibling row is rewritten even
      // if its position did not change.
      p.setPosition(i + 1);
      update((CompEntity) p);
    }
  }

  public void setLinkPosition(CompEntityLink link) throws Exception {
    // Reads the stored row only to get its id.
    CompEntityLink linkInDb = getLink(link);
    CompEntityLink linkToAdd = (CompEntityLink) Class.forName(link.getType()).newInstance();
    // The new instance carries just position, id and owner id. Once id and pos are stripped, the
    // search template matches the other links of the same type and owner.
    linkToAdd.setPosition(link.getPosition());
    linkToAdd.setId(linkInDb.getId());
    linkToAdd.setCompEntityId(link.getCompEntityId());
    setCompEntityPosition(linkToAdd);
  }

  /**
   * Create recursive tree structure from entities by their parent ids.
   *
   * @param compEntities entities to arrange
   * @param parentId parent id of the tree's top level
   * @return entities of the top level with their children attached
   */
  public CompEntities makeTree(CompEntities compEntities, int parentId) {
    CompEntities partEntities = new CompEntities();
    for (int i = 0; i < compEntities.howMany(); i++) {
      // Each element must implement Parentable, otherwise the cast throws ClassCastException.
      if (((Parentable) compEntities.get(i)).getParentId() == parentId) {
        partEntities.add(compEntities.get(i));
      }
    }
    for (int i = 0; i < partEntities.howMany(); i++) {
      CompEntity c = partEntities.get(i);
      // Each level rescans the whole input list. For example, ids 1 (parent 0), 2 and 3 (parent 1)
      // with parentId 0 give [1], and 1 gets children [2,3].
      c.setCompEntities(makeTree(compEntities, ( (Parentable) c).getId()), c);
    }
    return partEntities;
  }

  /**
   * Searches depth-first and returns the first entity whose id matches, or null when none does. It
   * descends through the children attached by makeTree.
   */
  public CompEntity grabFromTree(CompEntities compEntities, int id) throws Exception {
    CompEntity found = null;
    for (int i = 0; i < compEntities.howMany(); i++) {
      CompEntity c = compEntities.get(i);
      if ( ( (Numberable) c).getId() == id) {
        found = c;
        break;
      }
      else {
        found = grabFromTree(c.getCompEntities(c), id);
        if (found != null) {
          break;
        }
      }
    }
    return found;
  }

  // methods for management of links

  public int getLinksCount(CompEntityLink linkInfo) throws SQLException {
    return( view.getLinksCount(linkInfo) );
  }

  public boolean addLink(CompEntityLink linkInfo) throws Exception {
    return addLink(linkInfo, true);
  }

  public boolean addLink(CompEntityLink linkInfo, boolean hasPosition) throws Exception {
    // Also a boolean wrapper over view.getLink, so a stored row counts as existing no matter what
    // its other fields hold.
    boolean exists = checkIfLinkExists(linkInfo);

    CompEntityLink linkCreated = (CompEntityLink) Class.forName(linkInfo.getType()).newInstance();
    linkCreated.setCompEntityId(linkInfo.getCompEntityId());

    if(!exists) {
      // Only a newly added row is positioned, using the id the bridge returned. The caller's
      // position is not copied to linkCreated, so the new link lands wherever
      // setCompEntityPosition puts that instance's position, and the owner's links are then
      // renumbered.
      int id = view.addLink(linkInfo);
      if (hasPosition) {
        linkCreated.setId(id);
        setCompEntityPosition(linkCreated);
      }
    }
    // True only when a row was added.
    return !exists;
  }

  public boolean addSingleLink(CompEntityLink linkInfo, boolean flag) throws Exception {
    boolean exists = checkIfLinkExists(linkInfo);

    int cId = linkInfo.getCompEntityId();
    int rId = linkInfo.getRefCompEntityId();

    // Mutates linkInfo temporarily. With flag set, the owner id is zeroed before deleteLinks;
    // otherwise the ref id is zeroed. Both ids are restored before the add, so the new row carries
    // both. No position is set here.
    if(!exists){
      if(flag){
        linkInfo.setCompEntityId(0);
        deleteLinks(linkInfo);
      }
      else{
        linkInfo.setRefCompEntityId(0);
        deleteLinks(linkInfo);
      }
      linkInfo.setCompEntityId(cId);
      linkInfo.setRefCompEntityId(rId);
      view.addLink(linkInfo);
    }
    return !exists;
  }

  public void updateLink(CompEntityLink linkInfo) throws SQLException {
    view.updateLink(linkInfo);
  }

  public CompEntityLink getLink(CompEntityLink linkInfo) throws Exception {
     Entity linkEntity = view.getLink(linkInfo);
     // The class named by getType must exist and have a no-argument constructor, or Class.forName
     // or newInstance throws.
     CompEntityLink link = (CompEntityLink ) Class.forName(linkInfo.getType()).newInstance();
     link.setData(linkEntity);
     return link;
  }

  public boolean checkIfLinkExists(CompEntityLink linkInfo) throws SQLException {
    if(view.getLink(linkInfo) != null) return true;
    else return false;
  }

  public CompEntities getLinks(CompEntityLink linkInfo) throws Exception {
    CompEntities links = newCompEntities();
    EntityList temp = view.getLinks(linkInfo);
    // The class is loaded once and instantiated per row, and each link inherits this controller's
    // configuration.
    Class thisClass = Class.forName(linkInfo.getType());

    while (temp.hasNext()) {
      Entity e = temp.nextEntity();
      CompEntityLink tempLink = (CompEntityLink)thisClass.newInstance();
      tempLink.setData(e);
      tempLink.setConfiguration(getConfiguration());
      links.add(tempLink);
    }
    return links;
  }

  // methods for management of CompEntities

  public int pullCompEntitiesCount(CompEntityPuller puller) throws SQLException {
    int count = 0;
    // The true flag requests the count query; only the first row's "count" column is read, and no
    // rows gives 0.
    EntityList temp = view.pullCompEntities(puller, true, 0, 0);
    if (temp.hasNext()) {
      count = ((Integer) temp.nextEntity().getValue("count", new Integer(0))).intValue();
    }
    return count;
  }

  public CompEntity pullCompEntity(CompEntityPuller puller) throws Exception {
    // Limits the pull to one row. If nothing matches, callers get a fresh puller.newSelect()
    // instance instead of null.
    CompEntities list = pullCompEntities(puller, 1, 0);
    if (list.howMany() > 0) {
      return list.get(0);
    }
    return puller.newSelect();
  }

  public CompEntities pullCompEntities(CompEntityPuller puller, int limit, int offset) throws Exception {
    CompEntities compEntities = newCompEntities();
    // limit and offset are passed straight to the bridge.
    EntityList temp = view.pullCompEntities(puller, false, limit, offset);
    CompEntity linkCompEntity = null;
    Counter counter = null;

    while (temp.hasNext()) {
      Entity e = temp.nextEntity();
      CompEntity compEntity = puller.newSelect();

      if (puller.getLinkTo() != null) {
        linkCompEntity = puller.newLinkTo();
        linkCompEntity.clearData();
        (( Numberable) linkCompEntity).setId(((Integer) e.getValue("link_to_id", new Integer(0))).intValue());
        e.removeValue("link_to_id");
      }
      // For grouped pulls on a normal entity, the group-by column becomes a separate Counter
      // attached under the group-by name and is removed from the row. A Counter entity instead
      // takes the value as its own count and gets no row data.
      if (puller.getGroupBy() != null && !(compEntity instanceof Counter) ) {
        counter = new Counter();
        counter.setCount(((Integer) e.getValue(puller.getGroupByName(), new Integer(0))).intValue());
        e.removeValue(puller.getGroupByName());
      }
      if (compEntity instanceof Counter) {
        ((Counter) compEntity).setCount(((Integer) e.getValue(puller.getGroupByName(), new Integer(0))).intValue());
      }
      else {
        compEntity.setData(e);
        compEntity.setConfiguration(getConfiguration());
      }

      if (linkCompEntity != null) {
        // linkCompEntity and counter are declared outside the loop, so each is replaced on each
        // row of the same pull because the puller's settings don't change between rows.
        compEntity.setCompEntity(linkCompEntity);
      }
      if (counter != null) {
        compEntity.setCompEntity(puller.getGroupByName(), counter);
      }
      compEntities.add(compEntity);
    }
    return compEntities;
  }

  /**
   * Fills compEntities with pulledCompEntities matching resulting in compEntities list with linked pulled compEntities matching puller.
   *
   * @param compEntities List of root compEntities to return with attached additionals. Attach as compEntity list with arg name.
   * @param pulledCompEntities List of additional compEntities and CompEntityLink. Fields id matching required!
   * @param name Name to attach list as compEntity.
   *
   * @throws java.lang.Exception
   */
  public void fillWithPulled(CompEntities compEntities, CompEntities pulledCompEntities, String name) throws Exception {
    if (compEntities.howMany() == 0) return;

    // The first root is the key used to look up, on each pulled entity, the attached entity whose
    // id is compared with each root's id.
    CompEntity compEntity = compEntities.get(0);

    for (int i = 0; i < pulledCompEntities.howMany(); i++) {
      CompEntity linked = pulledCompEntities.get(i);
      for (int j = 0; j < compEntities.howMany(); j++) {
        CompEntity root = compEntities.get(j);
      // Appends, so one root can collect several matches. Roots 1 and 2 with pulled x and y both
      // linked to 1 leave root 1 holding [x,y] and root 2 holding nothing.
      if( ((Numberable) linked.getCompEntity(compEntity)).getId() == ((Numberable) root).getId() )
        root.addCompEntity(name, linked);
      }
    }
  }

  /**
   * Fills compEntities with pulledCompEntities matching resulting in compEntities with attached pulledCompEntities.
   *
   * @param compEntities List of root compEntities to return with attached additionals. Attach as compEntity list with arg name.
   * @param pulledCompEntities List of additional compEntities and CompEntityLink. Fields id matching required!
   * @param name Name to attach list as compEntity. If compEntity with the same arg name is already attached, it will be replaced!
   *
   * @throws java.lang.Exception
   */
  public void fillSingleWithPulled(CompEntities compEntities, CompEntities pulledCompEntities, String name) throws Exception {
    if (compEntities.howMany() == 0) return;

    CompEntity compEntity = compEntities.get(0);

    for (int i = 0; i < pulledCompEntities.howMany(); i++) {
      CompEntity linked = pulledCompEntities.get(i);
      for (int j = 0; j < compEntities.howMany(); j++) {
        CompEntity root = compEntities.get(j);
        // Replaces, so the last match wins: in the same example root 1 ends up holding only y.
        if( ((Numberable) linked.getCompEntity(compEntity)).getId() == ((Numberable) root).getId() )
          root.setCompEntity(name, linked);
      }
    }
  }

  public void deleteLinks(CompEntityLink linkInfo) throws Exception{
    view.deleteLinks(linkInfo);
  }

  public void deleteLink(CompEntityLink linkInfo) throws Exception{
    view.deleteLink(linkInfo);
  }

  //methods for file management

  public static boolean saveFileToComponentDirectory(File file, String rootDirectory, CompEntity compEntity, boolean overwrite) throws Exception {
    // Joins rootDirectory and the component directory with no separator, so one of them must
    // supply the slash. A null alias is passed.
    return (FileProcessor.copyFileToDirectory(file, rootDirectory + compEntity.getComponentDirectory(), null, overwrite));
  }

  public static boolean saveFileToComponentDirectory(File file, String rootDirectory, CompEntity compEntity, String alias, boolean overwrite) throws Exception {
    return (FileProcessor.copyFileToDirectory(file, rootDirectory + compEntity.getComponentDirectory(), alias, overwrite));
  }

  public static void deleteFileFromComponentDirectory(String rootDirectory, CompEntity compEntity, String file) {
    File targetFile = new File(rootDirectory + compEntity.getComponentDirectory() + "/" + file);
    // Deletes only if the file exists, and ignores the boolean result of delete, so a failed
    // delete goes unreported.
    if (targetFile.exists()) {
      targetFile.delete();
    }
  }

  public static boolean saveFileToCompEntityDirectory(File file, String rootDirectory, CompEntity compEntity, boolean overwrite) throws Exception {
    // Same as the component-directory variants, but the target path also includes the entity's id.
    return (FileProcessor.copyFileToDirectory(file, rootDirectory + compEntity.getCompEntityDirectory(), null, overwrite));
  }

  public static boolean saveFileToCompEntityDirectory(File file, String rootDirectory, CompEntity compEntity, String alias, boolean overwrite) throws Exception {
    return (FileProcessor.copyFileToDirectory(file, rootDirectory + compEntity.getCompEntityDirectory(), alias, overwrite));
  }

  public static void deleteFileFromCompEntityDirectory(String rootDirectory, CompEntity compEntity, String file) {
    File targetFile = new File(rootDirectory + compEntity.getCompEntityDirectory() + "/" + file);
    if (targetFile.exists()) {
      targetFile.delete();
    }
  }

  public static void deleteCompEntityDirectory(String rootDirectory, CompEntity compEntity) {
   File foldersFile = new File(rootDirectory + compEntity.getCompEntityDirectory());
   // Removes the entity's whole directory, which getCompEntityDirectory places under its component
   // directory.
   FileProcessor.deleteDirectory(foldersFile);
  }
}
