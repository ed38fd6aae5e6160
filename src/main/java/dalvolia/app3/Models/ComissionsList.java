/*
 * Parses a JSON object whose "data" array lists commission entries. Each element goes as text to a
 * new ComissionInfoModel, and the results are stored in order; toJSON returns an empty object.
 */
package dalvolia.app3.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComissionsList {

    public ComissionInfoModel[] comissionInfo;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray entries = obj.getJSONArray("data");
            // The array is sized up front, so a failure at entry i leaves slots i onward null.
            comissionInfo = new ComissionInfoModel[entries.length()];
            for(int i =0; i < entries.length();i++){
                ComissionInfoModel entry = new ComissionInfoModel();
                entry.fromJSON(entries.getString(i));
                comissionInfo[i]=entry;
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
