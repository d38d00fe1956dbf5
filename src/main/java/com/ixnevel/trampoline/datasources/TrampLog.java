/*
 * General output logger that writes to trampoline_out.txt in the configured log directory, with no
 * on/off property. Instances share one static writer, and the protected constructor allows
 * creation only within this package or subclasses.
 */
package com.ixnevel.trampoline.datasources;

import java.io.PrintWriter;

public class TrampLog extends Logger {
       private static PrintWriter OUT = null;

       protected TrampLog(){
           //do nothing
       }

	public String getLogFileName() {
            TrampProperties cfg = new TrampProperties();
            return cfg.getLogDirectory() + "/trampoline_out.txt";
	}

        public void setOut(PrintWriter out) {
            this.OUT = out;
        }

        public PrintWriter getOut() {
            return this.OUT;
        }
}
