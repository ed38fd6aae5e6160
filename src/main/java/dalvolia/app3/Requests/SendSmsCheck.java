/*
 * Asks the gate to send the payment code to a phone. postData builds an Info request with Id 6
 * whose Message attribute holds JSON with the phone number and a text made of the check code and a
 * locale-dependent note. onPostExecute parses a Validate reply into a new
 * CommonOperations.validateTable, shows the message of an "errorCode" reply, and parses an Info
 * reply into a local model. A null reply shows a send error. The listener's completion callback is
 * never called.
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.ErrorMessage;
import dalvolia.app3.Models.InfoResponseModel;
import dalvolia.app3.Models.Validate;
import dalvolia.app3.Models.XmlNode;
import dalvolia.app3.OnTaskCompleted;
import dalvolia.app3.json.GenericXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendSmsCheck  extends AsyncTask<String, Integer, String> {
    private OnTaskCompleted listener;
    /**
     * Placed in the Created attribute without escaping.
     */
    private String created;
    /**
     * The only value that postData XML-escapes.
     */
    private String phoneNumber;
    /**
     * Inserted into the SMS text without escaping.
     */
    private String checkCode;

    public SendSmsCheck(OnTaskCompleted listener, String created , String phoneNumber , String checkCode){
        this.listener = listener;
        this.created = created;
        this.phoneNumber = phoneNumber;
        this.checkCode = checkCode;
    }

    @Override
    protected String doInBackground(String... params) {
        return postData();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        InputStream is = null;
        InputStreamReader isreader;
        XmlNode xmlData = null;
        KXmlParser parser;
        // Created before the check, so the table below is replaced even when the reply has no
        // Validate element; the single entry is then keyed by the default result.
        Validate validate = new Validate();
        if(result!=null) {
            if (result.indexOf("Validate") >=0){
                is = new ByteArrayInputStream(result.getBytes());
                // The bytes come from the platform default charset, and the reader decodes them
                // with that same charset.
                isreader = new InputStreamReader(is);
                parser = new KXmlParser();
                try {
                    parser.setInput(isreader);
                    GenericXmlParser genericXmlParser = new GenericXmlParser();
                    xmlData = genericXmlParser.parseXML(parser, true);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                validate.dumpXML(xmlData, 5);
            }

            // A new table with a single entry is built and then assigned, so the whole shared
            // table is replaced rather than added to.
            Hashtable<String, Validate> newValidateTable = new Hashtable<String, Validate>();
            newValidateTable.put("" + validate.result, validate);
            CommonOperations.validateTable = newValidateTable;

            // The error reply is read through the JSON parsing of ErrorMessage, not the XML path
            // used above.
            if (result.indexOf("errorCode") >=0){
                CommonOperations.dismissDialog();
                ErrorMessage errorMessage = new ErrorMessage();
                errorMessage.fromJSON(result);
                listener.showMessage(errorMessage.errorMessage);
            }

            // This check is independent of the Validate one, so a reply can go through both
            // parses.
            if (result.indexOf("Info") >=0) {
                InfoResponseModel infoResponseModel = new InfoResponseModel();
                is = new ByteArrayInputStream(result.getBytes());
                // Each parse uses its own stream and parser, because the first parser has already
                // consumed its input.
                isreader = new InputStreamReader(is);
                parser = new KXmlParser();

                try {
                    parser.setInput(isreader);
                    GenericXmlParser genericXmlParser = new GenericXmlParser();
                    xmlData = genericXmlParser.parseXML(parser, true);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                infoResponseModel.dumpXML(xmlData, 5);
            }

        } else {
            // The send error appears only when no alert dialog is stored, and the dialog is
            // dismissed afterwards.
            if(CommonOperations.alertDialog == null)
                listener.showMessage("Ошибка отправки данных на сервер!!!");
            CommonOperations.dismissDialog();
        }
    }

    public String postData() {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/paymentsacceptor.kioskgate/gate.asmx");
        CommonOperations.setTimeout(httppost);
        String responseBody = null;
        String xml = null;
        String message = "";
        // A null moneyLocale leaves the note empty; "грн" selects one site note and any other
        // value selects the other.
        if(CommonOperations.moneyLocale != null) {
            if (CommonOperations.moneyLocale.equals("грн"))
                message = "Ваш чек на сайте www.receipts-ua.example";
            else
                message = "Ваш чек на сайте www.receipts-ru.example";
        }

        try {

            // The JSON quotes are written as &quot; so they survive inside the double-quoted
            // attribute. For phone 123 and code 45, the parsed attribute reads {"phone": "123",
            // "message": "Код платежа: 45 ..."}.
            xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
                    "<Info Serial=\"" + CommonOperations.serialNumber +
                    "\" KeyWord=\"" + CommonOperations.keyWord +
                    "\" MachineKey=\"" + CommonOperations.machineKey +
                    "\" Id=\"6\" Created=\"" + created +
                    "\" Message=\"{&quot;phone&quot;: &quot;" + escapeXml(phoneNumber) +
                    "&quot;, &quot;message&quot;: &quot;Код платежа: " + checkCode + " " + message +"&quot;}\" />";

            // getBytes uses the platform default charset, UTF-8 on Android, which matches the
            // declared header.
            httppost.setEntity(new ByteArrayEntity(xml.getBytes()));
            httppost.addHeader("Content-Type", "text/xml;charset=UTF-8");
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseBody = httpclient.execute(httppost, responseHandler);

        } catch (IOException e) {}

        // The client is shut down on both success and failure; a caught IOException leaves the
        // result null.
        httpclient.getConnectionManager().shutdown();
        return responseBody;
    }

    // Escapes a value for use inside an XML attribute
    private static String escapeXml(String value) {
        // Returns null for a null value, and the string concatenation in postData turns that into
        // the text null.
        if (value == null)
            return null;
        // "&" is replaced first so the entities added after it are not escaped again; for example,
        // a&"b becomes a&amp;&quot;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
