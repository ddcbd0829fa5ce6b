/*
 * Logger.print checks this and drops every message on NONE.
 */
package unnamed;

/**
 * FULL prints every log, NONE silences the Logger.
 */
public enum LogLevel {
    FULL,
    NONE
}
