/*
 * Builds the top of the menu tree. The response's "data" value is read as text and parsed again,
 * and each entry of its "highLevelGroups" array becomes a HighLevelGroup that parses its own
 * subtree; toJSON returns an empty object.
 */
package dalvolia.app3.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuGroup {

    public HighLevelGroup[] highLevelGroups;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            obj = new JSONObject(obj.getString("data"));
            JSONArray entries = obj.getJSONArray("highLevelGroups");
            highLevelGroups = new HighLevelGroup[entries.length()];
            for(int i =0; i < entries.length();i++){
                HighLevelGroup entry = new HighLevelGroup();
                entry.fromJSON(entries.getString(i));
                highLevelGroups[i]=entry;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String toJSON()
    {
        JSONObject obj = new JSONObject();

        return obj.toString();
    }

}
