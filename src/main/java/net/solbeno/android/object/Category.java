package net.solbeno.android.object;

/**
 * A content category, as listed in StartupData.
 */
public class Category {
}
