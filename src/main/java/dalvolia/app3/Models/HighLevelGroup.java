/*
 * Parses a tree of menu groups, each with an id, "ru" and "ua" names and an optional "content"
 * array of child groups, parsed recursively by new HighLevelGroup objects. toJSON writes only id,
 * ru and ua, leaving out the children.
 */
package dalvolia.app3.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighLevelGroup {

    public int id;

    public String ru;

    public String ua;

    public HighLevelGroup[] content;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            id = obj.getInt("id");
            ru = obj.getString("ru");
            ua = obj.getString("ua");
            // isNull is true for a missing key and for JSON null, so a leaf group keeps content
            // null rather than an empty array.
            if(!obj.isNull("content")) {
                JSONArray entries = obj.getJSONArray("content");
                content = new HighLevelGroup[entries.length()];
                for(int i =0; i < entries.length();i++){
                    HighLevelGroup entry = new HighLevelGroup();
                    entry.fromJSON(entries.getString(i));
                    content[i]=entry;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String toJSON()
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id",id);
            obj.put("ru",ru);
            obj.put("ua",ua);
        } catch (JSONException e) {
        }

        return obj.toString();
    }

}
