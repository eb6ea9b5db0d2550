/*
 * Implements ContactAccessor against ContactsContract, returning Contacts.CONTENT_URI and column
 * names written as literals rather than library constants, so each string must match the
 * provider's column name exactly.
 */
package net.solbeno.android.object;

import android.net.Uri;
import android.provider.ContactsContract;

public class ContactAccessorNew implements ContactAccessor {
	
	@Override
	public Uri getContactContentUri() {
		return ContactsContract.Contacts.CONTENT_URI;
	}

	@Override
	public String getDisplayNameString() {
		return "display_name";
	}

	@Override
	public String getTimesContactedString() {
		return "times_contacted";
	}

	@Override
	public String getLastTimeContactedString() {
		return "last_time_contacted";
	}

	@Override
	public String getStarredString() {
		return "starred";
	}

	@Override
	public String getCustomRingtoneString() {
		return "custom_ringtone";
	}

}
