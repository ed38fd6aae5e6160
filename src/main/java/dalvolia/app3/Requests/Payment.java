/*
 * Sends one payment to the gate endpoint as XML on a background thread, then turns the XML reply
 * into a receipt on the UI thread. The constructor fixes every payment field, and isOnline chooses
 * between a single PayOnline element and a Pay element that wraps a Payment. onPostExecute parses
 * the reply into the shared CommonOperations.lastReceipt and maps its payStatus to a status
 * message. It then either hands the listener the receipt number, the message and a generated check
 * number, or shows an error, possibly posting again first. The retry count lives in tries, which
 * starts at zero for each new task.
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.PayOnline;
import dalvolia.app3.Models.Receipt;
import dalvolia.app3.Models.XmlNode;
import dalvolia.app3.OnTaskCompledWIthItems;
import dalvolia.app3.PaymentCheckCode;
import dalvolia.app3.json.GenericXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class Payment  extends AsyncTask<String, Integer, String> {

    /**
     * Receives the items, messages and completion signal, all on the UI thread.
     */
    private OnTaskCompledWIthItems listener;
    String paymentID;
    String account;
    /**
     * Amount in currency units; postData converts it to minor units before sending.
     */
    double cash;
    String payTime;
    /**
     * Sent only in the Pay form; the PayOnline form sends a fresh value from getRandom instead.
     */
    String receipt;
    /**
     * Used only to generate the check number handed to the listener on success.
     */
    Date sendDate;
    /**
     * Picks the request form in postData; the -100 path clears it after two tries, so the next
     * post uses the Pay form.
     */
    boolean isOnline;
    /**
     * Counts the posts made again from onPostExecute; it is not set in the constructor, so it
     * starts at zero.
     */
    int tries;

    public Payment(OnTaskCompledWIthItems listener, boolean isOnline, String paymentID, String account, double cash, String payTime, String receipt,
                   Date sendDate){
        this.listener = listener;
        this.isOnline = isOnline;
        this.paymentID = paymentID;
        this.account = account;
        this.cash = cash;
        this.payTime = payTime;
        this.receipt = receipt;
        this.sendDate = sendDate;
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs off the UI thread; its return value is what onPostExecute receives.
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
        GenericXmlParser genericXmlParser;

        // A null result means postData caught an IOException or got no body.
        if(result!=null) {
            // A fresh Receipt replaces the shared one before parsing, so values from an earlier
            // payment never carry over, even when the reply fails to parse or holds an error.
            CommonOperations.lastReceipt = new Receipt();
            // The substring also matches PayOnline, so an online reply is dumped into lastReceipt
            // here and then parsed a second time below.
            if (result.indexOf("Pay") >=0){
                try {
                    is = new ByteArrayInputStream(result.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                isreader = new InputStreamReader(is);
                parser = new KXmlParser();

                try {
                    parser.setInput(isreader);
                    genericXmlParser = new GenericXmlParser();
                    // A parse failure is only printed, which leaves xmlData null for the dumpXML
                    // call that follows.
                    xmlData = genericXmlParser.parseXML(parser, true);

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CommonOperations.lastReceipt.dumpXML(xmlData, 5);
            }

            if (result.indexOf("PayOnline") >=0){
                try {
                    is = new ByteArrayInputStream(result.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                isreader = new InputStreamReader(is);
                parser = new KXmlParser();
                // The online reply is read into its own model; afterwards only payStatus and
                // receiptNumber of lastReceipt are set from it.
                PayOnline payOnline = new PayOnline();
                try {
                    parser.setInput(isreader);
                    genericXmlParser = new GenericXmlParser();
                    xmlData = genericXmlParser.parseXML(parser, true);

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                payOnline.dumpXML(xmlData, 5);
                // Status 9 from the online reply is reported as status 0, which the switch below
                // shows as accepted for processing.
                if (payOnline.payStatus == 9)
                    CommonOperations.lastReceipt.payStatus = 0;

                // This runs after the status-9 rule, so a zero transaction id or zero provider
                // receipt overrides it with 99999, which is shown as the payment still being
                // posted.
                if (payOnline.provTranID == 0 || payOnline.provReceipt == 0) {
                    CommonOperations.lastReceipt.payStatus = 99999;

                }

                if (payOnline.errorCode != 0)
                {
                    if (payOnline.errorCode == 2000 || payOnline.errorCode == 212 || payOnline.errorCode == -1)
                    {
                        Vector<String> response = new Vector<String>();
                        response.addElement("-100");
                        response.addElement("Повторить");
                    }
                    else
                    {
                        Vector<String> response = new Vector<String>();
                        response.addElement("-200");
                        response.addElement("Ошибка проводки платежа");
                    }
                }

                // The provider receipt becomes the receipt number handed to the listener as the
                // first item.
                CommonOperations.lastReceipt.receiptNumber  = payOnline.provReceipt;


            }
            // This is a case-insensitive substring test on the raw reply, where a zero Error code
            // is no error. It runs after parsing, so lastReceipt has already been replaced when it
            // returns early.
            if (result.toLowerCase().replace("error=\"0\"", "").contains("error") || result.toLowerCase().contains("incorrectxml"))
            {
                listener.showMessage("Ошибка отправки платежа");
                CommonOperations.dismissDialog();
                return;
            }


            // Stays null when payStatus matches no case, and the listener then gets a null
            // message.
            String error = null;
            Vector<String> response;

            if(CommonOperations.lastReceipt != null){
                // Statuses 0 and 1 share one message, as do 8 and 110.
                switch (CommonOperations.lastReceipt.payStatus) {
                    case 0:
                    case 1:
                        error = "Платеж принят в обработку";
                        break;
                    case 4:
                        error = "Платеж отклонен";
                        break;
                    case 8:
                        error = "Недостаточно средств";
                        break;
                    case 110:
                        error = "Недостаточно средств";
                        break;
                    case 112:
                        error = "Неверная сумма платежа";
                        break;
                    case 105:
                        error = "Неверный элемент платежей";
                        break;
                    case 107:
                        error = "Запрещенный элемент платежей";
                        break;
                    case 108:
                        error = "Дублирование номера чека";
                        break;
                    case 113:
                        error = "Неверные реквизиты получателя";
                        break;
                    case 102:
                        error = "Неверная точка";
                        break;
                    case 99999:
                        error = "Осуществляется проводка платежа";
                        break;
                }
            } else {
                response = new Vector<String>();
                response.addElement("0");
                response.addElement("Сетевая ошибка");
            }
            // The first element is the receipt number as text and the second is the status
            // message; the branches below choose by the first.
            response = new Vector<String>();
            response.addElement("" + CommonOperations.lastReceipt.receiptNumber);
            response.addElement(error);

            if (response.elementAt(0).equals("error")) {
                CommonOperations.dismissDialog();
                // With tries at 0 or 1 the task posts again and counts up; once tries reaches 2
                // the error is shown.
                if(tries >= 2){
                    listener.showMessage("Ошибка отправки платежа");
                }
                else {
                    tries++;
                    postData();
                }
            }
            else if (response.elementAt(0).equals("-100")) {
                // After two tries it stops counting and falls back to the Pay form by clearing
                // isOnline before posting.
                if(tries >= 2){
                    isOnline = false;
                    postData();
                }
                else {
                    tries++;
                    postData();
                }
            }
            else if (response.elementAt(0).equals("-200")) {
                // A "-200" first element ends the task with an error message and no further post.
                listener.showMessage("Ошибка отправки платежа");
            }
            else{
                List<String> items = new ArrayList<String>();
                items.add(response.elementAt(0));
                items.add(response.elementAt(1));
                PaymentCheckCode paymentCheckCode = new PaymentCheckCode();
                // Needs CommonOperations.pointModel to be set, which PointInfo fills; the check
                // number is derived from sendDate and the point id.
                long checkNumber = paymentCheckCode.Generate(sendDate, CommonOperations.pointModel.id);
                items.add(checkNumber +"");
                // Items go to the listener before the completion signal, so the handler for
                // "Payment" can already read them.
                listener.getItems(items);
                listener.onTaskCompleted("Payment");
            }
        } else {
            CommonOperations.dismissDialog();
            // The message appears only when no alert dialog is stored in CommonOperations.
            if(CommonOperations.alertDialog == null)
                listener.showMessage("Ошибка отправки данных на сервер!!!");
        }
    }

    /**
     * Returns null on any failure, a non-2xx status included (BasicResponseHandler throws
     * HttpResponseException for it), and onPostExecute then reports it.
     */
    public String postData() {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        // A new client is created for each call and shut down at the end, so no connection state
        // is shared between posts.
        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/paymentsacceptor.kioskgate/gate.asmx");
        CommonOperations.setTimeout(httppost);
        String responseBody = null;
        String xml = null;
        // Converts currency units to minor units, rounded, so 12.5 becomes 1250 and 9.95 becomes
        // 995.
        int sendCash = (int) Math.round(cash * 100);
        try{
            // isOnline picks the form: PayOnline carries the payment as attributes of one element,
            // while Pay nests a Payment element.
            if(isOnline) {
                // Only the account is XML-escaped; the other values go into the attributes as they
                // are. The Receipt attribute gets a fresh getRandom value on each call.
                xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
                        "<PayOnline Serial=\"" + CommonOperations.serialNumber +
                        "\" KeyWord=\"" + CommonOperations.keyWord +
                        "\" MachineKey=\"" + CommonOperations.machineKey +
                        "\" PayElementId=\"" + paymentID +
                        "\" Account=\"" + escapeXml(account) +
                        "\" Cash=\"" + sendCash +
                        "\" PayTime=\"" + payTime +
                        "\" Receipt=\"" + getRandom(30, 10000) +
                        "\" PaymentInfo=\"\" />";
            }
            else {
                xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
                        "<Pay Serial=\"" + CommonOperations.serialNumber +
                        "\" KeyWord=\"" + CommonOperations.keyWord +
                        "\" MachineKey=\"" + CommonOperations.machineKey +
                        "\">\n" +
                        "<Payment PayElementId=\"" + paymentID +
                        "\" Account=\"" + escapeXml(account) +
                        "\" Cash=\"" + sendCash +
                        "\" PayTime=\"" + payTime +
                        "\" Receipt=\"" + receipt +
                        "\" PaymentInfo=\"\" />" +
                        " </Pay>";
            }

            // getBytes uses the platform default charset, which on Android is UTF-8 and so matches
            // the declared header.
            httppost.setEntity(new ByteArrayEntity(xml.getBytes()));
            httppost.addHeader("Content-Type", "text/xml;charset=UTF-8");
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the response body as a string.
            responseBody = httpclient.execute(httppost, responseHandler);

        } catch (IOException e) {}

        httpclient.getConnectionManager().shutdown();
        return responseBody;
    }

    // Escapes a value for use inside an XML attribute
    private static String escapeXml(String value) {
        // Null passes through unchanged. "&" is replaced first so the entities added afterwards
        // are not escaped again. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        // Apostrophes stay as they are, which is fine inside double-quoted attributes.
        if (value == null)
            return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Pseudo-unique receipt number: random value in the range followed by the current hour and minute
    static  public String getRandom(int min,int max) {
        // For getRandom(30, 10000), nextInt(9970) returns 0 to 9969, so the leading number runs
        // from 31 to 10000.
        Random r = new Random();
        Date d = new Date();
        // Hour and minute are appended without padding, so 4821 at 9:05 gives "482195" and the
        // length of the result varies.
        return ""+(max - r.nextInt(Math.abs(max - min))) + d.getHours() + d.getMinutes();
    }
}
