/*
 * Settings screen whose buttons open message dialogs, share or view store links, or move to the
 * history screen. InfoDialog reuses the dlg_message layout in three modes chosen by an int: 1 asks
 * for a rating, 2 offers feedback by mail and 3 shows the about text. In the first two modes its
 * action button launches the matching intent before dismissing. onCreate also displays the
 * directory path saved under "DirPath".
 */
package com.pelvaro.AppUninstaller;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Setting extends Activity {

	public Button startButton;
	public Button feedbackButton;
	public Button aboutButton;
	public TextView saveView;
	public TextView saveDirView;

	/**
	 * A new dialog is built on each click. The type must be 1, 2 or 3 for its texts to be set; any
	 * other value keeps the layout's own texts.
	 */
	public class InfoDialog extends Dialog implements android.view.View.OnClickListener {

		public Button okButton;
		public Button cancelButton;
		public TextView messageView;
		public Context context;
		public int type;

		public InfoDialog(Context context, int type) {
			super(context);
			this.context = context;
			this.type = type;
			// The window feature has to be requested before setContentView, or the platform
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.dlg_message);

			messageView = findViewById(R.id.dlg_text);

			// The layout ids are crossed over: dlg_okbutton plays the cancel role and
			// dlg_anybutton the confirming role.
			cancelButton = findViewById(R.id.dlg_okbutton);

			okButton = findViewById(R.id.dlg_anybutton);

			switch (this.type) {
			case 1:
				cancelButton.setText(getText(R.string.cancel_text));
				messageView.setText(getText(R.string.ratestar_text));
				okButton.setText(getText(R.string.rateok_text));

				break;
			case 2:
				cancelButton.setText(getText(R.string.cancel_text));
				messageView.setText(getText(R.string.feedback_text));
				okButton.setText(getText(R.string.feedbackok_text));
				break;
			case 3:
				messageView.setText(getText(R.string.about_text));
				okButton.setText(getText(R.string.close_text));

				// In the about mode the action button is hidden, so only the cancel-role button
				// can close the dialog.
				okButton.setVisibility(View.GONE);

				break;
			}

			cancelButton.setOnClickListener(this);
			okButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			int vid = v.getId();

			switch (vid) {
			// The cancel-role button just falls through to dismiss.
			case R.id.dlg_okbutton:
				break;
			case R.id.dlg_anybutton:
				Uri uri;
				Intent intent;

				// Type 3 matches neither branch and only dismisses. Type 2 catches a missing mail
				// app with a toast, while type 1 starts the store view with no such guard.
				if (type == 1) {
					uri = Uri.parse("https://play.google.com/store/apps/details?id="
							+ getApplicationContext().getPackageName());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (type == 2) {
					uri = Uri.parse("mailto:feedback@example.com");
					intent = new Intent(Intent.ACTION_SENDTO, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(Setting.this, "unable to find mail app",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				return;
			}

			dismiss();

		}

	}

	public void mOnClick(View v) {

		Intent intent;
		Dialog dlg = null;

		switch (v.getId()) {
		case R.id.setting_btn_imageviewer:
			break;
		case R.id.setting_btn_start:
			dlg = new InfoDialog(this, 1);
			// With outside touches ignored, the dialog closes only through its buttons or the back
			// key.
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			break;
		case R.id.setting_btn_feedback:
			dlg = new InfoDialog(this, 2);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			break;
		case R.id.setting_btn_about:
			dlg = new InfoDialog(this, 3);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			break;
		case R.id.setting_btn_Share:
			// Shares plain text made of the share_text string followed by this app's store link.
			// The chooser lets the user pick the target app.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					getString(R.string.share_text)
							+ "https://play.google.com/store/apps/details?id="
							+ getApplicationContext().getPackageName());
			sendIntent.setType("text/plain");
			startActivity(Intent
					.createChooser(sendIntent,
							"Share AppUninstaller app with your friends"));
			break;
		case R.id.setting_btn_more:
			Uri uri = Uri
					.parse("https://play.google.com/store/apps/developer?id=ExampleStudio");

			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;

		case R.id.setting_btn_history:
			intent = new Intent(this, HistoryActivity.class);
			startActivity(intent);
			// Finishing here removes settings from the back stack, so pressing back in history
			// returns to the screen that was open before settings.
			finish();
			break;

		case R.id.setting_btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, since window features cannot be requested once
		// content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		startButton = findViewById(R.id.setting_btn_start);

		feedbackButton = findViewById(R.id.setting_btn_feedback);

		aboutButton = findViewById(R.id.setting_btn_about);

		saveDirView = findViewById(R.id.tvsavedir);

		saveView = findViewById(R.id.tvsave);
		saveView.setText(getString(R.string.save_text));

		SharedPreferences m_prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// An unset path falls back to an empty string, so the label shows nothing.
		String dirPath = m_prefs.getString("DirPath", "");

		saveDirView.setText(dirPath);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop()

	{
		super.onStop();
	}
}
