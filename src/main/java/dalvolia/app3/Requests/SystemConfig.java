/*
 * Posts a JSON system-configuration request on a background thread and reports the outcome to the
 * listener, moving through the host list on each try. doInBackground picks the host and calls
 * postData. onPostExecute then compares CommonOperations.counter with the host count to decide
 * whether the try was the last one. All of this state lives in static CommonOperations fields, so
 * the counter must not be changed elsewhere between doInBackground and onPostExecute.
 */
package dalvolia.app3.Requests;

import android.os.AsyncTask;

import dalvolia.app3.CommonOperations;
import dalvolia.app3.Models.ErrorMessage;
import dalvolia.app3.Models.SystemConfigModel;
import dalvolia.app3.OnTaskCompletedWithError;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class SystemConfig extends AsyncTask<String, Integer, String> {
    private OnTaskCompletedWithError listener;

      public SystemConfig(OnTaskCompletedWithError listener)
    {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Hosts rotate only when isSaveURL is false; otherwise the current baseUrl is reused, but
        // the counter still advances.
        if (CommonOperations.isSaveURL == false)     {
            // Wraps past the end: with 3 hosts and counter 3, counter resets to 0, so host 0 is
            // used.
            if (CommonOperations.counter >= CommonOperations.getHosts().size()) {
                CommonOperations.counter = 0;
            }
            // Each try takes the next host.
            CommonOperations.baseUrl = CommonOperations.getHosts().get(CommonOperations.counter);
        }
        // Incremented after the host is chosen, so the counter equals the number of hosts tried in
        // this cycle. After host index 2 of 3, counter is 3, which sends onPostExecute to its
        // last-host branch.
        CommonOperations.counter++;
     return postData();
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String res) {
        if (CommonOperations.counter < CommonOperations.getHosts().size()) {
            // more hosts left to try
           if (res != null) {
               setupData(res);
           }
           else listener.requestSuccess(false);
        }
        else {
               if (res != null) {
                   setupData(res);
               }
               else {
                   // On the last host's failure the counter resets so the next cycle starts at the
                   // first host. The message and stopAsyncTasks run only if no alert dialog is
                   // already showing.
                   listener.requestSuccess(false);
                   CommonOperations.counter = 0;
                   CommonOperations.dismissDialog();
                   if (CommonOperations.alertDialog == null) {
                       listener.showMessage("Ошибка отправки данных на сервер!!!");
                       listener.stopAsyncTasks();
                   }
               }
        }
    }

    private void setupData(String res) {
        // Set for any non-null reply, including error replies.
        listener.saveString("setSmsSupport", "1");
        // An error is any reply containing "errorCode". With hosts left it only reports failure;
        // on the last host the server's message is parsed and shown.
        if (res.indexOf("errorCode") >= 0) {
            if (CommonOperations.counter < CommonOperations.getHosts().size()) {
                listener.requestSuccess(false);
            } else {
                CommonOperations.dismissDialog();
                ErrorMessage err = new ErrorMessage();
                err.fromJSON(res);
                listener.showMessage(err.errorMessage);
            }
        } else listener.requestSuccess(true);
    }

    public String postData() {
        org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://" + CommonOperations.baseUrl + "/Phoenix.SysGate/System");
        CommonOperations.setTimeout(httppost);
        Date dateFrom = new Date();
        String jsonData = SystemConfigModel.toJSON(CommonOperations.cashCollected,
                                 CommonOperations.getSystemFormattedDate(dateFrom, " "),
                CommonOperations.serialNumber, CommonOperations.keyWord, CommonOperations.machineKey);
        String result = null;
        try {
            // getBytes uses the platform default charset.
            httppost.setEntity(new ByteArrayEntity(jsonData.getBytes()));
            httppost.addHeader("Content-Type", "application/json");
            ResponseHandler<String> responseHandler=new BasicResponseHandler();
            // BasicResponseHandler throws an IOException subclass for non-2xx status, so result
            // stays null and onPostExecute treats it as failure.
            result = httpclient.execute(httppost, responseHandler);
        } catch (IOException e1) {
        }
        // Runs whether or not the request succeeded.
        httpclient.getConnectionManager().shutdown();
        return result;
    }
}
