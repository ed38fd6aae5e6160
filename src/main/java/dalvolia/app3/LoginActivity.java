/*
 * Runs the app's entry screen: it registers a device with a serial number, key word and PIN, or
 * skips straight to Passcode when a serial number is already saved. logIn checks the fields and
 * PIN, and authorization picks a machine key and starts the system request. The network callbacks
 * then chain: a successful requestSuccess saves the base URL and starts the point-info, config and
 * commission requests. A "PointInfo" completion starts the front-view request, and a "FrontView"
 * completion saves the credentials and opens MainActivity. Every started AsyncTask is kept in
 * tasks so stopAsyncTasks can cancel them together.
 */
package dalvolia.app3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import dalvolia.app3.Models.PointModel;

import io.fabric.sdk.android.Fabric;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements OnTaskCompletedWithError {
    EditText serialNumberText;
    EditText keyWordText;
    EditText pinCode;
    EditText pinCodeSubmit;
    SharedPreferences settings;

    List<AsyncTask> tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        settings = getSharedPreferences(CommonOperations.PREFS_NAME, MODE_PRIVATE);

        //Set default values

        CommonOperations.moneyLocale = "";

        CommonOperations.getBaseUrl(this);

        CommonOperations.getCashCollected(this);
        CommonOperations.getEncashDate(this);

        CommonOperations.pointModel = new PointModel();

        tasks = new ArrayList<>();
        // logged() may start Passcode and call finish(), but finish() does not end onCreate, so
        // the layout below is still inflated.
        logged();


        setContentView(R.layout.activity_login);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


        serialNumberText = (EditText) findViewById(R.id.serial_number_text);
        keyWordText = (EditText) findViewById(R.id.key_word_text);
        pinCode = (EditText) findViewById(R.id.pincodeText);
        pinCodeSubmit = (EditText) findViewById(R.id.submitPin);

    }

    /**
     * Click handler for the login button. All four fields must be non-empty; otherwise an alert
     * names the first empty one in the order serial number, key word, PIN, confirmation.
     */
    public void logIn(View v) {
        if (serialNumberText.length() > 0 && keyWordText.length() > 0 && pinCode.length() > 0 && pinCodeSubmit.length() > 0) {
            String pinCache = settings.getString("pincode", "DEFAULT");

            String codeText = pinCode.getText().toString();
            // With a saved PIN, the entry and its confirmation must match each other and the saved
            // value. Without one (first registration) the two entries need only match each other,
            // and saveAuth stores the new PIN later.
            if (!pinCache.equals("DEFAULT")) {
                if (codeText.equals(pinCodeSubmit.getText().toString())) {
                    if (codeText.equals(pinCache)) {
                        authorization();
                    } else {
                        CommonOperations.showAlert(this, "Ошибка", "Неверный пинкод");
                    }
                } else {
                    CommonOperations.showAlert(this, "Ошибка", "Неверный пинкод");
                }
            } else {
                if (codeText.equals(pinCodeSubmit.getText().toString())) {
                    authorization();
                } else {
                    CommonOperations.showAlert(this, "Ошибка", "Неверный пинкод");
                }
            }
        } else {
            if (!(serialNumberText.length() > 0)) {
                CommonOperations.showAlert(LoginActivity.this, "Ошибка", "Введите серийный номер");
            } else if (!(keyWordText.length() > 0)) {
                CommonOperations.showAlert(LoginActivity.this, "Ошибка", "Введите ключевое поле");
            } else if (!(pinCode.length() > 0)) {
                CommonOperations.showAlert(LoginActivity.this, "Ошибка", "Введите пин код");
            } else if (!(pinCodeSubmit.length() > 0)) {
                CommonOperations.showAlert(LoginActivity.this, "Ошибка", "Введите подтверждение пин кода");
            }
        }
    }

    private void authorization() {
        CommonOperations.serialNumber = serialNumberText.getText().toString();
        CommonOperations.keyWord =  keyWordText.getText().toString();

        // The demo account, matched case-insensitively, always gets the fixed machine key "111".
        if (CommonOperations.serialNumber.toLowerCase().equals("demo") && CommonOperations.keyWord.toLowerCase().equals("demo")) {
            CommonOperations.machineKey = "111";
        } else {
            long min = 1234567;
            long max = 23456789;
            SecureRandom r = new SecureRandom();
            // nextDouble lies in [0, 1), so the key falls between 1234567 and 23456788; for
            // example, 0.5 gives 1234567 + 11111111 = 12345678.
            long key = min + (long) (r.nextDouble() * (max - min));
            CommonOperations.machineKey = "" + key;
        }

        CommonOperations.showProgressDialog(LoginActivity.this, "Авторизация");

        // The task is recorded so stopAsyncTasks can cancel it; its outcome comes back through
        // requestSuccess.
        tasks.add(Network.INSTANCE.system(this));
    }

    /**
     * Loads saved credentials into the shared statics. A serial number other than the "DEFAULT"
     * marker means the device registered earlier, so control passes to Passcode with the
     * authorized extra and this activity finishes.
     */
    public void logged() {
        CommonOperations.serialNumber = settings.getString("serialNumber", "DEFAULT");

        CommonOperations.keyWord = settings.getString("keyWord", "DEFAULT");

        CommonOperations.machineKey = settings.getString("machinekey", "DEFAULT");

        if (!CommonOperations.serialNumber.equals("DEFAULT")) {
            Intent intent = new Intent(getApplicationContext(), Passcode.class);

            intent.putExtra("authorized", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs only after the front view has loaded. It stores the credentials, PIN and current
     * machine key, then loads the archive, encashment and favorites lists and the running totals
     * into the shared statics. Each list defaults to an empty JSON array when absent and is parsed
     * as a raw ArrayList, so element types are whatever Gson chooses for the JSON.
     */
    public void saveAuth(String username, String password, String pincode) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("serialNumber", username);
        editor.putString("keyWord", password);
        editor.putString("pincode", pincode);
        editor.putString("machinekey", CommonOperations.machineKey);

        Gson gson = new Gson();

        String emptyListJson = gson.toJson(new ArrayList<String>());

        String dbJson = settings.getString("archive", emptyListJson);
        String encJson = settings.getString("encashment", emptyListJson);
        String favoritesJson = settings.getString("favorites", emptyListJson);

        CommonOperations.archiveList = gson.fromJson(dbJson,  ArrayList.class);
        CommonOperations.encashList = gson.fromJson(encJson,  ArrayList.class);
        CommonOperations.favorites = gson.fromJson(favoritesJson,  ArrayList.class);


        CommonOperations.totalCollected = settings.getFloat("totalCollected", 0);
        CommonOperations.totalComissed = settings.getFloat("totalComissed", 0);

        editor.commit();
    }

    @Override
    public void onTaskCompleted(String request) {
        if (request.equals("FrontView")) {
            // The front-view step counts as failed while no "frontView" value is stored in
            // preferences.
            if (settings.getString("frontView", "DEFAULT").equals("DEFAULT")) {
                CommonOperations.showAlert(LoginActivity.this, "Ошибка загрузки данных", "Перезапустите приложение");
            } else {
                String serialNumber = serialNumberText.getText().toString();
                String keyWord = keyWordText.getText().toString();
                String pin = pinCode.getText().toString();
                saveAuth(serialNumber, keyWord, pin);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                CommonOperations.dismissDialog();

                finish();
            }
        }

        if(request.equals("PointInfo")) {
            // The front-view request starts only after point info has arrived, so the steps run in
            // sequence.
            tasks.add(Network.INSTANCE.frontView(this));
        }
    }

    /**
     * Writes one key/value pair and commits it at once; commit writes synchronously.
     */
    @Override
    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public void showMessage(String message) {
        CommonOperations.showAlert(LoginActivity.this, "Ошибка", message);
    }

    @Override
    public void stopAsyncTasks() {
        for(AsyncTask task : tasks) {
            // cancel(true) also interrupts a task that is already running.
            task.cancel(true);
        }
        // The list is emptied so later calls do not cancel the same tasks again.
        tasks.clear();
    }

    @Override
    public void requestSuccess(boolean res) {
        // On success the working base URL is saved and three independent requests start at once;
        // only the "PointInfo" completion leads on to the front view.
        if(res) {
            CommonOperations.setBaseUrl(this, CommonOperations.baseUrl);
            tasks.add(Network.INSTANCE.pointInfo(this));
            tasks.add(Network.INSTANCE.peConfig(this));
            tasks.add(Network.INSTANCE.comissionInfo(this));
        } else {
            // Without a saved host, baseUrl is cleared so that the retry tries the next host; a
            // saved host is retried as it is. Retries stop once counter reaches the number of hosts.
            if(CommonOperations.counter < CommonOperations.getHosts().size()) {
                if (!CommonOperations.isSaveURL)
                    CommonOperations.baseUrl = "";
                tasks.add(Network.INSTANCE.system(this));
            }
        }
    }
}
