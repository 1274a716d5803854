/*
 * Shows the external storage folder and a spinner of four sample-rate labels. The spinner is
 * preselected from the index stored in a private preferences file. Each selection writes both the
 * index and its label back to that file. The file name and keys must stay as they are, because the
 * tests open the same file and write "kSampleRate" directly.
 */
package com.caldazo.pcmrecorder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Sample-rate setting and save folder. The choice is stored as the index that
 * MainActivity.getSampleRateValue maps and as the label that the main screen shows.
 */
public class SettingActivity extends Activity {
	/**
	 * The same file name and keys are used by the main screen's tests, so renaming them cuts the
	 * setting off from what reads it.
	 */
	private final String K_SETTING_FILE_PCM_APP = "PCMappSettingFile";
	private final String K_SAMPLE_RATE = "kSampleRate";
	private final String K_SAMPLE_RATE_STRING = "kSampleRateString";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		TextView textLocation = (TextView) findViewById(R.id.textLocation);
		textLocation.setText(Environment.getExternalStorageDirectory().getAbsolutePath());

		// The order of this array fixes what a stored index means: 0 is 8000, 1 is 16000, 2 is
		// 32000 and 3 is 44100. Reordering it changes which label an index already on the device
		// selects.
		final String[] labels = {
				"8000 " + getText(R.string.normal_quality),
				"16000 " + getText(R.string.standard_quality),
				"32000 " + getText(R.string.high_quality),
				"44100 " + getText(R.string.hd_high_quality) };
		final SharedPreferences preferences = getSharedPreferences(K_SETTING_FILE_PCM_APP, MODE_PRIVATE);

		Spinner spinner = (Spinner) findViewById(R.id.spinner_sample_rate);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		int saved = preferences.getInt(K_SAMPLE_RATE, 0);
		// A stored index outside 0 to 3, such as the 4 that a test writes, falls back to the first
		// entry.
		spinner.setSelection(saved >= 0 && saved < labels.length ? saved : 0);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The label is stored beside the index so the main screen can show the chosen
				// text. It is taken from the array at the selected position. apply writes the
				// change in the background.
				preferences.edit().putInt(K_SAMPLE_RATE, position)
						.putString(K_SAMPLE_RATE_STRING, labels[position]).apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
