/*
 * Activity shown as a rating prompt with two buttons, each of which records the user's choice in
 * the "MyPrefsFile" preferences and then closes the activity. The "later" button resets the
 * nRateCount counter to zero. The rate button sets bRate to true and opens this app's store
 * listing through a market: URI.
 */
package com.pelvaro.AppUninstaller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class DialogRate extends Activity implements View.OnClickListener {

	public Button okButton;
	public Button anyButton;
	public TextView messageView;
	public Context context;

	public final void openMarket() {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {

		int vid = v.getId();

		switch (vid) {
		// commit writes synchronously, so the reset count is stored before finish closes the
		// activity.
		case R.id.dlg_okbutton:

			SharedPreferences m_prefs = getApplicationContext()
					.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor m_edit = m_prefs.edit();
			m_edit.putInt("nRateCount", 0);
			m_edit.commit();

			break;
		case R.id.dlg_anybutton:

			m_prefs = getApplicationContext().getSharedPreferences(
					"MyPrefsFile", Context.MODE_PRIVATE);
			m_edit = m_prefs.edit();
			m_edit.putBoolean("bRate", true);
			m_edit.commit();

			openMarket();

			break;
		// Clicks from any other view return early and leave the prompt open.
		default:
			return;
		}

		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dlg_message);
		context = getApplicationContext();

		messageView = findViewById(R.id.dlg_text);

		okButton = findViewById(R.id.dlg_okbutton);

		anyButton = findViewById(R.id.dlg_anybutton);

		okButton.setText(R.string.later_text);
		messageView.setText(R.string.ratestar_text);
		anyButton.setText(R.string.rateok_text);

		okButton.setOnClickListener(this);
		anyButton.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// swallow the back key so the dialog can only be closed by its buttons
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false skips Activity's default handling, which can finish the activity on a touch
	 * outside its window, so only the buttons close it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

}
