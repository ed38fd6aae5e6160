/*
 * Reports a cash collection to the kiosk gate. postData runs on the background thread and posts
 * one self-closing Encashment XML element built from the shared credentials, the next encashment
 * number, the current time and the collected cash. onPostExecute runs on the UI thread. On success
 * it parses the reply into an XmlNode for EncashmentModelResponse, raises the shared encashment
 * counter and notifies the listener; otherwise it shows an error. The number is read in postData
 * but the counter only rises in onPostExecute, so a second task started before the first finishes
 * sends the same EncashNum.
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.EncashmentModelResponse;
import dalvolia.app3.Models.XmlNode;
import dalvolia.app3.OnTaskCompleted;
import dalvolia.app3.json.GenericXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class EncashmentRequest extends AsyncTask<String, Integer, String> {

    private OnTaskCompleted listener;
    public EncashmentRequest(OnTaskCompleted listener){
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return  postData();
    }

    protected void onPostExecute(String result) {
        if (result != null) {
            EncashmentModelResponse encashmentResponse=new EncashmentModelResponse();
            // Success needs the element name and no "error" in any letter case. For example, a
            // reply containing "ErrorCode" fails the second test and reaches only the error branch
            // below.
            if (result.indexOf("Encashment") >= 0 && result.toLowerCase().indexOf("error") < 0) {
                // The reply string is turned back into bytes and read with the platform default
                // charset before KXmlParser sees it.
                InputStream stream = new ByteArrayInputStream(result.getBytes());
                InputStreamReader reader = new InputStreamReader(stream);
                KXmlParser parser = new KXmlParser();
                XmlNode xmlNode = null;
                try {
                    parser.setInput(reader);
                    // Parse failures are only logged. xmlNode then stays null and is still handed
                    // to dumpXML, and the counter is still raised.
                    xmlNode = new GenericXmlParser().parseXML(parser, true);
                } catch (XmlPullParserException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                encashmentResponse.dumpXML(xmlNode, 1);
                // The counter rises only after a reply naming Encashment without an error, so the
                // next request's EncashNum is one above it. For example, with encasCount 4 the
                // request sends EncashNum="5", and success leaves encasCount at 5.
                CommonOperations.pointModel.encasCount++;

                listener.onTaskCompleted("EncashmentRequest");
            }
            // This check is case-insensitive. A reply containing "error" counts no encashment and
            // shows the error.
            if (result.toLowerCase().indexOf("error")>=0){
                listener.showMessage("Ошибка инкассации");
                // The dialog is dismissed on the error branch here; the success branch above does
                // not dismiss it.
                CommonOperations.dismissDialog();
            }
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

        String payTime = CommonOperations.getSystemFormattedDate(new Date(), "T");
        // amount is sent in minor units
        int moneyInt=(int) Math.round(CommonOperations.cashCollected*100);

            try {
                // The parentheses around encasCount + 1 make the sum happen before string
                // concatenation: with encasCount 4 this gives "5", while without them it would
                // give "41". Cash carries moneyInt, so a cashCollected of 152.5 is sent as
                // "15250". NoteCount is always 0 and Nominals is always empty.
                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
                        "<Encashment " +
                        "Serial=\"" + CommonOperations.serialNumber + "\" " +
                        "KeyWord=\"" + CommonOperations.keyWord + "\" " +
                        "MachineKey=\"" + CommonOperations.machineKey + "\" " +
                        "EncashNum=\"" + (CommonOperations.pointModel.encasCount + 1) + "\" " +
                        "Time=\"" + payTime + "\" " +
                        "NoteCount=\"" +  0 + "\" " +
                        "Cash=\"" + moneyInt + "\" " +
                        "Nominals=\"\" "+
                        "/>";

                httppost.setEntity(new ByteArrayEntity(xml.getBytes()));
                httppost.addHeader("Content-Type", "text/xml;charset=UTF-8");

                // Create a response handler
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // Any IOException, including a non-2xx status rejected by BasicResponseHandler,
                // leaves responseText null, and onPostExecute reports that as a send failure.
                responseText = httpclient.execute(httppost, responseHandler);

            } catch (IOException e) {
            }


        httpclient.getConnectionManager().shutdown();
        return  responseText;
    }
}
