/*
 * Shows the preference screen from R.xml.myprefs, backed by the default SharedPreferences. On
 * create it writes defaults for an empty server URL, device name or language and recreates itself
 * so the screen shows them. While resumed it listens for changes: a server URL change is checked
 * and sent to MainActivity through its handler, and every change refreshes the changed item's
 * summary and copies two flags into MainActivity static fields. Unless the factory is TESTER, the
 * KEY_SETTING property is 1 from onCreate until onDestroy sets it to 0. isConfirmed guards actions
 * behind a password dialog.
 */
package com.bradetra.adplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradetra.util.DeviceInfo;
import com.bradetra.util.MyRoot;
import com.bradetra.util.MyUtils;

public class MySetting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Points at the live settings screen, set in onCreate and cleared in onDestroy, so it is null
	 * when none exists.
	 */
	public static MySetting _settingAct = null;
	PreferenceHead ph = null;
	PreferenceActivity _context =  null;
	/**
	 * Set by the password dialog; once true it stays true for this instance.
	 */
	boolean _confirmed = false; 
	
	public MySetting()
	{
		_context = this;
	}
	
	/**
	 * Copies the deep-optimize flag (default true) and notify-message flag (default false) into
	 * MainActivity's static fields.
	 */
	void updateSetting()
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());    
		MainActivity._optimize_deeply = sharedPreferences.getBoolean(MainActivity.PREF_OPTIMIZE_DEEPLY, true);  
		MainActivity._show_notify_msg = sharedPreferences.getBoolean(MainActivity.PREF_SHOW_NOTIFY_MSG, false); 
	}
	
	@SuppressWarnings("deprecation")
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 _settingAct = this;
		 
		DeviceInfo.getPlatform();
		if (DeviceInfo.getFactory()!=DeviceInfo.Factory.TESTER) {
			MyRoot.setProp_int(MainActivity.KEY_SETTING, 1);
		}
		 addPreferencesFromResource(R.xml.myprefs); 
		 
		 SharedPreferences prefs = this.getPreferenceScreen().getSharedPreferences();
		 SharedPreferences.Editor e = prefs.edit();
		 boolean needRecreate = false;
		 String myUrl  = prefs.getString(MainActivity.PREF_KEY_SERVER_URL, "");
		  // Every default written here sets needRecreate, so the edits are committed only through
		  // that path.
		  if (myUrl.length() < 1) {		       
		        e.putString(MainActivity.PREF_KEY_SERVER_URL, MainActivity.DEFALT_SERVER);
		        needRecreate = true;
		  } 
		  		  
		  
		  String myName = prefs.getString(MainActivity.PREF_KEY_MY_NAME, "");
		  // The candidate name is read from config.dat under the available storage path; a null
		  // result is treated as empty.
		  String newName = MyUtils.getMyName(MyUtils.getAvailableStorage(!MainActivity._only_support_local_update, false) + "/imyad/config/config.dat");
		  if (newName==null) newName = ""; 
		  if (myName.length() < 1) { 		       
		        e.putString(MainActivity.PREF_KEY_MY_NAME, newName);
		  }		  
		  // Since newName is never null here, this holds only when the stored name is empty and
		  // the file name is not.
		  if(myName.length() < 1 && newName!= null && myName.compareTo(newName) != 0) {
			  needRecreate = true;
		  }
		  
		  String myLanguage  = prefs.getString("my_language", "");
		  if (myLanguage.length() < 1) {		       
		        e.putString("my_language", "chinese");
		        needRecreate = true;
		  } 
		  
		  // Commit, then recreate and stop. The new instance finds the values filled in and goes
		  // on to show summaries; for example, a fresh install with no URL stores DEFALT_SERVER
		  // and recreates once.
		  if(needRecreate) {
			  e.commit();
			  recreate();
			  return;
		  }
		  
		  myUrl = prefs.getString(MainActivity.PREF_KEY_SERVER_URL, "");
		  Preference connectionPref = findPreference(MainActivity.PREF_KEY_SERVER_URL);
		  connectionPref.setSummary(myUrl);		  
		  
		  myName = prefs.getString(MainActivity.PREF_KEY_MY_NAME, "");
		  connectionPref = findPreference(MainActivity.PREF_KEY_MY_NAME);
		  connectionPref.setSummary(myName);	
		  
		  myLanguage = prefs.getString("my_language", "");
		  Preference languagePref = findPreference("my_language");
		  if (languagePref instanceof ListPreference) {
			  ListPreference listPref = (ListPreference) languagePref;
			  listPref.findIndexOfValue(myLanguage);
			  // The summary shows the display entry matching the stored language value rather than
			  // the raw value.
			  listPref.setSummary(listPref.getEntry().toString());
		  }
	}
	
	public static MySetting settingActivity() {
		return _settingAct;
	}
	
	protected boolean isConfirmed() {
		// The dialog does not block, so false means not confirmed yet; once confirmed it is not asked again.
		if (_confirmed)
			return true;
		// When not yet confirmed, a non-cancelable dialog asks for the password, and the method
		// returns the current false at once.
		final EditText pwdView = new EditText(_context);
		pwdView.setSingleLine();    
		pwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		new AlertDialog.Builder(_context)
			.setTitle(_settingAct.getResources().getString(R.string.enter_system_password))
			.setIcon(R.drawable.ic_launcher)
			.setView(pwdView)
			.setCancelable(false)
			.setPositiveButton(_settingAct.getResources().getString(R.string.confirm)
				, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					String pwd = pwdView.getText().toString();
					dlg.dismiss();
					// The entry is compared, ignoring case, with the stored password or a built-in
					// default. A mismatch finishes the screen and shows a toast; Cancel only
					// finishes it.
					if (pwd.equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(_context)
							.getString(MainActivity.PREF_KEY_PASSWORD, "999999999")))
						_confirmed = true;
					else {
						_confirmed = false; 
						_context.finish();
						Toast.makeText(_context, _settingAct.getResources().getString(R.string.password_wrong)
							, Toast.LENGTH_SHORT).show();
					}
				}
				}
			).setNegativeButton(_settingAct.getResources().getString(R.string.cancel)
				, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
					_context.finish();
				}
				}
			).show();
		
		return _confirmed;
	}
	  /**
	   * A preference drawn with the myprefs_back layout whose back button forwards clicks to an
	   * optional listener.
	   */
	  final class PreferenceHead extends Preference {

	        private View.OnClickListener onBackButtonClickListener;

	        public PreferenceHead(Context ctx) {
	            super(ctx);
	            setLayoutResource(R.layout.myprefs_back);
	          		 
	        }

	        @Override
	        protected void onBindView(View view) {
	            super.onBindView(view);

	            Button backButton = (Button) view.findViewById(R.id.back);
	            // The listener field is read at click time, so one set after binding still takes
	            // effect; with none set, clicks do nothing.
	            backButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (onBackButtonClickListener != null) {
	                    onBackButtonClickListener.onClick(v);
	                }
	            }
	          });
	        }
	        public void setOnBackButtonClickListener(View.OnClickListener listener) {
	            onBackButtonClickListener = listener;
	        }
	    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	// Set up a listener whenever a key changes
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so changes are handled only while this
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		_settingAct = null;
		DeviceInfo.getPlatform();
		if (DeviceInfo.getFactory()!=DeviceInfo.Factory.TESTER) {
			MyRoot.setProp_int(MainActivity.KEY_SETTING, 0);
		}
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(android.content.SharedPreferences prefs, String key) {
		String myUrl;
		if(key.equals(MainActivity.PREF_KEY_SERVER_URL)) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());  
			myUrl  = sharedPreferences.getString(MainActivity.PREF_KEY_SERVER_URL, MainActivity.DEFALT_SERVER); 
			// A null URL or one shorter than two characters is reset to DEFALT_SERVER, and the
			// edit field is updated to match. For example, clearing the field stores and sends the
			// default. The commit itself fires this listener again for the same key, and that call
			// sees a valid URL.
			if(myUrl == null || myUrl.length() < 2) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(MainActivity.PREF_KEY_SERVER_URL, MainActivity.DEFALT_SERVER);
				editor.commit();
				 Preference connectionPref = findPreference(key);
				 if (connectionPref instanceof EditTextPreference) {
					 ((EditTextPreference)connectionPref).setText(MainActivity.DEFALT_SERVER);
				 }
			}
			
			// Reread after any reset, then sent as message 21 only if MainActivity exists.
			myUrl  = sharedPreferences.getString(MainActivity.PREF_KEY_SERVER_URL, MainActivity.DEFALT_SERVER);
			MainActivity ma = MainActivity.mainActivity(); 
			if(ma != null) {
				// message 21 passes the new server url to the main activity
				Message msg = ma.getMainHandler().obtainMessage(21);
				msg.obj = myUrl;
	    		msg.sendToTarget();
			}
		}else if(key.equals(MainActivity.PREF_KEY_MY_NAME)) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			myUrl  = sharedPreferences.getString(key, ""); 
		}
		// Update the summary with the current values
		Preference connectionPref = findPreference(key);
		if (connectionPref instanceof EditTextPreference) {
			EditTextPreference textPref = (EditTextPreference) connectionPref;
			connectionPref.setSummary(textPref.getText());
		}else if(connectionPref instanceof ListPreference) {
	    	connectionPref.setSummary(((ListPreference) connectionPref).getEntry());
	    	
		}
		// Runs for every key, so the MainActivity flags track the stored values.
		updateSetting(); //update settings
	 }

}
