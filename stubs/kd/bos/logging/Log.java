/* Stand-in of the host platform: a logger writing to standard error. */
package kd.bos.logging;

import java.util.Arrays;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        System.err.println("INFO " + name + ": " + message + " " + Arrays.toString(args));
    }
}
