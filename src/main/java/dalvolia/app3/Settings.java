/*
 * Shows the service point's support phone, id and code, plus the client version, taking the point
 * data from the shared CommonOperations.pointModel. That model must be set before the view is
 * created, because setup reads it directly. The encashment button swaps in an Encashment fragment,
 * the erase button asks for confirmation and then empties and saves the shared archive list, and a
 * tap on the phone or its label starts a call. As an OnTaskCompleted listener it redraws the same
 * view when a task ends and shows task errors in an alert.
 */
package dalvolia.app3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Settings extends Fragment implements OnTaskCompleted{

    Button encashmentButton;
    TextView support_phone;
    TextView textView;
    Button eraseButton;
    /**
     * Kept so onTaskCompleted can refill the same views after pointModel changes.
     */
    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment, null);
        setup(rootView);
        mainView = rootView;
        assert rootView != null;
        encashmentButton = (Button)rootView.findViewById(R.id.encashmentButton);
        encashmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Encashment encashment = new Encashment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                CommonOperations.setAnimation(ft);
                // Replaces whatever is in local_setting_fragment; adding to the back stack lets
                // Back return here.
                ft.replace(R.id.local_setting_fragment,encashment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        eraseButton = (Button)rootView.findViewById(R.id.erase_archive);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Удаление данных")
                        .setMessage("Удалить архив?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The shared list is replaced before saving, so memory and storage
                                // agree; Gson writes the empty list as "[]" under "archive".
                                CommonOperations.archiveList = new ArrayList<>();
                                SharedPreferences pref = getActivity().getSharedPreferences(CommonOperations.PREFS_NAME, android.content.Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = pref.edit();
                                Gson gson = new Gson();
                                ed.putString("archive",gson.toJson(CommonOperations.archiveList));
                                // commit writes synchronously, so the archive is already empty on
                                // disk when the dialog closes.
                                ed.commit();
                            }})
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            // Cancel does nothing beyond closing the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        return rootView;
    }
    public void setup(View view){
        support_phone = (TextView)view.findViewById(R.id.support_phone);
        textView = (TextView)view.findViewById(R.id.textView);
        // A number under 14 characters, which a tap calls, is underlined.
        if(CommonOperations.pointModel.phone.length() < 14){
            SpannableString content = new SpannableString(CommonOperations.pointModel.phone);
            content.setSpan(new UnderlineSpan(),0,content.length(),0);
            support_phone.setText(content);
        }else{
            support_phone.setText(CommonOperations.pointModel.phone);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the length of the shown text, which matches pointModel.phone, so the call
                // rule follows the underline rule: "+380441234567" (13 characters) is called, but
                // a 17-character number is not.
                if(support_phone.length() < 14){
                    TelephonyManager phoneManager = (TelephonyManager)getActivity().getSystemService(android.content.Context.TELEPHONY_SERVICE);
                    // Devices with no telephony radio report PHONE_TYPE_NONE, and the tap is
                    // ignored.
                    if(phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
                        CommonOperations.phoneCall = true;
                        // ACTION_CALL dials at once rather than opening the dialer, and needs the
                        // CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+CommonOperations.pointModel.phone));
                        getActivity().startActivity(intent);
                    }
                }
            }
        };
        // The label and the number share one listener, so a tap on either behaves the same.
        textView.setOnClickListener(listener);
        support_phone.setOnClickListener(listener);
        TextView point_id = (TextView)view.findViewById(R.id.point_id);
        TextView point_name = (TextView)view.findViewById(R.id.point_name);
        TextView client_version = (TextView)view.findViewById(R.id.client_version);
        // Appending "" makes the int a string; setText(int) would treat it as a resource id.
        point_id.setText(CommonOperations.pointModel.id+"");
        point_name.setText(CommonOperations.pointModel.code);
        // The same literal is sent as "version" by SystemConfigModel.
        client_version.setText("1.1.0.5.ANDR");
    }

    @Override
    public void saveString(String name, String value) {

    }

    @Override
    public void onTaskCompleted(String requestName) {
        // requestName is ignored; every completed task re-runs setup, which also rebinds the phone
        // listener.
        setup(mainView);
    }

    @Override
    public void showMessage(String message) {
        // Shows the message in an alert titled "Ошибка" on the hosting activity.
        CommonOperations.showAlert(getActivity(), "Ошибка", message);
    }
}
