/*
 * Fetches point information for this terminal. postData posts the credentials as JSON on the
 * background thread, and onPostExecute loads a reply containing "data" into the existing
 * CommonOperations.pointModel. Any reply without "errorCode" ends with
 * onTaskCompleted("PointInfo"). Replies that contain it end with a dismissed dialog and the
 * server's message, and null replies end with a dismissed dialog and a send error.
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

public class PointInfo extends AsyncTask<String, Integer, String> {
    private OnTaskCompleted listener;

    public PointInfo(OnTaskCompleted listener){
        this.listener = listener;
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
        if(result!=null) {
            if (result.indexOf("data") >=0){
                // Fills the shared model in place rather than replacing it, so pointModel must
                // already exist; Payment later reads its id.
                CommonOperations.pointModel.fromJSON(result);
            }
            if (result.indexOf("errorCode") >=0){
                CommonOperations.dismissDialog();
                ErrorMessage errorMessage = new ErrorMessage();
                errorMessage.fromJSON(result);
                listener.showMessage(errorMessage.errorMessage);
            }
            else{
                // Completion is signalled whenever "errorCode" is absent, even if no "data" was
                // found.
                listener.onTaskCompleted("PointInfo");
            }
        } else {
            // Here the dialog is dismissed before the alert dialog is checked.
            CommonOperations.dismissDialog();
            if(CommonOperations.alertDialog == null)
                listener.showMessage("Ошибка отправки данных на сервер!!!");
        }
    }

    /**
     * Returns null on failure, which onPostExecute reports as an error.
     */
    public String postData() {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/Phoenix.SysGate/PointInfo");
        CommonOperations.setTimeout(httppost);
        // The JSON body is built from the serial number, key word and machine key.
        String json = RequestInfModel.toJSON(CommonOperations.serialNumber, CommonOperations.keyWord, CommonOperations.machineKey);
        String responseBody = null;

        try {
            httppost.setEntity(new ByteArrayEntity(json.getBytes()));
            httppost.addHeader("Content-Type", "application/json");
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseBody = httpclient.execute(httppost, responseHandler);

        } catch (IOException e) {}
        // Shutting down releases this call's own client; each call creates a new one.
        httpclient.getConnectionManager().shutdown();
        return responseBody;
    }
}
