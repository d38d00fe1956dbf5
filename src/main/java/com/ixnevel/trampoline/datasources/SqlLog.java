/*
 * SQL logger that writes to trampoline_sql.txt in the configured log directory while the sqlLogOn
 * property is exactly "true". Instances share one static writer, and the protected constructor
 * limits creation to this package and subclasses.
 */
package com.ixnevel.trampoline.datasources;

import java.io.PrintWriter;

// SQL LOG

public class SqlLog extends Logger {

    private static PrintWriter OUT = null;

    protected SqlLog(){
        //do nothing
    }
        
    public String getLogFileName() {
        TrampProperties cfg = new TrampProperties();
        return cfg.getLogDirectory() + "/trampoline_sql.txt";
    }

    public void setOut(PrintWriter out) {
        this.OUT = out;
    }

    public PrintWriter getOut() {
        return this.OUT;
    }

    public synchronized void log( String str ) {
        TrampProperties dbTrampProperties = new TrampProperties();
        if(dbTrampProperties.getProperty("sqlLogOn")!=null&&dbTrampProperties.getProperty("sqlLogOn").equals("true")){
            super.log(str);
        }
    }
}
