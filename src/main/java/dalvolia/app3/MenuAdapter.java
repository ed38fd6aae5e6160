package dalvolia.app3;

import android.content.Context;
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

	public MenuAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, R.id.row_label, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		String item = getItem(position);
		boolean hasChildren = item.endsWith("*");
		if (hasChildren)
			((TextView) view.findViewById(R.id.row_label)).setText(item.substring(0, item.length() - 1));
		view.findViewById(R.id.row_mark).setVisibility(hasChildren ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
