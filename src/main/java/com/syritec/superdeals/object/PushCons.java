/*
 * Shared push keys: each type string is both a value of PushInfo.type and a preference key, and
 * pushedIds holds the shown ids, e.g. ",12,7".
 */
package com.syritec.superdeals.object;

/**
 * Push types; each also names the boolean preference that turns that type on or off.
 */
public class PushCons {
    public static final String promotion = "promotion";
    public static final String latest_buys = "latest_buys";
    public static final String youmaylike = "youmaylike";
    /** String preference: the ids already shown, each preceded by a comma. */
    public static final String pushedIds = "pushedIds";
}
