/*
 * Shows the saved encashment lines as a list, one row per stored string, using the same row layout
 * and adapter as the payment archive.
 */
package dalvolia.app3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The encashment history: the lines of CommonOperations.encashList in save order.
 */
public class EncashmentHistory extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
		View view = inflater.inflate(R.layout.encashment_history, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new ArchiveAdapter(getActivity(), R.layout.payment_row, CommonOperations.encashList));
		return view;
	}
}
