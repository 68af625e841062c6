/*
 * Lets the player type or correct a name and hands it back with the score and record code it was
 * given. The caller can then save the record from the result intent alone. Which button ends the
 * dialog sets the result code.
 */
package com.torvitra.solitario4in1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cat.lib.utils.NumberToString;

/**
 * Name entry: extras SCORE (0 when only renaming), NAME and CODI_RECORD. Accept ends with
 * RECORD_SAVE and NAME as typed, SCORE and CODI_RECORD as received; Cancel with
 * RECORD_DONT_SAVE; back with RETURN_NONE.
 */
public class GameScoreActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_score);
		// Stays the result when the user leaves by back, because neither button handler runs.
		setResult(MainActivity.RETURN_NONE);

		// A score of 0 marks a rename only: the score line is hidden and 0 is sent back.
		final int score=getIntent().getIntExtra("SCORE", 0);
		// Declared final so the Accept listener can capture it and return it unchanged.
		final String codiRecord=getIntent().getStringExtra("CODI_RECORD");
		TextView tvScore=(TextView)findViewById(R.id.tvScore);
		// Only a positive score is formatted and shown; 0 or a negative value removes the line
		// from the layout.
		if (score > 0) 	{tvScore.setText(getResources().getString(R.string.score)+": "+NumberToString.toNumber(score));}
		else 			{tvScore.setVisibility(View.GONE);}
		final EditText etName=(EditText)findViewById(R.id.etName);
		etName.setText(getIntent().getStringExtra("NAME"));

		findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data=new Intent();
				data.putExtra("NAME", etName.getText().toString());
				// SCORE and CODI_RECORD come back exactly as received; only NAME reflects what was
				// typed.
				data.putExtra("SCORE", score);
				data.putExtra("CODI_RECORD", codiRecord);
				setResult(MainActivity.RECORD_SAVE, data);
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel returns no data intent, only the code.
				setResult(MainActivity.RECORD_DONT_SAVE);
				finish();
			}
		});
	}
}
