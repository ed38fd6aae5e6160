/*
 * Shows the receipt for a finished payment: the info text as the title, and a six-row list of
 * check number, payment code, account, cash, commission and credited total. Values come through
 * the constructor and survive recreation through the bundle. Both buttons pop the back stack to
 * the root menu, and the second first stores the payment code and then switches the host activity
 * to tab 1.
 */
package dalvolia.app3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaidScreen extends Fragment {
	String paymentNumber;
	String code;
	String info;
	String phone;
	double total;
	double cash;
	String comission;
	
	TextView title_label;
	ListView user_data_list;
	
	/**
	 * items must hold at least three entries, in order: check number, info, payment code.
	 */
	public PaidScreen(List<String> items, String phone, double cash,
			String comssion, double total) {
		
		paymentNumber = items.get(0);
		info = items.get(1);
		code = items.get(2);
		this.phone = phone;
		this.cash = cash;
		this.comission = comssion;
		this.total = total;
	}
	
	/**
	 * Used when the system recreates the fragment, and fields are then filled from the bundle in
	 * onCreate.
	 */
	public PaidScreen() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen that the system recreates gets back what its constructor was given.
		if (savedInstanceState != null) {
			paymentNumber = savedInstanceState.getString("paymentNumber");
			info = savedInstanceState.getString("info");
			code = savedInstanceState.getString("code");
			phone = savedInstanceState.getString("phone");
			// getDouble returns 0 if the key is absent.
			cash = savedInstanceState.getDouble("cash");
			comission = savedInstanceState.getString("comission");
			total = savedInstanceState.getDouble("total");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("paymentNumber", paymentNumber);
		outState.putString("info", info);
		outState.putString("code", code);
		outState.putString("phone", phone);
		outState.putDouble("cash", cash);
		outState.putString("comission", comission);
		outState.putDouble("total", total);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.paid_screen, null);
		
		title_label = (TextView)view.findViewById(R.id.title_label);
		title_label.setText(info);
		
		user_data_list = (ListView)view.findViewById(R.id.listView);
		
		// Each row is a one-entry map, so PaymentAdapter can show its only key as the label and
		// its only value as the value.
		List<Map<String,String>> values = new ArrayList<Map<String,String>>();
		Map<String, String> numberMap = new HashMap<String, String>();
		// ""+ turns a null number into the text "null" rather than failing.
		numberMap.put("Номер чека", ""+paymentNumber);
		values.add(numberMap);
	
		Map<String, String> codeMap = new HashMap<String, String>();
		codeMap.put("Код платежа", ""+code);
		values.add(codeMap);
		
		Map<String, String> account = new HashMap<String, String>();
		account.put("Телефон/счет", phone);
		values.add(account);
		
		Map<String, String> cashMap = new HashMap<String, String>();
		// Uses Java's double formatting, so 100 shows as "100.0" followed by the currency text.
		cashMap.put("Наличные", this.cash + " " + CommonOperations.moneyLocale);
		values.add(cashMap);
		
		Map<String, String> comissionMap = new HashMap<String, String>();
		comissionMap.put("Комиссия", comission);
		values.add(comissionMap);
		
		Map<String, String> totlaMap = new HashMap<String, String>();
		totlaMap.put("Будет зачислено", total + " " + CommonOperations.moneyLocale);
		values.add(totlaMap);
		
		user_data_list.setClickable(false);
		PaymentAdapter adapter = new PaymentAdapter(getActivity(),
				R.layout.payment_row, values);

		user_data_list.setAdapter(adapter);
		user_data_list.setClickable(false);
		
		Button mainButton = (Button)view.findViewById(R.id.main);
		mainButton.setOnClickListener(new Button.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				// Pops the entry the root menu named "Меню" together with everything above it,
				// back to the root list.
				getFragmentManager().popBackStack("Меню", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		
		Button check_status = (Button)view.findViewById(R.id.check_status);
		check_status.setOnClickListener(new Button.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				// The code is stored before the pop and the tab switch. The cast assumes the host
				// activity is MainActivity.
				CommonOperations.lastCheckCode = code;
				getFragmentManager().popBackStack("Меню", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				MainActivity parent = (MainActivity)getActivity();
				parent.switchTab(1);
			}
		});

        return view;
	}
}
