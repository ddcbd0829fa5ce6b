/*
 * Debug logging that, while enabled, posts each message to the default EventBus as a StringHolder
 * and passes it to Logger. logWithTag posts the message without the tag but logs it with a "tag: "
 * prefix.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

public class LogHelper {

  public static boolean enabled = false;

  public static void logMessage(String msg) {
    if (enabled){
      EventBus.getDefault().post(new StringHolder(msg));
      Logger.log(msg);
    }
  }

   /***
    * Logs the message as a format string without arguments
    */
  public static void logFormatted(String format) {
    if (enabled){
      EventBus.getDefault().post(new StringHolder(format));
      Logger.log(format, new Object[0]);
    }
  }

  public static void logWithTag(String tag, String msg) {
    if (enabled){
      EventBus.getDefault().post(new StringHolder(msg));
      Logger.log(tag + ": " + msg, new Object[0]);
    }
  }

  static {
    // Copied once when the class loads, so later changes to DebugFlags.enabled have no effect; set
    // LogHelper.enabled directly instead.
    enabled = DebugFlags.enabled;
  }

}
