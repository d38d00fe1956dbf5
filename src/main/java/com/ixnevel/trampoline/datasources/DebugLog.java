/*
 * Appends timestamped entries to trampoline_debug.txt in the configured log directory, but only
 * while the debugLogOn property equals "true", which is checked again on every call.
 */
package com.ixnevel.trampoline.datasources;

import java.io.PrintWriter;

public class DebugLog extends Logger {

    /**
     * Static, so all DebugLog instances share the writer opened by the first Logger constructor;
     * later constructors reuse it unless it is null or reports an error.
     */
    private static PrintWriter OUT = null;

    public String getLogFileName() {
        TrampProperties cfg = new TrampProperties();
        return cfg.getLogDirectory() + "/trampoline_debug.txt";
    }

    public void setOut(PrintWriter out) {
        this.OUT = out;
    }

    public PrintWriter getOut() {
        return this.OUT;
    }

    public synchronized void log( String str ) {
        TrampProperties dbTrampProperties = new TrampProperties();
        if(dbTrampProperties.getProperty("debugLogOn")!=null&&dbTrampProperties.getProperty("debugLogOn").equals("true")){
            super.log(str);
        }
    }
}
