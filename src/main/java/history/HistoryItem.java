/*
 * Holds one History row for display. setData fills every field at once, and the getters hand the
 * values to HistoryAdapter.
 */
package history;

/**
 * One History row: an uninstalled app with its JPEG icon and delete date.
 */
public class HistoryItem {
	private int id;
	private String appName;
	private String packageName;
	private String deleteDate;
	private String memo;
	/**
	 * May be null, which HistoryAdapter shows as no image.
	 */
	private byte[] icon;

	public void setData(int id, String appName, String packageName, String deleteDate, String memo, byte[] icon) {
		this.id = id;
		this.appName = appName;
		this.packageName = packageName;
		this.deleteDate = deleteDate;
		this.memo = memo;
		this.icon = icon;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDeleteDate() {
		return deleteDate;
	}

	public byte[] getIcon() {
		return icon;
	}
}
