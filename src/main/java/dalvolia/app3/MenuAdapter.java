package dalvolia.app3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Navigation's rows. A trailing "*" on an entry marks one with children: the label is shown
 * without it, and the row's mark is shown instead.
 */
public class MenuAdapter extends ArrayAdapter<String> {

	private Context context;
	private int resource;

	public MenuAdapter(Context context, int resource, List<String> objects) {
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
		String item = getItem(position);
		boolean hasChildren = item.endsWith("*");
		TextView label = (TextView) view.findViewById(R.id.row_label);
		label.setText(hasChildren ? item.substring(0, item.length() - 1) : item);
		view.findViewById(R.id.row_mark).setVisibility(hasChildren ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
