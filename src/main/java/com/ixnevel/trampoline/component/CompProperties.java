/*
 * Looks up settings stored under keys of the form configuration.propertyName, so configuration
 * admin and uploadDirectory read admin.uploadDirectory.
 */
package com.ixnevel.trampoline.component;

import com.ixnevel.trampoline.datasources.TrampProperties;

public class CompProperties extends TrampProperties {

  public String getProperty(String configuration,
  String propertyName) {
    // A null configuration falls back to the name held in the defaultConfiguration property, and
    // the key is built from that name.
    if (configuration == null) {
      String defaultconfiguration = getDefaultConfiguration();
      return ((String)getProperties().get(
        defaultconfiguration + "." + propertyName));
    }
    return ((String)getProperties().get(configuration + "." + propertyName));
  }

  public String getDefaultConfiguration() {
    return getProperty("defaultConfiguration");
  }

  public String getAdminConfiguration() {
    return getProperty("adminConfiguration");
  }

  public String getComponentDirectory(String configuration) {
    return getProperty(configuration, "componentDirectory");
  }

  public String getUploadDirectory(String configuration) {
    return getProperty(configuration, "uploadDirectory");
  }

  public String getDatabase(String configuration) {
    return getProperty(configuration, "database");
  }
}
