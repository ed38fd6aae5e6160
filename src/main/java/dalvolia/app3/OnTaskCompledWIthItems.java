package dalvolia.app3;

import java.util.List;

/**
 * Completion callback that also receives a list of strings from the task.
 */
public abstract interface OnTaskCompledWIthItems extends OnTaskCompleted {
	public abstract void getItems(List<String> items);
}
