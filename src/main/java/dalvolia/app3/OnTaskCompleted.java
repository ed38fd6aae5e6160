/*
 * Callbacks a request task uses to report completion, store values and show errors.
 */
package dalvolia.app3;

public interface OnTaskCompleted {
    void onTaskCompleted(String req);
    void saveString(String key, String val);
    void showMessage(String msg);
}
