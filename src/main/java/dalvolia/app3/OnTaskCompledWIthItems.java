/*
 * Callback that also receives a string list from a finished task.
 */
package dalvolia.app3;

import java.util.List;

public interface OnTaskCompledWIthItems extends OnTaskCompleted {
	void getItems(List<String> items);
}
