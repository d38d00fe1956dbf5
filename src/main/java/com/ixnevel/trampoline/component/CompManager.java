/*
 * Base for managers that hold database resources, a configuration name, properties and a
 * CompDbController built from them. getCompController returns null until init has run.
 */
package com.ixnevel.trampoline.component;

import com.ixnevel.trampoline.datasources.DbResources;

public abstract class CompManager {

  private String configuration = null;
  private CompProperties props = null;
  private CompDbController controller;
  protected DbResources resources;

  public CompManager() {
    // Uses the overridable factory so that subclasses can supply their own properties.
    props = newCompProperties();
  }

  public void init(DbResources resources) {
    init(resources, null);
  }

  public void init(DbResources resources, String configuration) {
    this.resources = resources;
    setConfiguration(configuration);
    // Built last because newCompController reads the resources and configuration assigned just
    // above.
    controller = newCompController();
  }

  public CompDbController newCompController() {
    return new CompDbController(getDbResources(), getConfiguration());
  }

  public CompDbController getCompController() {
    return controller;
  }

  public CompProperties newCompProperties() {
    return new CompProperties();
  }

  public CompProperties getCompProperties() {
    return props;
  }

  /**
    * Set the configuration to work with.
    * @param configuration the configuration to work with.
    */
  public void setConfiguration(String configuration) {
    this.configuration = configuration;
  }

  /**
    * Returns the configuration property.
    * @return the configuration property.
    */
  public String getConfiguration() {
    return configuration;
  }

  public DbResources getDbResources() {
    return resources;
  }

  }
