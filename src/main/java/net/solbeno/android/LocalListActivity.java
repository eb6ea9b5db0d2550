package net.solbeno.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.solbeno.android.net.C;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.StringHelper;

/**
 * This is an abstract class of activities showing downloads and favorites.
 */
public abstract class LocalListActivity extends ListActivity {

	// A set of marked SolbenoItems
	protected Set<SolbenoItemMeta> marked = new HashSet<SolbenoItemMeta>();

	/**
	 * Rows of this ctype in the downloads or favorites table, counted in onCreate and lowered
	 * by each delete.
	 */
	protected int count;

	protected int offset = 0;
	/**
	 * Four ORDER BY clauses; index 2, the inherited default order, is "title ASC".
	 */
	protected String[] orderSql = { "_id DESC", "_id ASC", "title ASC", "title DESC" };
	/**
	 * This field hides ListActivity's private receiver; ListActivity.onDestroy unregisters only
	 * its own.
	 */
	protected BroadcastReceiver receiver;

	protected abstract void checkItems();

	/**
	 * Method for deleting a downloaded SolbenoItem. Removes it from ContentProvider and deletes
	 * its file. A hashset with the marked objects are traversed and all objects are deleted
	 */
	protected void deleteMarkedItems() {
		// Counts rows actually removed. The file is deleted only when the provider reports exactly
		// one row gone, and the file's delete result is ignored.
		int result = 0;
		for (SolbenoItemMeta mark : marked) {
			Uri uri = ContentUris.withAppendedId(ItemContentProvider.DOWNLOAD_URI_ID, mark.getDownloadId());
			if (getContentResolver().delete(uri, null, null) == 1) {
				File file = new File(StringHelper.getFileName(mark.getCtype(), mark.getTitle(),
						mark.getDownloadId()));
				file.delete();
				result++;
			}
		}

		// Cleared even when some deletions failed.
		marked.clear();

		// Broadcast and reload happen only if at least one row was removed.
		if (result > 0) {
			count -= result;
			sendBroadcast(new Intent("net.solbeno.android.DOWNLOAD_COUNT_UPDATE"));
			resetAndUpdateList();
		}
	}

	/**
	 * Gets the number of rows fetched from queries
	 * 
	 * @return number of rows fetched from queries
	 */
	protected abstract int getItemCount();

	/**
	 * order options for local content
	 */
	@Override
	protected String[] getOrderOptions() {
		return getResources().getStringArray(R.array.download_order_options);
	}

	/**
	 * Handles the onCreate functionality. Overrides the method in ListActivity.java
	 * 
	 * @param savedInstanceState
	 *            the last saved state
	 * @param ctype
	 *            the content type
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, int ctype) {
		super.onCreate(savedInstanceState, ctype);

		Uri uri;
		// Any location other than DOWNLOADS, including null, counts favorites.
		if (location == C.Location.DOWNLOADS) {
			uri = ItemContentProvider.DOWNLOAD_URI;
		} else {
			uri = ItemContentProvider.FAVORITE_URI;
		}

		// count(*) always yields one row, so moveToFirst and getInt(0) read it. ctype is an int,
		// so the unquoted selection is well formed.
		Cursor cursor = getContentResolver().query(uri, new String[] { "count(*)" },
				"ctype=" + ctype, null, null);
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
	}

	/**
	 * Method called when menu is created downloads list
	 * 
	 * @param menu
	 *            , the menu to inflate
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.downloads_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			// Confirmation is asked only when every item is marked; a partial selection is deleted
			// at once.
			if (marked.size() == getItemCount()) {
				// If selection equals all downloads.
				AlertDialog.Builder builder = new AlertDialog.Builder(LocalListActivity.this);
				builder.setMessage(R.string.delete_selected_items_confirm).setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteMarkedItems();
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				deleteMarkedItems();
			}
			return true;
		case R.id.check_uncheck:
			checkItems();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (location == C.Location.DOWNLOADS) {
			// Marking items swaps the normal menu group for the delete group and flips the
			// check-all item to uncheck-all.
			boolean isMarked = marked.size() > 0;
			menu.setGroupVisible(R.id.menu_group_normal, !isMarked);
			menu.setGroupVisible(R.id.menu_group_delete, isMarked);
			MenuItem checkMenu = menu.findItem(R.id.check_uncheck);
			if (isMarked) {
				checkMenu.setTitle(R.string.uncheck_all);
				checkMenu.setIcon(R.drawable.menu_unselect);
			} else {
				checkMenu.setTitle(R.string.check_all);
				checkMenu.setIcon(R.drawable.menu_select);
			}
		} else if (location == C.Location.FAVORITES) {
			menu.findItem(R.id.check_uncheck).setVisible(false);
			menu.setGroupVisible(R.id.menu_group_delete, false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

}
