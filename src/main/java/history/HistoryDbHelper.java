/*
 * Opens History.db and owns its History table of uninstalled apps. onCreate builds the table,
 * insertHistory appends one row per removal, and deleteAll empties it. Each write fetches the
 * writable database from the helper, which opens the database on first use.
 */
package history;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The History table of uninstalled apps, written by MainActivity and read by HistoryActivity.
 */
public class HistoryDbHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "History.db";
	public static final int DATABASE_VERSION = 1;

	public HistoryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because id is AUTOINCREMENT, rows get rising ids in insertion order and an id is never
		// reused.
		db.execSQL("CREATE TABLE History (id INTEGER PRIMARY KEY AUTOINCREMENT, AppName TEXT, "
				+ "PackageName TEXT, DeleteDate TEXT, Memo TEXT, Icon BLOB);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all stored history is lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS History;");
		onCreate(db);
	}

	public void insertHistory(String appName, String packageName, byte[] icon, String deleteDate, String memo) {
		ContentValues values = new ContentValues();
		values.put("AppName", appName);
		values.put("PackageName", packageName);
		values.put("DeleteDate", deleteDate);
		values.put("Memo", memo);
		values.put("Icon", icon);
		getWritableDatabase().insert("History", null, values);
	}

	public void deleteAll() {
		// A null where clause deletes every row; AUTOINCREMENT still counts on from the last id
		// used.
		getWritableDatabase().delete("History", null, null);
	}
}
