/*
 * Reads the total and available bytes of the data partition through StatFs. It also turns a byte
 * count into text with two decimals in KB, MB or GB.
 */
package util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Sizes of the data partition, and byte counts as readable text.
 */
public class StorageFormatter {
	private static final String[] UNITS = { "KB", "MB", "GB" };

	/** For example 512 gives "512 B" and 1536 gives "1.50 KB". */
	public String formatSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		double value = size / 1024.0;
		int unit = 0;
		// GB is the last unit, so larger sizes stay in GB; for example, 2 TB gives "2048.00 GB".
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps the dot as the decimal separator on any device.
		return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
	}

	public long getFreeSize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	public long getTotalSize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}
}
