/*
 * Restores downloads listed by DBUpgrade.getFilenamesForLostFiles, with a progress dialog.
 * onCreate starts a background lookup that returns file names grouped by content type; its result
 * sets the count text and, when nonzero, is handed to recoverFiles by the recover button.
 * recoverFiles computes FileHelper.sha1File for each file and passes the name, content type and
 * hash to DBUpgrade.fetchMetaAndInsertSingleItem. It collects the names answered with IGNORE for
 * FileHelper.addIgnoreFiles, and both completion and cancellation broadcast DOWNLOAD_COUNT_UPDATE.
 */
package net.solbeno.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.solbeno.android.net.C;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.DBUpgrade;
import net.solbeno.android.util.FileHelper;

public class RecoverFilesActivity extends Activity {
	/**
	 * Kept so the worker can poll its own cancellation and the progress dialog's cancel listener
	 * can cancel it; cleared when the task completes.
	 */
	private AsyncTask<Void, Integer, Void>	recoverTask;

	private void findNumberOfLostFiles() {
		new AsyncTask<Void, Void, HashMap<Integer, String[]>>() {

			@Override
			protected HashMap<Integer, String[]> doInBackground(Void... params) {
				return DBUpgrade.getFilenamesForLostFiles(RecoverFilesActivity.this);
			}

			@Override
			protected void onPostExecute(final HashMap<Integer, String[]> result) {
				super.onPostExecute(result);

				// Null arrays count as zero; for example, {1:[a,b], 4:null, 50:[c]} gives 3.
				int num = 0;
				for (Integer ctype : result.keySet()) {
					if (result.get(ctype) != null)
						num += result.get(ctype).length;
				}

				((TextView) findViewById(R.id.recover_text)).setText(String.format(
						getString(R.string.settings_recovery_num_downloads_x), num));
				if (num > 0) {
					Button button = ((Button) findViewById(R.id.recover_button));
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							recoverFiles(result);

							// make button invisible again so it can't be
							// clicked again
							v.setVisibility(View.INVISIBLE);
						}

					});
				}
			}

		}.execute();
	}

	private void recoverFiles(final HashMap<Integer, String[]> filenames) {
		recoverTask = new AsyncTask<Void, Integer, Void>() {

			ProgressDialog	dialog;

			@Override
			protected Void doInBackground(Void... params) {

				HashMap<Integer, List<String>> ignoreFiles = new HashMap<Integer, List<String>>();
				for (Integer ctype : filenames.keySet()) {
					if (filenames.get(ctype) != null) {
						// Each name is resolved against the path configured for its content type,
						// as path + "/" + filename, before hashing.
						final String path = C.CONTENT_TYPES.get(ctype).get(C.CTYPEKEYS.PATH);
						for (final String filename : filenames.get(ctype)) {
							// Checked before each file, so a cancel leaves the current content
							// type's loop before the next file is hashed.
							if (recoverTask.isCancelled())
								break;

							String sha1 = FileHelper.sha1File(path + "/" + filename);
							DBUpgrade.Restore recover = DBUpgrade.fetchMetaAndInsertSingleItem(RecoverFilesActivity.this,
									filename, ctype, sha1);

							// One step per file whatever the restore outcome, matching the total
							// that onPreExecute sets as the dialog's max.
							publishProgress(1);

							if (recover == DBUpgrade.Restore.IGNORE) {
								if (ignoreFiles.get(ctype) == null)
									ignoreFiles.put(ctype, new ArrayList<String>());

								ignoreFiles.get(ctype).add(filename);
							}
						}
					}
				}

				FileHelper.addIgnoreFiles(ignoreFiles);
				return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();

				Intent intent = new Intent("net.solbeno.android.DOWNLOAD_COUNT_UPDATE");
				sendBroadcast(intent);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Switches the screen to a finished state: the text is hidden and the same button
				// now closes the activity.
				setTitle(R.string.settings_recovery_complete);
				((TextView) findViewById(R.id.recover_text)).setVisibility(View.GONE);
				Button button = ((Button) findViewById(R.id.recover_button));
				button.setText(R.string.finish);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RecoverFilesActivity.this.finish();
					}

				});

				Intent intent = new Intent("net.solbeno.android.DOWNLOAD_COUNT_UPDATE");
				sendBroadcast(intent);

				dialog.dismiss();

				recoverTask = null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(RecoverFilesActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle(R.string.settings_recovering_title);

				// Total file count, computed the same way as in findNumberOfLostFiles, so the bar
				// reaches max once every file has been processed.
				int num = 0;
				for (Integer ctype : filenames.keySet())
					if (filenames.get(ctype) != null)
						num += filenames.get(ctype).length;

				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (recoverTask != null)
							recoverTask.cancel(true);
					}
				});
				dialog.setMax(num);
				dialog.show();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);

				dialog.incrementProgressBy(values[0]);
			}

		};

		recoverTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCompat.onAttachedToWindow(this);

		setTitle(R.string.settings_recover_downloads_title);
		setContentView(R.layout.recover_dialog);

		findNumberOfLostFiles();

		// Hidden after the lookup starts; the lookup's onPostExecute runs on the main thread only
		// after onCreate returns, so it can still make the button visible.
		findViewById(R.id.recover_button).setVisibility(View.GONE);
	}

}
