/*
 * Static helpers for update scheduling, network checks, URL fixing, asset text and string-resource
 * lookup. None of them hold state between calls except the alarmManager field, which only
 * scheduleUpdateAlarm writes. readAssetText decodes an asset as GBK and joins its lines, and
 * CategoryLoader uses it to read its JSON. getKeyByValue builds a map from field name to string
 * text with loadStringResources and returns the first field whose text matches.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.syritec.superdeals.receiver.AndroidUpdateReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * Written on every scheduleUpdateAlarm call and read only there.
     */
    private static AlarmManager alarmManager;
    public static void scheduleUpdateAlarm(Context context) {
        Intent intent = new Intent(context, AndroidUpdateReceiver.class);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intent.setAction("com.syritec.alarm.action");
        // Each call builds an equal intent with request code 0, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and setRepeating replaces the earlier alarm instead of adding another. The
        // first trigger is the current time, so it fires at once, then every 28,800,000 ms.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0 , intent ,PendingIntent.FLAG_UPDATE_CURRENT);
                Log.e("AndroidUpdateReceiver", "start push alarm");
                // 每8小时检查一次升级
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        Calendar.getInstance().getTimeInMillis(), 8 * 3600 * 1000, operation);
    }

    /***
     * Checks whether the active network is Wi-Fi
     */
    public static boolean isWifiConnected(Context context) {
        // Looks only at the active network's type; with no active network it returns false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            // Wi-Fi == 1
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * A protocol-relative URL starting with "//" gets "http:" prepended, and anything else comes
     * back unchanged. A null url throws NullPointerException.
     */
    public static String addHttpPrefix(String url) {
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        return url;
    }

    /***
     * Reads text from asset file
     */
    public static String readAssetText(Context context, String path) {
        // readLine drops line breaks, so lines are joined with no separator: an asset holding "a",
        // newline, "b" returns "ab".
        StringBuffer sb = new StringBuffer();
        try (InputStream is = context.getAssets().open(path);
             BufferedReader br = new BufferedReader(
                    new InputStreamReader(is, "GBK"))) {
            // On a missing asset or read error, the text read so far is returned, which is "" if
            // nothing was read. Either way the asset is closed.
            String str = null;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // True whenever an active NetworkInfo exists; its connected state is not checked.
        return activeNetworkInfo != null;
    }

    /***
     * Finds the field name of the string resource whose text equals value
     */
    public static String getKeyByValue(Context context, Class clazz, String value){
        // The map is a HashMap, so when several fields hold the same text, which key comes back is
        // not fixed. With no match it returns "".
        Map<String, String> resources = loadStringResources(context, clazz);
        for (String key : resources.keySet()) {
            if (resources.get(key).equals(value)) {
                return key;
            }
        }
        return "";
    }

    private static Map<String, String> loadStringResources(Context context, Class clazz){
        Map<String,String> stringMap = new HashMap<>();
        try {
            List<String> names = new ArrayList<String>();
            // clazz is read as a class of static int resource ids. f.get ignores its argument for
            // static fields. The try wraps the whole loop, so the first field that is not an
            // Integer id or has no string stops it, and only the entries read before that are
            // kept.
            Field fs[] = clazz.getDeclaredFields();
            for (int i = 0; i < fs.length; i++) {
                Field f = fs[i];
                f.setAccessible(true); // 设置些属性是可以访问的
                names.add(f.getName());
                Integer resId = (Integer) f.get(clazz);
                stringMap.put(f.getName(), context.getString(resId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringMap;
    }
}
