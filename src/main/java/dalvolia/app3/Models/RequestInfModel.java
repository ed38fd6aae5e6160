/*
 * Builds a JSON object from the serial, keyword and machinekey arguments and returns its text.
 */
package dalvolia.app3.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInfModel {

    public static String toJSON(String serial, String keyword, String machinekey)
    {
        JSONObject obj = new JSONObject();

        try {
            // A null argument is dropped by put, so its key is absent.
            obj.put("serial",serial);
            obj.put("keyword",keyword);
            obj.put("machinekey",machinekey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
