/*
 * Feeds HistoryActivity's list from an ArrayList of HistoryItem rows. Each getView call inflates a
 * row layout or reuses one, then fills its icon, name, package and date from the item at that
 * position. The list is kept by reference, not copied, so its owner's changes are what the adapter
 * shows.
 */
package history;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.AppUninstaller.R;

import java.util.ArrayList;

/**
 * Shows each HistoryItem with its icon decoded from the stored JPEG, name, package and date.
 */
public class HistoryAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<HistoryItem> items;

	public HistoryAdapter(Context context, ArrayList<HistoryItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public HistoryItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is refilled in full, so every field below is set on each call.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.listview_history, parent, false);
		}
		HistoryItem item = items.get(position);
		byte[] icon = item.getIcon();
		ImageView iconView = v.findViewById(R.id.history_icon);
		// A null icon sets a null bitmap, which clears any image left from the row's earlier use.
		// decodeByteArray also yields null for bytes it cannot decode.
		iconView.setImageBitmap(icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length));
		((TextView) v.findViewById(R.id.history_name)).setText(item.getAppName());
		((TextView) v.findViewById(R.id.history_package)).setText(item.getPackageName());
		((TextView) v.findViewById(R.id.history_date)).setText(item.getDeleteDate());
		return v;
	}
}
