package dalvolia.app3.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commission rules of one pay element.
 */
public class ComissionInfoModel {

    public int id;

    public Commission[] commissions;

    /**
     * Builds one Commission per element of "commissions". On a JSONException the error is only
     * printed, and entries not yet filled stay null.
     */
    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            id = obj.getInt("id");
            JSONArray entries = obj.getJSONArray("commissions");
            commissions = new Commission[entries.length()];
            for(int i =0; i < entries.length();i++){
                Commission entry = new Commission();
                entry.fromJSON(entries.getString(i));
                commissions[i]=entry;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
