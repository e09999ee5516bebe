/*
 * Logging entry point; d has an empty body, so its calls produce no output.
 */
package kc.app.reader.utils;

public class Logger {
    public static void d(String title, String subtitle) {
    }
}
