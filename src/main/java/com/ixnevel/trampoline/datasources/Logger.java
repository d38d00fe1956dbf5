package com.ixnevel.trampoline.datasources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Subclasses keep the writer in a static field, so it is opened once and shared by all their
 * instances.
 */
public abstract class Logger {

    public abstract String getLogFileName();

    public abstract void setOut(PrintWriter writer);

    public abstract PrintWriter getOut();

    public Logger() {
        init();
    }

    private void init() {
        try {
            // Reopens when there is no writer or the writer has reported an error.
            if (getOut() == null || getOut().checkError()) {
                // the log file
                File file = new File(getLogFileName());
                
                // create the log file if it doesn't yet exist
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                // open it for appending
                FileOutputStream fos = new FileOutputStream(file.getPath(), true);
                setOut(new PrintWriter(fos));
            }
        } catch (Exception e) {
            System.out.println("error opening log file: " + getLogFileName() + "\n" + e.toString() + "\n");
        }
    }

    public synchronized void log(String str) {
        // Each entry starts on a new line with a timestamp and is flushed at once. When the file
        // could not be opened, the error was printed by init and the entry is dropped.
        if (getOut() == null) return;
        getOut().print("\n" + new Date().toString() + ": " + str);
        getOut().flush();
    }

    public synchronized void log(String str, Exception e) {
        if (getOut() == null) return;
        getOut().print("\n" + new Date().toString() + ": " + str);
        e.printStackTrace(getOut());
        getOut().flush();
    }
}
