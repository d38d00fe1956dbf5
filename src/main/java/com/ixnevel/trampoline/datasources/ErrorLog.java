/*
 * Error logger that writes to trampoline_error.txt in the configured log directory; all instances
 * share one static writer, and no property turns it off.
 */
package com.ixnevel.trampoline.datasources;

import java.io.PrintWriter;

public class ErrorLog extends Logger {

    private static PrintWriter OUT = null;

   public String getLogFileName() {
        TrampProperties cfg = new TrampProperties();
        return cfg.getLogDirectory() + "/trampoline_error.txt";
    }

    public void setOut(PrintWriter out) {
        this.OUT = out;
    }

    public PrintWriter getOut() {
        return this.OUT;
    }
}
