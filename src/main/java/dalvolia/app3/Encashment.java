/*
 * Shows the point's current cash amount, encashment number and last encashment time in a disabled
 * list, and lets the operator run an encashment or open the history screen. The encash button
 * starts an EncashmentRequest only when CommonOperations.cashCollected is above zero, with this
 * fragment as the callback. onTaskCompleted then stamps the current time and appends a history
 * entry through saveEncashment while the amount is still set. It then zeroes the amount in memory
 * and preferences and rebuilds the list through setup. Amounts, counters and history live in
 * CommonOperations statics and the shared preferences file.
 */
package dalvolia.app3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;

import dalvolia.app3.Requests.EncashmentRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Encashment extends Fragment implements OnTaskCompleted{
    ListView user_data_list;
    private View mainView;

    /**
     * Every constructor call overwrites this field, so it holds the most recently created
     * Encashment; the click handler passes it to EncashmentRequest as the completion callback.
     */
    private static Encashment instance;
    public Encashment() {
        super();
        instance = this;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.encashment_fragment, null);
        mainView = res;

        final Button encashmentButton = (Button) res.findViewById(R.id.encash_button);
        encashmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero or negative amount means there is nothing to hand over, so no request is
                // made and an alert is shown instead.
                if (CommonOperations.cashCollected > 0) {
                    CommonOperations.showProgressDialog(getActivity(), "Инкассация...");
                    new EncashmentRequest(instance).execute();
                } else {
                    CommonOperations.showAlert(getActivity(), "Ошибка", "Пустая касса");
                }
            }
        });

        Button encash_histoiry = (Button) res.findViewById(R.id.encash_histoiry);
        encash_histoiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EncashmentHistory encashment = new EncashmentHistory();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                CommonOperations.setAnimation(ft);
                // Replaces the content of the settings tab container and records the step on the
                // back stack, so the back key returns to this screen.
                ft.replace(R.id.local_setting_fragment, encashment);
                ft.addToBackStack(null);

                // Start the animated transition.
                ft.commit();
            }
        });
        user_data_list=(ListView) res.findViewById(R.id.listView);


        // The list only displays values, so click, scroll and touch handling are turned off.
        user_data_list.setClickable(false);
        user_data_list.setScrollContainer(false);
        user_data_list.setEnabled(false);

        setup(mainView);
        return res;
    }
    /**
     * Rebuilds the three display rows from the current shared values, each a one-entry map from
     * label to value, in the order amount, encashment number, time. It runs on creation and again
     * after a completed encashment so the zeroed amount shows. The res argument is not read; the
     * rows go to user_data_list.
     */
    public void setup(View res) {
        List<Map<String, String>> user_data=new ArrayList<Map<String, String>>();
        Map<String,String> amountMap=new HashMap<String, String>();

        amountMap.put("Сумма инкассации", CommonOperations.cashCollected + " " + CommonOperations.moneyLocale);
        user_data.add(amountMap);

        Map<String,String> numberMap= new HashMap<String, String>();
        numberMap.put("Номер", "" + CommonOperations.pointModel.encasCount);
        user_data.add(numberMap);

        Map<String,String> timeMap= new HashMap<String, String>();
        timeMap.put("Время", CommonOperations.getEncashDate(getActivity()));
        user_data.add(timeMap);

        PaymentAdapter adapter = new PaymentAdapter(getActivity(), R.layout.payment_row, user_data);
        user_data_list.setAdapter(adapter);
    }


    /**
     * Pads single digits with a leading zero for the timestamp, so 7 becomes "07" while 12 stays
     * "12".
     */
    private static String numberToString(int number) {
        String result = Integer.toString(number);

        if (number < 10)  {
            result = "0" + result;
        }

        return result;
    }

    @Override
    public void onTaskCompleted(String request) {
        CommonOperations.dismissDialog();

        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        StringBuffer dateStringBuilder = new StringBuffer();

        dateStringBuilder.append(numberToString(calendar.get(Calendar.DATE)));
        dateStringBuilder.append(".");
        dateStringBuilder.append(numberToString(calendar.get(Calendar.MONTH) + 1));
        dateStringBuilder.append(".");
        dateStringBuilder.append(calendar.get(Calendar.YEAR));
        dateStringBuilder.append(" ");
        dateStringBuilder.append(numberToString(calendar.get(Calendar.HOUR_OF_DAY)));
        dateStringBuilder.append(":");
        dateStringBuilder.append(numberToString(calendar.get(Calendar.MINUTE)));
        dateStringBuilder.append(":");
        dateStringBuilder.append(numberToString(calendar.get(Calendar.SECOND)));

        // Order matters: saveEncashment reads cashCollected for the history entry, so it must run
        // before the amount is zeroed below.
        saveEncashment(dateStringBuilder.toString());

        CommonOperations.cashCollected = 0;
        SharedPreferences settings = getActivity().getSharedPreferences(CommonOperations.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The zeroed amount and this timestamp are committed, so after a restart the box starts
        // empty and shows this time.
        editor.putFloat("cashCollected", CommonOperations.cashCollected);
        editor.putString("lastEncashDate", dateStringBuilder.toString());
        editor.commit();

        setup(mainView);
    }

    public void saveEncashment(String date) {

        SharedPreferences settings = getActivity().getSharedPreferences(CommonOperations.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putFloat("cashCollected", CommonOperations.cashCollected);
        // Each history entry is one string holding the encashment number, timestamp, amount and
        // currency text; the whole list is stored as one JSON array under "encashment".
        CommonOperations.encashList.add("№" + CommonOperations.pointModel.encasCount+" от " + date + "\n Сумма: " + CommonOperations.cashCollected + " " + CommonOperations.moneyLocale);

        Gson gson = new Gson();
        editor.putString("encashment", gson.toJson(CommonOperations.encashList));

        editor.commit();
    }

    @Override
    public void saveString(String key, String value) {}

    @Override
    public void showMessage(String message) {
        CommonOperations.showAlert(getActivity(), "Ошибка", message);
    }
}
