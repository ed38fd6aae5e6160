/*
 * Asks for the PIN and checks it against the one in preferences. Without the "authorized" extra, a
 * correct PIN just finishes the activity. With it, a chain of requests runs: the system config
 * request, then point info, pe config and commission info on success, then the front view once
 * point info completes. Storing "frontView" loads the saved lists and totals, starts MainActivity
 * and closes this screen. Every started task goes into tasks so that stopAsyncTasks can cancel it.
 */
package dalvolia.app3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Passcode extends Activity implements OnTaskCompletedWithError {

	EditText pinVerify;
	/**
	 * Copied from the launching intent on a correct PIN, and it selects between loading data and
	 * simply finishing.
	 */
	public boolean authorized;
	
	List<AsyncTask> tasks;
	
	SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);
		
		settings = getSharedPreferences(CommonOperations.PREFS_NAME, MODE_PRIVATE);

		CommonOperations.getBaseUrl(this);
		
		pinVerify = (EditText)findViewById(R.id.pinVerify);
		pinVerify.requestFocusFromTouch();	
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinVerify,InputMethodManager.SHOW_IMPLICIT);
        
        tasks = new ArrayList<>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.passcode, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    public void submitPinCode (View view) {
    	SharedPreferences settings = getSharedPreferences(CommonOperations.PREFS_NAME, MODE_PRIVATE);
    	if (pinVerify.length() > 0) {
    		// When no PIN is saved, the input is compared with the literal fallback "DEFAULT".
    		if (pinVerify.getText().toString().equals(settings.getString("pincode", "DEFAULT"))) {
    				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    				pinVerify.setText("");
    				// A missing extra counts as false.
    				authorized = getIntent().getBooleanExtra("authorized", false);
    				
    				if (authorized) {
    					authorization();
    				} else
    					finish();

    		} else 
    			CommonOperations.showAlert(this, "Ошибка", "Неверный пин код");			

    	} else
			CommonOperations.showAlert(this, "Ошибка", "Введите пинкод");
    }
    
    private void authorization() {
		CommonOperations.showProgressDialog(this, "Загрузка данных");
		tasks.add(Network.INSTANCE.system(this));
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// Back sends the whole task to the background instead of closing this screen.
        	moveTaskToBack(true); 
        	return false;
        } else
            return super.onKeyDown(keyCode, event);    
    }

	@Override
	public void onTaskCompleted(String req) {
		// Only point info triggers the menu request, so the front view is fetched after point info
		// has completed.
		if (req.equals("PointInfo")) {
			tasks.add(Network.INSTANCE.frontView(this));
		}
	}

	@Override
	public void saveString(String key, String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before MainActivity starts.
		editor.commit();
		
		// The front view is the last step of the chain, so its arrival loads state and hands over
		// to the main screen.
		if (key.equals("frontView")) {
			Gson gson = new Gson();
			
			// "[]" is the fallback, so a missing key loads as an empty list.
			String json = gson.toJson(new ArrayList<String>());
			String archive = settings.getString("archive", json);
			String encashment = settings.getString("encashment", json);
			String favorites = settings.getString("favorites", json);
			
			CommonOperations.archiveList =  gson.fromJson(archive, ArrayList.class);
			CommonOperations.encashList = gson.fromJson(encashment, ArrayList.class);
			CommonOperations.favorites = gson.fromJson(favorites, ArrayList.class);
			CommonOperations.totalCollected = settings.getFloat("totalCollected", 0f);
			CommonOperations.totalComissed = settings.getFloat("totalComissed", 0f);
			
			Intent intent	= new Intent(getApplicationContext(),MainActivity.class);
			startActivity(intent);
			
			// Closes the progress dialog that authorization opened.
			CommonOperations.dismissDialog();
			finish();
		}
	}

	//Результат авторизации
	@Override
	public void requestSuccess(boolean success) {
		if (success) {
			// On success the working base URL is saved, then three requests start in parallel.
			CommonOperations.setBaseUrl(this,CommonOperations.baseUrl);
			tasks.add(Network.INSTANCE.pointInfo(this));
			tasks.add(Network.INSTANCE.peConfig(this));
			tasks.add(Network.INSTANCE.comissionInfo(this));
		} else {
			// On failure the system request is resent until counter reaches the number of hosts.
			if (CommonOperations.counter < CommonOperations.getHosts().size()) {
				tasks.add(Network.INSTANCE.system(this));
			}
		}
	}

	@Override
	public void showMessage(String msg) {
		CommonOperations.showAlert(this, "Ошибка", msg);
	}

	@Override
	public void stopAsyncTasks() {
		for (AsyncTask task: tasks) {
			// cancel(true) may interrupt running work, and the list is cleared so the same tasks
			// are not cancelled twice.
			task.cancel(true);
		}
		tasks.clear();
	}
}
