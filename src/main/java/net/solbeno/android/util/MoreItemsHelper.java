/*
 * Holds a label and an icon as ints; ListAdapterHelper passes the label to setText as a string
 * resource id, and the icon stays 0 unless it is set.
 */
package net.solbeno.android.util;

public class MoreItemsHelper {

	private int label;
	private int icon;

	public MoreItemsHelper(int label) {
		this.label = label;
	}

	public MoreItemsHelper(int label, int icon) {
		this.label = label;
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public int getLabel() {
		return label;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setLabel(int label) {
		this.label = label;
	}
}
