package dalvolia.app3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one stored line a row, whole, in the row's payment_set, where ArchiveFragment's click
 * handler reads it back.
 */
public class ArchiveAdapter extends ArrayAdapter<String> {

	private Context context;
	private int resource;

	public ArchiveAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resource, null);
		}
		TextView payment_set = (TextView) view.findViewById(R.id.payment_set);
		payment_set.setText(getItem(position));
		return view;
	}
}
