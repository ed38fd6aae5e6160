/*
 * Carries one paid operation read from JSON and written back under the same seven keys. On input
 * each key is optional and falls back to a default, so a partial record still fills every field;
 * cash is numeric, while commission and total stay text.
 */
package dalvolia.app3.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class PaidOperationModel {

    public String paidDate;

    public double cash;

    public String commission;

    public String total;

    public String serviceName;

    public String accountPaid;

    public String checkNumber;

    public void fromJSON(String json){
        try {
            JSONObject obj = new JSONObject(json);
            // Example: {"cash":5} yields paidDate "", cash 5.0, commission and total "0.0", and ""
            // for the other strings.
            if(obj.has("paidDate"))
                paidDate = obj.getString("paidDate");
            else
                paidDate = "";
            if(obj.has("cash"))
                cash = obj.getDouble("cash");
            else
                cash = 0.0;
            if(obj.has("commission"))
                commission = obj.getString("commission");
            else
                commission = "0.0";
            if(obj.has("total"))
                total = obj.getString("total");
            else
                total = "0.0";
            if(obj.has("serviceName"))
                serviceName = obj.getString("serviceName");
            else
                serviceName = "";
            if(obj.has("accountPaid"))
                accountPaid = obj.getString("accountPaid");
            else
                accountPaid = "";
            if(obj.has("checkNumber"))
                checkNumber = obj.getString("checkNumber");
            else
                checkNumber = "";

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String toJSON()
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("paidDate",paidDate);
            // cash is a primitive and is always written, while a null string field is dropped by
            // put.
            obj.put("cash",cash);
            obj.put("commission",commission);
            obj.put("total",total);
            obj.put("serviceName",serviceName);
            obj.put("accountPaid",accountPaid);
            obj.put("checkNumber",checkNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
