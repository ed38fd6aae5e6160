/*
 * Reads the service point description from a response whose "data" value holds the object as text;
 * toJSON returns an empty object. Every key is required: the first missing or mistyped one stops
 * parsing, and the fields after it keep their previous values.
 */
package dalvolia.app3.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class PointModel {

    public int districtId;

    public boolean ab;

    public String phone;

    public int pointMode;

    public int id;

    public int encasCount;

    public int noteCount;

    public int regionId;

    public int cash;

    public String address;

    public int cityId;

    public String okpo;

    public boolean viaBank;

    public String code;

    public int receipt;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            // The "data" value is parsed a second time, so the fields below come from the inner
            // object, not the envelope.
            obj = new JSONObject(obj.getString("data"));
            id = obj.getInt("id");
            districtId = obj.getInt("districtId");
            phone = obj.getString("phone");
            encasCount = obj.getInt("encasCount");
            // getBoolean also accepts the strings "true" and "false".
            viaBank = obj.getBoolean("viaBank");
            noteCount = obj.getInt("noteCount");
            regionId = obj.getInt("regionId");
            code = obj.getString("code");
            address = obj.getString("address");
            receipt = obj.getInt("receipt");
            cash = obj.getInt("cash");
            ab = obj.getBoolean("ab");
            okpo = obj.getString("okpo");
            pointMode = obj.getInt("pointMode");
            cityId = obj.getInt("cityId");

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
