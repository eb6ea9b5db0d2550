/*
 * Supplies a contacts content URI plus five column names, so queries needn't depend on one
 * contacts API.
 */
package net.solbeno.android.object;

import android.net.Uri;

public interface ContactAccessor {
	public Uri getContactContentUri();
	public String getDisplayNameString();
	public String getTimesContactedString();
	public String getLastTimeContactedString();
	public String getStarredString();	
	public String getCustomRingtoneString();
}
