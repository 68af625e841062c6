/*
 * Shows the rating prompt, where each of its three buttons ends the dialog with its own
 * MainActivity code. Only the vote button also opens the store page before finishing.
 */
package com.torvitra.solitario4in1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cat.lib.utils.StringUtils;

/**
 * Rating prompt: ends with GOGOLE_PLAY_VOTAR (and opens the store page), GOGOLE_PLAY_UN_ALTRE_DIA
 * or GOGOLE_PLAY_JA_HE_VOTAT; back ends with RETURN_NONE.
 */
public class GooglePlayVoteActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		// Covers leaving by back, when no button listener sets a code.
		setResult(MainActivity.RETURN_NONE);

		initButton(R.id.btnVote, MainActivity.GOGOLE_PLAY_VOTAR);
		initButton(R.id.btnLater, MainActivity.GOGOLE_PLAY_UN_ALTRE_DIA);
		initButton(R.id.btnVoted, MainActivity.GOGOLE_PLAY_JA_HE_VOTAT);
	}

	/**
	 * Binds one button to one result code; the listener compares that code to decide whether to
	 * open the store.
	 */
	private void initButton(int id, final int result) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (result == MainActivity.GOGOLE_PLAY_VOTAR) {
					// Replaces the #PACKAGE# marker in the GOOGLE_PLAY template with this app's
					// package name, so the page shown is this app's.
					String url=StringUtils.substString(MainActivity.GOOGLE_PLAY, "#PACKAGE#", getPackageName());
					// The view intent is started before finish, and the result code is set after
					// it, so the caller still gets GOGOLE_PLAY_VOTAR.
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
				}
				setResult(result);
				finish();
			}
		});
	}
}
