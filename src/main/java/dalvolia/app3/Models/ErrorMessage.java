/*
 * Reads the "errorCode" and "errorMessage" strings from a JSON object; toJSON returns an empty
 * object.
 */
package dalvolia.app3.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessage {

    public String errorCode;
    public String errorMessage;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            errorCode = obj.getString("errorCode");
            // Reached only if "errorCode" was found; otherwise both fields keep their old values.
            errorMessage = obj.getString("errorMessage");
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
