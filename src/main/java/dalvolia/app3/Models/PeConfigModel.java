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
            JSONArray threads = obj.getJSONArray("data");
            configs = new Config[threads.length()];
            for(int i =0; i < threads.length();i++){
                Config _feed = new Config();
                _feed.fromJSON(threads.getString(i));
                configs[i]=_feed;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
