/*
 * Requests the PeConfig data for this terminal. postData posts the serial number, key word and
 * machine key as JSON from the background thread. On the UI thread, onPostExecute stores a reply
 * containing "data" as a new CommonOperations.peConfigModel. A reply containing "errorCode"
 * dismisses the dialog and shows the server's message, and a null reply shows a send error. No
 * completion callback is made on success.
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.ErrorMessage;
import dalvolia.app3.Models.PeConfigModel;
import dalvolia.app3.Models.RequestInfModel;
import dalvolia.app3.OnTaskCompleted;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class PeConfig extends AsyncTask<String, Integer, String> {
    private OnTaskCompleted listener;

    public PeConfig(OnTaskCompleted listener){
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
            // The two substring checks are independent, so a reply with both markers stores the
            // model and still shows the error.
            if (result.indexOf("data") >=0){
                // A new model replaces the shared one instead of updating it.
                CommonOperations.peConfigModel = new PeConfigModel();
                CommonOperations.peConfigModel.fromJSON(result);
            }
            if (result.indexOf("errorCode") >=0){
                CommonOperations.dismissDialog();
                ErrorMessage errorMessage = new ErrorMessage();
                errorMessage.fromJSON(result);
                listener.showMessage(errorMessage.errorMessage);
            }
        } else {
            // Here the alert dialog is checked before dismissDialog runs.
            if(CommonOperations.alertDialog == null)
                listener.showMessage("Ошибка отправки данных на сервер!!!");
            CommonOperations.dismissDialog();
        }
    }

    /**
     * Returns null on failure, which onPostExecute reports.
     */
    public String postData() {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/Phoenix.SysGate/PeConfig");
        CommonOperations.setTimeout(httppost);
        // The body carries the same three credentials that PointInfo sends.
        String json = RequestInfModel.toJSON(CommonOperations.serialNumber, CommonOperations.keyWord, CommonOperations.machineKey);
        String responseBody = null;

        try {
            // The JSON is encoded in the platform default charset, which is UTF-8 on Android.
            httppost.setEntity(new ByteArrayEntity(json.getBytes()));
            httppost.addHeader("Content-Type", "application/json");
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseBody = httpclient.execute(httppost, responseHandler);

        } catch (IOException e) {}
        // The connection manager is shut down whether or not the post succeeded.
        httpclient.getConnectionManager().shutdown();
        return responseBody;
    }
}
