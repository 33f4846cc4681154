// The app's launch activity: it runs the update check.
package com.syroro.highwaytrafficracer;

import android.app.Activity;
import android.os.Bundle;

import com.syntax.updatealert.UpdateAlert;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tests rely on this call alone to show the upgrade dialog.
		new UpdateAlert(this);
	}
}
