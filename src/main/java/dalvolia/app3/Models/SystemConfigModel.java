/*
 * Builds a status report as JSON text. cash, time and the three identity strings come from the
 * caller, while noteCount, version, comments and status are fixed.
 */
package dalvolia.app3.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemConfigModel {

    public static String toJSON(float cash, String time, String serial, String keyword, String machinekey)
    {
        JSONObject obj = new JSONObject();

        try {
            // The float is widened to double, so 0.1f is written as 0.10000000149011612.
            obj.put("cash",cash);
            obj.put("noteCount", 0);
            obj.put("time",time);
            obj.put("version","1.1.0.5.ANDR");
            obj.put("comments","OK");
            obj.put("status", "ok");
            obj.put("serial", serial);
            obj.put("keyword", keyword);
            obj.put("machinekey",machinekey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
