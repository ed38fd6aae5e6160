/*
 * Looks up a payment by its code: the button starts a FindPayment request with a progress dialog,
 * and onTaskCompleted dismisses the dialog. CommonOperations.lastCheckCode prefills the field once
 * when the view is created and is then cleared, while update() applies it to an open view. The
 * static instance is set in the constructor and passed to the request in place of the enclosing
 * fragment.
 */
package dalvolia.app3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import dalvolia.app3.Requests.FindPayment;

public class SearchFragment extends Fragment implements OnTaskCompleted{
    /**
     * Holds the most recently constructed fragment, which the click handler uses as callback and
     * as the dialog's activity source.
     */
    private static SearchFragment instance;

    Button searchButton;
    EditText codeField;

    public SearchFragment()
    {
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_fragment, null);
        codeField = (EditText) rootView.findViewById(R.id.number_text);
        if(CommonOperations.lastCheckCode != null)
        {
            codeField.setText(CommonOperations.lastCheckCode);
        }
        // Clearing it after use means a later view starts empty unless a code is set again.
        CommonOperations.lastCheckCode = null;
        searchButton = (Button) rootView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(codeField.length() > 0)
                {
                    CommonOperations.showProgressDialog(instance.getActivity(),"Поиск платежа");
                    FindPayment request = new FindPayment(instance,  codeField.getText().toString());
                    request.execute();
                }
                else{
                    CommonOperations.showAlert(getActivity(),"Ошибка", "Введите номер платежа");
                }
            }
        });

        return  rootView;
    }

    /**
     * Needs the view to have been created, since codeField is only assigned in onCreateView.
     */
    public void update()
    {
        if(CommonOperations.lastCheckCode != null)
        {
            codeField.setText(CommonOperations.lastCheckCode);
            codeField.setSelection(codeField.length());
        }
    }

    @Override
    public void onTaskCompleted(String requestName) {
        CommonOperations.dismissDialog();
    }

    /**
     * The request's value is shown as a notice; the name is ignored.
     */
    @Override
    public void saveString(String name, String value) {
        CommonOperations.showAlert(getActivity(), "Внимание", value);
    }

    @Override
    public void showMessage(String message) {
        CommonOperations.showAlert(getActivity(), "Ошибка", message);
    }
}
