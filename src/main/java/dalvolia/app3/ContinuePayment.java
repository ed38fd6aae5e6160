/*
 * Confirms and sends one payment. onCreateView shows the account, cash, commission and amount to
 * be credited, and adds an SMS section when the stored setting "setSmsSupport" is "1". Either pay
 * button calls sendPayment, which stamps the time, takes the next receipt number, shows a progress
 * dialog and starts a Payment request with the static instance as its callback. onTaskCompleted
 * adds the payment to the totals and archive, optionally texts the check code, and replaces the
 * screen with PaidScreen. Because savePayment reads items, getItems must deliver the result list
 * before onTaskCompleted runs.
 */
package dalvolia.app3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import dalvolia.app3.Models.PaidOperationModel;
import dalvolia.app3.Requests.Payment;
import dalvolia.app3.Requests.SendSmsCheck;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContinuePayment extends Fragment implements OnTaskCompledWIthItems
{
    /**
     * Date text from the last sendPayment; it becomes the archive key and the date sent with the
     * SMS.
     */
    String paymentDate;
    TextView infoLabel;
    RelativeLayout sms_layout;
    /**
     * List delivered by getItems; element 2 is saved as the check number, so the list needs at
     * least three entries.
     */
    List<String> items;
    EditText phone_field;
    Button payment_button;
    /**
     * Set by each constructor to the newest ContinuePayment; the requests get this reference
     * rather than this, so their callbacks reach the most recently built screen.
     */
    private static ContinuePayment instance;

    Date date;
    /**
     * Neither constructor sets these; onCreateView and sendPayment read them, and the saved state
     * carries them across recreation.
     */
    public String comission;
    public double total;
    public double cash;
    public String serviceName;
    public int paymentID;

    public ContinuePayment(){
        instance = this;
    }

    /**
     * messageInformation is the text to show and accountPaid the account being paid; both are kept
     * across recreation.
     */
    public ContinuePayment(boolean success, String messageInformation, String accountPaid){
        this.success = success;
        this.info = messageInformation;
        this.phone = accountPaid;
        instance = this;
    }
    /**
     * Set by whichever button starts sendPayment; onTaskCompleted reads it to decide whether to
     * send the SMS.
     */
    private boolean sendSms;
    private boolean success;
    private String info;
    private String phone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates gets back what it was given.
        if (savedInstanceState != null) {
            info = savedInstanceState.getString("info");
            phone = savedInstanceState.getString("phone");
            comission = savedInstanceState.getString("comission");
            total = savedInstanceState.getDouble("total");
            cash = savedInstanceState.getDouble("cash");
            serviceName = savedInstanceState.getString("serviceName");
            paymentID = savedInstanceState.getInt("paymentID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("info", info);
        outState.putString("phone", phone);
        outState.putString("comission", comission);
        outState.putDouble("total", total);
        outState.putDouble("cash", cash);
        outState.putString("serviceName", serviceName);
        outState.putInt("paymentID", paymentID);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.continue_payment, null);
        SharedPreferences settings = getActivity().getSharedPreferences(CommonOperations.PREFS_NAME, Context.MODE_PRIVATE);
        sms_layout = (RelativeLayout) view.findViewById(R.id.sms_layout);
        sms_layout.setVisibility(View.GONE);
        // A missing setting reads as "DEFAULT", so the SMS section stays hidden unless the value
        // is exactly "1".
        if (settings.getString("setSmsSupport", "DEFAULT").equals("1")) {
            Button sms_pay_button = (Button) view.findViewById(R.id.sms_pay_button);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setTypeface(null, Typeface.BOLD);
            phone_field = (EditText) view.findViewById(R.id.phone_field);
            sms_pay_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The phone number needs at least six characters.
                    if (phone_field.length() > 5) {
                        // The check code goes out by SMS once the payment has gone through.
                        sendSms = true;
                        sendPayment();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    } else {
                        CommonOperations.showAlert(getActivity(), "Ошибка", "Введите телефон");
                    }
                }
            });
            sms_layout.setVisibility(View.VISIBLE);
        }

        // A message of 29 characters shows in place; one of 30 or more goes behind a button that
        // opens it in an alert.
        if (info.length()<30){
            infoLabel = (TextView) view.findViewById(R.id.info_label);
            infoLabel.setText(info);

        } else {
            Button inforamtion_button = (Button) view.findViewById(R.id.inforamtion_button);
            inforamtion_button.setVisibility(View.VISIBLE);
            inforamtion_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonOperations.showAlert(getActivity(), "Информация", info);
                }
            });
        }

        payment_button = (Button) view.findViewById(R.id.payment_button);
        payment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms = false;
                sendPayment();
            }
        });

        // Four label and value rows; only the credited total gets the currency suffix.
        List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
        Map<String,String> item = new HashMap<String, String>();
        item.put("Телефон/счет",phone);
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Наличные",cash+"");
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Комиссия", comission + "");
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Будет зачислено", total + " "+ CommonOperations.moneyLocale);
        mylist.add(item);





        // The list only displays values, so touches, scrolling and selection are turned off.
        ListView dataList = (ListView) view.findViewById(R.id.user_data_list);
        dataList.setClickable(false);
        dataList.setScrollContainer(false);
        dataList.setEnabled(false);

         dataList.setAdapter( new PaymentAdapter(getActivity(),R.layout.payment_row, mylist) );

        return view;

    }

    /**
     * Builds day.month.year hour:minute:second from the current time, the layout of
     * CommonOperations.getFormattedDate with a space, and keeps both the text and the Date for
     * savePayment and the SMS code.
     */
    private void sendPayment(){
        date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer dateBuf = new StringBuffer();
        dateBuf.append(numberToString(calendar.get(Calendar.DAY_OF_MONTH)));
        dateBuf.append(".");
        dateBuf.append(numberToString(calendar.get(Calendar.MONTH) + 1));
        dateBuf.append(".");
        dateBuf.append(calendar.get(Calendar.YEAR));
        dateBuf.append(" ");
        dateBuf.append(numberToString(calendar.get(Calendar.HOUR_OF_DAY)));
        dateBuf.append(":");
        dateBuf.append(numberToString(calendar.get(Calendar.MINUTE)));
        dateBuf.append(":");
        dateBuf.append(numberToString(calendar.get(Calendar.SECOND)));
        // The next receipt number follows lastReceipt's number if there is one, else
        // pointModel.receipt: a last receipt of 41 gives "42".
        long receiptNumber = 0;
        if (CommonOperations.lastReceipt!=null){
            receiptNumber = CommonOperations.lastReceipt.receiptNumber;
        }  else {
            receiptNumber = CommonOperations.pointModel.receipt;
        }
        receiptNumber+=1;
        String receipntNumberString = ""+receiptNumber;
        boolean operationPromo = false;
        String paymentIDString = ""+paymentID;
        // Only paymentID 480 turns on operationPromo for the request.
        if (paymentIDString.equals("480")){
            operationPromo = true;
        }
        paymentDate = dateBuf.toString();
        // The dialog opened here is dismissed in onTaskCompleted.
        CommonOperations.showProgressDialog(getActivity(), "Оплата...");

        new Payment(instance, operationPromo,paymentIDString,phone,cash,dateBuf.toString(),receipntNumberString,date).execute();
    }

    /**
     * Adds cash to cashCollected, total to totalCollected and their difference to totalComissed,
     * so cash 100 with total 97 adds 3 to the commissions. It then saves the totals, the payment
     * as JSON under its date text and the whole archive list as JSON under "archive", all in one
     * commit. Two payments stamped in the same second share a key, so the later record replaces
     * the earlier one while the archive list keeps both rows.
     */
    public void savePayment(){

        CommonOperations.cashCollected+=cash;
        SharedPreferences settings = getActivity().getSharedPreferences(CommonOperations.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        CommonOperations.totalCollected+=total;
        CommonOperations.totalComissed+=cash-total;
        // The totals are floats, so the += above narrows each double sum to float before it is
        // stored.
        editor.putFloat("cashCollected",CommonOperations.cashCollected);
        editor.putFloat("totalCollected",CommonOperations.totalCollected);
        editor.putFloat("totalComissed", CommonOperations.totalComissed);

        PaidOperationModel paidOperationModel = new PaidOperationModel();
        paidOperationModel.total =""+total;
        paidOperationModel.cash = cash;
        paidOperationModel.accountPaid = phone;
        paidOperationModel.checkNumber= items.get(2);
        paidOperationModel.commission = comission;
        paidOperationModel.paidDate = paymentDate;
        paidOperationModel.serviceName = serviceName;

        String saveOperation = paidOperationModel.toJSON();
        editor.putString(paymentDate, saveOperation );

        // ArchiveFragment later splits this text at "\n Сумма" to get paymentDate back as the key.
        CommonOperations.archiveList.add(paymentDate+"\n Сумма: "
                +cash+" "+ CommonOperations.moneyLocale);



        Gson gson = new Gson();
        editor.putString("archive",    gson.toJson(CommonOperations.archiveList));

        editor.commit();

    }

    private String numberToString(int num) {
        String str = Integer.toString(num);
        if (num < 10) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Closes the progress dialog, then records the payment before the optional SMS and the screen
     * change.
     */
    public void onTaskCompleted(String s) {
        CommonOperations.dismissDialog();

            savePayment();
            if (sendSms) {
                // sendPayment set date and paymentDate, which the check code and the SMS use.
                PaymentCheckCode paymentCheckCode = new PaymentCheckCode();
                // The code is derived from the payment's Date and pointModel.id, then sent with
                // paymentDate to the number typed in phone_field.
                long number = paymentCheckCode.Generate(date, CommonOperations.pointModel.id);
                new SendSmsCheck(instance,paymentDate, phone_field.getText().toString(),number+"").execute();
            }
            // PaidScreen replaces the navigation container, and the unnamed back-stack entry lets
            // Back return to this screen.
            PaidScreen paidScreen = new PaidScreen(items,phone,cash,comission, total);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            CommonOperations.setAnimation(ft);
            ft.replace(R.id.nav_fragment, paidScreen);
            ft.addToBackStack(null);
            ft.commit();




    }

    @Override
    public void saveString(String key, String value) {

    }

    /**
     * Error text from a request is shown in an alert titled "Ошибка".
     */
    @Override
    public void showMessage(String message) {
        CommonOperations.showAlert(getActivity(), "Ошибка", message);
    }

    /**
     * Keeps the list as given; savePayment and PaidScreen use it later.
     */
    @Override
    public void getItems(List<String> items) {
        this.items = items;

    }
}
