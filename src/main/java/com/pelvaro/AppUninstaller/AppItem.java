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
	public String path;
	public String dataDir;
	public long size;
	public boolean checked;

	public AppItem() {
		icon = null;
		label = null;
		packageName = null;
		path = null;
		dataDir = null;
		size = 0;
		checked = false;
	}

	/**
	 * Collator uses the default locale when the class loads. Labels must be non-null, since
	 * Collator.compare throws on null.
	 */
	public static final Comparator BY_LABEL = new Comparator() {
		private final Collator collator = Collator.getInstance();

		public int a(AppItem r1, AppItem r2) {
			return collator.compare(r1.label, r2.label);
		}

		public int compare(Object obj, Object obj1) {
			return a((AppItem) obj, (AppItem) obj1);
		}
	};

	public static final Comparator BY_PATH = new Comparator() {
		private final Collator collator = Collator.getInstance();

		public int a(AppItem r1, AppItem r2) {
			return this.collator.compare(r1.path, r2.path);
		}

		public int compare(Object obj, Object obj1) {
			return a((AppItem)  obj, (AppItem)  obj1);
		}
	};

	public static final Comparator BY_SIZE = new Comparator() {
		private final Collator collator = Collator.getInstance();

		// sizes are padded with zeros to a fixed width so the text comparison follows numeric
		// order (a collator may ignore spaces, so they would not do)
		public int a(AppItem r1, AppItem r2) {
			// For example, 5 and 1024 become 000000000005 and 000000001024, so 5 sorts first.
			// Sizes of 13 or more digits get no padding and may misorder.
			String s1 = String.format("%012d", new Object[] { Long.valueOf(r1.size) });
			String s2 = String.format("%012d", new Object[] { Long.valueOf(r2.size) });
			return this.collator.compare(s1, s2);
		}

		public int compare(Object r4, Object r5) {
			return a((AppItem) r4, (AppItem) r5);

		}
	};

	public static abstract interface AppFilter {
		public abstract boolean accept(ApplicationInfo info);

		public abstract void onFinish();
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
