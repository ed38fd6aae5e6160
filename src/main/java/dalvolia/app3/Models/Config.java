/*
 * Holds display and validation settings read from a JSON object keyed "id", "HeadRu", "RegExp" and
 * so on, and writes them back under the same keys, so toJSON output can be fed to fromJSON. Every
 * key is optional on input: an absent key leaves its field as it was.
 */
package dalvolia.app3.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

    public String headRu;

    public int id;

    public String regExp;

    public String StartPage;

    public String regExpRu;

    public String mask;

    public String minLen;

    public String maxLen;

    public String sendMask;

    /**
     * A boxed Double, so minPay and maxPay stay null until a value is read, unlike the primitive
     * id, which defaults to 0.
     */
    public Double minPay;

    public Double maxPay;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            if(obj.has("id"))
                id = obj.getInt("id");
            if(obj.has("HeadRu"))
                headRu = obj.getString("HeadRu");
            if(obj.has("RegExp"))
                regExp = obj.getString("RegExp");
            if(obj.has("StartPage"))
                StartPage = obj.getString("StartPage");
            if(obj.has("RegExpRu"))
                regExpRu = obj.getString("RegExpRu");
            if(obj.has("mask"))
                mask = obj.getString("mask");
            // getString coerces a JSON number to text, so "minLen": 5 is stored as "5".
            if(obj.has("minLen"))
                minLen = obj.getString("minLen");
            if(obj.has("maxLen"))
                maxLen = obj.getString("maxLen");
            if(obj.has("sendMask"))
                sendMask = obj.getString("sendMask");
            if(obj.has("minPay"))
                minPay = obj.getDouble("minPay");
            if(obj.has("maxPay"))
                maxPay = obj.getDouble("maxPay");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String toJSON()
    {
        JSONObject obj = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so null fields are left out of the
            // output; id is always written.
            obj.put("id",id);
            obj.put("HeadRu",headRu);
            obj.put("RegExp",regExp);
            obj.put("StartPage",StartPage);
            obj.put("RegExpRu",regExpRu);
            obj.put("mask",mask);
            obj.put("minLen",minLen);
            obj.put("maxLen",maxLen);
            obj.put("sendMask",sendMask);
            obj.put("minPay",minPay);
            obj.put("maxPay",maxPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

}
