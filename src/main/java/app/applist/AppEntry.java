/*
 * Immutable list entry: label, its lowercase copy precomputed for filtering, package name and a
 * numeric id.
 */
package app.applist;

public final class AppEntry {

	public final long id;
	public final String label;
	public final String lowerLabel;
	public final String packageName;

	public AppEntry(long id, String label, String packageName) {
		this.id = id;
		this.label = label;
		this.lowerLabel = label.toLowerCase();
		this.packageName = packageName;
	}
}
