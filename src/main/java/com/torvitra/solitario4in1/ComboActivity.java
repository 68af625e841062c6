/*
 * Shows a caption and a tappable list built from the intent's extras, and ends with the tapped
 * position as its result code. The caller tells which option was picked by that number alone.
 */
package com.torvitra.solitario4in1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List dialog: extras CAPTION and STRINGS. Picking option i ends with result code i; leaving
 * without a pick ends with RETURN_NONE.
 */
public class ComboActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combo);
		// Set first, so leaving by back without a tap reports RETURN_NONE; a tap overwrites it.
		setResult(MainActivity.RETURN_NONE);

		((TextView)findViewById(R.id.tvCaption)).setText(getIntent().getStringExtra("CAPTION"));
		String[] strings=getIntent().getStringArrayExtra("STRINGS");
		// A missing STRINGS extra gives an empty list, so the adapter never receives null.
		if (strings == null) {strings=new String[0];}

		ListView lvOptions=(ListView)findViewById(R.id.lvOptions);
		lvOptions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strings));
		lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is the result code itself, so the first option returns 0, the third
				// returns 2.
				setResult(position);
				finish();
			}
		});
	}
}
