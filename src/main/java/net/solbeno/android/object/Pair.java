/*
 * Wraps a file with its lastModified time, read once at construction, and orders pairs by that
 * time, oldest first.
 */
package net.solbeno.android.object;

import java.io.File;

public class Pair implements java.lang.Comparable {

	public File f;
	public long time_stamp;

	public Pair(File _f) {
		f = _f;
		time_stamp = _f.lastModified();
	}

	@Override
	public int compareTo(Object o) {
		long u = ((Pair) o).time_stamp;
		return time_stamp < u ? -1 : time_stamp == u ? 0 : 1;
	}
}
