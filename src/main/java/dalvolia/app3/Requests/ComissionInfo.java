/*
 * Fetches commission data for this terminal. postData runs from doInBackground, off the UI thread;
 * it posts the serial number, key word and machine key as JSON to the CommissionInfo endpoint and
 * returns the reply body or null. onPostExecute then runs on the UI thread and either stores a
 * parsed list in the shared CommonOperations.comissionsList or passes an error text to the
 * listener. The base URL and credentials are read from CommonOperations when the task runs, so
 * they must be set before execute is called.
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.ComissionsList;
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

public class ComissionInfo extends AsyncTask<String, Integer, String> {

    /**
     * The task calls only showMessage on this listener and never makes a completion callback.
     */
    private OnTaskCompleted listener;
    public ComissionInfo(OnTaskCompleted listener){
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return  postData();
    }

    protected void onPostExecute(String result) {

        if (result != null) {
            // The two substring checks are independent. A reply containing both "data" and
            // "errorCode" rebuilds the list and also shows the error. A null result is reported.
            if (result.indexOf("data") >= 0) {
                // A new list object replaces the shared one before parsing, so the reply fills a
                // fresh instance rather than the previous list.
                CommonOperations.comissionsList= new ComissionsList();
                CommonOperations.comissionsList.fromJSON(result);
            }
            if (result.indexOf("errorCode") >= 0) {
               //показать сообщение об ошибке
                ErrorMessage errorMessage=new ErrorMessage();
                errorMessage.fromJSON(result);
                listener.showMessage(errorMessage.errorMessage);
            }
        } else {
            // The failure text is suppressed while CommonOperations holds an alert dialog, and the
            // dialog is dismissed in either case.
            if (CommonOperations.alertDialog==null){
                listener.showMessage("Ошибка отправки данных на сервер!!!");
            }
            CommonOperations.dismissDialog();
        }
    }

    protected void onProgressUpdate(Integer...a) {

    }

    public String postData() {
        // Each call makes its own client. Its connection manager is shut down after the request,
        // and this also happens after an IOException, because the catch block is empty and control
        // falls through to the shutdown.
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/Phoenix.SysGate/CommissionInfo");
        CommonOperations.setTimeout(httppost);
        String jsonString = RequestInfModel.toJSON(CommonOperations.serialNumber, CommonOperations.keyWord, CommonOperations.machineKey);

        String responseText=null;
        try {
            httppost.setEntity(new ByteArrayEntity(jsonString.getBytes()));
            httppost.addHeader("Content-Type", "application/json");

            // Create a response handler
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws HttpResponseException, a ClientProtocolException, for
            // any status of 300 or above, so such replies also give null.
            responseText = httpclient.execute(httppost, responseHandler);

        } catch (IOException e) {
        }
        httpclient.getConnectionManager().shutdown();
        return  responseText;
    }


}
