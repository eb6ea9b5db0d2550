/*
 * Caches bitmaps as JPEG files under solbeno/cache on external storage, each named by the MD5 of
 * its URL, so get finds what put stored for the same URL. trimCache wipes both the app's internal
 * cache directory and that external one; put recreates the external directory with mkdirs.
 */
package net.solbeno.android.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.solbeno.android.util.StringHelper;

public class SDCache {

	/**
	 * Deletes direct children until deleted reaches 100; deleted is a local copy, so the caller's
	 * count is unchanged. Non-empty subdirectories fail and aren't counted. E.g. deleted=95 with
	 * 10 children removes 5, and dir stays because not all went.
	 */
	public static int countDeleteDir(File dir, int deleted) {
		int count = 0;
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();

			int len = children.length;
			for (int i = 0; i < len && deleted < 100; i++) {
				boolean success = new File(dir, children[i]).delete();

				if (success) {
					count++;
					deleted++;
				}
			}

			if (count == len)
				dir.delete();
		}

		return count;
	}

	/**
	 * Counts only direct subdirectories; files are skipped, and null or non-directory input gives
	 * 0.
	 */
	public static int countDir(File dir) {
		int i = 0;
		if (dir != null && dir.isDirectory()) {

			File[] children = dir.listFiles();

			for (int j = 0; j < children.length; j++) {
				if (children[j].isDirectory())
					i++;
			}
		}

		return i;
	}

	/**
	 * Deletes depth-first, returning false at the first child that can't be removed and leaving
	 * the rest; a plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Returns null if no cache file exists for the URL or BitmapFactory cannot decode it.
	 */
	public static Bitmap get(String url) {
		File cacheFile = new File(getCachePath(url));

		Bitmap bitmap = null;
		FileInputStream fis = null;
		if (cacheFile.isFile()) {
			try {
				fis = new FileInputStream(cacheFile);
				bitmap = BitmapFactory.decodeStream(fis);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	public static String getCachePath(String url) {
		String md5 = StringHelper.md5(url);

		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		return dir + "/solbeno/cache/" + md5;
	}

	public static void put(String url, Bitmap bitmap) {
		String md5 = StringHelper.md5(url);
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/solbeno/cache/");
		dir.mkdirs();

		File cacheFile = new File(dir, md5);
		FileOutputStream fos = null;
		try {
			cacheFile.createNewFile();
			fos = new FileOutputStream(cacheFile);
			// Quality 100 is the highest JPEG setting; any failure is printed and the bitmap just
			// isn't cached.
			bitmap.compress(CompressFormat.JPEG, 100, fos);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void trimCache(Context context) {
		try {
			File internalDir = context.getCacheDir();

			if (internalDir != null && internalDir.isDirectory()) {
				deleteDir(internalDir);
			}

			File externalDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/solbeno/cache");
			if (externalDir != null && externalDir.isDirectory()) {
				deleteDir(externalDir);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
