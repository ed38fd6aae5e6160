/*
 * Adapts a list of one-entry maps to payment rows, showing each map's key as the label and its
 * value beside it, and reuses recycled row views. All rows are inflated from payment_row.
 */
package dalvolia.app3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class PaymentAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;

	public PaymentAdapter(Context context, int textViewResourceId,
			List<Map<String, String>> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// payment_row is used whatever resource id was passed to the constructor.
			view = vi.inflate(R.layout.payment_row, null);
		}
		Map<String, String> item = getItem(position);
		if (item != null) {
			TextView payment_set   	= (TextView) view.findViewById(R.id.payment_set);
			TextView payment_value	= (TextView) view.findViewById(R.id.payment_value);
			
			// With one-entry maps, the first key and the first value belong to the same entry.
			payment_set.setText((String)item.keySet().toArray()[0]);
			payment_value.setText((String)item.values().toArray()[0]);
		}
		return view;
	}
}
