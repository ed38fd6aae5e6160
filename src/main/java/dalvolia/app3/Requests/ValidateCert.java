/*
 * Sends an XML Validate request for one payment element and account to the kiosk gate and hands
 * the reply to the listener. doInBackground only posts. onPostExecute, on the UI thread, parses
 * any reply containing "Validate" into a Validate model and stores it in the shared
 * CommonOperations.validateTable. It then shows an error message or calls
 * onTaskCompleted("ValidateCert").
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.ErrorMessage;
import dalvolia.app3.Models.Validate;
import dalvolia.app3.Models.XmlNode;
import dalvolia.app3.OnTaskCompleted;
import dalvolia.app3.json.GenericXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class ValidateCert extends AsyncTask<String, Integer, String> {
    private OnTaskCompleted listener;
    /**
     * The only per-request values; both are XML-escaped before being placed in attributes.
     */
    private String paymentID, account;

    public ValidateCert(OnTaskCompleted listener, String paymentID, String account)
    {
        this.listener = listener;
        this.paymentID = paymentID;
        this.account = account;
    }

    @Override
    protected String doInBackground(String... urls) {
        return postData();
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String res) {
        Validate validate = new Validate();
        if (res != null) {
            // If the reply lacks "Validate", no parsing happens, but the default Validate object
            // is still stored below.
            if (res.indexOf("Validate") >= 0) {
                InputStream inputStream = new ByteArrayInputStream(res.getBytes());
                InputStreamReader reader = new InputStreamReader(inputStream);
                KXmlParser parser = new KXmlParser();
                XmlNode xmlNode = null;
                try {
                    parser.setInput(reader);
                    GenericXmlParser xmlParser = new GenericXmlParser();
                    // A parse failure prints the stack trace and leaves xmlNode null, and that
                    // null is still passed to dumpXML.
                    xmlNode = xmlParser.parseXML(parser, true);
                } catch (XmlPullParserException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                validate.dumpXML(xmlNode, 5);
            }

            // Replaces the whole shared table with one entry keyed by the string form of
            // validate.result, e.g. a result of 0 gives key "0". This happens before the error
            // check, so error replies also replace it.
            Hashtable table = new Hashtable();
            table.put("" + validate.result, validate);
            CommonOperations.validateTable = table;
        }

        // Any case-insensitive "error" substring counts as failure, so a reply containing "Error"
        // anywhere takes this branch.
        if (res == null || (res.indexOf("errorCode") >= 0) || (res.toLowerCase().indexOf("error") >= 0)) {
            CommonOperations.dismissDialog();
            ErrorMessage err = new ErrorMessage();
            if (res != null) err.fromJSON(res);
            // Falls back to a generic validation message when there is no reply or no message
            // could be parsed.
            if (err.errorMessage == null) listener.showMessage("Ошибка валидации");
            else listener.showMessage(err.errorMessage);
        } else {
            listener.onTaskCompleted("ValidateCert");
        }
    }

    // Escapes characters that would break out of an XML attribute value
    private static String escapeXml(String value) {
        if (value == null) return null;
        // "&" is replaced first so entities added by later replacements are not escaped again:
        // "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public String postData() {
        org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/paymentsacceptor.kioskgate/gate.asmx");
        CommonOperations.setTimeout(httppost);
        String result = null;
        try {
            // PaymentInfo is always sent empty.
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" + "\n<Validate Serial=\"" + CommonOperations.serialNumber +
                    "\" KeyWord=\"" + CommonOperations.keyWord +
                    "\" MachineKey=\"" + CommonOperations.machineKey +
                    "\" PayElementId=\"" + escapeXml(paymentID)  +
                    "\" Account=\"" + escapeXml(account) +
                    "\" PaymentInfo=\"\"" +
                    " />";
            httppost.setEntity(new ByteArrayEntity(xml.getBytes()));
            httppost.addHeader("Content-Type", "text/xml;charset=UTF-8");
            ResponseHandler<String> responseHandler=new BasicResponseHandler();
            result = httpclient.execute(httppost, responseHandler);
        }
        catch (IOException e) {
        }
        // Runs whether or not the request succeeded.
        httpclient.getConnectionManager().shutdown();
        return result;
    }
}
