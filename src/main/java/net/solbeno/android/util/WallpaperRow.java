/*
 * Holds two item metas as one row; both start null.
 */
package net.solbeno.android.util;

import net.solbeno.android.object.SolbenoItemMeta;

public class WallpaperRow {
    public SolbenoItemMeta item1;
    public SolbenoItemMeta item2;
}
