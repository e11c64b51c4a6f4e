/*
 * Lists apps recorded in the History table, newest first, and lets the user open a store page for
 * an entry or wipe the whole table. onCreate reads every row into HistoryItem objects once and
 * binds them to the list. The clear dialog then deletes through the same HistoryDbHelper and
 * empties the in-memory list, so the adapter redraws without a reload. The helper stays open until
 * onDestroy closes it.
 */
package com.pelvaro.AppUninstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import history.HistoryAdapter;
import history.HistoryDbHelper;
import history.HistoryItem;

public class HistoryActivity extends Activity {

	public ListView listView;
	public HistoryDbHelper dbHelper;
	public SQLiteDatabase db;
	public Cursor cursor;
	public HistoryItem item;
	public ArrayList<HistoryItem> items = new ArrayList<>();
	public HistoryAdapter adapter;
	public String sql;
	public AdView adView;
	public final AtomicBoolean initialized = new AtomicBoolean(false);

	public AtomicBoolean busy = new AtomicBoolean(false);

	/**
	 * "Yes" is attached to the negative button and "Cancel" to the positive one; only the handler
	 * bodies decide what each button does.
	 */
	public void showClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Clean all history ?");
		builder.setNegativeButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						int cnt = listView.getCount();

						// Skips the delete when the list is empty. Clearing items and notifying
						// the adapter keeps the list in step with the emptied table.
						if (cnt != 0) {
							dbHelper.deleteAll();

							items.clear();
							adapter.notifyDataSetChanged();

						}

						dialog.dismiss();
					}
				});

		builder.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();

	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.history_delete:
			// With no rows, onCreate never set an adapter, so the count is zero and a toast is
			// shown instead of the dialog.
			int cnt = listView.getCount();
			if (cnt == 0) {
				Toast.makeText(getApplicationContext(), "No history",
						Toast.LENGTH_SHORT).show();

				return;
			}

			showClearDialog();

			break;

		case R.id.history_btn_back:
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		listView = findViewById(R.id.list_history);

		dbHelper = new HistoryDbHelper(this);
		db = dbHelper.getWritableDatabase();
		// Ordering by descending id puts the most recently inserted rows at the top of the list.
		sql = "SELECT * FROM History ORDER BY id DESC;";

		cursor = db.rawQuery(sql, null);

		// The adapter is created only when rows exist, so an empty table leaves the list without
		// an adapter and no item clicks can occur.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// moveToFirst followed by one moveToNext per row visits each row once; with 3 rows the
			// loop reads positions 0, 1 and 2.
			for (int i = 0; i < cursor.getCount(); i++) {
				item = new HistoryItem();
				item.setData(cursor.getInt(cursor.getColumnIndexOrThrow("id")), //
						cursor.getString(cursor
								.getColumnIndexOrThrow("AppName")), //
						cursor.getString(cursor
								.getColumnIndexOrThrow("PackageName")), //
						cursor.getString(cursor
								.getColumnIndexOrThrow("DeleteDate")), //
						"", //
						cursor.getBlob(cursor.getColumnIndexOrThrow("Icon")));

				items.add(item);
				cursor.moveToNext();
			}
			adapter = new HistoryAdapter(this, items);
			listView.setAdapter(adapter);

		}
		cursor.close();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Entries without a package name are ignored. Otherwise the store page for that
				// package opens in whatever app handles the view intent.
				if (adapter.getItem(position).getPackageName() != null) {
					Uri uri = Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ adapter.getItem(position).getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
				}
			}
		});
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Closes the helper opened in onCreate; the cursor was already closed right after loading.
		dbHelper.close();
		super.onDestroy();
	}
}
