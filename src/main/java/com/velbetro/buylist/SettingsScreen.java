/*
 * Shows the preferences from R.xml.prefs and keeps the "sort" and "val" list preferences'
 * summaries set to the label matching their current value. The "myval" text preference is enabled
 * only when "val" holds the fourth value of valkeys_values. Clicking "mlist", "cats" or "skins"
 * opens another screen. The summary and enable logic runs once in onCreate and again on every
 * preference change, and the change listener is registered only between onResume and onPause.
 */
package com.velbetro.buylist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsScreen extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences prefs;
	String name, pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		addPreferencesFromResource(R.xml.prefs);
		
		// The label and value arrays are parallel: label i belongs to value i. The loop is bounded
		// by the label array, so the values array must be at least that long.
		String[] sortArray = getResources().getStringArray(R.array.sortkeys_array);
		String[] sortArrayVal = getResources().getStringArray(R.array.sortkeys_values);
		ListPreference sort = (ListPreference)
		    findPreference("sort");
		    int i;
		    for (i=0; i<sortArray.length; i++){
		    // If no value matches, the summary keeps its previous text.
		    if (sortArrayVal[i].equals(sort.getValue())) sort.setSummary(sortArray[i]);
		    }
		    
		    String[] valArray = getResources().getStringArray(R.array.valkeys_array);
			String[] valArrayVal = getResources().getStringArray(R.array.valkeys_values);
			ListPreference val = (ListPreference)
			    findPreference("val");
			    boolean myVal = false;
			    for (i=0; i<valArray.length; i++){
			    if (valArrayVal[i].equals(val.getValue())) {
			    	val.setSummary(valArray[i]);
			    	// Index 3 is the fourth entry of valkeys_values; only that choice makes
			    	// "myval" editable.
			    	if (i==3) myVal = true;
			    }
			    }
			    
		    // Opens ListAddActivity for the list id saved under "mylist", with the flags isnew
		    // false and ismy true.
		    Preference pref = findPreference("mlist");
		    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
		        public boolean onPreferenceClick(Preference preference){
		        	Intent intent = new Intent(SettingsScreen.this,ListAddActivity.class);
		        	intent.putExtra("id",PreferenceManager.getDefaultSharedPreferences(SettingsScreen.this).getString("mylist",""));
					intent.putExtra("title", getString(R.string.mylist));
					intent.putExtra("isnew", false);
					intent.putExtra("ismy", true);
					startActivity(intent);
		        return true;
		        }
		    });

		    Preference pref3 = findPreference("cats");
		    pref3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
		        public boolean onPreferenceClick(Preference preference){
		        	Intent intent = new Intent(SettingsScreen.this,CatListActivity.class);
					startActivity(intent);
		        return true;
		        }
		    });
		    
		    Preference pref2 = findPreference("skins");
		    pref2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
		        public boolean onPreferenceClick(Preference preference){
		        	Intent intent = new Intent(SettingsScreen.this,SkinsActivity.class);
					startActivity(intent);
		        return true;
		        }
		    });
		    
		    EditTextPreference myValPref = (EditTextPreference)
				    findPreference("myval");
		    
		   // Set here so the enabled state is correct before any change event arrives.
		   myValPref.setEnabled(myVal);
		    
    }
    
    /**
     * Orientation follows the same "orientation" mapping as the other screens. Registering the
     * listener here pairs with the unregister in onPause, so changes arrive only while this screen
     * is in the foreground.
     */
    protected void onResume() {
        super.onResume();
    
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("auto")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); else
        	if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("horizontal")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); else
        		if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("vertical")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // Set up a listener whenever a key changes
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    protected void onPause() {
        super.onPause();

        // Unregister the listener while paused
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Ignores key and recomputes both summaries and the "myval" enabled state after any change, so
     * picking the fourth "val" option enables "myval" immediately.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    	
    	String[] sortArray = getResources().getStringArray(R.array.sortkeys_array);
		String[] sortArrayVal = getResources().getStringArray(R.array.sortkeys_values);
		ListPreference sort = (ListPreference)
		    findPreference("sort");
		    int i;
		    for (i=0; i<sortArray.length; i++){
		    if (sortArrayVal[i].equals(sort.getValue())) sort.setSummary(sortArray[i]);
		    }
		    
		    String[] valArray = getResources().getStringArray(R.array.valkeys_array);
			String[] valArrayVal = getResources().getStringArray(R.array.valkeys_values);
			ListPreference val = (ListPreference)
			    findPreference("val");
			    boolean myVal = false;
			    for (i=0; i<valArray.length; i++){
			    if (valArrayVal[i].equals(val.getValue())) {
			    	val.setSummary(valArray[i]);
			    	if (i==3) myVal = true;
			    }
			    }
			    
			    EditTextPreference myValPref = (EditTextPreference)
					    findPreference("myval");
			    
			   myValPref.setEnabled(myVal);
			    
    }
}
