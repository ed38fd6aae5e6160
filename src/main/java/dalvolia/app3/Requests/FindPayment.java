/*
 * Looks up a payment from a code string. The code is kept from the constructor. postData, off the
 * UI thread, wraps it in PaymentCheckCode and posts a FindPayment XML element to the kiosk gate,
 * with the shared credentials and point id. On the UI thread, a reply naming FindPayment is parsed
 * into a PaymentResult, and its message goes to listener.saveString under an empty key. Any other
 * reply is read as a JSON error and shown. Both non-null outcomes then call
 * onTaskCompleted("FindPayment"); a null reply does not.
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.ErrorMessage;
import dalvolia.app3.Models.PaymentResult;
import dalvolia.app3.Models.XmlNode;
import dalvolia.app3.OnTaskCompleted;
import dalvolia.app3.PaymentCheckCode;
import dalvolia.app3.json.GenericXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class FindPayment extends AsyncTask<String, Integer, String> {

    private OnTaskCompleted listener;
    /**
     * Read only inside postData, where it is handed to PaymentCheckCode.
     */
    String code;
    public FindPayment(OnTaskCompleted listener, String code){
        this.listener=listener;
        this.code=code;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return  postData();
    }

    protected void onPostExecute(String result) {
        if (result != null) {
            PaymentResult paymentResult=new PaymentResult();
            if (result.indexOf("FindPayment") >= 0) {
                // The reply goes back to bytes and is read with the platform default charset
                // before parsing.
                InputStream stream = new ByteArrayInputStream(result.getBytes());
                InputStreamReader reader = new InputStreamReader(stream);
                KXmlParser parser = new KXmlParser();
                XmlNode xmlNode = null;
                try {
                    parser.setInput(reader);
                    // On a parse failure xmlNode stays null, and paymentResult.dumpXML still
                    // receives it.
                    xmlNode = new GenericXmlParser().parseXML(parser, true);
                } catch (XmlPullParserException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                paymentResult.dumpXML(xmlNode, 1);

                // The empty first argument is the key, and only the parsed message is passed on,
                // not the raw reply.
                listener.saveString("", paymentResult.message);
            } else {
                // A reply without "FindPayment" is the gate's error.
                ErrorMessage err = new ErrorMessage();
                err.fromJSON(result);
                listener.showMessage(err.errorMessage);
            }
            // This runs after either branch, so the listener hears that the lookup finished even
            // when it only showed an error.
            listener.onTaskCompleted("FindPayment");

        } else {
            CommonOperations.dismissDialog();
            if (CommonOperations.alertDialog==null){
                listener.showMessage("Ошибка отправки данных на сервер!!!");
            }
        }
    }


    protected void onProgressUpdate(Integer...a) {

    }

    public String postData() {
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/paymentsacceptor.kioskgate/gate.asmx");
        CommonOperations.setTimeout(httppost);
        String responseText=null;
        try {
            // The request carries the code only through paymentCheckCode.GetFormattedDate(), which
            // fills PayTime.
            PaymentCheckCode paymentCheckCode = new PaymentCheckCode(code);

            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
                    "<FindPayment " +
                    "Serial=\"" + CommonOperations.serialNumber + "\" " +
                    "KeyWord=\"" + CommonOperations.keyWord + "\" " +
                    "MachineKey=\"" + CommonOperations.machineKey + "\" " +
                    "PointId=\"" + CommonOperations.pointModel.id + "\" " +
                    "PayTime=\"" + paymentCheckCode.GetFormattedDate() + "\" " +
                    "/>";

            httppost.setEntity(new ByteArrayEntity(xml.getBytes()));
            httppost.addHeader("Content-Type", "text/xml;charset=UTF-8");

            // Create a response handler
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseText = httpclient.execute(httppost, responseHandler);

        } catch (IOException e) {
        }


        httpclient.getConnectionManager().shutdown();
        return  responseText;
    }


}
