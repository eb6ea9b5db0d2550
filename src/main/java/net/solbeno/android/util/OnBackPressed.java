/*
 * Callback contract with a single no-argument onBackPressed method.
 */
package net.solbeno.android.util;

public interface OnBackPressed {
	public void onBackPressed();
}
