package com.torvitra.solitario4in1;

import android.os.Bundle;

/**
 * An activity that AppHandler hands its messages to, on the UI thread.
 */
public interface AppActivity {
	/**
	 * bundle is the Message's data, handed over on the main thread.
	 */
	void refresh(Bundle bundle);
}
