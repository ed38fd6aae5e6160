/*
 * Shows the payment archive: the running totals of payments and commissions kept in
 * CommonOperations, and CommonOperations.archiveList with the newest row first. onCreateView
 * inflates the layout and stores its root and list in fields before calling update, which needs
 * both. Tapping a row takes its text up to "\n Сумма", which is the payment date that
 * ContinuePayment.savePayment used as the storage key. It then opens ArchivedOperation with that
 * key in place of the archive container, under the back-stack name "openedArchive".
 */
package dalvolia.app3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArchiveFragment extends Fragment
{
    public ArchiveFragment() {
        instance = this;
    }

    ListView listView;
    View mainView;

    /**
     * Reads the static totals and builds a new adapter on each call, so the screen reflects
     * payments saved since the view was made.
     */
    public void update() {
        TextView totalPaid = (TextView) mainView.findViewById(R.id.total_paid);
        totalPaid.setText("Общая сумма платежей: "
                + CommonOperations.totalCollected + " "+ CommonOperations.moneyLocale);
        TextView total_comission = (TextView) mainView.findViewById(R.id.total_comission);
        total_comission.setText("Общая сумма комиссий: "
                + CommonOperations.totalComissed + " "+ CommonOperations.moneyLocale);
        listView.setClickable(false);

        // savePayment appends new rows at the end, so the reversed copy puts the latest first: an
        // archive of a, b, c shows c, b, a.
        listView.setAdapter( new ArchiveAdapter(getActivity(),R.layout.payment_row, reverseList(CommonOperations.archiveList)) );

    }

    private static ArchiveFragment instance;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.archive_fragment, null);
        listView = (ListView) view.findViewById(R.id.listView);
        mainView = view;
        update();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String clickedName = ((TextView) view.findViewById(R.id.payment_set)).getText().toString();
                // For a row "D\n Сумма: 50.0 грн" the split gives "D" and ": 50.0 грн"; the first
                // piece is the key that ArchivedOperation looks up.
                String[] name = CommonOperations.split( clickedName,"\n Сумма");
                ArchivedOperation archivedOperation = new ArchivedOperation(name[0]);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                CommonOperations.setAnimation(ft);
                ft.replace(R.id.archive_fragment, archivedOperation);
                ft.addToBackStack("openedArchive");
                ft.commit();
            }
        });

        return view;

    }

    private List reverseList(List myList) {

        List invertedList = new ArrayList<>();
        for (int i = myList.size() - 1; i >= 0; i--) {
            invertedList.add(myList.get(i));
        }
        return invertedList;
    }

}
