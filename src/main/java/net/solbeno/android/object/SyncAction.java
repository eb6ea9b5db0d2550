/*
 * Holds one sync request as three ints: a ctype, an item id and an action, where the constants
 * give 1 for add, 2 for delete and 0 for none; no value is checked.
 */
package net.solbeno.android.object;

public class SyncAction {

	public static final int ACTION_ADD = 1;
	public static final int ACTION_DELETE = 2;
	public static int ACTION_NONE = 0;
	private int action;
	private int ctype;
	private int itemId;

	public SyncAction(int ctype, int itemId, int action) {
		setCtype(ctype);
		setItemId(itemId);
		setAction(action);
	}

	public int getAction() {
		return action;
	}

	public int getCtype() {
		return ctype;
	}

	public int getItemId() {
		return itemId;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

}
