package unnamed;

/***
 * This class controls debug output
 */
public class DebugFlags {
    /**
     * LogHelper copies this once when it loads. Changing it later has no effect there.
     */
    public static boolean enabled = false;
}
