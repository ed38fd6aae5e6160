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
            JSONArray threads = obj.getJSONArray("commissions");
            commissions = new Commission[threads.length()];
            for(int i =0; i < threads.length();i++){
                Commission _feed = new Commission();
                _feed.fromJSON(threads.getString(i));
                commissions[i]=_feed;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
