package com.pelvaro.AppUninstaller;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;

/**
 * One installed app row. A new item starts with null fields, size 0 and unchecked.
 */
public class AppItem {

	public Drawable icon;
	public String label;
	public String packageName;
	public String installDate;
	public String sizeText;
	public long size;
	public boolean checked;

	public AppItem() {
		icon = null;
		label = null;
		packageName = null;
		installDate = null;
		sizeText = null;
		size = 0;
		checked = false;
	}

	/**
	 * Collator uses the default locale when the class loads. Labels must be non-null, since
	 * Collator.compare throws on null.
	 */
	public static final Comparator<AppItem> BY_LABEL = new Comparator<AppItem>() {
		private final Collator collator = Collator.getInstance();

		public int compare(AppItem item1, AppItem item2) {
			return collator.compare(item1.label, item2.label);
		}
	};

	public static final Comparator<AppItem> BY_INSTALL_DATE = new Comparator<AppItem>() {
		private final Collator collator = Collator.getInstance();

		public int compare(AppItem item1, AppItem item2) {
			return this.collator.compare(item1.installDate, item2.installDate);
		}
	};

	public static final Comparator<AppItem> BY_SIZE = new Comparator<AppItem>() {
		private final Collator collator = Collator.getInstance();

		// sizes are padded with zeros to a fixed width so the text comparison follows numeric
		// order (a collator may ignore spaces, so they would not do)
		public int compare(AppItem item1, AppItem item2) {
			// For example, 5 and 1024 become 000000000005 and 000000001024, so 5 sorts first.
			// Sizes of 13 or more digits get no padding and may misorder.
			String s1 = String.format("%012d", item1.size);
			String s2 = String.format("%012d", item2.size);
			return this.collator.compare(s1, s2);
		}
	};

	public interface AppFilter {
		boolean accept(ApplicationInfo info);

		void onFinish();
	}

	/**
	 * Order matters because updated system apps also carry FLAG_SYSTEM. They are checked first so
	 * they are kept, while other system apps are dropped.
	 */
	public static final AppFilter USER_FILTER = new AppFilter() {
		public boolean accept(ApplicationInfo info) {
			if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				return true;
			}
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				return false;
			}
			return true;
		}

		public void onFinish() {
		}
	    };
}
