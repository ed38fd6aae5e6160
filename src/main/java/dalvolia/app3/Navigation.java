/*
 * Shows one level of a nested payment menu read from the JSON saved under "frontView", and opens
 * the next level or a payment screen on a click. navigationVector and values are parallel lists.
 * Each navigationVector entry is a Hashtable whose key is a group id and whose value is either a
 * Vector of child tables or "" for a leaf. values holds the matching labels, with "*" marking
 * entries that have children. The root instance builds both lists once and keeps a favorites row
 * at index 0. Each deeper level gets its lists from its parent before it is shown and shares the
 * same menuNames id-to-name map.
 */
package dalvolia.app3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalvolia.app3.Models.HighLevelGroup;
import dalvolia.app3.Models.MenuGroup;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Navigation extends Fragment {
	ListView mainListView;
	ImageView separator;
	TextView title;	
	SharedPreferences settings;
	
	/**
	 * Set by the parent before the fragment is shown, and used as the title once any trailing "*"
	 * is stripped.
	 */
	public String menuName;
	MenuGroup mainMenu;
	/**
	 * True only in the instance that built the root lists, or one restored from it, and it gates
	 * the favorites refresh.
	 */
	boolean firstView = false;
	List<String> values;
	Vector navigationVector;
	/**
	 * Id-to-name lookup filled by the root build and addToVector, and shared by reference with
	 * every deeper level.
	 */
	Hashtable menuNames;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A level that the system recreates gets back what it was given or built.
		if (savedInstanceState != null) {
			menuName = savedInstanceState.getString("menuName");
			firstView = savedInstanceState.getBoolean("firstView");
			// A restored non-null values makes onCreateView skip the root build and reuse these
			// lists.
			values = (List<String>) savedInstanceState.getSerializable("values");
			navigationVector = (Vector) savedInstanceState.getSerializable("navigationVector");
			menuNames = (Hashtable) savedInstanceState.getSerializable("menuNames");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("menuName", menuName);
		outState.putBoolean("firstView", firstView);
		// The cast holds because values is always an ArrayList created here or by a parent
		// Navigation.
		outState.putSerializable("values", (Serializable) values);
		outState.putSerializable("navigationVector", navigationVector);
		outState.putSerializable("menuNames", menuNames);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_navigation, null);
		settings = getActivity().getSharedPreferences(CommonOperations.PREFS_NAME, Context.MODE_PRIVATE);
		mainMenu = new MenuGroup();
		mainListView = (ListView)view.findViewById(R.id.list);
		title = (TextView)view.findViewById(R.id.heder_text);
		separator = (ImageView)view.findViewById(R.id.separator);
		
		// When menuName is unset, the title keeps the layout's own text, and that text decides
		// below which header parts are hidden.
		if (menuName != null) {
			// Strips the child marker the parent added to the label, so "Name*" shows as "Name".
			if (menuName.contains("*"))
				menuName = menuName.replace("*", "");
			title.setText(menuName);
		}

		// Only the root level titled "Меню" hides its title and separator line. Every other level
		// hides the logo and the title text view instead. Heights are changed before the first
		// layout pass, so they take effect when the view is drawn.
		if (title.getText().toString().equals("Меню")) {
			
			title.getLayoutParams().height = 0;
			ImageView separator_line = (ImageView)view.findViewById(R.id.separator_line);
			separator_line.getLayoutParams().height = 0;
		} else {
			ImageView application_logo = (ImageView)view.findViewById(R.id.application_logo);
			TextView title_textview = (TextView)view.findViewById(R.id.title_textview);
			
			ImageView separator_line = (ImageView)view.findViewById(R.id.separator_line);
			title_textview.setHeight(0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			application_logo.setLayoutParams(params);
			application_logo.getLayoutParams().height = 0;
			separator_line.getLayoutParams().height = 0;
		}
		

		String json = settings.getString("frontView", "DEFAULT");
		// The "DEFAULT" fallback means no menu was saved. In that case only the alert is shown,
		// and no adapter or click listener is set.
		if (json.equals("DEFAULT")) {
			CommonOperations.showAlert(getActivity(), "Ошибка загрузки данных", "Перезапустите приложение");
		} else {
			mainMenu.fromJSON(json);
			// Deeper levels and restored instances already have values, so only a fresh root
			// parses its menu into lists.
			if(values == null) {
				menuNames = new Hashtable<String, String>();
				navigationVector = new Vector(mainMenu.highLevelGroups.length);
				
				values = new ArrayList<String>();
			
				for (int i=0;i<mainMenu.highLevelGroups.length;i++) {
					String hasContent = "";
					
					if (mainMenu.highLevelGroups[i].content != null)
						hasContent = "*";
					
					Hashtable table = new Hashtable<String, String>();
					Vector vector = new Vector();
					
					// Groups whose subtree yields no entries are skipped in both values and
					// navigationVector, which keeps the two lists index-aligned for clicks.
					// A group without content is a leaf, stored as addToVector stores one.
					if (mainMenu.highLevelGroups[i].content == null || addToVector(vector, mainMenu.highLevelGroups[i].content)) {
						values.add(mainMenu.highLevelGroups[i].ru + hasContent);	
						// A leaf is stored as "", which the click handler treats as a payment item
						// because it is not a Vector.
						table.put(""+mainMenu.highLevelGroups[i].id, mainMenu.highLevelGroups[i].content == null ? "" : vector);
						try {
							// Root names are keyed by id like the nested names addToVector
							// records, so every level can look up a label by id.
							menuNames.put(""+mainMenu.highLevelGroups[i].id, new String(mainMenu.highLevelGroups[i].ru.getBytes(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						navigationVector.addElement(table);
					}
				}
				firstView = true;
			}
			
			// Runs on every view creation, so returning to the root through the back stack picks
			// up changes to CommonOperations.favorites.
			if (firstView) {
				if (CommonOperations.favorites.size() > 0) {
					// Every favorite id key maps to the same favoritesVector, so whichever value
					// the click handler reads gives the full list. Its entries map an id to a name
					// String, so on the next level each favorite opens a payment screen.
					Hashtable favoritesTable = new Hashtable<String, String>();
					Vector favoritesVector = new Vector();
					for (String str : CommonOperations.favorites) {
						Hashtable table = new Hashtable<String, String>();
						table.put(str, menuNames.get(str));
						favoritesVector.add(table);
						favoritesTable.put(str, favoritesVector);
					}
					// Favorites sit at index 0 in both lists, so an existing row is replaced there
					// in place.
					if (!values.contains("ИЗБРАННОЕ*")) {
						// Favorites go first, matching their position in navigationVector
						values.add(0, "ИЗБРАННОЕ*");
						navigationVector.insertElementAt(favoritesTable, 0);
					} else  {
						navigationVector.remove(0);
						navigationVector.insertElementAt(favoritesTable, 0);
					}
				} else {
					// Once favorites are empty, the row is removed from both lists so that
					// positions stay aligned.
					if (values.contains("ИЗБРАННОЕ*")) {
							values.remove("ИЗБРАННОЕ*");
							navigationVector.remove(0);
					}
				}
			}
			
			MenuAdapter menuAdapter = new MenuAdapter(getActivity(), R.layout.row, values);
			mainListView.setAdapter(menuAdapter);
	
			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Navigation newFragment = new Navigation();
					Hashtable table;
					if (navigationVector.elementAt(position) instanceof Hashtable) {
						table = (Hashtable)navigationVector.elementAt(position);
						// The table's first value decides the target: a Vector opens a deeper
						// Navigation, and anything else ("" for a leaf, a name for a favorite)
						// opens a PaymentScreen.
						if (table.elements().nextElement() instanceof Vector)  {
							List <String>newValues = new ArrayList<String>();
							Vector vector = (Vector) table.elements().nextElement();
							String menuName;
							// Builds labels for the child level from menuNames, adding "*" when a
							// child holds a non-empty Vector of its own.
							for (int i=0;i<vector.size();i++) {
								Hashtable menuTable = (Hashtable) vector.elementAt(i);
								menuName = "";
								String hasContent = "";
								for (Enumeration e = menuTable.keys() ; e.hasMoreElements() ;) {
									String next = (String)e.nextElement();
									menuName = (String) menuNames.get(next);
									if (menuTable.get(next) instanceof Vector) {
										Vector vect = (Vector)menuTable.get(next);
										if (vect.size() > 0)
											hasContent = "*";
									}
								}
								newValues.add(menuName + hasContent);
							}
							// The label is passed with its "*", and the new level strips it in
							// onCreateView.
							newFragment.menuName = values.get(position);
							newFragment.navigationVector = vector;
							newFragment.values = newValues;
							newFragment.menuNames = menuNames;
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							CommonOperations.setAnimation(transaction);
							transaction.replace(R.id.nav_fragment, newFragment);
							// The entry is named after the current title, so a named pop of "Меню"
							// with the inclusive flag returns to the root list.
							transaction.addToBackStack(title.getText().toString());
							transaction.commit();
						} else {
							// Ids were stored as ""+id, so parsing the key gives the int id back.
							int key = Integer.parseInt(String.valueOf(table.keys().nextElement()));
							PaymentScreen paymentScreen = new PaymentScreen(key);
							paymentScreen.menuName = (String) menuNames.get(table.keys().nextElement());
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
				             CommonOperations.setAnimation(transaction);
			                    transaction.replace(R.id.nav_fragment, paymentScreen);
			                    // An unnamed entry is removed by a named inclusive pop only if it
			                    // lies above the matching entry.
			                    transaction.addToBackStack(null);
			                    transaction.commit();
						}
					}
				}
			});
		}
		// Published on each view creation, including when loading failed and menuNames was not
		// rebuilt.
		CommonOperations.menuNames = menuNames;
		return view;
	}
	
	
	/**
	 * Recursively fills vector with one single-key table per child and records each child's name
	 * in menuNames. It returns whether anything was added. A child group whose subtree yields
	 * nothing is dropped. For example, children [B leaf, C with an empty content array] give a
	 * vector holding only {B:""} and return true.
	 */
	private boolean addToVector(Vector vector, HighLevelGroup[] content) {
		
		for (int i=0;i<content.length;i++) {
			Hashtable table = new Hashtable<String, String>();
			if (content[i].content != null) {
				Vector _vector = new Vector(content.length);
				if (addToVector(_vector, content[i].content)) {
					table.put(""+content[i].id, _vector);
					menuNames.put(""+content[i].id, content[i].ru);
					vector.addElement(table);
				}
			} else {
				table.put(""+content[i].id, "");
				menuNames.put(""+content[i].id, content[i].ru);
				vector.addElement(table);
			}
		}
		return (vector.size() > 0);
	}
}
