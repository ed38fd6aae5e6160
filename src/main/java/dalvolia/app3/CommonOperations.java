/*
 * Keeps state and helpers shared between screens as public static members, so each value lasts as
 * long as the process and any class may change it. Settings persist in the single preferences file
 * PREFS_NAME. setBaseUrl writes the base URL together with its money locale, and getBaseUrl,
 * getCashCollected and getEncashDate read stored values back into the matching fields.
 * ContinuePayment updates the running totals and archiveList, and ArchiveFragment shows them.
 * Static fields also ensure only one progress dialog and one alert are open at a time, and the
 * date, padding and split helpers build and parse the texts other screens store.
 */
package dalvolia.app3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTransaction;

import dalvolia.app3.Models.ComissionsList;
import dalvolia.app3.Models.PeConfigModel;
import dalvolia.app3.Models.PointModel;
import dalvolia.app3.Models.Receipt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CommonOperations {

    public final static String PREFS_NAME = "localPreferences";
    /**
     * True from showProgressDialog until dismissDialog; while it is set, no new progress dialog is
     * opened.
     */
    private static boolean isShownDialog = false;
    private static ProgressDialog progressDialog;

    public static Hashtable validateTable;
    public static Hashtable menuNames;
    public static PointModel pointModel;
    /**
     * Running amounts kept in memory; ContinuePayment.savePayment adds to them and writes them to
     * storage under keys of the same names.
     */
    public static float cashCollected = 0;
    public static float totalCollected = 0;
    public static float totalComissed = 0;
    public static String lastEncashDate;
    public static Activity mainActivity = null;
    public static int counter=0;
    public static Receipt lastReceipt;
    public static String lastCheckCode;
    public static AlertDialog alertDialog;
    public static ComissionsList comissionsList;
    public static String machineKey;
    public static String serialNumber;
    public static boolean  isSaveURL = false;
    public static String keyWord=null;


/**
 * Rows of the form "date\n Сумма: cash locale", appended oldest first; ContinuePayment saves the
 * whole list as JSON under "archive", and ArchiveFragment shows it reversed.
 */
public static List<String> archiveList;

    public static List<String> encashList;
public static List<String> favorites;

    public static boolean phoneCall = false;
    public static String baseUrl;
    public static String moneyLocale;

    public static void setAnimation(FragmentTransaction ft){
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    public static PeConfigModel peConfigModel; /// entity for configuration data

    /**
     * baseUrl must already be set, by setBaseUrl or getBaseUrl. The locale is "грн" unless the
     * base URL is exactly "host4.example", which gives "руб"; the result is also kept in
     * moneyLocale.
     */
    public static String setMoneyLocale(){
        moneyLocale = "грн";
        if(baseUrl.equals("host4.example")){
            moneyLocale = "руб";
        }
        return moneyLocale;
    }


    /**
     * Replaces the request's parameters with a fresh set that holds only the connection timeout,
     * 3,600,000 ms.
     */
    public static void setTimeout( HttpPost httpPost) {
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutSocket = 60*60 * 1000; // one hour in milliseconds
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
        httpPost.setParams(httpParameters);
    }

    /**
     * Stores the URL and the locale derived from it in one commit, and marks the URL as saved.
     */
    public static void setBaseUrl(Activity activity, String url) {

        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("baseUrl", url);
        // setMoneyLocale reads the static baseUrl, so it is set to url first.
        baseUrl = url;
        editor.putString("moneyLocale",setMoneyLocale());
        isSaveURL = true;
        editor.commit();

    }

    /**
     * Reloads baseUrl from storage and overwrites the static value. A missing entry reads as empty
     * and clears isSaveURL; any other value sets it.
     */
    public static String getBaseUrl(Activity activity) {

        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        baseUrl = settings.getString("baseUrl", "");
        if (baseUrl.equals("")) {
            isSaveURL = false;
        } else {
            isSaveURL = true;
        }
        return baseUrl;
    }

    /**
     * Builds a new four-entry list on each call, so a caller that changes it does not affect later
     * calls.
     */
    public static List<String> getHosts() {

        List<String> hosts = new ArrayList<String>() {{
            add("host1.example");
            add("host2.example");
            add("host3.example");
            add("host4.example");
        }};
        return hosts;
    }

    /**
     * While a dialog is already open, this returns that dialog unchanged and the new message is
     * not shown; otherwise it opens one with an empty title.
     */
    public static ProgressDialog showProgressDialog(Activity activity,String message) {
        if (isShownDialog == false) {
            isShownDialog = true;
            progressDialog = ProgressDialog.show(activity, "", message);
        }
        return progressDialog;
    }

    /**
     * Needs a dialog from an earlier showProgressDialog call; clearing the flag lets the next call
     * open a fresh one.
     */
    public static void dismissDialog() {
        isShownDialog = false;
        progressDialog.dismiss();
    }

    public static float getCashCollected(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cashCollected = settings.getFloat("cashCollected", 0);
        return cashCollected;
    }

    public static String getEncashDate(Activity activity){
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        lastEncashDate = settings.getString("lastEncashDate", "");
        return lastEncashDate;
    }

    /**
     * Formats as year-month-day, then the delimiter, then hour:minute, with month, day, hour and
     * minute padded to two digits; Calendar months count from 0, hence the +1.
     */
    public static String getSystemFormattedDate(Date date, String delimeter){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer dateBuf = new StringBuffer();
        dateBuf.append(calendar.get(Calendar.YEAR));
        dateBuf.append("-");
        dateBuf.append(numberToString(calendar.get(Calendar.MONTH) + 1));
        dateBuf.append("-");
        dateBuf.append(numberToString(calendar.get(Calendar.DAY_OF_MONTH)));
        dateBuf.append(delimeter);
        dateBuf.append(numberToString(calendar.get(Calendar.HOUR_OF_DAY)));
        dateBuf.append(":");
        dateBuf.append(numberToString(calendar.get(Calendar.MINUTE)));
        return dateBuf.toString();

    }

    /**
     * Formats as day.month.year, then the delimiter, then hour:minute:second; ContinuePayment
     * builds its payment dates in this same layout with a space as the delimiter.
     */
    public static String getFormattedDate(Date date, String delimeter){


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer dateBuf = new StringBuffer();
        dateBuf.append(numberToString(calendar.get(Calendar.DAY_OF_MONTH)));
        dateBuf.append(".");
        dateBuf.append(numberToString(calendar.get(Calendar.MONTH)+1));
        dateBuf.append(".");
        dateBuf.append(calendar.get(Calendar.YEAR));
        dateBuf.append(delimeter);
        dateBuf.append(numberToString(calendar.get(Calendar.HOUR_OF_DAY)));
        dateBuf.append(":");
        dateBuf.append(numberToString(calendar.get(Calendar.MINUTE)));
        dateBuf.append(":");
        dateBuf.append(numberToString(calendar.get(Calendar.SECOND)));
        return dateBuf.toString();


    }

    /**
     * Pads values below 10 with a leading zero, so 7 gives "07" and 12 stays "12".
     */
    private static String numberToString(int num) {
        String str = Integer.toString(num);
        if (num < 10) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Splits on the literal separator text, not a pattern, and keeps empty pieces: "a,,b" with ","
     * gives "a", "", "b"; "a," gives "a" and ""; text without the separator gives a one-element
     * array holding all of it.
     */
    public static String[] split(String original, String separator) {
        Vector nodes = new Vector();

        // Parse nodes into vector
        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        // Get the last node
        nodes.addElement(original);

        // Create split string array
        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++)
                result[loop] = (String) nodes.elementAt(loop);


        }
        return result;
    }
    /**
     * A non-null alertDialog blocks new alerts. Closing the alert in any way clears it.
     */
    public static void showAlert(Activity activity,String title, String message){

        if (alertDialog==null){
            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog = null;
                                }
                            })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    alertDialog = null;
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Uses the stored mainActivity, which must be set before this is called.
     */
    public static void showAlert(String title, String message){
        showAlert(mainActivity, title, message);
    }

}
