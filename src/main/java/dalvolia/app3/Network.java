/*
 * Starts one server request task for the given callback and returns the running AsyncTask, so that
 * a caller such as Passcode can keep it and cancel it later. A single shared INSTANCE holds no
 * state of its own.
 */
package dalvolia.app3;

import android.os.AsyncTask;

import dalvolia.app3.Requests.ComissionInfo;
import dalvolia.app3.Requests.FrontView;
import dalvolia.app3.Requests.PeConfig;
import dalvolia.app3.Requests.PointInfo;
import dalvolia.app3.Requests.SystemConfig;
import dalvolia.app3.Requests.ValidateCert;

public class Network {
  public static final Network INSTANCE = new Network();

  public AsyncTask system(OnTaskCompletedWithError activity) {
    return new SystemConfig(activity).execute();
  }
  public AsyncTask pointInfo(OnTaskCompleted activity) {
      return new PointInfo(activity).execute();
  }
  public AsyncTask frontView(OnTaskCompleted activity) {
      return new FrontView(activity).execute();
  }
  public AsyncTask peConfig(OnTaskCompleted activity) {
      return new PeConfig(activity).execute();
  }
  public AsyncTask comissionInfo(OnTaskCompleted activity) {
    return new ComissionInfo(activity).execute();
  }
  /**
   * Unlike the other requests, certificate validation takes a pay element id and an account to
   * send.
   */
  public AsyncTask validateCert (OnTaskCompleted activity, String payElementId, String account) {
      return new ValidateCert(activity, payElementId, account).execute();
  }
}
