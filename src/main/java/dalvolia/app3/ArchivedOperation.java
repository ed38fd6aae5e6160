/*
 * Shows the stored details of one archived payment. The constructor receives that payment's key,
 * which is the text ArchiveFragment takes from the tapped row, and the key survives recreation
 * through the saved state. onCreateView reads the JSON stored under the key in the shared
 * preferences, fills a PaidOperationModel from it and lists its fields as label and value rows.
 * The check button copies the payment's check number to CommonOperations.lastCheckCode and moves
 * the user to tab 1 of MainActivity.
 */
package dalvolia.app3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import dalvolia.app3.Models.PaidOperationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchivedOperation extends Fragment   {

    public ArchivedOperation(String paymentSet) {
        this.id=paymentSet;




    }

    /**
     * Android recreates fragments through this constructor, so id starts null here and is filled
     * from the saved state in onCreate.
     */
    public ArchivedOperation() {
    }

    PaidOperationModel archivedOperation;
    String id;
    ListView archiveListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates gets back its payment's key.
        if (savedInstanceState != null)
            id = savedInstanceState.getString("id");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", id);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.archive_operation, null);

        SharedPreferences settings = getActivity().getSharedPreferences(CommonOperations.PREFS_NAME, Context.MODE_PRIVATE);
        archivedOperation = new PaidOperationModel();
        // The key is the payment date text that ContinuePayment.savePayment used when it wrote
        // this record to the same preferences file.
        String savedValue =settings.getString(id,"");
        archivedOperation.fromJSON(savedValue);

        archiveListView = (ListView) view.findViewById(R.id.listView);


        // Seven one-entry maps, each holding a label and its value, in the order the rows appear;
        // cash and the credited total get the currency suffix, the commission does not.
        List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
        Map<String,String> item = new HashMap<String, String>();
        item.put("Услуга",archivedOperation.serviceName);
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Телефон/счет",archivedOperation.accountPaid);
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Наличные",archivedOperation.cash+" "+ CommonOperations.moneyLocale);
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Комиссия",archivedOperation.commission);
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Зачислено",archivedOperation.total+" "+ CommonOperations.moneyLocale);
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Проверочный код",archivedOperation.checkNumber);
        mylist.add(item);
        item = new HashMap<String, String>();
        item.put("Дата оплаты",archivedOperation.paidDate);
        mylist.add(item);

        Button checkButton = (Button) view.findViewById(R.id.check_payment_button);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the tab switch, so it holds this payment's code when tab 1 opens.
                CommonOperations.lastCheckCode = archivedOperation.checkNumber;

                    // Pops the entry named "Меню" and every entry above it, if that name is on the
                    // back stack.
                    getFragmentManager().popBackStack("Меню", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // The host activity must be MainActivity, or the cast fails.
                    MainActivity pActivity = (MainActivity) getActivity();
                    pActivity.switchTab(1);

            }
        });
        archiveListView.setClickable(false);

        archiveListView.setAdapter( new PaymentAdapter(getActivity(),R.layout.payment_row, mylist) );


        return view;

    }

}
