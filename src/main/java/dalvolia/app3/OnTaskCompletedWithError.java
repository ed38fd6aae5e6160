/*
 * Adds success reporting and cancelling of pending tasks to the base callback.
 */
package dalvolia.app3;

public interface OnTaskCompletedWithError extends OnTaskCompleted {
  void requestSuccess(boolean success);
  void stopAsyncTasks();
}
