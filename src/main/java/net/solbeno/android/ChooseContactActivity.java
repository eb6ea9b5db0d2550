package net.solbeno.android;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.solbeno.android.object.ContactAccessor;
import net.solbeno.android.object.ContactAccessorNew;
import net.solbeno.android.report.ErrorReporter;

/**
 * Lists contacts matching the search text, starred first, then most contacted, then most recently
 * contacted. The chosen contact's name and URI go back to the caller.
 */
public class ChooseContactActivity extends ListActivity implements TextWatcher {

	private SimpleCursorAdapter mAdapter;
	private TextView mFilter;
	private ContactAccessor accessor;
	
	/**
	 * Reads whichever row the adapter's cursor is positioned on; a click moves it to the clicked
	 * row first. The "_id" value is appended to the contact content URI.
	 */
	private void assignRingtoneToContact() {
		Cursor contactsCursor = mAdapter.getCursor();
		String contactId = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow("_id"));
		String name = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(accessor.getDisplayNameString()));
		
		Uri uri = Uri.withAppendedPath(accessor.getContactContentUri(), contactId);
				
		// This reuses the launching intent, so its original extras are returned together with name
		// and uri.
		Intent data = getIntent();
		
		data.putExtra("name", name);
		data.putExtra("uri", uri);
		setResult(RESULT_OK, data);
		this.finish();
	}
	
	private Cursor createCursor(String filter) {
		String where = null;
		String[] whereArgs = null;
		
		if (filter != null && filter.length() > 0) {
			// The filter text is passed as an argument, not spliced into the SQL
			where = "(DISPLAY_NAME LIKE ?)";
			// "ann" becomes "%ann%", which matches the text anywhere in the name. A null or empty
			// filter leaves where as null and lists everyone.
			whereArgs = new String[] { "%" + filter + "%" };
		}
		
		final String[] CONTACT_PROJECTION = new String[] { "_id", accessor.getCustomRingtoneString(), accessor.getDisplayNameString(), accessor.getLastTimeContactedString(), accessor.getStarredString(), accessor.getTimesContactedString()};
   		
		// managedQuery ties the cursor to this activity's lifecycle.
		return managedQuery(accessor.getContactContentUri(), CONTACT_PROJECTION, where , whereArgs, "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.choose_contact_title);		
		setContentView(R.layout.choose_contact);
		
		accessor = new ContactAccessorNew();
		
		// Without contacts access the query throws. The error is reported, mAdapter stays null and
		// no list adapter is set.
		try {
			Cursor ringCursor = createCursor("");

			String[] from = new String[] { accessor.getCustomRingtoneString(), accessor.getStarredString(), accessor.getDisplayNameString() };
			int[] to = new int[] { R.id.row_ringtone, R.id.row_starred, R.id.row_display_name};
   	        
	        mAdapter = new SimpleCursorAdapter(this, R.layout.contact_row, ringCursor, from, to);

	        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
	        		// The ringtone and starred columns only toggle an icon. Starred shows only for
	        		// "1". Returning false lets the adapter bind the remaining columns as text.
	        		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {	        			
	        			String columnName = cursor.getColumnName(columnIndex);
	        			String value = cursor.getString(columnIndex);

	        			if (columnName.equals(accessor.getCustomRingtoneString())) {
	        				if (value != null && value.length() > 0) {
	        					view.setVisibility(View.VISIBLE);
	        				} else {
								view.setVisibility(View.INVISIBLE);
	        				}
	        					return true;
	        			} else {
	        				if (columnName.equals(accessor.getStarredString())) {
	        					if (value != null  && value.equals("1")) {
									view.setVisibility(View.VISIBLE);
								} else {
									view.setVisibility(View.INVISIBLE);
								}
								
	    	        			return true;		        				
	    	        		}
	        				
		        			return false;
	        			}
	        		}
	        	});
	        
	        setListAdapter(mAdapter);
	        
	        getListView().setOnItemClickListener(new OnItemClickListener() {
	        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        		mAdapter.getCursor().moveToPosition(position);
		        		assignRingtoneToContact();
	        		}
	        	});
	        	
		} catch (SecurityException e) {
			ErrorReporter.send(e, "N/A", "N/A", "N/A", ErrorReporter.Severity.ERROR, Main.getApiUrl());
		}
     		        
        mFilter = (TextView) findViewById(R.id.search_filter);
        
        // The listener is attached only if the layout has a search field and the list could be read.
        if (mFilter != null && mAdapter != null) {
            mFilter.addTextChangedListener(this);            
        }        
	}

	public void afterTextChanged(Editable s) {
        String searchString = mFilter.getText().toString();
        
    	// Every edit runs a new query. changeCursor closes the previous cursor.
    	mAdapter.changeCursor(createCursor(searchString));
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}	
}
