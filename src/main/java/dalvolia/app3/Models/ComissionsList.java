package dalvolia.app3.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComissionsList {

    public ComissionInfoModel[] comissionInfo;

    /**
     * Builds one entry per element of "data", each parsed from its own JSON text. On a
     * JSONException the error is only printed, and entries not yet filled stay null.
     */
    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray threads = obj.getJSONArray("data");
            comissionInfo = new ComissionInfoModel[threads.length()];
            for(int i =0; i < threads.length();i++){
                String feed =  threads.getString(i);
                ComissionInfoModel _feed = new ComissionInfoModel();
                _feed.fromJSON(feed);
                comissionInfo[i]=_feed;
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
