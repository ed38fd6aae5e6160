package dalvolia.app3;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows one stored line a row, whole, in the row's payment_set, where ArchiveFragment's click
 * handler reads it back.
 */
public class ArchiveAdapter extends ArrayAdapter<String> {

	public ArchiveAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, R.id.payment_set, objects);
	}
}
