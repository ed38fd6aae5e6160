/*
 * Fetches a JSON reply from the FrontView endpoint. postData posts the shared credentials as JSON,
 * and onPostExecute keeps the raw reply through listener.saveString("frontView", ...) when it
 * contains "data". The completion callback fires only when no "errorCode" appears, so a reply
 * containing both strings stores the data and shows the error without completing.
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.ErrorMessage;
import dalvolia.app3.Models.RequestInfModel;
import dalvolia.app3.OnTaskCompleted;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class FrontView extends AsyncTask<String, Integer, String> {

    private OnTaskCompleted listener;
    public FrontView(OnTaskCompleted listener){
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return  postData();
    }

    protected void onPostExecute(String result) {
        if (result != null) {
            if (result.indexOf("data") >= 0) {
                listener.saveString("frontView", result);
            }
            // A reply with neither string still reaches onTaskCompleted with nothing saved. A
            // reply with "errorCode" dismisses the dialog and shows the parsed message instead.
            if (result.indexOf("errorCode") >= 0) {
                //показать сообщение об ошибке
                CommonOperations.dismissDialog();
                ErrorMessage errorMessage=new ErrorMessage();
                errorMessage.fromJSON(result);
                listener.showMessage(errorMessage.errorMessage);
            }
            else {
                listener.onTaskCompleted("FrontView");
            }
        } else {
            // For a null reply the message is suppressed while an alert dialog is held, then the
            // dialog is dismissed; no completion callback is made.
            if (CommonOperations.alertDialog==null){
                listener.showMessage("Ошибка отправки данных на сервер!!!");
            }
            CommonOperations.dismissDialog();
        }
    }

    protected void onProgressUpdate(Integer...a) {

    }

    public String postData() {
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/Phoenix.SysGate/FrontView");
        CommonOperations.setTimeout(httppost);
        String jsonString = RequestInfModel.toJSON(CommonOperations.serialNumber, CommonOperations.keyWord, CommonOperations.machineKey);

        String responseText=null;
        try {
            httppost.setEntity(new ByteArrayEntity(jsonString.getBytes()));
            httppost.addHeader("Content-Type", "application/json");

            // Create a response handler
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseText = httpclient.execute(httppost, responseHandler);

        } catch (IOException e) {
        }
        // The shutdown also runs after a swallowed IOException, since the empty catch falls
        // through to it.
        httpclient.getConnectionManager().shutdown();
        return  responseText;
    }


}
