package dalvolia.app3.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuGroup {

    public HighLevelGroup[] highLevelGroups;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            // "data" is read as text and parsed again, so it may hold either a nested object or a
            // string containing JSON.
            obj = new JSONObject(obj.getString("data"));
            JSONArray threads = obj.getJSONArray("highLevelGroups");
            // A parse error is only printed, and groups not yet filled stay null.
            highLevelGroups = new HighLevelGroup[threads.length()];
            for(int i =0; i < threads.length();i++){
                String feed =  threads.getString(i);
                HighLevelGroup _feed = new HighLevelGroup();
                _feed.fromJSON(feed);
                highLevelGroups[i]=_feed;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String toJSON()
    {
        String ret = "";
        JSONObject obj = new JSONObject();

        ret = obj.toString();
        return ret;
    }

}
