/*
 * Reads seven numeric commission fields from one JSON object; toJSON returns an empty object,
 * "{}".
 */
package dalvolia.app3.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Commission {

    public double unit;
    public double minValue;
    public double maxValue;
    public double commission;
    public double minLevel;
    public double maxLevel;
    public double upToHour;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            // getDouble throws if a key is missing or not numeric, and the catch then skips every
            // later field. With no "maxLevel", for example, maxLevel and upToHour keep their
            // previous values (0.0 on a new object).
            unit = obj.getDouble("unit");
            minValue = obj.getDouble("minValue");
            maxValue = obj.getDouble("maxValue");
            commission = obj.getDouble("commission");
            minLevel = obj.getDouble("minLevel");
            maxLevel = obj.getDouble("maxLevel");
            upToHour = obj.getDouble("upToHour");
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
