package com.ixnevel.trampoline.datasources;

import java.util.Hashtable;

/**
 *      TrampProperties - represents the property information that is
 * contained in the application's property file.
 */
public class TrampProperties extends PropertiesLoader {

    /**
     * Static, so the file is loaded once and shared by all instances; PropertiesLoader skips
     * loading once this is set.
     */
    private static Hashtable PROPERTIES = null;

    /**
     *  fetches the name of the configuration file
     */
    public String getConfigFileName() {
        // The leading "/" makes the resource resolve from the classpath root.
        return "/trampoline.props";
    }

    public Hashtable getProperties() {
        return PROPERTIES;
    }

    public void setProperties(Hashtable props) {
        this.PROPERTIES = props;
    }

    /**
     *  returns the location of the log directory
     */
    public String getLogDirectory() {
        // Returns null when logDirectory is missing; the log file names then start with "null/".
        return getProperty("logDirectory");
    }

    /** Creates a new instance of TrampProperties */
    public TrampProperties() {
        super();
    }
}
