/*
 * Fills a caption, a message and an optional second line from the intent, then shows or hides
 * Accept and Cancel as asked. Each visible button ends the dialog with its code, and back ends it
 * with RETURN_NONE. The same dialog serves both as a yes/no question and as a notice with one
 * button.
 */
package com.torvitra.solitario4in1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Message dialog: extras CAPTION, MESSAGE, SUBMESSAGE (not shown when null), SHOW_ACCEPT and
 * SHOW_CANCEL. Ends with RETURN_ACCEPT, RETURN_CANCEL, or RETURN_NONE on back.
 */
public class QueryActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		// The default result for back, since only the button listeners replace it.
		setResult(MainActivity.RETURN_NONE);

		((TextView)findViewById(R.id.tvCaption)).setText(getIntent().getStringExtra("CAPTION"));
		((TextView)findViewById(R.id.tvMessage)).setText(getIntent().getStringExtra("MESSAGE"));
		String submessage=getIntent().getStringExtra("SUBMESSAGE");
		TextView tvSubmessage=(TextView)findViewById(R.id.tvSubmessage);
		// A null SUBMESSAGE, including an absent one, removes the line instead of showing empty
		// text.
		if (submessage != null) {tvSubmessage.setText(submessage);}
		else 					{tvSubmessage.setVisibility(View.GONE);}

		// Both buttons show by default when their extras are absent; passing false for SHOW_CANCEL
		// turns the question into a notice with one button.
		initButton(R.id.btnAccept, getIntent().getBooleanExtra("SHOW_ACCEPT", true), MainActivity.RETURN_ACCEPT);
		initButton(R.id.btnCancel, getIntent().getBooleanExtra("SHOW_CANCEL", true), MainActivity.RETURN_CANCEL);
	}

	private void initButton(int id, boolean visible, final int result) {
		View button=findViewById(id);
		// GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(result);
				finish();
			}
		});
	}
}
