package dalvolia.app3.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay elements' input rules; the one with id 0 holds the defaults.
 */
public class PeConfigModel {

    public Config[] configs;

    /**
     * Builds one Config per element of "data". On a JSONException the error is only printed, and
     * entries not yet filled stay null.
     */
    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray entries = obj.getJSONArray("data");
            configs = new Config[entries.length()];
            for(int i =0; i < entries.length();i++){
                Config entry = new Config();
                entry.fromJSON(entries.getString(i));
                configs[i]=entry;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
