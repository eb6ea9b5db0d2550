/*
 * Implements ContactAccessor with the deprecated android.provider.Contacts API, returning
 * Contacts.People.CONTENT_URI and that API's own column constants; the annotation silences the
 * deprecation warnings those references raise.
 */
package net.solbeno.android.object;

import android.net.Uri;
import android.provider.Contacts;

@SuppressWarnings("deprecation")
public class ContactAccessorOld implements ContactAccessor {
	
	@Override
	public Uri getContactContentUri() {
		return Contacts.People.CONTENT_URI;
	}

	@Override
	public String getDisplayNameString() {
		return Contacts.PeopleColumns.DISPLAY_NAME;
	}

	@Override
	public String getTimesContactedString() {
		return Contacts.People.TIMES_CONTACTED;
	}

	@Override
	public String getLastTimeContactedString() {
		return Contacts.People.LAST_TIME_CONTACTED;
	}

	@Override
	public String getStarredString() {
		return Contacts.People.STARRED;
	}

	@Override
	public String getCustomRingtoneString() {
		return Contacts.PeopleColumns.CUSTOM_RINGTONE;
	}

}
