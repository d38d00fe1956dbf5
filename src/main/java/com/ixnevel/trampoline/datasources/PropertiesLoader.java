package com.ixnevel.trampoline.datasources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *      gets the property information from the package, and loads the properties object with the values
 */
public abstract class PropertiesLoader {
    
    public abstract String getConfigFileName();
    
    public abstract Hashtable getProperties();
    
    public abstract void setProperties(Hashtable props);
    
    /** Creates a new instance of PropertiesLoader */
    public PropertiesLoader() {
        init();
    }
    
    /**
     * Loads only while the subclass holds no table, so with a static table the file is read once
     * and shared. The values are copied into a Hashtable.
     */
    private void init() {
        String name = null;
        Properties properties;
        Hashtable props;
        
        if (getProperties()==null) {
            props = new Hashtable();
            properties = new Properties();
            try {
                InputStream stream = this.getClass().getResourceAsStream(getConfigFileName());
                properties.load(stream);
                stream.close();
            } catch (IOException e) {e.printStackTrace();}
            Enumeration iter = properties.propertyNames();

            while (iter.hasMoreElements()){
                name = (String)iter.nextElement();
                props.put(name, properties.getProperty(name));
            }
            
            setProperties(props);
        }
    }
    
    /**
     *      retuns a string value for the requested string in the properties file
     */
    public String getProperty(String requestedPropertyName){        
        // Returns null for names not in the file.
        return (String)getProperties().get(requestedPropertyName);
    }
        
}
